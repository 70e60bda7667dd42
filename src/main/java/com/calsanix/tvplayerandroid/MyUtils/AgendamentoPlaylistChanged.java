/*
 * Describes one moment at which the scheduled playlist may change: the entry's playlist settings
 * plus Data, the exact instant used as the alarm time. equals and hashCode cover all six fields,
 * so queues of these objects can be compared element by element.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import java.util.Objects;

import org.joda.time.DateTime;

public class AgendamentoPlaylistChanged
{
    public int PlaylistID;
    public int Prioridade;
    public boolean ModoAleatorio;
    public boolean TocarUmaVez;
    public DateTime Data;
    public int DiaSemana;

    public AgendamentoPlaylistChanged(int playlistID, int prioridade, boolean modoAleatorio, boolean tocarUmaVez, DateTime data, int diaSemana)
    {
        PlaylistID = playlistID;
        Prioridade = prioridade;
        ModoAleatorio = modoAleatorio;
        TocarUmaVez = tocarUmaVez;
        Data = data;
        DiaSemana = diaSemana;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof AgendamentoPlaylistChanged))
            return false;
        AgendamentoPlaylistChanged a = (AgendamentoPlaylistChanged) o;
        // Objects.equals lets a null Data match another null Data. Joda's DateTime.equals also
        // requires the same chronology and zone, not just the same instant.
        return PlaylistID == a.PlaylistID && Prioridade == a.Prioridade && ModoAleatorio == a.ModoAleatorio && TocarUmaVez == a.TocarUmaVez && Objects.equals(Data, a.Data) && DiaSemana == a.DiaSemana;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(PlaylistID, Prioridade, ModoAleatorio, TocarUmaVez, Data, DiaSemana);
    }

    public int GetDiaSemana()
    {
        // DiaSemana é um bitmask (bit 0 = domingo ... bit 6 = sábado);
        // retorna o dia no formato Joda (segunda = 1 ... domingo = 7)
        int pos = 1;
        int dayOfWeek = DiaSemana;
        while (dayOfWeek > 1)
        {
            dayOfWeek = dayOfWeek / 2;
            pos++;
        }
        // Only the highest set bit counts. 2 halves once to pos 2, giving 1 (Monday), and 64 gives
        // 6 (Saturday). Both 1 and 0 give 7 (Sunday), and 3 gives 1.
        if (pos == 1)
            pos = 7;
        else
            pos = pos - 1;
        return pos;
    }
}
