/*
 * Routes four local broadcast actions to the VideoMultipleFragment entries in DEFS.FragmentRef,
 * picking them by the integer "id" extra. A schedule change stops or restarts playback. A UDP
 * message is passed on for display. The net-status and client-group actions pass on a visibility
 * value. Each branch reads its extras, then walks the whole list and acts on every fragment whose
 * id matches, so fragments that share an id all receive the action.
 */
package com.calsanix.tvplayerandroid.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calsanix.tvplayerandroid.Fragments.VideoMultipleFragment;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

public class ProgScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("programacaoID_changed")) {

            // Bundle.getInt returns 0 when the extra is absent, so a missing id matches a fragment
            // whose id is 0.
            int id = intent.getExtras().getInt("id");

            for (VideoMultipleFragment v : DEFS.FragmentRef) {

                if (id == v.id) {

                    Utils.SavePlayerLog("FragID: " + id + " UseVideo: " + v.mediaList.useVideo + " SurfaceReady: " + v.HAS_SURFACE_READY);

                    // For fragments whose surface is not ready, the state is only logged; nothing
                    // is stopped or restarted.
                    if (v.HAS_SURFACE_READY) {
                        int progAtual = v.mediaList.GetCurrentProgramacaoID();

                        // A current schedule id of 0 stops playback with no restart. Any other id
                        // restarts playback only when media has already been downloaded; otherwise
                        // the fragment is left untouched.
                        if (progAtual == 0) {
                            Utils.SavePlayerLog("Programacao Changed, stop media");

                            v.StopMedia();
                        } else {
                            if (v.mediaList.HasMediaDownloaded()) {
                                Log.e("Debug_TvPlayer", "FILTER_PROGRAMACAOID_CHANGED: " + id);
                                v.StopMedia();
                                // StopMedia runs first, so verification starts from stopped
                                // playback.
                                v.StartMediaVerification();
                            }
                        }
                    }
                }
            }
        } else if (intent.getAction().equals("filter_mensagem_udp")) {
            Log.e("Debug_TvPlayer", "Mensagem FILTER_MENSAGEM_UDP: ");

            int id = intent.getExtras().getInt("id");

            for (VideoMultipleFragment v : DEFS.FragmentRef) {
                Log.e("Debug_TvPlayer", "v: " + v.id);

                if (id == v.id) {
                    // The text and the "tempo" long are passed on unchanged; a missing extra
                    // arrives as null or 0 from the Bundle getters.
                    v.ShowMensagemUDP(intent.getExtras().getString("message"), intent.getExtras().getLong("tempo"));
                }
            }
        } else if (intent.getAction().equals("filter_net_status")) {
            Log.e("Debug_TvPlayer", "RECEIVER FILTER_NET_STATUS: ");

            int id = intent.getExtras().getInt("id");
            int propertyVisibility = intent.getExtras().getInt("propertyVisibility");
            boolean show_mensagem_grupo_clientes = intent.getExtras().getBoolean("property_show_mensagem_grupo_clientes");

            for (VideoMultipleFragment v : DEFS.FragmentRef) {

                if (id == v.id) {
                    // The client-group flag is forwarded with the visibility value, so the
                    // fragment receives both in one call.
                    v.SetNetStatusVisibility(propertyVisibility, show_mensagem_grupo_clientes);
                }
            }
        } else if (intent.getAction().equals("filter_mensagem_grupo_clientes")) {
            Log.e("Debug_TvPlayer", "RECEIVER FILTER_MENSAGEM_GRUPO_CLIENTES: ");

            int id = intent.getExtras().getInt("id");
            int propertyVisibility = intent.getExtras().getInt("propertyVisibility");

            for (VideoMultipleFragment v : DEFS.FragmentRef) {

                if (id == v.id) {
                    v.SetMensagemGrupoClientesVisibility(propertyVisibility);
                }
            }
        }
    }
}
