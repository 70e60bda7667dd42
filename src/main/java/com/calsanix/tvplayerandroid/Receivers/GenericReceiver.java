/*
 * Handles several app broadcasts and calls CheckClockChange first on each one. A pending update
 * with root access overrides the action: the versions are written to version.txt,
 * command_updatePlayer is broadcast with the APK path, and the app closes. Otherwise a keep-alive
 * command gets a reply, and a finished communication run goes to DelayComunication. A
 * start-playlist request resets each fragment's totalTimePlayer and starts the playlist service
 * when a playlist exists and none is playing.
 */
package com.calsanix.tvplayerandroid.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsanix.tvplayerandroid.Fragments.VideoMultipleFragment;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Playlist;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

public class GenericReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent inResult) {

        Utils.GetMainActivity().CheckClockChange();

        // Checked before the action, so while an update is pending with root no other action is
        // handled.
        if (DEFS.HAS_UPDATE && DEFS.HAS_ROOT) {
            // HAS_UPDATE is true here, so the line written is true followed by the current and the
            // update version numbers.
            Utils.SaveDataLocal(DEFS.PATH_UPDATE, DEFS.HAS_UPDATE + " " + DEFS.TERMINAL_VERSION_APP + " " + DEFS.TERMINAL_VERSION_UPDATE_APP, "version.txt");
            Intent intent = new Intent("command_updatePlayer");
            // The APK is expected at PATH_UPDATE/<TERMINAL_VERSION_UPDATE_APP>.apk.
            intent.putExtra("update_file_path", DEFS.PATH_UPDATE + "/" + DEFS.TERMINAL_VERSION_UPDATE_APP + ".apk");
            context.sendBroadcast(intent);
            Utils.CloseApp(false);
        } else if (inResult.getAction().equals("ka_command")) {
            // Keep-alive: ka_command is answered with a ka_commandReturn broadcast.
            Intent intent = new Intent("ka_commandReturn");
            context.sendBroadcast(intent);
        } else if (inResult.getAction().equals("filter_communication_service_finished")) {
            Utils.GetMainActivity().DelayComunication();
        } else if (inResult.getAction().equals("filter_start_playlist")) {
            try {
                for (VideoMultipleFragment v : DEFS.FragmentRef) {
                    // Every fragment is set to 3600 before the playlist check, so this happens
                    // even when the service is not started.
                    v.totalTimePlayer = 3600;
                }

                // Starts the service only if a playlist exists, no audio media is current and the
                // Playlist singleton is not playing.
                if (DEFS.HAS_PLAYLIST && !DEFS.CURRENT_MEDIA_AUDIO && !Playlist.getInstance().isPlaying) {
                    Utils.SavePlayerLog("StartPlayListService");
                    Utils.GetMainActivity().StartPlayListService();
                }


            } catch (Exception e) {
                Utils.SaveExceptionLog("MainActivity_onReceive_FILTER_START_PLAYLIST", e);
            }
        }
    }



}
