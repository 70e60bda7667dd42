/*
 * Turns the boundaries computed by AgendamentoPlaylist into exact AlarmManager alarms that
 * broadcast the action filter_agendamento_playlist_alarm, with each boundary's fields as extras.
 * SetAgendamentoPlaylistAlarm is the entry point: it runs SetPostDelayed, cancels everything on
 * CLEAR, cancels and re-arms one alarm per boundary on SET, and leaves the alarms as they are on
 * UNCHANGED. hmRequestCode records which request codes are armed so ClearAll can cancel them. The
 * armed boundaries are mirrored in AgendamentoPlaylist's listAgendamentoPlaylistChanged.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.joda.time.DateTime;

public class AgendamentoPlaylistAlarm
{
    public static final String PLAYLIST_ID = "PlaylistID";
    public static final String PRIORIDADE = "Prioridade";
    public static final String MODO_ALEATORIO = "ModoaAleatorio";
    public static final String TOCAR_UMA_VEZ = "TocarUmaVez";
    public static final String DATA = "Data";
    public static final String DIA_SEMANA = "DiaSemana";
    public static final String REQUEST_CODE = "RequestCode";

    private static AgendamentoPlaylistAlarm instance;
    /**
     * Used as a set of armed request codes, so key and value are always the same number.
     */
    private final ConcurrentHashMap<Integer, Integer> hmRequestCode = new ConcurrentHashMap<Integer, Integer>();

    public ConcurrentHashMap<Integer, Integer> GetHmRequestCode()
    {
        return hmRequestCode;
    }

    private void CancelAlarm(Context context, int requestCode)
    {
        // A PendingIntent is matched by action and request code, with extras ignored, so this bare
        // intent finds the alarm SetAlarm made with the same code.
        Intent intent = new Intent("filter_agendamento_playlist_alarm");
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Log.d("Debug_TvPlayer", sender != null ? "CancelAlarm sender != null" : "CancelAlarm sender equal null");
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);

        hmRequestCode.remove(requestCode);
    }

    private void ClearAll(Context context)
    {
        Log.d("Debug_TvPlayer", "ClearAllAlarm");
        // Removing entries while iterating is allowed here, because a ConcurrentHashMap iterator
        // never throws ConcurrentModificationException.
        for (Map.Entry<Integer, Integer> entry : hmRequestCode.entrySet())
        {
            CancelAlarm(context, entry.getKey());
            hmRequestCode.remove(entry.getKey());
        }
        hmRequestCode.clear();
        // Emptying the armed queue as well keeps it in step with the cancelled alarms, so the next
        // SetPostDelayed compares against an empty set.
        AgendamentoPlaylist.getInstance().listAgendamentoPlaylistChanged.clear();
    }

    private void PostDelayedSetAgendamentoPlaylist(ConcurrentLinkedQueue<AgendamentoPlaylistChanged> listAgendamentoPlaylistChanged, Context context)
    {
        DateTime currentDateTime = Utils.GetCurrentDateTime();
        Log.d("Debug_TvPlayer", "PostDelayedSetAgendamentoPlaylist currentDateTime: " + currentDateTime);
        // Request codes run 0, 1, 2 in queue order. ClearAll has already cancelled the previous
        // set, and FLAG_CANCEL_CURRENT replaces any intent left with the same code.
        int i = 0;
        for (AgendamentoPlaylistChanged agendamentoPlaylistChanged : listAgendamentoPlaylistChanged)
        {
            AgendamentoPlaylist.getInstance().AddAgendamentoPlaylistChanged(agendamentoPlaylistChanged);
            // The alarm fires 100 ms after the boundary, e.g. at 12:00:00.100 for 12:00, so that
            // when it is handled now is strictly past the boundary. Selection treats the exact
            // boundary as outside the window, and SetPostDelayed no longer counts it as upcoming.
            SetAlarm(context, i, agendamentoPlaylistChanged.Data.getMillis() + 100, agendamentoPlaylistChanged);
            i++;
        }
    }

    private void SetAlarm(Context context, int requestCode, long triggerAtMillis, AgendamentoPlaylistChanged agendamentoPlaylistChanged)
    {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent intentAlarm = new Intent("filter_agendamento_playlist_alarm");

        intentAlarm.putExtra(PLAYLIST_ID, agendamentoPlaylistChanged.PlaylistID);
        intentAlarm.putExtra(PRIORIDADE, agendamentoPlaylistChanged.Prioridade);
        intentAlarm.putExtra(MODO_ALEATORIO, agendamentoPlaylistChanged.ModoAleatorio);
        intentAlarm.putExtra(TOCAR_UMA_VEZ, agendamentoPlaylistChanged.TocarUmaVez);
        intentAlarm.putExtra(DATA, agendamentoPlaylistChanged.Data.getMillis());
        intentAlarm.putExtra(DIA_SEMANA, agendamentoPlaylistChanged.DiaSemana);
        intentAlarm.putExtra(REQUEST_CODE, requestCode);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);

        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; older versions
        // use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
            Log.d("Debug_TvPlayer", "SetAlarm: " + new DateTime(triggerAtMillis));
        }
        else
        {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }

        hmRequestCode.put(requestCode, requestCode);
    }

    public static AgendamentoPlaylistAlarm getInstance()
    {
        if (instance == null)
            instance = new AgendamentoPlaylistAlarm();
        return instance;
    }

    /**
     * Posts the same action through LocalBroadcastManager without extras, so only receivers
     * registered locally in this process get it.
     */
    public void SendAgendamentoPlaylistChanged(Context context)
    {
        Intent intent = new Intent("filter_agendamento_playlist_alarm");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void SetAgendamentoPlaylistAlarm(Context context)
    {
        String resultSetPostDelayed = AgendamentoPlaylist.getInstance().SetPostDelayed();
        if (resultSetPostDelayed.equals(AgendamentoPlaylist.getInstance().SET_POST_DELAYED_CLEAR))
        {
            ClearAll(context);
        }
        else if (resultSetPostDelayed.equals(AgendamentoPlaylist.getInstance().SET_POST_DELAYED_SET))
        {
            ClearAll(context);
            // Reads the temp queue that SetPostDelayed has just filled; each element is also added
            // to the armed queue as its alarm is set.
            PostDelayedSetAgendamentoPlaylist(AgendamentoPlaylist.getInstance().listAgendamentoPlaylistChangedTemp, context);
        }
        else if (resultSetPostDelayed.equals(AgendamentoPlaylist.getInstance().SET_POST_DELAYED_UNCHANGED))
        {

        }
    }
}
