/*
 * Arms and cancels AlarmManager broadcasts for the schedule changes computed by Schedule.
 * SetScheduleAlarm asks the fragment's Schedule for SetPostDelayed's verdict, then cancels every
 * alarm, or cancels and re-arms one alarm per entry of listScheduleChangedTemp, or does nothing.
 * Each alarm is a filter_schedule_alarm broadcast whose request code is recorded in hmRequestCode,
 * and cancellation rebuilds a PendingIntent with the same action and request code to match it. The
 * map and the Schedule's listScheduleChanged are kept in step, so the next comparison runs against
 * what is armed.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsanix.tvplayerandroid.Fragments.VideoMultipleFragment;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.joda.time.DateTime;

public class ScheduleAlarm {
    private static ScheduleAlarm instance;
    public static final String AGENDAMENTO_ID = "AgendamentoID", PROGRAMACAO_ID = "ProgramacaoID", DATA = "Data", REQUEST_CODE = "RequestCode", VIDEO_MULTIPLE_FRAGMENT_ID = "VideoMultipleFragmentID", RESET_COUNTER = "ResetCounter", FURA_FILA = "FuraFila";
    /**
     * Request codes of armed alarms, stored as both key and value; ClearAll relies on it to know
     * which alarms to cancel.
     */
    private final ConcurrentHashMap<Integer, Integer> hmRequestCode;
    /**
     * Android 12 (API 31), from which the mutability flag is added to the PendingIntent flags.
     */
    private final int BUILD_VERSION_ALARM;

    public ScheduleAlarm() {
        this.hmRequestCode = new ConcurrentHashMap<>();
        BUILD_VERSION_ALARM = Build.VERSION_CODES.S;
    }

    public static ScheduleAlarm getInstance() {
        if (instance == null) {
            instance = new ScheduleAlarm();
        }

        return instance;
    }

    public ConcurrentHashMap<Integer, Integer> GetHmRequestCode() {
        return hmRequestCode;
    }

    /**
     * Cancela um alarme já existente
     */
    private void CancelAlarm(Context context, int requestCode) {
        //Cancelar o alarme se veio uma programação com o alarme válido na memória
        Intent cancelIntent = new Intent("filter_schedule_alarm");
        int flags;

        // Flags match those in SetAlarm; FLAG_CANCEL_CURRENT cancels the existing PendingIntent
        // with this action and request code, since extras are not part of the match, and the alarm
        // manager is then told to drop it.
        if (Build.VERSION.SDK_INT >= BUILD_VERSION_ALARM) {
            flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
        } else {
            flags = PendingIntent.FLAG_CANCEL_CURRENT;
        }

        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, cancelIntent, flags);

        if (sender != null) {
            Log.d("Debug_TvPlayer", "CancelAlarm sender != null");
        } else {
            Log.d("Debug_TvPlayer", "CancelAlarm sender equal null");
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(sender);

        hmRequestCode.remove(requestCode);
    }

    /**
     * Limpa todos os alarmes já existentes
     */
    private void ClearAll(Context context) {
        Log.d("Debug_TvPlayer", "ClearAllAlarm");

        for (Iterator<Map.Entry<Integer, Integer>> it = hmRequestCode.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Integer> entry = it.next();

            // CancelAlarm also removes this key; the ConcurrentHashMap iterator tolerates that,
            // and it.remove covers the entry either way.
            CancelAlarm(context, entry.getKey());

            it.remove();
        }

        hmRequestCode.clear();
    }

    /**
     * Trata os alarmes da programação serializada
     */
    private void ClearPostDelayed(Context context, Schedule schedule) {
        ClearAll(context);

        // The armed list is cleared with the alarms so the next SetPostDelayed comparison starts
        // from an empty list.
        schedule.ClearListScheduleChanged();
    }

    /**
     * Seta os alarmes da programação serializada
     */
    private void PostDelayedSetSchedule(ConcurrentLinkedQueue<ScheduleChanged> listSC, Context context, VideoMultipleFragment videoFragment) {
        // Request codes run 0, 1, 2 in queue order, so re-arming reuses the codes just cancelled.
        int requestCode = 0;

        DateTime currentDate = Utils.GetCurrentDateTime();

        Log.d("Debug_TvPlayer", "PostDelayedSetSchedule currentDateTime: " + currentDate);

        for (ScheduleChanged sc : listSC) {
            videoFragment.schedule.AddScheduleChanged(sc);

            //Dispara 100 ms depois do horário da mudança
            SetAlarm(context, requestCode, sc.data.getMillis() + 100, sc, videoFragment);

            requestCode++;
        }
    }

    /**
     * Seta um alarme no manager para determinada programação
     */
    private void SetAlarm(Context context, int requestCode, long triggerAtMillis, ScheduleChanged scheduleChanged, VideoMultipleFragment videoFragment) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent("filter_schedule_alarm");

        i.putExtra(AGENDAMENTO_ID, scheduleChanged.agendamentoID);
        i.putExtra(PROGRAMACAO_ID, scheduleChanged.programacaoID);
        // The change instant is sent as epoch milliseconds, while the alarm itself fires 100 ms
        // later.
        i.putExtra(DATA, scheduleChanged.data.getMillis());
        i.putExtra(REQUEST_CODE, requestCode);
        i.putExtra(VIDEO_MULTIPLE_FRAGMENT_ID, videoFragment.id);

        int flags;

        if (Build.VERSION.SDK_INT >= BUILD_VERSION_ALARM) {
            flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
        } else {
            flags = PendingIntent.FLAG_CANCEL_CURRENT;
        }

        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, i, flags);

        // From API 23 setExactAndAllowWhileIdle lets the alarm fire while the device is idle;
        // older versions use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);

            Log.d("Debug_TvPlayer", "SetAlarm: " + new DateTime(triggerAtMillis));
        } else {
            alarm.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
        }

        hmRequestCode.put(requestCode, requestCode);
    }

    //Envia um broadcast local informando a nova programação
    public void SendProgramacaoIDChanged(Context context, int fragmentID) {
        // Reaches only receivers registered with LocalBroadcastManager in this process; the id
        // extra tells them which fragment changed.
        Intent intent = new Intent("programacaoID_changed");

        intent.putExtra("id", fragmentID);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Fires a broadcast with action teste 5000 ms from now and records its request code.
     */
    public void SetAlarmTeste(Context context, int requestCode) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long triggerAtMillis = System.currentTimeMillis() + 5000;

        Intent i = new Intent("teste");

        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_CANCEL_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);

            Log.d("Debug_TvPlayer", "SetAlarm: " + new DateTime(triggerAtMillis));
        } else {
            alarm.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
        }

        hmRequestCode.put(requestCode, requestCode);
    }

    public void SetScheduleAlarm(Context context, VideoMultipleFragment videoFragment) {
        // For SET, clearing comes first because ClearPostDelayed empties listScheduleChanged,
        // which PostDelayedSetSchedule then refills from the temp list; for UNCHANGED the alarms
        // are left alone.
        String postDelayedResult = videoFragment.schedule.SetPostDelayed(videoFragment.mediaList);

        if (postDelayedResult.equals(videoFragment.schedule.SET_POST_DELAYED_CLEAR)) {
            ClearPostDelayed(context, videoFragment.schedule);
        } else if (postDelayedResult.equals(videoFragment.schedule.SET_POST_DELAYED_SET)) {
            ClearPostDelayed(context, videoFragment.schedule);
            PostDelayedSetSchedule(videoFragment.schedule.listScheduleChangedTemp, context, videoFragment);
        } else if (postDelayedResult.equals(videoFragment.schedule.SET_POST_DELAYED_UNCHANGED)) {

        }
    }
}
