/*
 * Reads the schedule JSON held by MediaListCommom and works out, for one screen, which programação
 * should run now and at which instants that will next change. SetCurrentSchedule parses the
 * entries for the fragment's screen and records recurrence-deletion entries (RecorrenciaTipo 4) in
 * the static DelRecc. It then picks the active entry and pushes it into the fragment's media list.
 * SetPostDelayed turns the same JSON into upcoming start and end instants in
 * listScheduleChangedTemp and compares them with listScheduleChanged, the changes already armed as
 * alarms, returning one of three string codes. Deletion checks read DelRecc as last filled by
 * SetCurrentSchedule, so that call should run before SetPostDelayed to get current results.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.text.TextUtils;
import android.util.SparseArray;

import com.calsanix.tvplayerandroid.Fragments.VideoMultipleFragment;
import com.calsanix.tvplayerandroid.Structs.ScheduleStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe responsável por trabalhar com a programação no terminal
 */

public final class Schedule {
    private static Schedule instance;
    /**
     * Deletion records keyed by entry ID, refilled on each SetCurrentSchedule call and read by
     * IsDeletedDay; being static, one map serves every Schedule instance.
     */
    private static SparseArray<ReccStruct> DelRecc = new SparseArray<>();
    /**
     * Deletion records collected by FillArrayListSchedule during SetPostDelayed; like DelRecc it
     * is static and cleared before each fill, but its records carry no recurrence ID.
     */
    private static SparseArray<ReccStruct> DelReccPost = new SparseArray<>();
    //Lista de mudanças da programação para verificar se terá necessidade de reiniciar o alarme das mudanças
    public ConcurrentLinkedQueue<ScheduleChanged> listScheduleChanged;
    /**
     * Changes computed by the latest SetPostDelayed call; ScheduleAlarm arms alarms from it when
     * the result is SET_POST_DELAYED_SET, after which listScheduleChanged holds the same entries.
     */
    public ConcurrentLinkedQueue<ScheduleChanged> listScheduleChangedTemp;
    /**
     * Result codes of SetPostDelayed, matched by ScheduleAlarm.SetScheduleAlarm with equals:
     * cancel all alarms, leave them as they are, or re-arm from listScheduleChangedTemp.
     */
    public final String SET_POST_DELAYED_CLEAR = "SetPostDelayed_Clear", SET_POST_DELAYED_UNCHANGED = "SetPostDelayed_Unchanged", SET_POST_DELAYED_SET = "SetPostDelayed_Set";

    public Schedule() {
        listScheduleChanged = new ConcurrentLinkedQueue<>();
        listScheduleChangedTemp = new ConcurrentLinkedQueue<>();
    }

    /**
     * True only when both queues hold the same changes in the same order, matching agendamento ID,
     * programação ID and instant (isEqual compares milliseconds, so zones do not matter);
     * resetCounter and furaFila are not compared, and two empty queues count as equal.
     */
    private boolean CompareListScheduleChanged(ConcurrentLinkedQueue<ScheduleChanged> l1, ConcurrentLinkedQueue<ScheduleChanged> l2) {
        if (l1.size() != l2.size()) {
            return false;
        }

        Iterator<ScheduleChanged> it = l1.iterator();
        Iterator<ScheduleChanged> it2 = l2.iterator();

        while (it.hasNext() && it2.hasNext()) {
            ScheduleChanged sc1 = it.next();
            ScheduleChanged sc2 = it2.next();

            if (sc1.agendamentoID != sc2.agendamentoID || sc1.programacaoID != sc2.programacaoID || !sc1.data.isEqual(sc2.data)) {
                return false;
            }
        }

        return true;
    }

    private boolean DatePartIsEqual(DateTime date1, DateTime date2) {
        return date1.getDayOfMonth() == date2.getDayOfMonth() && date1.getMonthOfYear() == date2.getMonthOfYear() && date1.getYear() == date2.getYear();
    }

    /**
     * Parses every JSON entry into listSchedule without reading TelaTerminal, so SetPostDelayed
     * works on every entry in the JSON, whatever screen it names; entries of type 4 are also
     * copied into DelReccPost.
     */
    private void FillArrayListSchedule(JSONArray ary, ArrayList<ScheduleStruct> listSchedule) throws JSONException {
        try {
            int id;
            DateTime dataInicio;
            DateTime dataFim;
            int programacaoID;
            int recorrenciaTipo;
            boolean furaFila;


            // Cleared before parsing so records from the previous call do not survive.
            DelReccPost.clear();
            for (int i = 0; i < ary.length(); i++) {
                JSONObject jo_inside = ary.getJSONObject(i);
                id = jo_inside.getInt("ID");
                dataInicio = Utils.ConvertStringToDateTime(jo_inside.getString("DataInicio"));
                dataFim = Utils.ConvertStringToDateTime(jo_inside.getString("DataFim"));
                // Flags arrive as integers; only 1 counts as true, any other value as false.
                furaFila = (1 == jo_inside.getInt("FuraFila"));
                programacaoID = jo_inside.getInt("ProgramacaoID");
                recorrenciaTipo = jo_inside.getInt("RecorrenciaTipo");
                String recurr = jo_inside.getString("Recurrence");
                boolean resetCounter = (1 == jo_inside.getInt("ResetCounter"));

                ScheduleStruct ss = new ScheduleStruct(id, dataInicio, dataFim, furaFila, programacaoID, recorrenciaTipo, recurr, resetCounter);
                listSchedule.add(ss);

                if (recorrenciaTipo == 4) {
                    ReccStruct reccStruct = new ReccStruct();

                    reccStruct.fim = dataFim;
                    reccStruct.inicio = dataInicio;
                    reccStruct.programacaoID = programacaoID;

                    DelReccPost.put(id, reccStruct);
                }

            }
        } catch (Exception ex) {
            Utils.SaveExceptionLog("FillArrayListSchedule", ex);
            // All-or-nothing: a parse failure empties the list and is passed on, so SetPostDelayed
            // keeps the armed alarms, while DelReccPost keeps the entries read before the failure.
            listSchedule.clear();
            throw ex;
        }
    }

    /**
     * A recurring entry is suppressed when some record in DelRecc has the same programação ID and
     * recurrence ID and the current time lies strictly inside that record's start and end; the
     * test uses the current time, not the day being checked.
     */
    private boolean IsDeletedDay(ScheduleStruct ssDia) {
        boolean result = false;
        int count = DelRecc.size();

        for (int i = 0; i < count; i++) {
            ReccStruct r = DelRecc.valueAt(i);

            if (ssDia.programacaoID == r.programacaoID && ssDia.recurrence.ID.equals(r.recID)) {
                DateTime currentDate = Utils.GetCurrentDateTime();

                if (currentDate.isAfter(r.inicio) && currentDate.isBefore(r.fim)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private boolean IsWeekdayChecked(DateTime dia, ScheduleStruct.Recurrence recurrence) {
        switch (dia.dayOfWeek().get()) {
            case DateTimeConstants.SUNDAY:
                return recurrence.domingo;
            case DateTimeConstants.MONDAY:
                return recurrence.segunda;
            case DateTimeConstants.TUESDAY:
                return recurrence.terca;
            case DateTimeConstants.WEDNESDAY:
                return recurrence.quarta;
            case DateTimeConstants.THURSDAY:
                return recurrence.quinta;
            case DateTimeConstants.FRIDAY:
                return recurrence.sexta;
            case DateTimeConstants.SATURDAY:
                return recurrence.sabado;
            default:
                return false;
        }
    }

    /**
     * Moves FuraFila entries ahead of the rest; Collections.sort is stable, so each group keeps
     * its JSON order, which decides which match wins in the scans.
     */
    private void SortArrayListFuraFila(ArrayList<ScheduleStruct> listScheduleStruct) {
        Collections.sort(listScheduleStruct, new Comparator<ScheduleStruct>() {
            @Override
            public int compare(ScheduleStruct o1, ScheduleStruct o2) {
                if (!o1.furaFila && o2.furaFila) {
                    return 1;
                }

                if (o1.furaFila && !o2.furaFila) {
                    return -1;
                }

                return 0;
            }
        });
    }


    /**
     * Lazily creates one shared instance on the first call; the public constructor still allows
     * further instances, but the static deletion maps are shared either way.
     */
    public static Schedule getInstance() {
        if (instance == null) {
            instance = new Schedule();
        }

        return instance;

    }

    /**
     * Records a change whose alarm has been armed; ScheduleAlarm calls this once per alarm it
     * sets, keeping listScheduleChanged in step with the alarm manager.
     */
    public void AddScheduleChanged(ScheduleChanged sc) {
        listScheduleChanged.add(sc);
    }

    public void ClearListScheduleChanged() {
        if (listScheduleChanged != null) {
            listScheduleChanged.clear();
        }
    }

    /**
     * Método que define a programação do terminal.
     * Retorna se a mesma foi modificada
     */
    public boolean SetCurrentSchedule(VideoMultipleFragment videoFragment, int terminal_id) {

        try {
            String jsonSchedule;
            // No schedule JSON: if a programação is playing it is cleared with (0, no FuraFila,
            // reset counter) and true is returned so the caller treats it as a change; otherwise
            // nothing changes.
            if (TextUtils.isEmpty(jsonSchedule = MediaListCommom.getInstance().GetScheduleJson())) {
                if (videoFragment.mediaList.GetCurrentProgramacaoID() != 0 && videoFragment.mediaList.IS_RUNNING_VIDEO) {
                    videoFragment.mediaList.SetCurrentAgendamento(0, false, true);
                    return true;
                }

                return false;
            }

            JSONArray ary = new JSONArray(jsonSchedule);
            int id;
            DateTime dataInicio;
            DateTime dataFim;
            int programacaoID;
            int recorrenciaTipo;
            boolean furaFila;
            boolean resetCounter;


            ArrayList<ScheduleStruct> listSchedule = new ArrayList<>();

            // Rebuilt from scratch on each call, so deletion records follow the latest JSON.
            DelRecc.clear();
            for (int i = 0; i < ary.length(); i++) {
                JSONObject jo_inside = ary.getJSONObject(i);
                id = jo_inside.getInt("ID");
                dataInicio = Utils.ConvertStringToDateTime(jo_inside.getString("DataInicio"));
                dataFim = Utils.ConvertStringToDateTime(jo_inside.getString("DataFim"));
                furaFila = (1 == jo_inside.getInt("FuraFila"));
                programacaoID = jo_inside.getInt("ProgramacaoID");
                recorrenciaTipo = jo_inside.getInt("RecorrenciaTipo");
                String recurr = jo_inside.getString("Recurrence");
                int tela_terminal = jo_inside.getInt("TelaTerminal");
                resetCounter = (1 == jo_inside.getInt("ResetCounter"));

                // Entries for another screen are skipped before being stored or recorded as
                // deletions, so DelRecc holds only this screen's records.
                if (tela_terminal != videoFragment.id) {
                    continue;
                }

                ScheduleStruct ss = new ScheduleStruct(id, dataInicio, dataFim, furaFila, programacaoID, recorrenciaTipo, recurr, resetCounter);
                listSchedule.add(ss);

                if (recorrenciaTipo == 4) {
                    ReccStruct reccStruct = new ReccStruct();

                    reccStruct.fim = dataFim;
                    reccStruct.inicio = dataInicio;
                    reccStruct.programacaoID = programacaoID;
                    // The recurrence ID links the deletion record to the recurring entry it
                    // removes; IsDeletedDay matches on it together with the programação ID.
                    reccStruct.recID = ss.recurrence.ID;

                    DelRecc.put(id, reccStruct);
                }

            }

            DateTime currentDate = Utils.GetCurrentDateTime();//Essa data tem hora:minuto:segundo:milessegundo
            int previous_programacaoID = videoFragment.mediaList.GetCurrentProgramacaoID();
            int new_programacaoID = 0;
            boolean new_furaFila;
            boolean new_resetCounter;

            // Same ordering as SortArrayListFuraFila: FuraFila entries first, stable within each
            // group.
            Collections.sort(listSchedule, new Comparator<ScheduleStruct>() {
                @Override
                public int compare(ScheduleStruct o1, ScheduleStruct o2) {
                    if (!o1.furaFila && o2.furaFila) {
                        return 1;
                    }

                    if (o1.furaFila && !o2.furaFila) {
                        return -1;
                    }

                    return 0;
                }
            });


            // Defaults used when nothing matches: no FuraFila and reset counter on, the same
            // values the empty-JSON path passes.
            new_furaFila = false;
            new_resetCounter = true;
            for (ScheduleStruct ss : listSchedule) {
                //Registros de exclusão de recorrência não definem programação
                if (ss.recorrenciaTipo == 4) {
                    continue;
                }

                if (ss.recorrenciaTipo == 0) {
                    // Both bounds are exclusive, so at exactly dataInicio or dataFim the entry is
                    // not active.
                    if (currentDate.isAfter(ss.dataInicio) && currentDate.isBefore(ss.dataFim)) {
                        // Ordinary one-off matches do not break the loop, so a later match in the
                        // sorted list replaces an earlier one. A FuraFila or recurring match ends
                        // the scan at once.
                        new_programacaoID = ss.programacaoID;
                        new_furaFila = ss.furaFila;
                        new_resetCounter = ss.resetCounter;

                        if (ss.furaFila) {
                            break;
                        }
                    }
                } else {
                    /*
                     * Como a data/hora do agendamento será alterada para a data/hora corrente,
                     * se for no ano corrente tem que verificar ainda se a data/hora corrente já passou ou não da data/hora inicial do agendamento
                     */
                    if (currentDate.getYear() >= DEFS.TERMINAL_ANO_CORRENTE && currentDate.isBefore(ss.dataInicio)) {
                        continue;
                    }

                    // Moves the entry's start time of day onto today's date; e.g. a start of 10
                    // Mar 22:00 seen on 15 Mar at 01:00 gives 15 Mar 22:00.
                    DateTime diaInicialSS = ss.dataInicio.withDate(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth());
                    DateTime diaFinalSS;

                    // Start and end on different days of the month mean the window crosses
                    // midnight, so the end moves to tomorrow: an end of 11 Mar 02:00 becomes 16
                    // Mar 02:00 in the example above. Only the day of month is compared, not month
                    // or year.
                    if (ss.dataInicio.getDayOfMonth() != ss.dataFim.getDayOfMonth()) {
                        diaFinalSS = (ss.dataFim.withDate(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth())).plusDays(1);

                    } else {
                        diaFinalSS = ss.dataFim.withDate(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth());
                    }

                    // The same window shifted back one day, 14 Mar 22:00 to 15 Mar 02:00 in the
                    // example, catches an overnight window begun yesterday; at 01:00 the current
                    // time falls inside it.
                    DateTime diaInicialSS_LessOne = diaInicialSS.minusDays(1);
                    DateTime diaFinalSS_LessOne = diaFinalSS.minusDays(1);

                    // The previous-day window is dropped when the entry started after yesterday's
                    // mapped start, so it did not yet exist then, or when the window does not
                    // cross midnight.
                    if (ss.dataInicio.isAfter(diaInicialSS_LessOne) || ss.dataInicio.getDayOfMonth() == ss.dataFim.getDayOfMonth()) {
                        diaInicialSS_LessOne = null;
                        diaFinalSS_LessOne = null;
                    }

                    if (!IsDeletedDay(ss)) {
                        // The weekday tested is the day the window starts, so an overnight window
                        // belongs to its starting day.
                        if (IsWeekdayChecked(diaInicialSS, ss.recurrence)) {
                            if (currentDate.isAfter(diaInicialSS) && currentDate.isBefore(diaFinalSS)) {
                                new_programacaoID = ss.programacaoID;
                                new_furaFila = ss.furaFila;
                                new_resetCounter = ss.resetCounter;

                                break;
                            }
                        }
                    }

                    if (diaInicialSS_LessOne != null && diaFinalSS_LessOne != null) {
                        if (!IsDeletedDay(ss)) {
                            // Here the weekday checked is yesterday's, the day the overnight
                            // window began.
                            if (IsWeekdayChecked(diaInicialSS_LessOne, ss.recurrence)) {
                                if (currentDate.isAfter(diaInicialSS_LessOne) && currentDate.isBefore(diaFinalSS_LessOne)) {
                                    new_programacaoID = ss.programacaoID;
                                    new_furaFila = ss.furaFila;
                                    new_resetCounter = ss.resetCounter;

                                    break;
                                }
                            }
                        }

                    }
                }
            }


            boolean changedSchedule = false;

            // The media list is touched only when the chosen programação differs from the one read
            // before the scan.
            if (new_programacaoID != previous_programacaoID) {
                if (new_programacaoID == 0) {
                    //Estava rodando e acabou a programação definitiva
                    if (videoFragment.mediaList.IS_RUNNING_VIDEO) {
                        // The return value comes from the outgoing agendamento before it is
                        // replaced: true when it was not FuraFila or had reset counter set; e.g. a
                        // FuraFila one without reset counter gives false, though the programação
                        // still changes.
                        changedSchedule = !videoFragment.mediaList.GetCurrentFuraFila() || videoFragment.mediaList.GetCurrentResetCounter();

                        videoFragment.mediaList.SetCurrentAgendamento(new_programacaoID, new_furaFila, new_resetCounter);
                    }
                } else if (new_programacaoID == videoFragment.mediaList.GetCurrentProgramacaoID()) {
                    //Aqui quer dizer que é definição da programação vindo de um agendamento, não seta nada
                } else {
                    //Agendamento ainda não iniciado
                    changedSchedule = !videoFragment.mediaList.GetCurrentFuraFila() || videoFragment.mediaList.GetCurrentResetCounter();

                    videoFragment.mediaList.SetCurrentAgendamento(new_programacaoID, new_furaFila, new_resetCounter);
                }
            }

            //HAS_PROGRAMACAO
            if (new_programacaoID == 0 && videoFragment.mediaList.HAS_PROGRAMACAO) {
                // HAS_PROGRAMACAO follows whether any entry matched, even in cases where the
                // agendamento itself was not replaced.
                videoFragment.mediaList.HAS_PROGRAMACAO = false;
            } else if (new_programacaoID != 0 && !videoFragment.mediaList.HAS_PROGRAMACAO) {
                videoFragment.mediaList.HAS_PROGRAMACAO = true;
            }

            return changedSchedule;

        } catch (Exception ex) {
            // Any failure is logged and reported as no change; DelRecc keeps whatever records were
            // parsed before the failure.
            Utils.SaveExceptionLog("SetCurrentSchedule", ex);
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Monta a lista das próximas mudanças da programação e informa se os alarmes precisam ser redefinidos
     */
    public String SetPostDelayed(MediaMultipleList mediaList) {

        try {
            // Cleared first so the result describes this call only; the armed list in
            // listScheduleChanged is left untouched here.
            listScheduleChangedTemp.clear();

            String jsonSchedule;
            // Empty JSON: CLEAR only if something is playing, and it is stopped here too;
            // otherwise the alarms stay as they are.
            if (TextUtils.isEmpty(jsonSchedule = MediaListCommom.getInstance().GetScheduleJson())) {
                if (mediaList.GetCurrentProgramacaoID() != 0 && mediaList.IS_RUNNING_VIDEO) {
                    mediaList.SetCurrentAgendamento(0, false, true);

                    return SET_POST_DELAYED_CLEAR;
                }

                return SET_POST_DELAYED_UNCHANGED;
            }

            JSONArray ary = new JSONArray(jsonSchedule);
            ArrayList<ScheduleStruct> listSchedule = new ArrayList<>();

            FillArrayListSchedule(ary, listSchedule);
            SortArrayListFuraFila(listSchedule);

            DateTime currentDate = Utils.GetCurrentDateTime();//Essa data tem hora:minuto:segundo:milessegundo

            for (ScheduleStruct ss : listSchedule) {
                //Registros de exclusão de recorrência não geram mudanças
                if (ss.recorrenciaTipo == 4) {
                    continue;
                }

                if (ss.recorrenciaTipo == 0) {
                    // A future one-off start is queued only when today's day of month is at least
                    // the start's; e.g. on the 15th a start on the 15th at 20:00 qualifies and a
                    // start on the 16th does not, so a later call has to pick it up.
                    if (currentDate.isBefore(ss.dataInicio)) {
                        if (currentDate.getDayOfMonth() >= ss.dataInicio.getDayOfMonth())
                        {
                            listScheduleChangedTemp.add(new ScheduleChanged(ss.ID, ss.programacaoID, ss.dataInicio, ss.resetCounter, ss.furaFila));
                        }
                    }

                    if (currentDate.isBefore(ss.dataFim)) {
                        // The end is queued while it lies ahead and the current time has reached
                        // midnight of the start's calendar day, so an end for an entry starting on
                        // a later day is not queued yet.
                        if (!currentDate.isBefore(ss.dataInicio.withTimeAtStartOfDay())) {
                            listScheduleChangedTemp.add(new ScheduleChanged(ss.ID, ss.programacaoID, ss.dataFim, ss.resetCounter, ss.furaFila));
                        }
                    }
                } else {
                    // Same today and previous-day window mapping as in SetCurrentSchedule.
                    DateTime diaInicialSS = ss.dataInicio.withDate(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth());
                    DateTime diaFinalSS;

                    if (ss.dataInicio.getDayOfMonth() != ss.dataFim.getDayOfMonth()) {
                        diaFinalSS = (ss.dataFim.withDate(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth())).plusDays(1);

                    } else {
                        diaFinalSS = ss.dataFim.withDate(currentDate.getYear(), currentDate.getMonthOfYear(), currentDate.getDayOfMonth());
                    }

                    DateTime diaInicialSS_LessOne = diaInicialSS.minusDays(1);
                    DateTime diaFinalSS_LessOne = diaFinalSS.minusDays(1);

                    if (ss.dataInicio.isAfter(diaInicialSS_LessOne) || ss.dataInicio.getDayOfMonth() == ss.dataFim.getDayOfMonth()) {
                        diaInicialSS_LessOne = null;
                        diaFinalSS_LessOne = null;
                    }

                    if (!IsDeletedDay(ss)) {
                        if (IsWeekdayChecked(diaInicialSS, ss.recurrence)) {
                            // Today's start and end are queued only if still in the future, and
                            // only when today's weekday is enabled and no deletion record covers
                            // the current time.
                            if (currentDate.isBefore(diaInicialSS)) {
                                listScheduleChangedTemp.add(new ScheduleChanged(ss.ID, ss.programacaoID, diaInicialSS, ss.resetCounter, ss.furaFila));
                            }

                            if (currentDate.isBefore(diaFinalSS)) {
                                listScheduleChangedTemp.add(new ScheduleChanged(ss.ID, ss.programacaoID, diaFinalSS, ss.resetCounter, ss.furaFila));
                            }
                        }
                    }

                    if (diaInicialSS_LessOne != null && diaFinalSS_LessOne != null) {
                        if (!IsDeletedDay(ss)) {
                            if (IsWeekdayChecked(diaInicialSS_LessOne, ss.recurrence)) {
                                // From the previous-day window only the end can still lie ahead,
                                // e.g. 02:00 today for a window that began last night.
                                if (currentDate.isBefore(diaFinalSS_LessOne)) {
                                    listScheduleChangedTemp.add(new ScheduleChanged(ss.ID, ss.programacaoID, diaFinalSS_LessOne, ss.resetCounter, ss.furaFila));
                                }
                            }
                        }
                    }
                }
            }


            // Order matters: the same changes listed in a different order count as different and
            // lead to a re-arm.
            if (CompareListScheduleChanged(listScheduleChanged, listScheduleChangedTemp)) {
                return SET_POST_DELAYED_UNCHANGED;
            }

            return SET_POST_DELAYED_SET;

        } catch (Exception ex) {
            // Failures of any kind, not only parsing, fall through to UNCHANGED.
            Utils.SaveExceptionLog("SetPostDelayed", ex);
        }

        return SET_POST_DELAYED_UNCHANGED;
    }

    /**
     * Deletion record for one recurrence: the span during which it suppresses the matching
     * recurring entry, its programação ID, and the recurrence ID, which only SetCurrentSchedule
     * fills in.
     */
    public static class ReccStruct {
        public DateTime inicio;
        public DateTime fim;
        public int programacaoID;
        public String recID;
    }


}
