/*
 * One schedule change: the agendamento and programação switching at the instant data, plus that
 * entry's FuraFila and reset-counter flags; ScheduleAlarm arms one alarm per instance.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import org.joda.time.DateTime;

public class ScheduleChanged {
    public int agendamentoID, programacaoID;
    public DateTime data;
    public boolean resetCounter, furaFila;

    public ScheduleChanged(int agendamentoID, int programacaoID, DateTime data, boolean resetCounter, boolean furaFila) {
        this.agendamentoID = agendamentoID;
        this.programacaoID = programacaoID;
        this.data = data;

        this.resetCounter = resetCounter;
        this.furaFila = furaFila;
    }
}
