/*
 * Handles two scheduled alarms. For a schedule alarm, each fragment in DEFS.FragmentRef whose id
 * matches the extra removes the first pending ScheduleChanged with the same IDs and time. It then
 * drops the alarm's request code from ScheduleAlarm and recomputes its current schedule,
 * broadcasting a change when that reports one. A playlist alarm does the same against the
 * AgendamentoPlaylist singleton, matching on six fields, and notifies the main activity when the
 * current playlist changes. Exceptions are logged rather than propagated.
 */
package com.calsanix.tvplayerandroid.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calsanix.tvplayerandroid.Fragments.VideoMultipleFragment;
import com.calsanix.tvplayerandroid.MyUtils.AgendamentoPlaylist;
import com.calsanix.tvplayerandroid.MyUtils.AgendamentoPlaylistAlarm;
import com.calsanix.tvplayerandroid.MyUtils.AgendamentoPlaylistChanged;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.ScheduleAlarm;
import com.calsanix.tvplayerandroid.MyUtils.ScheduleChanged;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import java.util.Iterator;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals("filter_schedule_alarm")) {
                Log.e("Debug_TvPlayer", "FILTER_SCHEDULE_ALARM");

                // getInt returns 0 for a missing extra, so an alarm without this key matches only
                // a fragment whose id is 0.
                int ID = intent.getExtras().getInt("VideoMultipleFragmentID");

                // Every fragment with a matching id is processed, not only the first.
                for (VideoMultipleFragment fragment : DEFS.FragmentRef) {
                    if (ID == fragment.id) {
                        int agendamentoID = intent.getExtras().getInt("AgendamentoID");
                        int programacaoID = intent.getExtras().getInt("ProgramacaoID");
                        long data = intent.getExtras().getLong("Data");
                        int requestCode = intent.getExtras().getInt("RequestCode");

                        for (Iterator<ScheduleChanged> it = fragment.schedule.listScheduleChanged.iterator(); it.hasNext(); ) {
                            ScheduleChanged schedule = it.next();
                            // Data is compared as epoch milliseconds, so the extra must equal
                            // schedule.data.getMillis() exactly; break removes only the first
                            // match and leaves any duplicates.
                            if (agendamentoID == schedule.agendamentoID && programacaoID == schedule.programacaoID && data == schedule.data.getMillis()) {
                                it.remove();
                                break;
                            }
                        }


                        // Boxing selects remove(Object), so the entry is removed by value; on a
                        // List, passing the int directly would remove by index instead.
                        ScheduleAlarm.getInstance().GetHmRequestCode().remove(Integer.valueOf(requestCode));

                        // Recomputed after the removal so the consumed entry no longer counts; the
                        // change broadcast goes out only when this returns true.
                        if (fragment.schedule.SetCurrentSchedule(fragment, 0))
                            ScheduleAlarm.getInstance().SendProgramacaoIDChanged(context, fragment.id);
                    }
                }
            }

            if (intent.getAction().equals("filter_agendamento_playlist_alarm")) {
                Log.e("Debug_TvPlayer", "FILTER_AGENDAMENTO_PLAYLIST_ALARM");
                int playlistID = intent.getExtras().getInt("PlaylistID");
                int prioridade = intent.getExtras().getInt("Prioridade");
                // The key is spelled ModoaAleatorio, and the sender has to use that same spelling.
                boolean modoAleatorio = intent.getExtras().getBoolean("ModoaAleatorio");
                boolean tocarUmaVez = intent.getExtras().getBoolean("TocarUmaVez");
                long data_ = intent.getExtras().getLong("Data");
                int diaSemana = intent.getExtras().getInt("DiaSemana");
                int requestCode = intent.getExtras().getInt("RequestCode");

                for (Iterator<AgendamentoPlaylistChanged> it = AgendamentoPlaylist.getInstance().listAgendamentoPlaylistChanged.iterator(); it.hasNext(); ) {
                    AgendamentoPlaylistChanged schedule = it.next();
                    // All six values must match, with Data compared in epoch milliseconds.
                    if (playlistID == schedule.PlaylistID && prioridade == schedule.Prioridade && modoAleatorio == schedule.ModoAleatorio && tocarUmaVez == schedule.TocarUmaVez &&
                            data_ == schedule.Data.getMillis() && diaSemana == schedule.DiaSemana) {
                        it.remove();
                        break;
                    }
                }


                AgendamentoPlaylistAlarm.getInstance().GetHmRequestCode().remove(Integer.valueOf(requestCode));

                // PlayListChanged is called only when SetCurrentAgendamentoPlaylist returns true.
                if (AgendamentoPlaylist.getInstance().SetCurrentAgendamentoPlaylist()) {
                    Utils.GetMainActivity().PlayListChanged();
                }
            }
        } catch (Exception e) {
            Utils.SaveExceptionLog("AlarmReceiver", e);
        }
    }
}
