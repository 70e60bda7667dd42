/*
 * Holds one playlist schedule entry; compareTo sorts entries ascending by Prioridade, and equal
 * priorities compare as 0.
 */
package com.calsanix.tvplayerandroid.Structs;

import org.joda.time.DateTime;

public class AgendamentoPlaylistStruct implements Comparable<AgendamentoPlaylistStruct> {

	public DateTime DataInicio;
	public DateTime DataFim;
	public DateTime HoraInicio;
	public DateTime HoraFim;
	public int DiaSemana;
	public int PlaylistID;
	public int Prioridade;
	public boolean ModoAleatorio;
	public boolean TocarUmaVez;
	
	/**
	 * Converts a single-bit weekday flag to a day number by halving until 1: flag 1 gives 7, 2
	 * gives 1, and 64 gives 6 after six halvings; 0 gives 0.
	 */
	public int GetDiaSemana() {
		if (DiaSemana == 0)
			return 0;
		int val = DiaSemana;
		int count = 1;
		while(val > 1) {
			val = val / 2;
			count++;
		}
		if (count == 1)
			return 7;
		else
			return count - 1;
	}

	@Override
	public int compareTo(AgendamentoPlaylistStruct another) {
		if(Prioridade > another.Prioridade)
			return 1;
		if(Prioridade < another.Prioridade)
			return -1;
		return 0;
	}
}
