/*
 * Holds a media lifespan window. SetDiaSemana stores a single-bit weekday flag as a day number.
 */
package com.calsanix.tvplayerandroid.Structs;

import org.joda.time.DateTime;

public class MediaLifeSpawnStruct {
	public DateTime dataInicio;
	public DateTime dataFim;
	public DateTime dataFimDia;
	public DateTime dataInicioDia;
	public int mediaID;
	public int diaSemana;
	
	/**
	 * Halves until 1: a flag of 1 or 0 gives 7, and 4 gives 2.
	 */
	public void SetDiaSemana(int diaSemana) {
		int count = 1;
		while(diaSemana > 1) {
			diaSemana = diaSemana / 2;
			count++;
		}
		if (count == 1)
			this.diaSemana = 7;
		else
			this.diaSemana = count - 1;		
	}
}
