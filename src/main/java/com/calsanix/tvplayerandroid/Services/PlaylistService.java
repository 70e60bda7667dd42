/*
 * Runs as an Android service that plays the items of the shared Playlist singleton one after
 * another through a single MediaPlayer. It moves to the next item on completion, on error, or when
 * a timer for a stream item runs out. onStartCommand creates the two schedulers and starts
 * playback on the first start. After that it handles the "command" extra to pause, resume, mute,
 * fade out or skip. StartPlayback finds the current item under DEFS.PATH_AUDIO: an "m3u" file
 * yields a URL plus a timer, and any other file is played through its descriptor. The volume field
 * and Playlist's isMuted and isPlaying flags are shared by the fade runnables and the commands.
 */
package com.calsanix.tvplayerandroid.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Playlist;
import com.calsanix.tvplayerandroid.MyUtils.StringHelper;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileReader;

import audio.AudioSource;

import scheduler.TextScheduler;

public class PlaylistService extends Service
        implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener
{

    /**
     * PausePlayback sets this and ResumePlaylist clears it. Together with isPlaying it keeps
     * onStartCommand from restarting the playlist while playback is paused.
     */
    public boolean isPaused = false;
    public MediaPlayer playlistPlayback;
    public AudioSource audioSource;
    /**
     * Times stream items, while handlerFade runs fade steps. Both are created in onStartCommand,
     * so the null-guarded callers do nothing before the first start command.
     */
    private TextScheduler handler;
    private TextScheduler handlerFade;
    private int errorCount = 0;
    /**
     * Gain applied to both channels, kept in 0..1. Fades move it in steps of 0.0625 (1/16). That
     * step is exact in binary, so repeated sums land exactly on 0 and 1.
     */
    private float volume = 1;
    /** Uptime at which the stream item's timer moves on; while paused, the time it had left. */
    private long fimStream = 0;

    /**
     * Lowers the gain one step per run and reschedules itself 250 ms later until the gain reaches
     * zero. From 1.0 that takes 16 runs at 0, 250, …, 3750 ms, which fits inside the 4000 ms lead
     * used by FadeOutPlayback.
     */
    private final Runnable fadeOutRunnable = new Runnable() {

        public void run() {
            if (playlistPlayback == null) return;
            volume -= 0.0625f;
            // Above zero the item is audible, so isMuted is cleared. At or below zero the gain is
            // clamped and isMuted is set, which also ends the rescheduling below.
            if (volume > 0f) {
                if (Playlist.getInstance().isMuted) {
                    Playlist.getInstance().isMuted = false;
                }
            } else {
                volume = 0f;
                if (!Playlist.getInstance().isMuted) {
                    Playlist.getInstance().isMuted = true;
                }
            }

            playlistPlayback.setVolume(volume, volume);
            // Cancels whatever handlerFade holds before queuing the next step, so pending fade
            // work does not pile up.
            if (handlerFade != null) {
                handlerFade.cancel();
                if (!Playlist.getInstance().isMuted) {
                    handlerFade.schedule(fadeOutRunnable, 250);
                }
            }
        }
    };

    /**
     * Raises the gain one step per run, clamps it at 1 and clears isMuted at once. It reschedules
     * every 250 ms until the gain is exactly 1. From 0 that is 16 runs; from 0.5 it is 8.
     */
    private final Runnable fadeInRunnable = new Runnable() {
        public void run() {
            if (playlistPlayback == null) return;
            volume += 0.0625f;
            if (volume >= 1) {
                volume = 1;
            }

            playlistPlayback.setVolume(volume, volume);

            if (Playlist.getInstance().isMuted) {
                Playlist.getInstance().isMuted = false;
            }

            if (handlerFade != null) {
                handlerFade.cancel();
                if (volume != 1) {
                    handlerFade.schedule(fadeInRunnable, 250);
                }
            }
        }
    };

    /**
     * Expiry of a stream item's timer. It treats the stream as finished and moves on through
     * onCompletion.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            if (handler != null)
                handler.cancel();
            onCompletion(playlistPlayback);
        }
    };



    /**
     * Always advances at least once, then keeps advancing while the current item is unavailable.
     * Attempts are capped: with a size of 3 and nothing available, it increments 4 times (the
     * count reaches 4 > 3) and stops on whatever item is current.
     */
    private void IncrementMediaIndex() {
        int tentativas = 0;
        do {
            Playlist.getInstance().Increment();

            tentativas++;
            if (tentativas > Playlist.getInstance().GetPlaylistMediaSize())
                break;
        } while (!Playlist.getInstance().GetCurrentMediaIsAvaiable());
    }


    /**
     * Drops any pending fade step and starts the fade-in immediately, with a delay of 0.
     */
    private void FadeInPlayback() {
        if (handlerFade != null) {
            handlerFade.cancel();
            handlerFade.schedule(fadeInRunnable, 0);
        }
    }

    /**
     * Starts the fade-out 4000 ms before the end of the given time so that the 16 steps finish in
     * time. For example, 30000 starts it at 26000 and the last step lands at 29750. Any time under
     * 4000 starts it at once. Unlike FadeInPlayback, it cancels nothing first.
     */
    public void FadeOutPlayback(long tempoCommercial) {
        long milis = 0;
        if (tempoCommercial >= 4000) {
            milis = tempoCommercial - 4000;
        }
        if (handlerFade != null) {
            handlerFade.schedule(fadeOutRunnable, milis);
        }
    }

    /**
     * The first call creates the player and registers this service for prepared, completion and
     * error callbacks. The starting gain is silent when DEFS.CURRENT_MEDIA_AUDIO is set and full
     * otherwise. Later calls only reset the player to idle, so a new data source can be set while
     * the current gain is kept.
     */
    public void InitializeMediaPlayer() {

        if (playlistPlayback == null) {
            if (DEFS.CURRENT_MEDIA_AUDIO) {
                volume = 0f;
                Playlist.getInstance().isMuted = true;
            } else {
                volume = 1;
                Playlist.getInstance().isMuted = false;
            }
            playlistPlayback = new MediaPlayer();
            playlistPlayback.setAudioStreamType(
                    AudioManager.STREAM_MUSIC);
            playlistPlayback.setOnCompletionListener(this);
            playlistPlayback.setOnErrorListener(this);
            playlistPlayback.setOnPreparedListener(this);

            playlistPlayback.setVolume(volume, volume);

        } else {
            playlistPlayback.reset();
        }
    }

    /**
     * Passing true silences the player at once. Passing false does not mute: it fades playback
     * back in. Failures are logged rather than thrown.
     */
    public void MutePlayback(boolean betweenMedia) {
        try {
            if (playlistPlayback != null) {
                if (betweenMedia) {
                    volume = 0;
                    Playlist.getInstance().isMuted = true;
                    playlistPlayback.setVolume(volume, volume);
                } else {
                    FadeInPlayback();
                }
            }
        } catch (Exception e) {
            Utils.SaveExceptionLog("MutePlayback", e);
        }
    }

    /**
     * The first pause turns fimStream from an absolute deadline into the time left. For example, a
     * deadline of 100000 paused at 94000 leaves 6000. The isPaused check keeps a second pause from
     * subtracting again.
     */
    public void PausePlayback() {
        if (playlistPlayback != null) {
            playlistPlayback.pause();
            Playlist.getInstance().isPlaying = false;
            if (!isPaused)
                fimStream -= SystemClock.uptimeMillis();
            isPaused = true;
            if (handler != null)
                handler.cancel();
        }
    }

    /**
     * Returns the first line that does not start with "#". It returns null when the file is empty,
     * holds only "#" lines, or cannot be read. An empty line is returned as "", which
     * StartPlayback treats as missing.
     */
    public String ReadURL(File arquivoMedia) {

        BufferedReader bure = null;
        String url;
        try {
            FileReader fre = new FileReader(arquivoMedia);
            bure = new BufferedReader(fre);
            do {
                url = bure.readLine();
                if (url == null) {
                    return null;
                }
            }
            while (url.startsWith("#"));

            return url;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (bure != null) {
                try {
                    bure.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Acts only when a player exists and isPlaying is false. For stream items the 6000 left from
     * the pause example is rescheduled, and the deadline becomes now plus 6000.
     */
    public void ResumePlaylist() {
        if (playlistPlayback != null && !Playlist.getInstance().isPlaying) {
            playlistPlayback.start();
            Playlist.getInstance().isPlaying = true;
            isPaused = false;
            // A stream item's timer, cancelled by the pause, runs on for the time it had left.
            String strAudio = Playlist.getInstance().GetCurrentAudioName();
            if (handler != null && strAudio != null && strAudio.toLowerCase().endsWith("m3u")) {
                handler.schedule(mRunnable, fimStream);
                fimStream += SystemClock.uptimeMillis();
            }
        }
    }
    /**
     * Expects a player left idle by InitializeMediaPlayer or reset, and a non-null handler. The
     * service is stopped instead when no playlist is configured, the playlist is empty, the
     * current name is null, the file is missing, or any step throws.
     */
    public void StartPlayback() {
        try {
            if (
                    !DEFS.HAS_PLAYLIST ||
                            Playlist.getInstance().GetCurrentPlaylistSize() == 0 ||
                            Playlist.getInstance().GetCurrentAudioName() == null
                    ) {
                StopPlaybackDestroy();
                return;
            }

            if (!Playlist.getInstance().isPlaying) {
                Playlist.getInstance().isPlaying = true;
            }

            File arquivoAudio = new File(DEFS.PATH_AUDIO,
                    Playlist.getInstance().GetCurrentAudioName());

            if (arquivoAudio.exists()) {
                if (arquivoAudio.getName().toLowerCase().endsWith("m3u")) {
                    String strURL = ReadURL(arquivoAudio);
                    if (!StringHelper.IsNullOrEmpty(strURL)) {
                        playlistPlayback.setDataSource(strURL);
                        // A stream item lasts 15 s unless the playlist gives a duration in
                        // seconds. A duration of 20 gives 20000 ms.
                        int tempo = 1000 * 15;
                        if (Playlist.getInstance().GetCurrentDuration() != 0) {
                            tempo = 1000 *
                                    Playlist.getInstance().GetCurrentDuration();
                        }

                        // Records the deadline so that pause and resume can carry over the time
                        // left.
                        fimStream = SystemClock.uptimeMillis() + tempo;
                        handler.schedule(mRunnable, tempo);
                    } else {
                        // A stream file without a URL is skipped: onCompletion advances and calls
                        // StartPlayback again.
                        onCompletion(playlistPlayback);
                        return;
                    }
                } else {
                    FileInputStream fileInput = new FileInputStream(arquivoAudio);
                    FileDescriptor fileDescriptor = fileInput.getFD();
                    playlistPlayback.setDataSource(fileDescriptor);
                    // MediaPlayer documents that the caller may close the descriptor once
                    // setDataSource returns.
                    fileInput.close();
                }
                // Returns at once. onPrepared starts playback, and failures come back through
                // onError.
                playlistPlayback.prepareAsync();
            } else {
                StopPlaybackDestroy();
            }
        } catch (Exception e) {
            Utils.SaveExceptionLog("StartPlayback", e);
            StopPlaybackDestroy();
        }
    }
    /**
     * Leaves the player idle and reusable, whereas StopPlaybackDestroy releases it and ends the
     * service.
     */
    public void StopPlayback() {
        if (playlistPlayback != null) {
            playlistPlayback.stop();
            playlistPlayback.reset();
            Playlist.getInstance().isPlaying = false;
        }
    }
    /**
     * Nulling the field makes later null checks skip the player, and onDestroy's release then does
     * nothing. Failures are logged.
     */
    public void StopPlaybackDestroy() {
        try {
            Playlist.getInstance().isPlaying = false;

            if (playlistPlayback != null) {
                playlistPlayback.release();
                playlistPlayback = null;
            }

            stopSelf();
        } catch (Exception e) {
            Utils.SaveExceptionLog("StopPlayback", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Serves as the single "advance" path, reached from the player, the stream timer,
     * PLAYLIST_CHANGED and stream files without a URL. It ignores mp and uses the field. It counts
     * plays when tocarUmaVez is set, makes the player idle or creates one, advances, and starts
     * the next item.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (handler != null)
                handler.cancel();
            if (Playlist.getInstance().tocarUmaVez) {
                Playlist.getInstance().numberMediaPlayed++;
            }
            if (playlistPlayback != null) {
                playlistPlayback.reset();
            } else {
                InitializeMediaPlayer();
            }
            IncrementMediaIndex();
            StartPlayback();
        } catch (Exception e) {
            Utils.SaveExceptionLog("onCompletion", e);
        }
    }
    @Override
    public void onDestroy() {

        Playlist.getInstance().isPlaying = false;

        if (playlistPlayback != null) {
            playlistPlayback.release();
            playlistPlayback = null;
        }
        super.onDestroy();
    }

    /**
     * Each call increments errorCount. The 11th call resets the count to 0 and stops the service,
     * while calls 1 to 10 try to recover. The count is not cleared on success, so it counts all
     * errors rather than consecutive ones. The method always returns true, which per MediaPlayer's
     * contract keeps onCompletion from also firing.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {

            Utils.SaveExceptionLog("MediaPlayer.OnErrorListener", new Exception("what: " + what + " extra: " + extra));
            if (handler != null) {
                handler.cancel();
            }

            errorCount++;
            if (errorCount > 10) {
                errorCount = 0;
            } else {
                // When the media server died, the service shuts the device down if it has root
                // access and otherwise stops itself.
                if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    try {
                        if (DEFS.HAS_ROOT)
                            Utils.ShutDown();
                        else
                            StopPlaybackDestroy();
                    } catch (Exception er) {
                        Utils.SaveExceptionLog("ShutDown", er);
                    }
                    return true;
                } else {

                    String strAudio = Playlist.getInstance().GetCurrentAudioName();
                    // When a playlist holds only a stream item, advancing would return to the same
                    // failing stream, so the service stops.
                    if (strAudio != null &&
                            strAudio.toLowerCase().endsWith("m3u") &&
                            Playlist.getInstance().GetCurrentPlaylistSize() == 1) {
                        StopPlaybackDestroy();
                        return true;
                    }

                    // The player is released and nulled so that InitializeMediaPlayer builds a
                    // fresh one with listeners and the starting gain, instead of only resetting
                    // it.
                    if (playlistPlayback != null) {
                        playlistPlayback.release();
                    }

                    playlistPlayback = null;
                    InitializeMediaPlayer();
                    IncrementMediaIndex();
                    StartPlayback();
                    return true;
                }
            }
            StopPlaybackDestroy();
            return true;
        } catch (Exception er2) {
            Utils.SaveExceptionLog("MediaPlayer.OnErrorListener 2", er2);
            try {
                if (DEFS.HAS_ROOT) {
                    Utils.ShutDown();
                } else {
                    StopPlaybackDestroy();
                }
            } catch (Exception er) {
                Utils.SaveExceptionLog("ShutDown", er);
            }
        }
        return true;
    }
    /**
     * Creates each decoder whose name contains "mp3", then stops and releases it. If stop throws,
     * it still attempts release. Every failure is logged.
     */
    private void ResetMediaCodec() {
        try {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.isEncoder())
                    continue;
                String name = codecInfo.getName().toLowerCase();
                if (!name.contains("mp3"))
                    continue;
                MediaCodec codec = null;
                codec = MediaCodec.createByCodecName(codecInfo.getName());
                if (codec == null)
                    continue;
                try {
                    codec.stop();
                    codec.release();
                    codec = null;
                } catch (Exception e2) {
                    Utils.SaveExceptionLog("resetMediaCodec e2", e2);
                    try {
                        codec.release();
                    } catch (Exception e3) {
                        Utils.SaveExceptionLog("resetMediaCodec e3", e3);
                    }
                }
            }
        } catch (Exception e1) {
            Utils.SaveExceptionLog("resetMediaCodec e1", e1);
        }
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * With DEFS.CURRENT_MEDIA_AUDIO set, the item is silenced before it starts unless it is
     * already muted. Otherwise it starts at the current gain.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (DEFS.CURRENT_MEDIA_AUDIO && !Playlist.getInstance().isMuted) {
            MutePlayback(true);
        }
        playlistPlayback.start();
    }

    /**
     * The schedulers are created only once. Only the first start (neither playing nor paused) sets
     * up playback; later intents just run their command. The service returns START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (handler == null)
            handler = new TextScheduler();

        if (handlerFade == null)
            handlerFade = new TextScheduler();

        if (!Playlist.getInstance().isPlaying && !isPaused) {

            Context context = Utils.GetMainActivity().getApplicationContext();
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // This local value is the system music stream index, not the player gain field. When
            // it is 0 it is raised to the stream maximum.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume == 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            }
            InitializeMediaPlayer();
            // Advances once before the first play when random order is on or the current item is
            // unavailable.
            if (Playlist.getInstance().isRandom || !Playlist.getInstance().GetCurrentMediaIsAvaiable()) {
                IncrementMediaIndex();
            }
            StartPlayback();

        }


        // The "mute" boolean chooses between instant silence and fade-in. The "time" long is
        // passed to FadeOutPlayback in ms.
        if (intent.hasExtra("command")) {
            String commandPlaylist = intent.getStringExtra("command");
            Utils.SavePlayerLog("commandPlaylist: " + commandPlaylist);
            if (commandPlaylist.equals("PAUSE_PLAYLIST")) {
                PausePlayback();
            } else if (commandPlaylist.equals("RESUME_PLAYLIST")) {
                // Resuming only when paused keeps a resume without a prior pause from rescheduling
                // the stream timer.
                if (isPaused) {
                    ResumePlaylist();
                }
            } else if (commandPlaylist.equals("MUTE_PLAYLIST")) {
                boolean isBetweenMedia = intent.getBooleanExtra(
                        "mute", false);
                MutePlayback(isBetweenMedia);
            } else if (commandPlaylist.equals("FADE_OUT_PLAYLIST")) {
                long duracaoComercial = intent.getLongExtra("time", 0);
                FadeOutPlayback(duracaoComercial);
            } else if (commandPlaylist.equals("PLAYLIST_CHANGED")) {
                onCompletion(playlistPlayback);
            }
        }
        return START_NOT_STICKY;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void teste() {
        Context context = Utils.GetMainActivity().getApplicationContext();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int masVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.e("Debug_TvPlayer" , "MAX VOLUME: " + masVol);
    }

    /**
     * Tracks seconds left for an item on elapsedRealtime. MP3 always reports 0 elapsed. M3U
     * reports the absolute gap between the start and end stamps, so SetEndTime must be called
     * first. For example, duration 30 with stamps 10000 and 22500 gives 12.5, truncated to 12,
     * leaving 18, with 0 as the floor.
     */
    public class HandlerTimeHelper {

        public int tipoAudio = DEFS.TIPO_AUDIO.MP3;
        private int duration = 0;
        private long startTime = 0;
        private long endTime = 0;

        public double GetElapsedSeconds() {
            if (tipoAudio == DEFS.TIPO_AUDIO.MP3) {
                return 0;
            } else if (tipoAudio == DEFS.TIPO_AUDIO.M3U) {
                return Math.abs(endTime - startTime) / 1000.0;
            }
            return 0;
        }

        public int GetTimeLeft() {
            int elapsedSeconds = (int) GetElapsedSeconds();
            int timeLeft = duration - elapsedSeconds;
            if (timeLeft < 0) {
                timeLeft = 0;
            }
            return timeLeft;
        }

        public void SetEndTime() {
            endTime = SystemClock.elapsedRealtime();
        }

        public void SetStartTime() {
            startTime = SystemClock.elapsedRealtime();
        }

        public void SetValues(int tipo, int duracao) {
            tipoAudio = tipo;
            duration = duracao;
            startTime = SystemClock.elapsedRealtime();
        }
    }
}
