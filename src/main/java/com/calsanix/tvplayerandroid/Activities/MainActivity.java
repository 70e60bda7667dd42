/*
 * Drives the player screen. onCreate stores the instance in a static field, loads the queue
 * panel's UDP settings, registers system and local receivers and starts AsyncTaskLayout. Its
 * TaskCompletionResult callback builds the LayoutPlayer and, only with an active licence, starts
 * DownloadService and CommunicationService, the UDP message listener and the recurring thumbnail
 * pass. The public methods reschedule service passes, show or hide the bars, swap the bar clock
 * and send commands to PlaylistService. All delayed work goes through one main-looper handler,
 * whose callbacks onDestroy removes before unregistering the receivers.
 */
package com.calsanix.tvplayerandroid.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.calsanix.tvplayerandroid.Fragments.LayoutBar;
import com.calsanix.tvplayerandroid.Fragments.PainelSenhaAtual;
import com.calsanix.tvplayerandroid.Fragments.PainelSenhaLog;
import com.calsanix.tvplayerandroid.Fragments.VideoMultipleFragment;
import com.calsanix.tvplayerandroid.MyUtils.AsyncTaskLayout;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.LayoutPlayer;
import com.calsanix.tvplayerandroid.MyUtils.TaskDelegate;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.R;
import com.calsanix.tvplayerandroid.Receivers.AlarmReceiver;
import com.calsanix.tvplayerandroid.Receivers.DownloadReceiver;
import com.calsanix.tvplayerandroid.Receivers.GenericReceiver;
import com.calsanix.tvplayerandroid.Receivers.NetworkCheckReceiver;
import com.calsanix.tvplayerandroid.Receivers.ProgScheduleReceiver;
import com.calsanix.tvplayerandroid.Services.CommunicationService;
import com.calsanix.tvplayerandroid.Services.DownloadService;
import com.calsanix.tvplayerandroid.Services.PlaylistService;

/**
 * The player screen: builds the server's layout once AsyncTaskLayout has fetched it, registers the
 * receivers and runs the download and communication passes.
 */
public class MainActivity extends Activity implements TaskDelegate, PainelSenhaAtual.OnHeadlineSelectedListener {

    /**
     * Set to the newest activity in onCreate; onDestroy leaves it set.
     */
    public static MainActivity instance;

    /**
     * Null until TaskCompletionResult constructs it, and it stays null if construction throws.
     * This is why AnimateFeed and SetBarVisibility check for null.
     */
    public LayoutPlayer layoutPlayer;

    /**
     * Carries the thumbnail timer and the delayed service restarts, so onDestroy can cancel all of
     * them with one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver alarmReceiver = new AlarmReceiver();
    private final BroadcastReceiver downloadReceiver = new DownloadReceiver();
    private final BroadcastReceiver progScheduleReceiver = new ProgScheduleReceiver();
    private final BroadcastReceiver genericReceiver = new GenericReceiver();
    /**
     * A second GenericReceiver instance, registered with the context for ka_command. The local
     * genericReceiver is a separate instance, so each can be unregistered from its own registry.
     */
    private final BroadcastReceiver agenteReceiver = new GenericReceiver();
    private final BroadcastReceiver networkCheckReceiver = new NetworkCheckReceiver();

    /** Set by CommunicationService when the clock offset changes; the bars' clock follows it. */
    public static class TextClockManager {
        /**
         * CheckClockChange clears the flag after acting, so one change causes one clock swap
         * unless CLOCK_TIMESPAN is non-zero.
         */
        public static boolean changeTextClock = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.main_layout);
        // Runs synchronously before AsyncTaskLayout starts, so the DEFS panel values are in place
        // before TaskCompletionResult builds the layout.
        ReadPainelConf();
        RegisterReceivers();
        // The layout is fetched off the main thread, and the result comes back to this activity as
        // TaskDelegate through TaskCompletionResult.
        new AsyncTaskLayout(this).execute();
    }

    @Override
    protected void onDestroy() {
        // Pending thumbnail and service-restart runnables are dropped first, so none of them runs
        // against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        // Context receivers are unregistered with the context and local ones with
        // LocalBroadcastManager, each from the registry RegisterReceivers used for it.
        unregisterReceiver(alarmReceiver);
        unregisterReceiver(agenteReceiver);
        unregisterReceiver(networkCheckReceiver);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(downloadReceiver);
        localBroadcastManager.unregisterReceiver(progScheduleReceiver);
        localBroadcastManager.unregisterReceiver(genericReceiver);
        super.onDestroy();
    }

    private void RegisterReceivers() {
        // Both alarm actions go to alarmReceiver through the system broadcast path, unlike the
        // local filters registered afterwards.
        IntentFilter alarmFilter = new IntentFilter("filter_schedule_alarm");
        alarmFilter.addAction("filter_agendamento_playlist_alarm");
        registerReceiver(alarmReceiver, alarmFilter);
        registerReceiver(agenteReceiver, new IntentFilter("ka_command"));
        // CONNECTIVITY_ACTION is a system broadcast, so it must be registered with the context
        // rather than LocalBroadcastManager.
        registerReceiver(networkCheckReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // These receivers only hear intents sent through LocalBroadcastManager in this process.
        // This includes the UDP messages that ListenMensagemUDP hands on to progScheduleReceiver.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(downloadReceiver, new IntentFilter("filter_download_manager_finished"));
        IntentFilter progFilter = new IntentFilter("programacaoID_changed");
        progFilter.addAction("filter_net_status");
        progFilter.addAction("filter_mensagem_udp");
        progFilter.addAction("filter_mensagem_grupo_clientes");
        localBroadcastManager.registerReceiver(progScheduleReceiver, progFilter);
        IntentFilter genericFilter = new IntentFilter("filter_communication_service_finished");
        genericFilter.addAction("filter_start_playlist");
        localBroadcastManager.registerReceiver(genericReceiver, genericFilter);
    }

    /** painel_conf: "portIn;portOut;isBroadcast;gateway", the queue panel's UDP settings. */
    private void ReadPainelConf() {
        try {
            String conf = Utils.ReadDataLocal(DEFS.PATH_BASE, DEFS.FILE_PAINEL_CONF);
            if (conf != null) {
                // The -1 limit keeps trailing empty fields. For example, "5000;5001;true;" gives
                // four values with an empty gateway, where the default split would give three and
                // values[3] would throw.
                String[] values = conf.trim().split(";", -1);
                // A missing or non-numeric field throws into the catch, which logs it. Values
                // already assigned before the bad field stay applied.
                DEFS.TERMINAL_PAINEL_PORT_IN = Integer.parseInt(values[0]);
                DEFS.TERMINAL_PAINEL_PORT_OUT = Integer.parseInt(values[1]);
                // Boolean.parseBoolean never throws: any text other than a case-insensitive "true"
                // gives false.
                DEFS.TERMINAL_PAINEL_IS_BROACAST = Boolean.parseBoolean(values[2]);
                DEFS.TERMINAL_PAINEL_BROADCAST_GATEWAY = values[3];
            }
        } catch (Exception e) {
            Utils.SaveExceptionLog("ReadPainelConf", e);
        }
    }

    @Override
    public void TaskCompletionResult(String[] result) {
        try {
            // Uses the first two entries of the task's result. A short array or a failing build is
            // logged, and the method carries on with whatever was built.
            layoutPlayer = new LayoutPlayer(result[0], result[1], findViewById(R.id.video_content), getFragmentManager(), this);
            layoutPlayer.BuildLayout(false);
            // Executes pending fragment transactions synchronously, so any fragments BuildLayout
            // committed are attached before ShowBlockedScreens runs.
            getFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            Utils.SaveExceptionLog("TaskCompletionResult", e);
        }

        // Runs even without a licence, so the expired-licence page is shown before the early
        // return.
        ShowBlockedScreens();
        // Without an active licence nothing is downloaded or played.
        if (!DEFS.TERMINAL_ACTIVE_LICENSE)
            return;
        // Each service is started once here; DelayDownloader and DelayComunication start them
        // again after a delay.
        startService(new Intent(this, DownloadService.class));
        startService(new Intent(this, CommunicationService.class));
        ListenMensagemUDP();
        // THUMBNAIL_TIME is in minutes. With 5, the first screenshots come 5 * 60 * 1000 = 300000
        // ms after the layout is built, and the long literal makes the millisecond product a long.
        handler.postDelayed(mThumbnailRunnable, DEFS.THUMBNAIL_TIME * 60 * 1000L);
    }

    /**
     * UDP messages on DEFS.MENSAGEM_UDP_PORT, "regionId;timeMs;text" (the text may hold ';'), handed
     * on as filter_mensagem_udp; a datagram without the three fields is skipped.
     */
    private void ListenMensagemUDP() {
        // receive blocks, so the loop runs on its own thread rather than the main one.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // The socket is created unbound so SO_REUSEADDR can be set before bind, where
                    // it takes effect.
                    DatagramSocket sock = new DatagramSocket(null);
                    sock.setReuseAddress(true);
                    sock.bind(new InetSocketAddress(DEFS.MENSAGEM_UDP_PORT));
                    // One 8000-byte buffer is reused for every datagram, and longer datagrams are
                    // cut to that size. p.getLength() limits each decode to the current datagram,
                    // so bytes left from an earlier one are not read.
                    byte[] message = new byte[8000];
                    while (true) {
                        DatagramPacket p = new DatagramPacket(message, message.length);
                        sock.receive(p);
                        // The limit of 3 keeps any ';' in the text. For example, "2;5000;A;B"
                        // gives id 2, tempo 5000 and message "A;B"; NUL characters are stripped
                        // first.
                        String[] values = new String(message, 0, p.getLength(), StandardCharsets.UTF_8).replaceAll("\0", "").split(";", 3);
                        // Parsing errors are caught inside the loop, so only an IOException from
                        // the socket ends the listener thread.
                        try {
                            Intent intent = new Intent(DEFS.FILTER_MENSAGEM_UDP);
                            intent.putExtra("id", Integer.parseInt(values[0]));
                            intent.putExtra("tempo", Long.parseLong(values[1]));
                            intent.putExtra("message", values[2]);
                            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                        } catch (Exception ex) {
                            Utils.SaveExceptionLog("ListenMensagemUDP", ex);
                        }
                    }
                } catch (IOException ex) {
                    Utils.SaveExceptionLog("ListenMensagemUDP", ex);
                }
            }
        });
        t.start();
    }

    /** The licence page, or the client's lock screen, over every region; the play loop stops. */
    private void ShowBlockedScreens() {
        // The checks run in order. An expired licence wins over a client lock, and a white-label
        // lock wins over the plain one; with a licence and no lock, a region is left as it is.
        for (VideoMultipleFragment v : DEFS.FragmentRef) {
            if (!DEFS.TERMINAL_ACTIVE_LICENSE)
                v.ShowLicenseExpired();
            else if (DEFS.TERMINAL_BLOQUEIO_DO_CLIENTE && DEFS.TERMINAL_WHITE_LABEL)
                v.ShowBloqueioWhiteLabel();
            else if (DEFS.TERMINAL_BLOQUEIO_DO_CLIENTE)
                v.ShowBloqueioDoCliente();
        }
    }

    private final Runnable mThumbnailRunnable = new Runnable() {
        @Override
        public void run() {
            for (VideoMultipleFragment v : DEFS.FragmentRef)
                v.TakeScreenshot();
            // The runnable reposts itself after each round, so the interval runs from the end of
            // one round of screenshots. removeCallbacksAndMessages in onDestroy ends the cycle.
            handler.postDelayed(this, DEFS.THUMBNAIL_TIME * 60 * 1000L);
        }
    };

    public void DelayDownloader() {
        // A client lock set by the server is shown again over what the pass started.
        ShowBlockedScreens();
        // DOWNLOAD_SERVICE_TIME is in minutes. Each call schedules one more start of
        // DownloadService, so two calls queue two starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startService(new Intent(MainActivity.this, DownloadService.class));
            }
        }, DEFS.DOWNLOAD_SERVICE_TIME * 60 * 1000L);
    }

    public void DelayComunication() {
        // A fixed one-minute delay before the next CommunicationService start.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startService(new Intent(MainActivity.this, CommunicationService.class));
            }
        }, 60 * 1000L);
    }

    public void AnimateFeed() {
        if (layoutPlayer != null)
            layoutPlayer.AnimateFeed();
    }

    /** Called from DownloadService's worker thread too. */
    public void SetBarVisibility(final int visibility) {
        // Views may only be touched on the UI thread. When already called from that thread,
        // runOnUiThread runs the runnable at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is set even while layoutPlayer is null, so it records the requested
                // visibility before any layout exists.
                DEFS.BAR_VISIBLE = visibility == View.VISIBLE;
                if (layoutPlayer != null)
                    layoutPlayer.SetVisibility(visibility);
            }
        });
    }

    /** Without root the clock is kept as an offset, so the bars show it in custom_bar_clock. */
    public void CheckClockChange() {
        // Returns unless a change was flagged or a clock offset is in force. A non-zero
        // CLOCK_TIMESPAN makes every call refresh the custom clock text.
        if (!TextClockManager.changeTextClock && DEFS.CLOCK_TIMESPAN == 0)
            return;
        TextClockManager.changeTextClock = false;
        // The top and footer bars are handled alike. A bar that is missing, or that lacks either
        // clock view, is skipped.
        for (int id : new int[]{R.id.topView, R.id.footerView}) {
            LayoutBar bar = (LayoutBar) getFragmentManager().findFragmentById(id);
            if (bar != null && bar.bar_clock != null && bar.custom_bar_clock != null) {
                bar.custom_bar_clock.setText(Utils.GetCurrentDateTime().toString("HH:mm"));
                // The custom clock takes the system clock's visibility before that clock is
                // hidden, so a bar whose clock was hidden keeps it hidden.
                bar.custom_bar_clock.setVisibility(bar.bar_clock.getVisibility());
                bar.bar_clock.setVisibility(View.GONE);
            }
        }
    }

    public void StartPlayListService() {
        startService(new Intent(this, PlaylistService.class));
    }

    private void SendPlaylistCommand(Intent intent) {
        // Commands go only to a playlist that exists: a start command also starts its playback.
        if (DEFS.HAS_PLAYLIST)
            startService(intent);
    }

    public void PlayListChanged() {
        SendPlaylistCommand(new Intent(this, PlaylistService.class).putExtra("command", "PLAYLIST_CHANGED"));
    }

    public void MutePlaylist(boolean mute) {
        SendPlaylistCommand(new Intent(this, PlaylistService.class).putExtra("command", "MUTE_PLAYLIST").putExtra("mute", mute));
    }

    public void FadeOutPlaylist(long time) {
        SendPlaylistCommand(new Intent(this, PlaylistService.class).putExtra("command", "FADE_OUT_PLAYLIST").putExtra("time", time));
    }

    @Override
    public void onPwdReceived() {
        UpdatePainelLog(true);
    }

    @Override
    public void onResetReceived() {
        UpdatePainelLog(false);
    }

    /** A new ticket shifts the one it replaces into the log; a reset clears the log. */
    private void UpdatePainelLog(boolean pwdReceived) {
        PainelSenhaAtual atual = (PainelSenhaAtual) getFragmentManager().findFragmentByTag("frag_painel_atual");
        PainelSenhaLog log = (PainelSenhaLog) getFragmentManager().findFragmentByTag("frag_painel_log");
        // Both panels must exist; otherwise nothing is shifted or saved.
        if (atual == null || log == null)
            return;
        if (pwdReceived)
            log.SetLastPwd(atual.lastPwd, atual.lastLocal);
        else
            log.ResetPwd();
        // Saved after each ticket and each reset, so the panels can be restored from painel_data.
        SavePainelData(atual, log);
    }

    /** painel_data as PainelSenhaAtual (fields 0-3) and PainelSenhaLog (fields 4-7) read it back. */
    private void SavePainelData(PainelSenhaAtual atual, PainelSenhaLog log) {
        // The eight values are joined by ';' in the order the panels read them back, so their
        // positions must stay as they are.
        String data = atual.currentPwd + ";" + atual.currentSpecialPwd + ";"
                + atual.currentPwdText.getText() + ";" + atual.currentLocalText.getText() + ";"
                + log.textPwd1.getText() + ";" + log.textPwd2.getText() + ";"
                + log.textPwd3.getText() + ";" + log.textPwd4.getText();
        Utils.SaveDataLocal(DEFS.PATH_BASE, data, DEFS.FILE_PAINEL_DATA);
    }
}
