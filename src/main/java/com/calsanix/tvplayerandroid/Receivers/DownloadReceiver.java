/*
 * Reacts to the download manager's finished broadcast. When DEFS.HAS_DOWNLOADED_FILES is set, each
 * fragment in DEFS.FragmentRef refreshes its media list from the downloaded data. A fragment that
 * then has a programacao, downloaded media and no running video starts media verification. The
 * shared flag is cleared after the loop, then the main activity's AnimateFeed and DelayDownloader
 * run.
 */
package com.calsanix.tvplayerandroid.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsanix.tvplayerandroid.Fragments.VideoMultipleFragment;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent inResult) {
        if (inResult.getAction().equals("filter_download_manager_finished")) {
            boolean hasDownloaded = false;
            for (VideoMultipleFragment v : DEFS.FragmentRef) {
                // The flag is read for each fragment and cleared only after the loop, so every
                // fragment refreshes, not just the first.
                if (DEFS.HAS_DOWNLOADED_FILES) {
                    v.mediaList.SetDownloadedData();
                    hasDownloaded = true;
                }

                // Checked after the refresh above, so newly downloaded media can trigger
                // verification in the same pass.
                if (v.mediaList.GetCurrentProgramacaoID() != 0 && v.mediaList.HasMediaDownloaded() && !v.mediaList.IS_RUNNING_VIDEO) {
                    v.StartMediaVerification();
                }
            }

            if (hasDownloaded)
                DEFS.HAS_DOWNLOADED_FILES = false;

            // Runs on every finished broadcast, whether or not any new file arrived.
            Utils.GetMainActivity().AnimateFeed();
            Utils.GetMainActivity().DelayDownloader();
        }
    }
}
