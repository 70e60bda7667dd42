/*
 * Holds the playlist schedule entries and decides, from the current time, which playlist should
 * play and at which moments today that choice can change. SetList must run first: it parses the
 * schedule JSON into listAgendamentoPlaylist and sorts it. SetCurrentAgendamentoPlaylist then
 * picks the first entry in sorted order whose weekday, date range and time window contain now, and
 * tells Playlist to switch when the ID differs. SetPostDelayed collects today's remaining start
 * and end times into listAgendamentoPlaylistChangedTemp and compares them with
 * listAgendamentoPlaylistChanged, the set already armed by AgendamentoPlaylistAlarm.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.util.Log;

import com.calsanix.tvplayerandroid.Structs.AgendamentoPlaylistStruct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.json.JSONArray;
import org.json.JSONObject;

public class AgendamentoPlaylist
{
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static AgendamentoPlaylist instance;
    /**
     * SetList replaces this list as a whole, and both selection methods read it; its sorted order
     * decides which entry wins.
     */
    private ArrayList<AgendamentoPlaylistStruct> listAgendamentoPlaylist = new ArrayList<>();
    /**
     * Boundaries that currently have alarms; AgendamentoPlaylistAlarm adds to it when arming and
     * empties it in ClearAll.
     */
    public ConcurrentLinkedQueue<AgendamentoPlaylistChanged> listAgendamentoPlaylistChanged = new ConcurrentLinkedQueue<>();
    /**
     * Scratch result of the latest SetPostDelayed call, cleared at its start.
     */
    public ConcurrentLinkedQueue<AgendamentoPlaylistChanged> listAgendamentoPlaylistChangedTemp = new ConcurrentLinkedQueue<>();

    /**
     * The comparison depends on order, so the same boundaries in another order count as different
     * and lead to re-arming. Elements are compared with AgendamentoPlaylistChanged.equals, so all
     * six fields, including the exact Data instant, must match.
     */
    private boolean CompareListAgendamentoPlaylistChanged(ConcurrentLinkedQueue<AgendamentoPlaylistChanged> listOld, ConcurrentLinkedQueue<AgendamentoPlaylistChanged> listNew)
    {
        if (listOld.size() != listNew.size())
            return false;
        Iterator<AgendamentoPlaylistChanged> itOld = listOld.iterator();
        Iterator<AgendamentoPlaylistChanged> itNew = listNew.iterator();
        while (itOld.hasNext() && itNew.hasNext())
        {
            if (!itOld.next().equals(itNew.next()))
                return false;
        }
        return true;
    }

    public static AgendamentoPlaylist getInstance()
    {
        if (instance == null)
            instance = new AgendamentoPlaylist();
        return instance;
    }

    public void AddAgendamentoPlaylistChanged(AgendamentoPlaylistChanged agendamentoPlaylistChanged)
    {
        listAgendamentoPlaylistChanged.add(agendamentoPlaylistChanged);
    }

    /**
     * Returns true only when it asked Playlist to change playlist. When no entry matches,
     * PlaylistID stays 0 and both flags stay false, so Playlist is switched to ID 0 unless that ID
     * is already current.
     */
    public boolean SetCurrentAgendamentoPlaylist()
    {
        try
        {
            int PlaylistID = 0;
            boolean ModoAleatorio = false;
            boolean TocarUmaVez = false;
            Log.d("Debug_TvPlayer", "SetCurrentAgendamentoPlaylist");
            for (AgendamentoPlaylistStruct agendamento : listAgendamentoPlaylist)
            {
                // Joda numbers the days from Monday 1 to Sunday 7. An entry whose GetDiaSemana()
                // is 0 passes every day; any other value must equal today's.
                int diaSemana = Utils.GetCurrentDateTime().getDayOfWeek();

                Log.d("Debug_TvPlayer", "PlaylistID: " + PlaylistID);
                Log.d("Debug_TvPlayer", "agendamento.DataInicio: " + agendamento.DataInicio + " agendamento.DataFim: " + agendamento.DataFim);
                Log.d("Debug_TvPlayer", "agendamento.HoraInicio: " + agendamento.HoraInicio + " agendamento.HoraFim: " + agendamento.HoraFim);
                Log.d("Debug_TvPlayer", "DiaSemana: " + agendamento.GetDiaSemana());

                //testando diaSemana
                if (agendamento.GetDiaSemana() != 0 && diaSemana != agendamento.GetDiaSemana())
                {
                    continue;
                }

                //testando data cadastro
                DateTime currentDateTime = Utils.GetCurrentDateTime();
                // Both date bounds are exclusive: now must be strictly after DataInicio and
                // strictly before DataFim, which SetList has already pushed one day past the
                // parsed end date.
                if (agendamento.DataInicio != null)
                {
                    if (!currentDateTime.isAfter(agendamento.DataInicio))
                    {
                        continue;
                    }
                }
                if (agendamento.DataFim != null)
                {
                    if (!currentDateTime.isBefore(agendamento.DataFim))
                    {
                        continue;
                    }
                }

                //testando hora cadastro
                DateTimeComparator dtct = DateTimeComparator.getTimeOnlyInstance();
                if (agendamento.HoraInicio != null)
                {
                    if (dtct.compare(currentDateTime, agendamento.HoraInicio) <= 0)
                    {
                        continue;
                    }
                }
                if (agendamento.HoraFim != null)
                {
                    if (dtct.compare(currentDateTime, agendamento.HoraFim) >= 0)
                    {
                        continue;
                    }
                }
                // The first entry that passes every test wins, and later entries are not examined.
                PlaylistID = agendamento.PlaylistID;
                ModoAleatorio = agendamento.ModoAleatorio;
                TocarUmaVez = agendamento.TocarUmaVez;
                Log.d("Debug_TvPlayer", "PlaylistID: " + PlaylistID);
                Log.d("Debug_TvPlayer", "agendamento.DataInicio: " + agendamento.DataInicio + " agendamento.DataFim: " + agendamento.DataFim);
                Log.d("Debug_TvPlayer", "agendamento.HoraInicio: " + agendamento.HoraInicio + " agendamento.HoraFim: " + agendamento.HoraFim);
                break;
            }
            // Only the ID is compared, so a match with the current ID but different ModoAleatorio
            // or TocarUmaVez does not restart the playlist.
            if (PlaylistID != Playlist.getInstance().GetCurrentPlaylistID())
            {
                //Iniciar nova playlist
                Playlist.getInstance().SetCurrentPlaylistID(PlaylistID, ModoAleatorio, TocarUmaVez);
                return true;
            }
            return false;
        }
        catch (Exception ex)
        {
            // Any failure is logged and reported as no change.
            Utils.SaveExceptionLog("GetCurrentAgendamentoPlaylist", ex);
            return false;
        }
    }

    /**
     * Expects a JSON array of objects. PlaylistID and Prioridade are required, and a missing one
     * throws and stops the parse. An absent boolean defaults to false and an absent DiaSemana to
     * 0.
     */
    public void SetList(String agendamentoJson)
    {
        Log.e("Debug_TvPlayer", "SetAgendamentoPlaylist()");
        Log.e("Debug_TvPlayer", "agendamentoJson: " + agendamentoJson);
        try
        {
            JSONArray jsonArray = new JSONArray(agendamentoJson);
            JSONObject jsonObj;
            // The list is cleared only after the array itself parses, so invalid JSON keeps the
            // old list. An error inside an element leaves the elements before it in the list,
            // unsorted.
            listAgendamentoPlaylist.clear();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                jsonObj = jsonArray.getJSONObject(i);
                AgendamentoPlaylistStruct agp = new AgendamentoPlaylistStruct();

                agp.PlaylistID = jsonObj.getInt("PlaylistID");
                agp.Prioridade = jsonObj.getInt("Prioridade");
                agp.ModoAleatorio = jsonObj.optBoolean("ModoAleatorio", false);
                agp.TocarUmaVez = jsonObj.optBoolean("TocarUmaVez", false);
                agp.DiaSemana = jsonObj.optInt("DiaSemana", 0);
                // isNull is true both for an absent key and for a JSON null, and either one leaves
                // the bound open.
                if (!jsonObj.isNull("DataInicio"))
                    agp.DataInicio = Utils.ConvertStringToDateTime(jsonObj.getString("DataInicio"));
                else
                    agp.DataInicio = null;
                if (!jsonObj.isNull("DataFim"))
                    agp.DataFim = Utils.ConvertStringToDateTime(jsonObj.getString("DataFim")).plusDays(1);
                else
                    agp.DataFim = null;

                if (!jsonObj.isNull("HoraInicio"))
                {
                    // Times arrive as an object with Hours and Minutes, e.g.
                    // {"Hours":8,"Minutes":30}, which is stored as today at 08:30:00.000; only the
                    // time part is used later.
                    JSONObject jsonHoraInicio = jsonObj.getJSONObject("HoraInicio");
                    int hoursInicio = jsonHoraInicio.getInt("Hours");
                    int minutesInicio = jsonHoraInicio.getInt("Minutes");
                    agp.HoraInicio = Utils.GetCurrentDateTime().withHourOfDay(hoursInicio).withMinuteOfHour(minutesInicio).withSecondOfMinute(0).withMillisOfSecond(0);
                }
                else
                    agp.HoraInicio = null;
                if (!jsonObj.isNull("HoraFim"))
                {
                    JSONObject jsonHoraFim = jsonObj.getJSONObject("HoraFim");
                    int hoursFim = jsonHoraFim.getInt("Hours");
                    int minutesFim = jsonHoraFim.getInt("Minutes");
                    agp.HoraFim = Utils.GetCurrentDateTime().withHourOfDay(hoursFim).withMinuteOfHour(minutesFim).withSecondOfMinute(0).withMillisOfSecond(0);
                }
                else
                    agp.HoraFim = null;

                listAgendamentoPlaylist.add(agp);

            }
            //ordenando lista
            java.util.Collections.sort(listAgendamentoPlaylist);
            //exibindo agendamentos
            for (AgendamentoPlaylistStruct agendamento : listAgendamentoPlaylist)
            {
                Log.d("Debug_TvPlayer", "agendamento Playlist");

                Log.d("Debug_TvPlayer", "PlaylistID: " + agendamento.PlaylistID);
                Log.d("Debug_TvPlayer", "Prioridade: " + agendamento.Prioridade + " - ModoAleatorio: " + agendamento.ModoAleatorio + " - TocarUmaVez: " + agendamento.TocarUmaVez);
                Log.d("Debug_TvPlayer", "DataInicio: " + agendamento.DataInicio + " - DataFim: " + agendamento.DataFim);
                Log.d("Debug_TvPlayer", "DiaSemana: " + agendamento.DiaSemana);
                Log.d("Debug_TvPlayer", "HoraInicio: " + agendamento.HoraInicio + " - HoraFim: " + agendamento.HoraFim);
            }
        }
        catch (Exception ex)
        {
            Utils.SaveExceptionLog("SetMediaSpawn", ex);
        }
    }

    /**
     * Result codes of SetPostDelayed, which AgendamentoPlaylistAlarm compares with equals.
     */
    public final String SET_POST_DELAYED_CLEAR = "SetPostDelayed_Clear";
    public final String SET_POST_DELAYED_UNCHANGED = "SetPostDelayed_Unchanged";
    public final String SET_POST_DELAYED_SET = "SetPostDelayed_Set";

    /**
     * Returns CLEAR when Playlist holds no schedule JSON, and SET when today's remaining
     * boundaries differ from the armed ones. It returns UNCHANGED when they match or when anything
     * throws, so a failure leaves the existing alarms alone.
     */
    public String SetPostDelayed()
    {
        try
        {
            // Emptied before the early return so a CLEAR result never leaves stale boundaries in
            // the temp queue.
            listAgendamentoPlaylistChangedTemp.clear();
            if (!Playlist.getInstance().HasAgendamentoPlaylistJson())
                return SET_POST_DELAYED_CLEAR;

            // One timestamp serves all the comparisons and gives the date of every boundary built
            // below.
            DateTime currentDateTime = Utils.GetCurrentDateTime();

            listAgendamentoPlaylistChangedTemp.clear();
            // Entries are filtered by weekday and date range just as in
            // SetCurrentAgendamentoPlaylist, so an entry not active today adds no boundary.
            for (AgendamentoPlaylistStruct agendamento : listAgendamentoPlaylist)
            {
                int diaSemana = Utils.GetCurrentDateTime().getDayOfWeek();

                Log.e("Debug_TvPlayer", "agendamento.DataInicio: " + agendamento.DataInicio + " agendamento.DataFim: " + agendamento.DataFim);
                Log.e("Debug_TvPlayer", "agendamento.HoraInicio: " + agendamento.HoraInicio + " agendamento.HoraFim: " + agendamento.HoraFim);

                //testando diaSemana
                if (agendamento.GetDiaSemana() != 0 && diaSemana != agendamento.GetDiaSemana())
                    continue;


                //testando data cadastro
                if (agendamento.DataInicio != null)
                    if (!currentDateTime.isAfter(agendamento.DataInicio))
                        continue;

                if (agendamento.DataFim != null)
                    if (!currentDateTime.isBefore(agendamento.DataFim))
                        continue;

                DateTimeComparator dtct = DateTimeComparator.getTimeOnlyInstance();
                // A start or end time is added only while it is still ahead today. At 10:00, an
                // entry for 08:00 to 12:00 adds just 12:00, and one for 14:00 to 18:00 adds both;
                // each boundary is rebuilt on today's date from the stored hour and minute.
                if (agendamento.HoraInicio != null)
                    if (dtct.compare(currentDateTime, agendamento.HoraInicio) < 0)
                        listAgendamentoPlaylistChangedTemp.add(new AgendamentoPlaylistChanged(agendamento.PlaylistID, agendamento.Prioridade, agendamento.ModoAleatorio, agendamento.TocarUmaVez, currentDateTime.withTime(agendamento.HoraInicio.getHourOfDay(), agendamento.HoraInicio.getMinuteOfHour(), 0, 0), agendamento.DiaSemana));

                if (agendamento.HoraFim != null)
                    if (dtct.compare(currentDateTime, agendamento.HoraFim) < 0)
                        listAgendamentoPlaylistChangedTemp.add(new AgendamentoPlaylistChanged(agendamento.PlaylistID, agendamento.Prioridade, agendamento.ModoAleatorio, agendamento.TocarUmaVez, currentDateTime.withTime(agendamento.HoraFim.getHourOfDay(), agendamento.HoraFim.getMinuteOfHour(), 0, 0), agendamento.DiaSemana));

            }

            // The new boundaries are compared with what is armed now, not with the previous call's
            // temp queue.
            if (CompareListAgendamentoPlaylistChanged(listAgendamentoPlaylistChanged, listAgendamentoPlaylistChangedTemp))
                return SET_POST_DELAYED_UNCHANGED;
            else
                return SET_POST_DELAYED_SET;

        }
        catch (Exception ex)
        {
            Utils.SaveExceptionLog("SetPostDelayed", ex);
            return SET_POST_DELAYED_UNCHANGED;
        }
    }
}
