/*
 * Plays one screen region's rotation of media items. The region is sized from fractional factors,
 * then cycles through the items in mediaList. Images, web pages and HTML plugins go to a WebView;
 * video files go to either a platform MediaPlayer or an ExoPlayer instance, chosen by
 * DEFS.API_PLAYER. StartMediaVerification decides whether anything may start, StartMedia
 * dispatches by item type, and each start path hands mRunnable to handler with the item duration;
 * mRunnable tears down the current media, advances the index and calls StartMediaVerification
 * again. Error paths log, advance and re-enter, with startMediaDepth bounding the nesting, while
 * running totals of played time trigger player rebuilds or a WebView memory step.
 */
package com.calsanix.tvplayerandroid.Fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.MediaMultipleList;
import com.calsanix.tvplayerandroid.MyUtils.Playlist;
import com.calsanix.tvplayerandroid.MyUtils.PowerOnOff;
import com.calsanix.tvplayerandroid.MyUtils.Schedule;
import com.calsanix.tvplayerandroid.MyUtils.StringHelper;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.MyUtils.VideoErrorLogList;
import com.calsanix.tvplayerandroid.MyUtils.VideoLogList;
import com.calsanix.tvplayerandroid.Plugins.Futebol;
import com.calsanix.tvplayerandroid.Plugins.HGCambioCotacao;
import com.calsanix.tvplayerandroid.Plugins.MensagemGrupoClientes;
import com.calsanix.tvplayerandroid.Plugins.NetStatus;
import com.calsanix.tvplayerandroid.Plugins.Plugin;
import com.calsanix.tvplayerandroid.Plugins.WeatherYahoo.WeatherYahoo;
import com.calsanix.tvplayerandroid.R;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;


import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;

import com.google.android.exoplayer2.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import s0.a_2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.MediaItem;


import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

/**
 * Instances find their own entry in DEFS.FragmentRef by comparing id. mediaList and the four
 * factor fields must be set before the view is created, because onCreateView reads
 * mediaList.useVideo and onViewCreated reads the factors.
 */
public class VideoMultipleFragment extends Fragment {

    /**
     * Matched against ref.id when looping over DEFS.FragmentRef before SetCurrentSchedule. It also
     * appears in the MediaPlayer error log tag and is passed to the MEDIA_YOUTUBE screenshot call.
     */
    public int id;

    /**
     * Media ID of the video now playing, set in StartMedia and GetCurrentMediaHasAudio; 0 means
     * none. Each error path reports a nonzero value to VideoErrorLogList once and then resets it
     * to 0, so the same failure is not logged a second time.
     */
    public int currentVideoID = 0;

    /**
     * Tells mRunnable what to tear down before the next item and tells TakeScreenshot which
     * capture to use. StopMedia and PlayPlugin set MEDIA_PLUGIN, the two video play methods set
     * MEDIA_VIDEO, and the YOUTUBE plugin branch sets MEDIA_YOUTUBE.
     */
    public mediaType MEDIA_TYPE = mediaType.NONE;

    /**
     * Item list and cursor for this region. Every Get call reads the item at the current index, so
     * any read made after IncrementMediaIndex already refers to the next item.
     */
    public MediaMultipleList mediaList;
    /**
     * Created by PlayVideoExoPlayer on its first call and then reused for every later video item.
     */
    public DefaultBandwidthMeter bandwidthMeter;
    public DataSource.Factory dataSourceFactory;
    /**
     * Reset by ReleaseAllocator after each ExoPlayer item, and replaced with a new
     * 16384-byte-segment allocator whenever InitializeExoPlayer builds a player.
     */
    public DefaultAllocator allocator;
    /**
     * Source of the ExoPlayer item now playing. mRunnable releases it and sets it to null before
     * the next item, so PlayVideoExoPlayer always builds a fresh one.
     */
    public MediaSource videoSource;

    /**
     * Shows every non-video item and every overlay. Switching between it and videoFrame is done
     * with bringToFront; neither view is hidden.
     */
    public WebView webViewFrame;
    private SurfaceHolder surfaceHolder;
    /**
     * Only one of these two views stays in the layout. onCreateView removes the other according to
     * orientation and points videoFrame at the one it keeps.
     */
    private SurfaceView surfaceViewFrame;
    private TextureView textureViewFrame;
    /**
     * Set by the surface callbacks in SetVideoEvents and handed to MediaPlayer in PlayVideo.
     * ExoPlayer is bound to the view itself instead.
     */
    private Surface mySurface;
    /**
     * Which of the two players is built depends on DEFS.API_PLAYER. StartMedia calls PlayVideo
     * when mediaPlayer is non-null and PlayVideoExoPlayer otherwise.
     */
    private MediaPlayer mediaPlayer;
    private ExoPlayer exoPlayer;
    private View videoFrame;
    public Schedule schedule;

    /**
     * Fractions of the real display size, applied in onViewCreated. For example, widthFactor 0.5
     * on a horizontal 1920-pixel-wide display gives a 960-pixel-wide region.
     */
    public float heightFactor;
    public float widthFactor;
    public float posXFactor;
    public float posYFactor;

    /**
     * Makes the first passing StartMediaVerification build a player even when a player object
     * already exists.
     */
    private boolean isFirstRunFragment = true;
    /**
     * Sum of video item durations since the last rebuild. mRunnable rebuilds the player once the
     * sum reaches 3600, for example after 360 items with a duration of 10.
     */
    public int totalTimePlayer = 0;
    /**
     * Sum of plugin timeouts. Once it reaches 1200, mRunnable and the lock-screen loop call
     * freeMemoryWebView and zero the sum instead of blanking the page.
     */
    private int totalTimeWeb = 0;
    /**
     * Each a_2 instance serves one group of runnables. handler takes the item timer, the
     * lock-screen loop and the delayed bringToFront; the other three take the net status, group
     * message and fade-out runnables.
     */
    private final a_2 handler = new a_2();
    private final a_2 handlerNetStatus = new a_2();
    private final a_2 handlerMensagemGrupoClientes = new a_2();
    private final a_2 handlerFadeOut = new a_2();
    /**
     * Created only when DEFS.TERMINAL_ALERTA_SONORO_MENSAGEIRO is set, either in onCreateView or
     * on demand in ShowMensagemUDP. soundID identifies the loaded alert sample.
     */
    private SoundPool soundPool;
    private int soundID;

    /**
     * Gate checked by StartMediaVerification. It is set true at once when the region uses no
     * video; otherwise the surface callbacks set it true on creation and false on destruction.
     */
    public boolean HAS_SURFACE_READY = false;

    /**
     * Name of the current YOUTUBE item, passed to the screenshot helper while MEDIA_TYPE is
     * MEDIA_YOUTUBE.
     */
    private String currentNome;

    /**
     * Set when verifyFadeOutPlaylistRunnable has already advanced the index before the item ended.
     * mRunnable then clears the flag instead of advancing, so the index moves once per item.
     */
    private boolean mediaIncrementedByFadeOut = false;

    /**
     * How many StartMedia calls are running one within the other, as each item that cannot start
     * starts the next.
     */
    private int startMediaDepth = 0;

    /**
     * Lock-screen loop started by ShowBloqueioDoCliente for the plugin type. Each run clears the
     * previous page, or takes the memory step, and loads the lock template named by
     * DEFS.TERMINAL_TELA_BLOQUEIO. It then passes itself to handler.b with the template duration
     * times 1000.
     */
    private final Runnable mRunnableBloqueioTelaPlugin = new Runnable() {
        @Override
        public void run() {

            try {
                handler.c();

                if(MEDIA_TYPE == mediaType.MEDIA_PLUGIN) {
                    if (totalTimeWeb >= 1200) {
                        totalTimeWeb = 0;
                        freeMemoryWebView();
                    } else {
                        webViewFrame.loadUrl("about:blank");
                    }
                }

                String pluginParam = Plugin.getInstance().GetPluginHTML5Parameters(DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5, DEFS.TERMINAL_TELA_BLOQUEIO, 0, "");
                webViewFrame.loadUrl(pluginParam);
                webViewFrame.bringToFront();

                // The counter grows by DEFS.TERMINAL_DURACAO_TEMPLATE_BLOQUEIO on each run. With a
                // duration of 60, it reaches 1200 after 20 runs, and the next run takes the memory
                // step instead of loading about:blank.
                totalTimeWeb += DEFS.TERMINAL_DURACAO_TEMPLATE_BLOQUEIO;
                handler.b(mRunnableBloqueioTelaPlugin, DEFS.TERMINAL_DURACAO_TEMPLATE_BLOQUEIO * 1000);

            } catch (Exception e) {
                Utils.SaveExceptionLog("mRunnableBloqueioTelaPlugin", e);
            }
        }
    };

    /**
     * Item timer body. Each start path hands it to handler.b with the item duration times 1000;
     * PlayVideoExoPlayer's error path hands it to handler.a, and ShowMensagemUDP hands it over
     * with sleepTime. It tears down whatever MEDIA_TYPE says is showing, advances the index unless
     * the fade-out step already did, and restarts through StartMediaVerification.
     */
    private final Runnable mRunnable = new Runnable() {

        @Override
        public void run() {

            handler.c();

            // Set true at the start of every pass, before any teardown.
            DEFS.PREPARING_MEDIA = true;

            if (MEDIA_TYPE == mediaType.MEDIA_PLUGIN || MEDIA_TYPE == mediaType.MEDIA_YOUTUBE) {

                // Web items: once accumulated plugin time reaches 1200, freeMemoryWebView runs and
                // the page is left as it is. Below that, the page is blanked with a black
                // background before the next item loads.
                if(totalTimeWeb >= 1200)
                {
                    totalTimeWeb = 0;
                    freeMemoryWebView();

                }else {
                    webViewFrame.loadUrl("about:blank");
                    webViewFrame.setBackgroundColor(Color.BLACK);
                }

            } else if (MEDIA_TYPE == mediaType.MEDIA_VIDEO) {

                // MediaPlayer path. The player is reused via reset() unless totalTimePlayer has
                // reached 3600, in which case it is released and rebuilt. An exception from stop
                // or reset also ends in a rebuild, so the next PlayVideo finds a usable player.
                if (mediaPlayer != null) {


                    try
                    {
                        if(totalTimePlayer >= 3600)
                        {
                            totalTimePlayer = 0;
                            mediaPlayer.release();
                            mediaPlayer = null;
                            InitializeMediaPlayer();
                        }
                        else
                        {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            mediaPlayer.reset();
                        }
                    }
                    catch (Exception e) {

                        Utils.SaveExceptionLog("mRunnable mediaplayer", e);

                        totalTimePlayer = 0;
                        mediaPlayer.release();
                        mediaPlayer = null;
                        InitializeMediaPlayer();
                    }

                } else {

                    // ExoPlayer path, taken when mediaPlayer is null. The same 3600 threshold
                    // applies; below it the player is only stopped and emptied, ready for a new
                    // source from PlayVideoExoPlayer.
                    if(totalTimePlayer >= 3600)
                    {
                        totalTimePlayer = 0;

                        // Same teardown as the branch below, plus release() and null, so that
                        // InitializeExoPlayer builds a fresh player.
                        if (exoPlayer != null) {
                            exoPlayer.stop();
                            exoPlayer.clearMediaItems();
                            exoPlayer.release();
                            exoPlayer = null;
                        }
                        InitializeExoPlayer();
                    }
                    else
                    {
                        if (exoPlayer != null) {
                            exoPlayer.stop();
                            exoPlayer.clearMediaItems();
                        }
                    }

                    // In both cases the source is released through a caller that ignores
                    // refreshes, the reference is dropped and the allocator is reset.
                    if (videoSource != null)
                        videoSource.releaseSource(new MediaSource.MediaSourceCaller() {
                            @Override
                            public void onSourceInfoRefreshed(MediaSource source, Timeline timeline) {
                            }
                        });
                    videoSource = null;
                    ReleaseAllocator();
                }
            }

            try {

                Log.d("Debug_TvPlayer", "index mediaIncrementedByFadeOut: " + mediaIncrementedByFadeOut);

                // If the fade-out step already moved the index for this item, only the flag is
                // cleared here; otherwise the index moves now.
                if(mediaIncrementedByFadeOut){
                    mediaIncrementedByFadeOut = false;
                }
                else {
                    // When the current item reports GetCurrentFuraFila true and
                    // GetCurrentResetCounter false, the schedule is set again for this fragment's
                    // entry in DEFS.FragmentRef before the index moves.
                    if(mediaList.GetCurrentFuraFila() && !mediaList.GetCurrentResetCounter()) {
                        for (VideoMultipleFragment ref : DEFS.FragmentRef) {
                            if (ref.id == id)
                                Schedule.getInstance().SetCurrentSchedule(ref, 0);
                        }
                    }

                    IncrementMediaIndex();
                }

                // Every pass ends here, so mRunnable and StartMediaVerification together form the
                // loop that drives playback.
                StartMediaVerification();

            } catch (Exception e) {
                Utils.SaveExceptionLog("mRunnable", e);
            }
        }

    };

    /**
     * Handed to handlerFadeOut 4000 before the end of a silent item. It advances the index early,
     * so GetCurrentMediaHasAudio already looks at the next item, and calls the playlist fade-out
     * with 0 when that item has audio.
     */
    private final Runnable verifyFadeOutPlaylistRunnable = new Runnable() {
        @Override
        public void run() {

            try {

                if(mediaList.GetCurrentFuraFila() && !mediaList.GetCurrentResetCounter()) {
                    for (VideoMultipleFragment ref : DEFS.FragmentRef) {
                        if (ref.id == id)
                            Schedule.getInstance().SetCurrentSchedule(ref, 0);
                    }
                }

                IncrementMediaIndex();

                // Set after the increment, so the mRunnable pass at the end of the current item
                // sees it and does not advance a second time.
                mediaIncrementedByFadeOut = true;

                if (GetCurrentMediaHasAudio()) {
                    Log.e("Debug_TvPlayer", "GetCurrentMediaHasAudio(): " + GetCurrentMediaHasAudio() + " - " + mediaList.GetCurrentNome());
                    Utils.GetMainActivity().FadeOutPlaylist(0);
                }

            } catch (Exception e) {
                Utils.SaveExceptionLog("verifyFadeOutPlaylistRunnable", e);

            }
        }
    };
    /**
     * Set when a net status request arrives while the group message is involved.
     * mRunnableMensagemGrupoClientes reads it and shows the banner instead of hiding the message.
     */
    private boolean delayShowNetStatus = false;
    /**
     * Hides the net status banner. It is handed to handlerNetStatus with GetDuracao whenever the
     * banner is shown while GetModoOperacao is true.
     */
    private final Runnable mRunnableNetStatus = new Runnable() {

        @Override
        public void run() {

            handlerNetStatus.c();
            NetStatus.getInstance().SetVisibility(View.INVISIBLE);
        }
    };

    /**
     * When a net status request was deferred, this run shows the banner, starts the banner's own
     * timer in timed mode and clears the flag. Otherwise it hides the group message.
     */
    private final Runnable mRunnableMensagemGrupoClientes = new Runnable() {

        @Override
        public void run() {

            handlerMensagemGrupoClientes.c();

            if(delayShowNetStatus){

                NetStatus.getInstance().SetVisibility(View.VISIBLE);
                Log.e("Debug_TvPlayer", "delayShowNetStatus: " + delayShowNetStatus);

                if(NetStatus.getInstance().GetModoOperacao()) {
                    handlerNetStatus.b(mRunnableNetStatus, NetStatus.getInstance().GetDuracao());
                }

                delayShowNetStatus = false;

            }else {

                MensagemGrupoClientes.getInstance().SetVisibility(View.INVISIBLE);

            }
        }


    };

    /**
     * NONE is only the starting value. The other three are set by the play methods and read by
     * mRunnable and TakeScreenshot.
     */
    public enum mediaType
    {
        NONE,
        MEDIA_VIDEO,
        MEDIA_PLUGIN,
        MEDIA_YOUTUBE
    }


    /**
     * Inflates the layout. When the list uses video, it keeps one video view according to
     * orientation and registers that view's surface callbacks; with no video, the surface gate
     * opens at once. The WebView is set up in every case.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.videoview_layout, container, false);

        if (mediaList.useVideo) {
            surfaceViewFrame = view.findViewById(R.id.surfaceViewFrame);
            surfaceHolder = surfaceViewFrame.getHolder();

            textureViewFrame = view.findViewById(R.id.textureViewFrame);

            // Only HORIZONTAL keeps the SurfaceView; VERTICAL, VERTICAL_INV and HORIZONTAL_INV all
            // use the TextureView. SetVideoEvents and InitializeExoPlayer test the same condition,
            // so they bind to the view kept here.
            if (DEFS.TERMINAL_ORIENTATION == DEFS.ORIENTATION.HORIZONTAL) {
                videoFrame = surfaceViewFrame;
                ((ViewGroup) textureViewFrame.getParent()).removeView(textureViewFrame);
            } else {
                videoFrame = textureViewFrame;
                ((ViewGroup) surfaceViewFrame.getParent()).removeView(surfaceViewFrame);
            }

            // The video view never takes focus and keeps the screen on while it is attached.
            videoFrame.setFocusable(false);
            videoFrame.setKeepScreenOn(true);

            SetVideoEvents();
        } else
            HAS_SURFACE_READY = true;

        webViewFrame = view.findViewById(R.id.webViewFrame);
        InitializeWebView();

        if (DEFS.TERMINAL_ALERTA_SONORO_MENSAGEIRO) {
            InitializeSoundPool();
        }

        return view;

    }

    /**
     * Sizes and places the region from the real display metrics and the four factors, then calls
     * StopMedia so the region starts on the black-screen plugin with index 0.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = Utils.GetMainActivity().getWindowManager().getDefaultDisplay();
        display.getRealMetrics(metrics);

        int screenWidth = 0;
        int screenHeight = 0;
        int posXPixel = 0;
        int posYPixel = 0;

        switch (DEFS.TERMINAL_ORIENTATION)
        {
            // Vertical orientations use the display height as the width basis and the display
            // width as the height basis. With real metrics 1920x1080 and widthFactor 0.5, a
            // vertical terminal gets a width of 540 and a horizontal one gets 960.
            case DEFS.ORIENTATION.VERTICAL:
            case DEFS.ORIENTATION.VERTICAL_INV:
                screenWidth = (int) (metrics.heightPixels * widthFactor);
                screenHeight = (int) (metrics.widthPixels * heightFactor);
                posXPixel = (int) (metrics.heightPixels * posXFactor);
                posYPixel = (int) (metrics.widthPixels * posYFactor);
                break;
            case DEFS.ORIENTATION.HORIZONTAL:
            case DEFS.ORIENTATION.HORIZONTAL_INV:
                screenWidth = (int) (metrics.widthPixels * widthFactor);
                screenHeight = (int) (metrics.heightPixels * heightFactor);
                posXPixel = (int) (metrics.widthPixels * posXFactor);
                posYPixel = (int) (metrics.heightPixels * posYFactor);
                break;
            // Any other orientation value leaves all four at 0, giving a zero-size region at the
            // top left.
            default:
                break;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        params.leftMargin = posXPixel;
        params.topMargin = posYPixel;

        view.setLayoutParams(params);

        StopMedia();
    }

    //Exoplayer
    public void InitializeExoPlayer() {

        Log.d("Debug_TvPlayer", "InitializeExoPlayer() ---------------------");

        try {

            // A player is built only when none exists. Callers that want a fresh one set exoPlayer
            // to null first, as mRunnable and onPlayerError do.
            if (exoPlayer == null) {

                int BUFFER_SEGMENT_SIZE = 16384;

                DefaultTrackSelector trackSelector = new DefaultTrackSelector(getActivity().getApplicationContext(), new AdaptiveTrackSelection.Factory());

                if (allocator != null)
                    allocator.reset();
                // The previous allocator is reset before being replaced by a new one with
                // 16384-byte segments.
                allocator = new DefaultAllocator(true, BUFFER_SEGMENT_SIZE);

                exoPlayer = new ExoPlayer.Builder(getActivity().getApplicationContext()).setTrackSelector(trackSelector).build();

                // With play-when-ready on, the player starts as soon as the prepare() call in
                // PlayVideoExoPlayer reaches the ready state.
                exoPlayer.setPlayWhenReady(true);

                // Binds to the same view onCreateView kept: the SurfaceView only for HORIZONTAL,
                // the TextureView otherwise.
                if (DEFS.TERMINAL_ORIENTATION == DEFS.ORIENTATION.HORIZONTAL)
                    exoPlayer.setVideoSurfaceView(surfaceViewFrame);
                else
                    exoPlayer.setVideoTextureView(textureViewFrame);

                // DEFS.HAS_VIDEO_VOLUME false mutes the video entirely; InitializeMediaPlayer
                // applies the same rule to MediaPlayer.
                if (!DEFS.HAS_VIDEO_VOLUME)
                    exoPlayer.setVolume(0f);
                else
                    exoPlayer.setVolume(1f);

                exoPlayer.addListener(new Player.Listener() {

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                        // Only STATE_READY is acted on. It raises the video view, adds the item
                        // duration to totalTimePlayer and hands mRunnable to handler.b with the
                        // duration times 1000; a duration of 10 gives 10000.
                        switch (playbackState) {
                            case Player.STATE_READY:

                                videoFrame.bringToFront();

                                int duration = mediaList.GetCurrentMediaDuration();
                                totalTimePlayer += duration;

                                handler.b(mRunnable, duration * 1000);

                                break;

                            default:
                                break;
                        }

                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                    }

                    @Override
                    public void onPlayerError(PlaybackException playbackError) {

                        try {
                            // If the reported error is not an ExoPlaybackException, this cast
                            // throws and only the outer catch's log runs.
                            ExoPlaybackException error = (ExoPlaybackException) playbackError;

                            Exception e = error;

                            if (currentVideoID != 0) {

                                VideoErrorLogList.getInstance().AddVideoErrorLog(currentVideoID);
                                currentVideoID = 0;
                            }

                            // error.type selects which cause is passed to SaveExceptionLog. Any
                            // other value logs the wrapper itself.
                            switch (error.type) {

                                case ExoPlaybackException.TYPE_SOURCE:
                                    e = error.getSourceException();

                                    break;

                                case ExoPlaybackException.TYPE_RENDERER:
                                    e = error.getRendererException();
                                    break;

                                case ExoPlaybackException.TYPE_UNEXPECTED:
                                    e = error.getUnexpectedException();
                                    break;

                                default:

                                    break;
                            }

                            Utils.SaveExceptionLog("ExoPlaybackException.onPlayerError", e);

                            // Recovery path: the player is released and rebuilt, the decoders are
                            // cycled by ResetMediaCodec, and the cycle moves to the next item at
                            // once.
                            handler.c();

                            if (exoPlayer != null) {

                                exoPlayer.release();

                            }

                            exoPlayer = null;
                            ResetMediaCodec();

                            InitializeExoPlayer();
                            IncrementMediaIndex();
                            StartMediaVerification();
                        } catch (Exception e) {
                            Utils.SaveExceptionLog("ExoPlaybackException.onPlayerError 2", e);
                        }

                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {
                    }

                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                    }

                    public void onRepeatModeChanged(int repeatMode) {

                    }


                });

            }

        } catch (Exception e) {
            Utils.SaveExceptionLog("InitializeExoPlayer", e);
        }

    }

    /**
     * Builds a new MediaPlayer on each call, overwriting the field, and wires its prepared, info
     * and error listeners and its volume.
     */
    private void InitializeMediaPlayer() {

        Log.d("Debug_TvPlayer", "InitializeMediaPlayer() ---------------------");

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Starts playback once prepareAsync in PlayVideo completes, then does the same
                // bookkeeping as the ExoPlayer ready state: the duration is added to
                // totalTimePlayer and mRunnable goes to handler.b with the duration times 1000.
                mp.start();

                int duration = mediaList.GetCurrentMediaDuration();
                totalTimePlayer += duration;

                handler.b(mRunnable, duration * 1000);
            }
        });

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                // The video view is raised only when the first frame renders, so the previous
                // WebView content stays in front until then.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:

                        videoFrame.bringToFront();

                        return true;

                    default:
                        return false;
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // && binds tighter than ||, so this reads as (UNKNOWN and rooted) or (SERVER_DIED
                // and rooted). Those two cases reboot the device; every other combination recovers
                // in place.
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && DEFS.HAS_ROOT || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED && DEFS.HAS_ROOT) {
                    Utils.Reboot();
                }
                else {
                    // videoID and mediaIndex are captured before recovery changes them, so the
                    // logged exception describes the failed item rather than the next one.
                    int videoID = currentVideoID, mediaIndex = mediaList.GetCurrentMediaIndex();

                    if (currentVideoID != 0) {

                        VideoErrorLogList.getInstance().AddVideoErrorLog(currentVideoID);
                        currentVideoID = 0;
                    }
                    handler.c();

                    mediaPlayer.reset();
                    mediaPlayer.release();

                    mediaPlayer = null;
                    InitializeMediaPlayer();

                    IncrementMediaIndex();
                    StartMediaVerification();

                    Exception e = new Exception("what: "+ what +" extra: "+ extra +" currentVideoID: "+ videoID+" currentMediaIndex: "+ mediaIndex);

                    Utils.SaveExceptionLog("MediaPlayer.OnErrorListener, Frag ID: "+ id, e);
                }

                // Returning true marks the error as handled, so MediaPlayer does not also call a
                // completion listener.
                return true;
            }
        });

        if (!DEFS.HAS_VIDEO_VOLUME)
            mediaPlayer.setVolume(0, 0);
        else
            mediaPlayer.setVolume(1, 1);


        // No completion listener is set, so moving to the next item depends on mRunnable.
        mediaPlayer.setLooping(false);

    }

    /**
     * Set up once per view. The background is transparent, JavaScript and DOM storage are on,
     * media may play without a gesture, and file URLs are allowed directly but may not access
     * other file or universal origins.
     */
    private void InitializeWebView()
    {
        webViewFrame.setBackgroundColor(Color.TRANSPARENT);

        webViewFrame.setKeepScreenOn(true);
        webViewFrame.setWebChromeClient(new WebChromeClient());
        webViewFrame.setWebViewClient(new WebViewClient());
        webViewFrame.setVerticalScrollBarEnabled(false);
        webViewFrame.setDrawingCacheEnabled(false);
        webViewFrame.setVerticalScrollBarEnabled(false);
        webViewFrame.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webViewFrame.getSettings().setLoadWithOverviewMode(true);
        webViewFrame.getSettings().setSaveFormData(false);
        webViewFrame.getSettings().setDomStorageEnabled(true);
        webViewFrame.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webViewFrame.getSettings().setAppCacheEnabled(true);
        webViewFrame.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewFrame.getSettings().setJavaScriptEnabled(true);
        webViewFrame.getSettings().setBlockNetworkImage(false);
        webViewFrame.getSettings().setBlockNetworkLoads(false);

        // Without DEFS.TERMINAL_RENDERING, the WebView draws in a software layer.
        if (!DEFS.TERMINAL_RENDERING) {
            webViewFrame.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Third-party cookie control only exists from LOLLIPOP (API 21) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webViewFrame, true);
        }

        webViewFrame.getSettings().setAllowFileAccessFromFileURLs(false);
        webViewFrame.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webViewFrame.getSettings().setAllowFileAccess(true);

    }

    /**
     * Called by mRunnable after each ExoPlayer item; it does nothing when no allocator has been
     * built.
     */
    private void ReleaseAllocator() {
        if (allocator != null)
            allocator.reset();

    }

    /**
     * Falls back to the black-screen plugin. It resets the index to 0, fully releases both players
     * and calls handler.c(). Leaving both players null is what makes StartMediaVerification build
     * one again on its next passing call.
     */
    public void StopMedia() {

        // With MEDIA_PLUGIN set, a later mRunnable pass treats the region as web content and only
        // blanks or frees the page.
        MEDIA_TYPE = mediaType.MEDIA_PLUGIN;
        mediaList.IS_RUNNING_VIDEO = false;
        mediaList.SetCurrentMediaIndex(0);

        if (mediaPlayer != null) {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
            exoPlayer.release();
            exoPlayer = null;
        }

        if (handler != null)
            handler.c();

        webViewFrame.bringToFront();

        String pluginParam = Plugin.getInstance().GetPluginParameters(DEFS.PLUGIN_BLACK_SCREEN, 0, null);

        webViewFrame.loadUrl(pluginParam);

    }

    public void StartMediaVerification() {

        // Media starts only when something is downloaded, the current ProgramacaoID is nonzero,
        // the surface is ready, the power schedule lets the player run and fewer items than a
        // whole round have failed to start one after another. Otherwise the region falls back to
        // StopMedia.
        boolean MEDIA_OK = true;

        // The bar is made visible on every call while DEFS.BAR_VISIBLE is false, whether or not
        // media then starts.
        if (!DEFS.BAR_VISIBLE)
            Utils.GetMainActivity().SetBarVisibility(View.VISIBLE);

        if (!mediaList.HasMediaDownloaded())
            MEDIA_OK = false;
        else if (mediaList.GetCurrentProgramacaoID() == 0)
            MEDIA_OK = false;
        else if (!HAS_SURFACE_READY)
            MEDIA_OK = false;
        else if (!PowerOnOff.getInstance().CanRunPlayer())
            MEDIA_OK = false;
        else if (startMediaDepth > mediaList.GetSize())
            MEDIA_OK = false;

        if (MEDIA_OK) {

            // Players are built on the first pass and again whenever both are null, which is the
            // state StopMedia leaves.
            if ( isFirstRunFragment || exoPlayer == null && mediaPlayer == null) {

                Log.d("Debug", "Media isFirstRunFragment");

                mediaList.SetFirstRunFalse();
                isFirstRunFragment = false;

                if (mediaList.useVideo) {

                    if (DEFS.API_PLAYER) {
                        InitializeMediaPlayer();
                    } else {
                        InitializeExoPlayer();
                    }
                }
            }

            // The depth counts StartMedia calls on the stack. With 5 items, depths 0 through 5
            // pass the check, so six nested calls can run; a seventh sees 6 > 5 and stops the
            // region instead of recursing.
            startMediaDepth++;
            try {

                StartMedia();

            } catch (IllegalStateException e) {

                // An IllegalStateException triggers building a player again before the item is
                // skipped. IOException and JSONException only skip the item.
                if (mediaList.useVideo) {

                    if (DEFS.API_PLAYER) {
                        InitializeMediaPlayer();
                    } else {
                        InitializeExoPlayer();
                    }
                }

                HandleMediaException(e);

            } catch (IOException  | JSONException e) {

                HandleMediaException(e);
            } finally {
                // The decrement is in finally so the count stays correct when StartMedia throws
                // and HandleMediaException recurses from inside the catch.
                startMediaDepth--;
            }
        }
        else {

            try {
                StopMedia();
            } catch (Exception e) {
                Utils.SaveExceptionLog("StartMediaVerification", e);
            }
        }
    }

    /**
     * Logs the failure twice: to the exception log, and to video_loop.txt under DEFS.PATH_BASE
     * with the text and every stack frame on its own line. It then skips to the next item and
     * re-enters StartMediaVerification, still inside the caller's depth increment.
     */
    private void HandleMediaException(Exception e) {

        if(currentVideoID != 0){
            VideoErrorLogList.getInstance().AddVideoErrorLog(currentVideoID);
            currentVideoID = 0;
        }

        Utils.SaveExceptionLog("StartMediaVerification", e);

        e.printStackTrace();
        StackTraceElement[] traces;
        traces = e.getStackTrace();

        String exTitle = "";

        for (StackTraceElement trace : traces) {
            exTitle = exTitle + trace.toString() + "\n";
        }

        Utils.SaveDataLocal(DEFS.PATH_BASE, e.toString() + exTitle,"video_loop.txt");

        IncrementMediaIndex();
        StartMediaVerification();
    }

    /**
     * Dispatches the current item by type. Web and image items go to PlayPlugin(-1), a numeric
     * filename goes to PlayPlugin with that number, and video files go to whichever player exists.
     * Each failure branch skips ahead and re-enters StartMediaVerification, but only while
     * something is downloaded.
     */
    public void StartMedia() throws IOException, JSONException {

        mediaList.IS_RUNNING_VIDEO = true;

        String filename = mediaList.GetCurrentFilenameAndroid();

        // An empty filename plays the black screen without skipping; PlayPlugin still hands
        // mRunnable to handler.b, so the cycle continues after the timeout.
        if (!TextUtils.isEmpty(filename)) {

            if(mediaList.CanRunVideo()) {

                Calendar c = new GregorianCalendar();
                c.setTime(Utils.GetCurrentDateTime().toDate());

                // The play is logged to VideoLogList only when the current year is at least
                // DEFS.TERMINAL_ANO_CORRENTE; an earlier year still plays the item.
                if(c.get(Calendar.YEAR) >= DEFS.TERMINAL_ANO_CORRENTE) {

                    VideoLogList.getInstance().AddVideoLog(mediaList.GetCurrentMediaID(), mediaList.GetCurrentTipoMidiaID(), mediaList.GetCurrentMediaDuration(), mediaList.GetCurrentParam1());
                }

                int mediaType = mediaList.GetCurrentTipoMidiaID();

                // The type list and the image test come before the numeric and video tests, so an
                // image filename always plays as a plugin with pluginID -1.
                if (mediaType == DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5 ||
                        mediaType == DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5 ||
                        mediaType == DEFS.TIPO_MIDIA_ID.WEBSITE ||
                        mediaType == DEFS.TIPO_MIDIA_ID.PLUGIN_NOTICIA ||
                        mediaType == DEFS.TIPO_MIDIA_ID.PLUGIN_FACEBOOK ||
                        mediaType == DEFS.TIPO_MIDIA_ID.PLUGIN_INSTAGRAM ||
                        mediaType == DEFS.TIPO_MIDIA_ID.FLASH_PLUGIN ||
                        mediaType == DEFS.TIPO_MIDIA_ID.RSS ||
                        mediaType == DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER ||
                        Utils.IsImage(filename)) { //Imagem

                    try {

                        DEFS.CURRENT_MEDIA_AUDIO = false;
                        CheckPlaylist();
                        PlayPlugin(-1);

                    } catch (Exception e) {

                        e.printStackTrace();
                        Utils.SaveExceptionLog("StartMedia", e);

                        handler.c();

                        if (mediaList.HasMediaDownloaded()) {
                            IncrementMediaIndex();
                            StartMediaVerification();
                        }
                    }

                } else if (Utils.IsNumeric(filename)) {

                    try {

                        // A filename made only of digits is taken as the plugin ID for PlayPlugin.
                        DEFS.CURRENT_MEDIA_AUDIO = false;
                        CheckPlaylist();
                        PlayPlugin(Integer.parseInt(filename));

                    } catch (Exception e) {

                        e.printStackTrace();
                        Utils.SaveExceptionLog("StartMedia", e);

                        handler.c();

                        if (mediaList.HasMediaDownloaded()) {
                            IncrementMediaIndex();
                            StartMediaVerification();
                        }
                    }

                } else if (Utils.IsVideo(filename)) {

                    // Set before playing so any later error path can report this item.
                    currentVideoID = mediaList.GetCurrentMediaID();

                    // With video volume on, the file's metadata decides whether this item carries
                    // audio. If it has an audio track, a playing, unmuted playlist is muted; if
                    // not, the fade-out is set up using METADATA_KEY_DURATION in milliseconds.
                    if(DEFS.HAS_VIDEO_VOLUME) {

                        String DataVideoAudio = "no";
                        long timeVideo = 0;
                        MediaMetadataRetriever mmr = null;

                        try {
                            mmr = new MediaMetadataRetriever();
                            mmr.setDataSource(DEFS.PATH_VIDEOS + "/" + filename);
                            DataVideoAudio = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                            String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            timeVideo = Long.parseLong(time);

                            Log.e("Debug_TvPlayer", mediaList.GetCurrentFilenameAndroid() + " timeVideo: " + time);
                            mmr.release();

                        } catch (Exception e) {

                            // Any metadata failure counts as no audio, so the playlist is not
                            // muted.
                            if (mmr != null)
                                mmr.release();
                            DataVideoAudio = "no";
                        }

                        Log.e("Debug_TvPlayer", "DataVideoAudio: " + DataVideoAudio);

                        if (DataVideoAudio != null && DataVideoAudio.equals("yes")) {

                            DEFS.CURRENT_MEDIA_AUDIO = true;

                            if (Playlist.getInstance().isPlaying && !Playlist.getInstance().isMuted)
                                Utils.GetMainActivity().MutePlaylist(true);
                        }
                        else
                            DEFS.CURRENT_MEDIA_AUDIO = false;

                        if (!DEFS.CURRENT_MEDIA_AUDIO) {
                            SetHandlerVerifyFadeOutPlaylist(timeVideo);
                        }

                        CheckPlaylist();
                    }

                    try {

                        // Uses whichever player exists: mediaPlayer when DEFS.API_PLAYER built it,
                        // otherwise ExoPlayer.
                        if (mediaPlayer != null) {
                            PlayVideo();
                        } else {
                            PlayVideoExoPlayer();
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                        Utils.SaveExceptionLog("StartMedia", e);

                        handler.c();

                        if (mediaList.HasMediaDownloaded()) {
                            IncrementMediaIndex();
                            StartMediaVerification();
                        }
                    }

                } else {

                    // Unknown file types are skipped while media is downloaded; with nothing
                    // downloaded, the black screen plays.
                    if (mediaList.HasMediaDownloaded()) {
                        IncrementMediaIndex();
                        StartMediaVerification();
                    } else {

                        try {

                            Utils.SavePlayerLog("Start Media, last else, Play black screen");
                            PlayPlugin(DEFS.PLUGIN_BLACK_SCREEN);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.SaveExceptionLog("StartMedia", e);
                        }

                    }
                }

            } else {

                // CanRunVideo false: the item is skipped. With nothing downloaded, this branch
                // does nothing, and nothing is handed to handler.
                if (mediaList.HasMediaDownloaded()) {

                    Log.d("Debug_TvPlayer", "StartMedia()  HasMediaDownloaded: " + mediaList.HasMediaDownloaded());

                    IncrementMediaIndex();
                    StartMediaVerification();

                }
            }
        } else {

            Utils.SavePlayerLog("Media null");

            try {
                CheckPlaylist();

                Utils.SavePlayerLog("StartMedia, filename null, play black screen");
                PlayPlugin(DEFS.PLUGIN_BLACK_SCREEN);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.SaveExceptionLog("StartMedia", e);
            }
        }


    }

    /**
     * Unmutes a muted background playlist when the current item has no audio of its own and the
     * region uses video. The matching mute happens wherever CURRENT_MEDIA_AUDIO is set true.
     */
    private void CheckPlaylist() {

        if (DEFS.HAS_PLAYLIST && !DEFS.CURRENT_MEDIA_AUDIO) {
            if (Playlist.getInstance().isMuted && mediaList.useVideo) {
                Utils.GetMainActivity().MutePlaylist(false);
            }
        }
    }

    /**
     * Repeats mediaList.IncrementMediaIndex until it returns true, with at most GetSize() + 1
     * calls. With size 3, a run of false results stops after the fourth call. Nothing happens when
     * no media is downloaded.
     */
    private void IncrementMediaIndex() {
        if (mediaList.HasMediaDownloaded()) {
            int count = 0;
            while (!mediaList.IncrementMediaIndex()) {
                count++;

                if (count > mediaList.GetSize()) {
                    break;
                }

                Utils.SavePlayerLog("Media Incremented Loop");
            }
        }
    }

    /**
     * Builds the URL or page for the current item, loads it into the WebView and hands mRunnable
     * to handler.b with the timeout times 1000. A pluginID of -1 lets the item's own type decide,
     * DEFS.PLUGIN_BLACK_SCREEN forces the black screen, and any other value goes to
     * GetPluginParameters in the final branch.
     */
    private void PlayPlugin(int pluginID) throws JSONException {

        MEDIA_TYPE = mediaType.MEDIA_PLUGIN;
        String pluginParam = null;

        int pluginType = mediaList.GetCurrentTipoMidiaID();
        int param1 = mediaList.GetCurrentParam1();
        int mediaID = mediaList.GetCurrentMediaID();
        String name = mediaList.GetCurrentNome();
        String config = mediaList.GetCurrentConfiguracao();
        String fileName = mediaList.GetCurrentFilenameAndroid();
        int timeout = mediaList.GetCurrentMediaDuration();

        // A duration of 0 becomes 15, so the timer value is 15000 rather than 0.
        if (timeout == 0) {
            timeout = 15;
        }

        if (pluginID == DEFS.PLUGIN_BLACK_SCREEN) {

            Utils.SavePlayerLog("Play Plugin, Black Screen");

            pluginParam = Plugin.getInstance().GetPluginParameters(pluginID, 0, null);
        } else {

            if (pluginType == DEFS.TIPO_MIDIA_ID.PLUGIN_NOTICIA) {

                // If the configuration JSON contains Layout, its value is appended after & to the
                // parameters built with the second argument true.
                if (StringHelper.IsNullOrEmpty(config) || !config.contains("Layout")) {
                    pluginParam = Plugin.getInstance().GetPluginNoticiaParameters(mediaID, false);
                } else {
                    JSONObject json = new JSONObject(config);
                    String layout = json.optString("Layout");

                    Log.e("Debug_TvPlayer", "Layout: " + layout);
                    Log.e("Debug_TvPlayer", "Layout Parameter: " + Plugin.getInstance().GetPluginNoticiaParameters(mediaID, true) + "&" + layout);

                    pluginParam = Plugin.getInstance().GetPluginNoticiaParameters(mediaID, true) + "&" + layout;

                }

                Log.d("Debug_TvPlayer", "PluginParam: " + pluginParam);

            } else if (pluginType == DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5) {


                pluginParam = Plugin.getInstance().GetPluginHTML5Parameters(pluginType, fileName, param1, "");
                Log.d("Debug_TvPlayer", "PluginParam PLUGIN_HTML5: " + pluginParam);

            } else if (pluginType == DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5) {

                pluginParam = Plugin.getInstance().GetPluginHTML5Parameters(pluginType, fileName, param1, config);

            } else if (pluginType == DEFS.TIPO_MIDIA_ID.WEBSITE) {

                // For website items, the filename itself is the URL.
                pluginParam = fileName;

            }else if (pluginType == DEFS.TIPO_MIDIA_ID.PLUGIN_FACEBOOK || pluginType == DEFS.TIPO_MIDIA_ID.PLUGIN_INSTAGRAM) {

                String path = "";
                if(pluginType == DEFS.TIPO_MIDIA_ID.PLUGIN_FACEBOOK) {
                    path = DEFS.PATH_FACEBOOK +"/"+ fileName +"/index.html";
                }else{
                    path = DEFS.PATH_INSTAGRAM +"/"+ param1 +"/"+ fileName +"/index.html";
                }

                File file = new File(path);

                Utils.SavePlayerLog("playSocialPlugin- " + path);

                // A missing page with nothing downloaded loads an empty string. With media
                // downloaded, the parameter is null and timeout becomes 0, giving a timer value of
                // 0 and adding nothing to totalTimeWeb.
                if(file.exists()) {

                    pluginParam = "file://"+path;

                }else {
                    if (!mediaList.HasMediaDownloaded()){
                        pluginParam = "";
                    }
                    else {
                        pluginParam = null;
                        timeout = 0;
                    }
                }

            } else if (pluginType == DEFS.TIPO_MIDIA_ID.FLASH_PLUGIN) {

                // Only the hour plugin ID gets parameters; other FLASH_PLUGIN items leave
                // pluginParam null.
                if (mediaID == DEFS.PLUGIN_HORA_CERTA_ID) {
                    pluginParam = Plugin.getInstance().GetPluginHoraCertaParameters(param1);
                }

            } else if (pluginType == DEFS.TIPO_MIDIA_ID.RSS) {

                pluginParam = Plugin.getInstance().GetRSSParameters(mediaList.GetCurrentMediaID());

            } else if (pluginType == DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER) {

                Log.d("Debug_TvPlayer", "Midia Tipo: " + pluginType);

                if (mediaID == DEFS.TIPO_PLUGIN_TVPLAYER.YOUTUBE && !TextUtils.isEmpty(config)) {

                    // param1 equal to 1 marks the item as carrying audio, so CURRENT_MEDIA_AUDIO
                    // is set and the playlist is muted; any other value lets the playlist play.
                    if (param1 == 1) {
                        DEFS.CURRENT_MEDIA_AUDIO = true;
                        if (Playlist.getInstance().isPlaying && !Playlist.getInstance().isMuted)
                            Utils.GetMainActivity().MutePlaylist(true);
                    } else {
                        DEFS.CURRENT_MEDIA_AUDIO = false;
                        CheckPlaylist();
                    }

                    // The configuration must hold a ConfigPlugin object. Without one,
                    // getJSONObject throws JSONException, and StartMedia's catch skips the item.
                    JSONObject json = new JSONObject(config);
                    JSONObject configPlugin = json.getJSONObject("ConfigPlugin");
                    boolean isPlaylist = configPlugin.optBoolean("isPlaylist", false);

                    if (isPlaylist)
                        pluginParam = "file:///android_asset/yt_playlist_plugin.html?video=" + name + "&audio=" + param1;
                    else
                        pluginParam = "file:///android_asset/yt_plugin.html?video=" + name + "&audio=" + param1;

                    // Stored so that TakeScreenshot can pass this item's name to the MEDIA_YOUTUBE
                    // capture.
                    currentNome = name;
                    MEDIA_TYPE = mediaType.MEDIA_YOUTUBE;

                } else if (mediaID == DEFS.TIPO_PLUGIN_TVPLAYER.CLIMA_YAHOO) {
                    pluginParam = WeatherYahoo.GetPluginParameters(name);
                } else if (mediaID == DEFS.TIPO_PLUGIN_TVPLAYER.FUTEBOL) {
                    pluginParam = Futebol.GetPluginParameters(mediaID, config);
                } else if (mediaID == DEFS.TIPO_PLUGIN_TVPLAYER.HG_CAMBIO) {
                    Log.e("Debug_TvPlayer", "HGCambioCotacao -----------------------------");
                    pluginParam = HGCambioCotacao.GetPluginParameters(mediaID);
                } else if (mediaID == DEFS.TIPO_PLUGIN_TVPLAYER.HG_COTACAO) {
                    pluginParam = HGCambioCotacao.GetPluginParameters(mediaID);
                } else if (mediaID == DEFS.TIPO_PLUGIN_TVPLAYER.CANALTECH) {

                    Log.e("Debug_TvPlayer", "DEFS.TIPO_PLUGIN_TVPLAYER.CANALTECH pluginID: "+ pluginID +"param1: "+ param1);

                    pluginParam = Plugin.getInstance().GetPluginParameters(DEFS.TIPO_PLUGIN_TVPLAYER.CANALTECH, param1, config);

                } else if (mediaID == DEFS.TIPO_PLUGIN_TVPLAYER.RELOGIO_ANALOGICO) {

                    pluginParam = "file:///android_asset/analog_clock.html?" + Plugin.getInstance().GetAnalogClockParam();

                } else if (mediaID == DEFS.TIPO_PLUGIN_TVPLAYER.JOVEM_PAN) {

                    Log.e("Debug_TvPlayer", "DEFS.TIPO_PLUGIN_TVPLAYER.JOVEN_PAN pluginID: "+ pluginID +"param1: "+ param1);

                    pluginParam = Plugin.getInstance().GetPluginParameters(DEFS.TIPO_PLUGIN_TVPLAYER.JOVEM_PAN, param1, config);

                } else if (mediaID == DEFS.TIPO_PLUGIN_TVPLAYER.ADMOOH) {
                    pluginParam = "http://localhost:9090/html/" + timeout;
                }

                Utils.SavePlayerLog("params: " + pluginParam);

            } else {

                // Images are loaded as an inline page whose script reveals the image only after it
                // has loaded, with the file URL as the history URL. The loadUrl call below is
                // skipped for images.
                if (Utils.IsImage(fileName)) {

                    pluginParam = "file://" + DEFS.PATH_VIDEOS + "/" + fileName;
                    String html = "<!DOCTYPE html><html><script type=\"text/javascript\">" +
                            "" +
                            "function teste(value) {" +
                            "var img = new Image()," +
                            "x = document.getElementById(\"imagem\");" +
                            "img.style.display = 'none';" +
                            "img.onload = function() {" +
                            "x.src = img.src;" +
                            "x.style.display='block'};" +
                            "img.src ='" + pluginParam + "';";
                    html += "}" +
                            "</script><style>* {margin: 0;padding: 0;height: 100%;}img{display: inline;height: 100%;width: 100%;}</style><body onload=\"teste()\"><img id=\"imagem\" alt=\"image\" style=\"display:none\"" +
                            "></body></html>";

                    webViewFrame.loadDataWithBaseURL(null, html, "text/html", "UTF-8", pluginParam);
                } else {
                    pluginParam = Plugin.getInstance().GetPluginParameters(pluginID, 0, config);
                }

            }
        }

        // Images were already loaded above, so only non-image items load pluginParam here.
        if (!Utils.IsImage(fileName)) {
            Log.e("Debug_TvPlayer", "VideoMultipleFragment PlayPlugin() pluginParam: " + pluginParam);
            webViewFrame.loadUrl(pluginParam);
        }

        // A timeout of 15 gives 15000 for handler.b and adds 15 to totalTimeWeb.
        handler.b(mRunnable, timeout * 1000);
        totalTimeWeb += timeout;

        // A separate runnable that raises the WebView is handed to handler.b with 500.
        handler.b(new Runnable() {
            @Override
            public void run() {
                webViewFrame.bringToFront();
            }
        }, 500);

        // When video volume is on and the item is silent, the fade-out is set up for 4000 before
        // the timeout ends.
        if(DEFS.HAS_VIDEO_VOLUME && !DEFS.CURRENT_MEDIA_AUDIO) {
            SetHandlerVerifyFadeOutPlaylist(timeout * 1000);
        }
    }

    /**
     * Takes the same unit as timeout * 1000. After handlerFadeOut.c(), a value below 4000 sets up
     * nothing; 15000 hands the runnable over with 11000. Nothing happens while the current media
     * has audio or the playlist is not playing.
     */
    private void SetHandlerVerifyFadeOutPlaylist(long time) {

        if (!DEFS.CURRENT_MEDIA_AUDIO && Playlist.getInstance().isPlaying) {

            if (handlerFadeOut != null) {
                handlerFadeOut.c();
                if (time >= 4000) {
                    handlerFadeOut.b(verifyFadeOutPlaylistRunnable, time - 4000);
                }
            }
        }
    }

    /**
     * Builds a progressive source for the current file, creating the bandwidth meter and data
     * source factory on first use, and prepares the player; the STATE_READY listener then raises
     * the view and starts the timer. Any exception is logged, followed by handler.c() and
     * mRunnable handed to handler.a.
     */
    private void PlayVideoExoPlayer() {

        MEDIA_TYPE = mediaType.MEDIA_VIDEO;

        try {

            videoFrame.setWillNotDraw(false);

            Uri uri = Uri.parse(DEFS.PATH_VIDEOS + "/" + mediaList.GetCurrentFilenameAndroid());

            if(bandwidthMeter == null) {
                bandwidthMeter = new DefaultBandwidthMeter.Builder(getActivity().getBaseContext()).build();
            }

            if(dataSourceFactory == null) {
                dataSourceFactory = new DefaultDataSourceFactory(
                        getActivity().getBaseContext(),
                        Util.getUserAgent(getActivity().getBaseContext(), "TvPlayer"), bandwidthMeter);
            }

            // The continue-loading check interval is 1048576 bytes, that is 1 MiB.
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy())
                    .setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(MediaItem.fromUri(uri));

            // Prepare the player with the source.
            exoPlayer.setMediaSource(videoSource);
            // exoPlayer must exist here. If it is null, the NullPointerException lands in the
            // catch below.
            exoPlayer.prepare();

        } catch (Exception e) {

            Utils.SaveExceptionLog("PlayVideoExoPlayer", e);
            handler.c();
            handler.a(mRunnable);
        }
    }

    /**
     * Opens the file, gives its descriptor to setDataSource, attaches mySurface and calls
     * prepareAsync, so playback begins in onPrepared. A missing file throws here, and StartMedia's
     * catch skips the item.
     */
    private void PlayVideo() throws IOException {

        MEDIA_TYPE = mediaType.MEDIA_VIDEO;

        File f = new File(DEFS.PATH_VIDEOS, mediaList.GetCurrentFilenameAndroid());
        FileInputStream fis = new FileInputStream(f);

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fis.getFD());
        } finally {
            // MediaPlayer does not need the descriptor after setDataSource returns, so the stream
            // is closed right away, even when reset or setDataSource throws.
            fis.close();
        }
        mediaPlayer.setSurface(mySurface);
        mediaPlayer.setLooping(false);

        mediaPlayer.prepareAsync();

    }

    /**
     * Walks every codec the platform lists, skipping encoders and names containing mp3, creating
     * each one by name and then stopping and releasing it. If stop throws, release is tried again
     * on its own. An exception from createByCodecName ends the whole walk in the outer catch.
     */
    private void ResetMediaCodec() {

        try {
            MediaCodecInfo codecInfo;
            int numCodecs = MediaCodecList.getCodecCount();

            for (int i = 0; i < numCodecs; i++) {

                codecInfo = MediaCodecList.getCodecInfoAt(i);

                if (codecInfo.isEncoder() || codecInfo.getName().toLowerCase().contains("mp3"))
                    continue;

                MediaCodec codec = MediaCodec.createByCodecName(codecInfo.getName());

                if (codec != null) {
                    try {

                        codec.stop();
                        codec.release();

                    } catch (Exception e) {

                        Utils.SaveExceptionLog("resetMediaCodec e2", e);

                        try {
                            codec.release();
                        }catch (Exception e3){
                            Utils.SaveExceptionLog("resetMediaCodec e3", e3);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Utils.SaveExceptionLog("resetMediaCodec e1", e);

        }
    }

    /**
     * Answers, for the item at the current index, whether it carries audio. Only a YOUTUBE item
     * with param1 equal to 1, or a video with an audio track while DEFS.HAS_VIDEO_VOLUME is set,
     * counts. For a video it also sets currentVideoID.
     */
    private boolean GetCurrentMediaHasAudio() throws IOException {

        boolean HAS_AUDIO = false;

        if (!TextUtils.isEmpty(mediaList.GetCurrentFilenameAndroid())) {

            int mediaType = mediaList.GetCurrentTipoMidiaID();

            if (mediaType == DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER) {

                int mediaID = mediaList.GetCurrentMediaID();
                int param1 = mediaList.GetCurrentParam1();
                String config = mediaList.GetCurrentConfiguracao();

                if (mediaID == DEFS.TIPO_PLUGIN_TVPLAYER.YOUTUBE && !TextUtils.isEmpty(config)) {

                    if (param1 == 1)  //ON
                        HAS_AUDIO = true;

                } else {
                    HAS_AUDIO = false;
                }

            } else if (mediaType == DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5 ||
                    mediaType == DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5 ||
                    mediaType == DEFS.TIPO_MIDIA_ID.WEBSITE ||
                    mediaType == DEFS.TIPO_MIDIA_ID.PLUGIN_NOTICIA ||
                    mediaType == DEFS.TIPO_MIDIA_ID.PLUGIN_FACEBOOK ||
                    mediaType == DEFS.TIPO_MIDIA_ID.PLUGIN_INSTAGRAM ||
                    mediaType == DEFS.TIPO_MIDIA_ID.FLASH_PLUGIN ||
                    mediaType == DEFS.TIPO_MIDIA_ID.RSS ||
                    Utils.IsImage(mediaList.GetCurrentFilenameAndroid())) {
                HAS_AUDIO = false;
            } else if (Utils.IsNumeric(mediaList.GetCurrentFilenameAndroid())) {
                HAS_AUDIO = false;

            } else if (Utils.IsVideo(mediaList.GetCurrentFilenameAndroid())) {

                currentVideoID = mediaList.GetCurrentMediaID();

                if (!DEFS.HAS_VIDEO_VOLUME)
                    HAS_AUDIO = false;
                else {

                    String DataVideoAudio = "NO";
                    MediaMetadataRetriever mmr = null;

                    try {

                        mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(DEFS.PATH_VIDEOS + "/" + mediaList.GetCurrentFilenameAndroid());
                        DataVideoAudio = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                        mmr.release();

                    } catch (Exception e) {

                        if (mmr != null)
                            mmr.release();
                        DataVideoAudio = "no";
                    }

                    // A null metadata result, or any failure above, counts as no audio.
                    if (!TextUtils.isEmpty(DataVideoAudio) && DataVideoAudio.equals("yes"))
                        HAS_AUDIO = true;
                }
            }
        }

        return HAS_AUDIO;
    }

    /**
     * Uses a pool of a single stream on STREAM_MUSIC and loads the alert sample; PlayBeep plays
     * the resulting soundID.
     */
    private void InitializeSoundPool() {

        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        soundID = soundPool.load(Utils.GetMainActivity().getApplicationContext(), R.raw.alert, 1);

        Log.e("Debug_TvPlayer", "InitializeSoundPool(): soundID - " + soundID);
    }

    private void PlayBeep() {
        try {

            // Plays at full volume on both channels with priority 1, normal rate and a loop value
            // of 1, which in SoundPool means one repeat, so the sample sounds twice.
            soundPool.play(soundID, 1.0f, 1.0f, 1, 1, 1.0f);

        } catch (Exception e) {
            Utils.SaveExceptionLog("PlayBeep", e);
        }
    }

    /**
     * Showing the group message hands mRunnableMensagemGrupoClientes to its handler with
     * GetDuracao when GetModoOperacao is true. Any value other than VISIBLE hides the message.
     */
    public void SetMensagemGrupoClientesVisibility(int visible) {

        if(visible == View.VISIBLE){
            MensagemGrupoClientes.getInstance().SetVisibility(View.VISIBLE);

            Log.e("Debug_TvPlayer", "SetMensagemGrupoClientesVisibility: " + MensagemGrupoClientes.getInstance().GetModoOperacao());
            if(MensagemGrupoClientes.getInstance().GetModoOperacao()) {
                handlerMensagemGrupoClientes.b(mRunnableMensagemGrupoClientes, MensagemGrupoClientes.getInstance().GetDuracao());
            }
        }
        else {
            MensagemGrupoClientes.getInstance().SetVisibility(View.INVISIBLE);
        }
    }

    /**
     * A show request is deferred through delayShowNetStatus while the group message is visible or
     * about to be shown; otherwise the banner shows now, with its own timer in timed mode. Hiding
     * happens only when no message is involved, and GONE does nothing.
     */
    public void SetNetStatusVisibility(int visible, boolean withMensagem) {

        if(visible == View.VISIBLE){

            if(withMensagem || MensagemGrupoClientes.getInstance().GetVisible())
            {
               delayShowNetStatus = true;
            }
            else
            {
                NetStatus.getInstance().SetVisibility(View.VISIBLE);

                Log.e("Debug_TvPlayer", "SetNetStatusVisibility: " + NetStatus.getInstance().GetModoOperacao());
                if(NetStatus.getInstance().GetModoOperacao()) {
                    handlerNetStatus.b(mRunnableNetStatus, NetStatus.getInstance().GetDuracao());
                }

            }

        }
        else if(visible == View.INVISIBLE && !withMensagem && !MensagemGrupoClientes.getInstance().GetVisible()){
            NetStatus.getInstance().SetVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registers surface callbacks on whichever video view onCreateView kept. Creation stores the
     * Surface and opens the HAS_SURFACE_READY gate. Destruction calls handler.c(), releases the
     * MediaPlayer, closes the gate and clears IS_RUNNING_VIDEO, so StartMediaVerification stops
     * the region until a surface returns.
     */
    public void SetVideoEvents() {

        if (DEFS.TERMINAL_ORIENTATION == DEFS.ORIENTATION.HORIZONTAL) {

            //Surface View

            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    mySurface = holder.getSurface();
                    HAS_SURFACE_READY = true;
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                    try {
                        handler.c();

                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }

                    } catch (Exception e) {
                        Utils.SaveExceptionLog("surfaceDestroyed", e);
                    }

                    HAS_SURFACE_READY = false;
                    mediaList.IS_RUNNING_VIDEO = false;
                }
            });

        } else {

            //Texture View

            textureViewFrame.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // For the TextureView, a Surface has to be wrapped around the SurfaceTexture;
                    // the SurfaceView case takes it from the holder.
                    mySurface = new Surface(surface);
                    HAS_SURFACE_READY = true;
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

                    try {

                        handler.c();

                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }

                    } catch (Exception e) {
                        Utils.SaveExceptionLog("surfaceDestroyed", e);
                    }

                    HAS_SURFACE_READY = false;
                    mediaList.IS_RUNNING_VIDEO = false;
                    // The Surface built on the SurfaceTexture is released here; returning true lets
                    // the TextureView release the SurfaceTexture itself.
                    mySurface.release();
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });
        }
    }

    /**
     * Shows the client lock screen chosen by DEFS.TERMINAL_TIPO_TELA_BLOQUEIO. 'image' loads a
     * full-size image page from PATH_PLUGIN_TELA_BLOQUEIO, and 'plugin' starts
     * mRunnableBloqueioTelaPlugin when its .js file exists. Any other type, an empty or
     * 'undefined' setting, or a missing file falls back to StopMedia.
     */
    public void ShowBloqueioDoCliente() {

        try {
            MEDIA_TYPE = mediaType.MEDIA_PLUGIN;

            boolean bloqueioOk = false;

            if(!TextUtils.isEmpty(DEFS.TERMINAL_TIPO_TELA_BLOQUEIO) &&
                    !DEFS.TERMINAL_TIPO_TELA_BLOQUEIO.equalsIgnoreCase("undefined") &&
                    !TextUtils.isEmpty(DEFS.TERMINAL_TELA_BLOQUEIO)){

                if(DEFS.TERMINAL_TIPO_TELA_BLOQUEIO.equalsIgnoreCase("image")) {

                    File file = new File(DEFS.PATH_PLUGIN_TELA_BLOQUEIO, DEFS.TERMINAL_TELA_BLOQUEIO);
                    if(file.exists()){

                        String myUrl = "file://"+ DEFS.PATH_PLUGIN_TELA_BLOQUEIO +"/"+ DEFS.TERMINAL_TELA_BLOQUEIO;
                        String html = "<!DOCTYPE html><html><style>* {margin: 0;padding: 0;height: 100%;}img{display: inline;height: 100%;width: 100%;}</style><body><img alt=\"image\" src=\""+ myUrl +"\"></body></html>";

                        webViewFrame.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                        webViewFrame.bringToFront();

                        bloqueioOk = true;


                        if (handler != null)
                            handler.c();


                    }

                }
                else if(DEFS.TERMINAL_TIPO_TELA_BLOQUEIO.equalsIgnoreCase("plugin")) {

                    File file = new File(DEFS.PATH_PLUGIN_HTML5_SRC +"/"+ DEFS.TERMINAL_TELA_BLOQUEIO+".js");

                    if(file.exists()) {

                        if (handler != null)
                            handler.c();

                        // The loop's first run goes to handler.a after handler.c(); each run then
                        // hands the next one to handler.b.
                        handler.a(mRunnableBloqueioTelaPlugin);
                        bloqueioOk = true;

                    }
                }
            }

            if(!bloqueioOk) {
                StopMedia();
            }

        } catch (Exception e) {
            Utils.SaveExceptionLog("ShowBloqueioDoCliente", e);
        }
    }

    /**
     * Loads the bundled landscape blocked image full size into the WebView, raises it and calls
     * handler.c().
     */
    public void ShowLicenseExpired() {

        MEDIA_TYPE = mediaType.MEDIA_PLUGIN;

        String myUrl = "file:///android_res/drawable/blocked_landscape.png";
        String html = "<!DOCTYPE html><html><style>* {margin: 0;padding: 0;height: 100%;}img{display: inline;height: 100%;width: 100%;}</style><body><img alt=\"image\" src=\""+ myUrl +"\"></body></html>";

        webViewFrame.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        webViewFrame.bringToFront();

        if (handler != null)
            handler.c();

    }

    /**
     * Same page as ShowLicenseExpired, but the image depends on orientation: the vertical one for
     * VERTICAL and VERTICAL_INV, the horizontal one otherwise.
     */
    public void ShowBloqueioWhiteLabel() {

        MEDIA_TYPE = mediaType.MEDIA_PLUGIN;

        int orientation = DEFS.TERMINAL_ORIENTATION;

        String myUrl = "file:///android_res/drawable/bloqueio_white_label_horizontal.png";

        if (orientation == DEFS.ORIENTATION.VERTICAL || orientation == DEFS.ORIENTATION.VERTICAL_INV) {
            myUrl = "file:///android_res/drawable/bloqueio_white_label_vertical.png";
        }


        String html = "<!DOCTYPE html><html><style>* {margin: 0;padding: 0;height: 100%;}img{display: inline;height: 100%;width: 100%;}</style><body><img alt=\"image\" src=\""+ myUrl +"\"></body></html>";

        webViewFrame.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        webViewFrame.bringToFront();

        if (handler != null)
            handler.c();

    }

    /**
     * Interrupts the current item to show a text message. Both players are stopped without being
     * released, and handler and handlerFadeOut get c(); then the message template or the built-in
     * message plugin loads. In finally, handler.b receives mRunnable with sleepTime as given, not
     * multiplied by 1000, even when an exception was caught.
     */
    public void ShowMensagemUDP(String mensagem, long sleepTime) {

        try {
            if(mediaPlayer != null){

                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();

                mediaPlayer.reset();
            }

            if(exoPlayer != null){

                exoPlayer.stop();
                exoPlayer.clearMediaItems();
            }

            if (handler != null) {
                handler.c();
            }

            if (handlerFadeOut != null) {
                handlerFadeOut.c();
            }

            Log.d("Debug_TvPlayer", "INDEX ShowMensagemUDP id: "+id);
            Log.d("Debug_TvPlayer", "INDEX ShowMensagemUDP MediaIndex: "+ mediaList.GetCurrentMediaIndex());
            Log.d("Debug_TvPlayer", "INDEX ShowMensagemUDP Programacao: "+ mediaList.GetCurrentProgramacaoID());

            webViewFrame.loadUrl("about:blank");


            MEDIA_TYPE = mediaType.MEDIA_PLUGIN;

            String mensagemFixed = StringHelper.FixParameter(mensagem);
            String myUrl = "";

            String mensagemPluginTemplate = "";
            // The template is used only if its .js file exists under PATH_PLUGIN_HTML5_SRC.
            // Otherwise the URL from the PLUGIN_MENSAGEM_UDP string resource is used with
            // ?mensagem=.
            if(!TextUtils.isEmpty(DEFS.TERMINAL_TEMPLATE_MENSAGEIRO)){

                File file = new File(DEFS.PATH_PLUGIN_HTML5_SRC, DEFS.TERMINAL_TEMPLATE_MENSAGEIRO+".js");

                if(file.exists()) {
                    mensagemPluginTemplate = Plugin.getInstance().GetPluginHTML5Parameters(DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5, DEFS.TERMINAL_TEMPLATE_MENSAGEIRO, 0, "");
                    mensagemPluginTemplate += "&mensagem="+ mensagemFixed;

                    Log.d("Debug_TvPlayer", "TERMINAL_TEMPLATE_MENSAGEIRO: "+ mensagemPluginTemplate);
                }
            }

            if (!TextUtils.isEmpty(mensagemPluginTemplate)) {
                myUrl = mensagemPluginTemplate;
            }
            else {
                myUrl = String.format("%s?mensagem=%s", Utils.GetMainActivity().getResources().getString(R.string.PLUGIN_MENSAGEM_UDP), mensagemFixed);
            }

            webViewFrame.loadUrl(myUrl);
            webViewFrame.bringToFront();

            // With the sound alert enabled, the playlist is muted and the beep plays; the pool is
            // created here if onCreateView did not create it.
            if(DEFS.TERMINAL_ALERTA_SONORO_MENSAGEIRO) {

                Utils.GetMainActivity().MutePlaylist(true);

                if (soundPool == null)
                    InitializeSoundPool();

                PlayBeep();
            }


        } catch (Exception e) {
            Utils.SaveExceptionLog("ShowMensagemUDP", e);
        } finally {

            handler.b(mRunnable, sleepTime);
        }

    }

    /**
     * Chooses a capture method by what is showing. Video on a SurfaceView uses the root capture on
     * rooted devices, PixelCopy on N (API 24) or later, or nothing. A TextureView or plugin uses
     * the plain capture. MEDIA_YOUTUBE passes the item name, the factors and id. Without an active
     * license, the plain capture is always used.
     */
    public void TakeScreenshot() {

        if (DEFS.TERMINAL_ACTIVE_LICENSE) {

            switch (MEDIA_TYPE) {
                case MEDIA_VIDEO:

                    if (videoFrame instanceof SurfaceView) {
                        Log.d("Debug_TvPlayer", "videoFrame: SurfaceView");

                        if(DEFS.HAS_ROOT)
                            Utils.takeScreenShotRoot();
                        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            Utils.takeScreenShotPixelCopy((SurfaceView) videoFrame, widthFactor, heightFactor);

                    } else if (videoFrame instanceof TextureView) {
                        Log.d("Debug_TvPlayer", "videoFrame: TextureView");

                        Utils.takeScreenshot();

                    } else {
                        Log.d("Debug_TvPlayer", "videoFrame: NONE");
                    }
                    break;
                case MEDIA_PLUGIN:
                    Utils.takeScreenshot();
                    break;

                case MEDIA_YOUTUBE:
                    Utils.takeScreenshot(currentNome, widthFactor, heightFactor, posXFactor, posYFactor, id);
                    break;

                default:
                    break;
            }

        }
        else {
            Utils.takeScreenshot();
        }

    }

    /**
     * Memory step taken once totalTimeWeb reaches 1200. System.gc() only requests a collection,
     * and nothing is done when the WebView is null.
     */
    public void freeMemoryWebView() {

        if (webViewFrame != null) {
            System.gc();
        }
    }

}
