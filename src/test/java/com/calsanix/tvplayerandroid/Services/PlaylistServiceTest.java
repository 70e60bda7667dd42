package com.calsanix.tvplayerandroid.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import com.calsanix.tvplayerandroid.Activities.MainActivity;
import com.calsanix.tvplayerandroid.MyUtils.AgendamentoPlaylist;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Playlist;
import com.calsanix.tvplayerandroid.TerminalDeTeste;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Background audio: the playlist the download pass starts, its schedule and the player's commands. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistServiceTest {

    @Rule
    public final TerminalDeTeste terminal = new TerminalDeTeste();
    private MainActivity player;
    private ServiceController<PlaylistService> servico;
    private final AlarmManager alarmes = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);

    @Before
    public void Iniciar() throws Exception {
        terminal.AtivarLicenciado();
        DEFS.HAS_INTERNET_CONNECTION = true;
        DEFS.CURRENT_MEDIA_AUDIO = false;
        Playlist.getInstance().ClearAllData();
        AgendamentoPlaylist.getInstance().listAgendamentoPlaylistChanged.clear();
        // The terminal's clock: today at 12:00:30. Each audio file plays 60 s.
        DEFS.CLOCK_TIMESPAN = new DateTime().withTime(12, 0, 30, 0).getMillis() - System.currentTimeMillis();
        ShadowMediaPlayer.setMediaInfoProvider(fonte -> new MediaInfo(60000, 0));
        player = TerminalDeTeste.AbrirPlayer();
    }

    @After
    public void Parar() {
        DEFS.CLOCK_TIMESPAN = 0;
    }

    /**
     * A download pass with the server's answers (the playlist, and whether it has its own schedule;
     * no programação, so the region stays out of it), the playlist's files already on the terminal.
     */
    private void Passar(String playlist, boolean agendamento, String... audios) throws Exception {
        Files.writeString(new File(terminal.dados, "soap/ReturnScheduler_3_20_28_Android.txt").toPath(), "[[],[],[]," + playlist
                + ",[],[{\"MensagemAlertaOffline\":false,\"AgendamentoPlaylist\":" + agendamento + ",\"MensagemGrupoClientes\":false}]]");
        new File(DEFS.PATH_AUDIO).mkdirs();
        for (int i = 0; i < audios.length; i += 2)
            Files.writeString(new File(DEFS.PATH_AUDIO, audios[i]).toPath(), audios[i + 1]);
        Robolectric.buildService(DownloadService.class).create().get().onHandleIntent(new Intent());
        Rodar(0);
    }

    /** Runs the main looper for the given time, handing each start of the service to the one running. */
    private void Rodar(double segundos) {
        for (int passo = 0; passo <= segundos * 4; passo++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passo > 0 ? 250 : 0));
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (!i.getComponent().getClassName().equals(PlaylistService.class.getName())) continue;
                if (servico == null) servico = Robolectric.buildService(PlaylistService.class, i).create();
                servico.withIntent(i).startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The audio file playing now. */
    private String Tocando() {
        assertEquals(State.STARTED, shadowOf(servico.get().playlistPlayback).getState());
        return Playlist.getInstance().GetCurrentAudioName();
    }

    private ScheduledAlarm Alarme() {
        return shadowOf(alarmes).getScheduledAlarms().stream()
                .filter(a -> "filter_agendamento_playlist_alarm".equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
    }

    private static String Audio(int id, String arquivo, int playlistID, int duracao) {
        return "{\"AudioFileName\":\"" + arquivo + "\",\"PlaylistID\":" + playlistID + ",\"AudioID\":" + id + ",\"Duracao\":" + duracao + "}";
    }

    private void PassarComAgendamento() throws Exception {
        // Playlist 1 until 12:01, then playlist 2.
        Files.writeString(new File(terminal.dados, "soap/ReturnSchedulerPlaylistAndroid.txt").toPath(), "[["
                + "{\"PlaylistID\":1,\"Prioridade\":1,\"HoraInicio\":{\"Hours\":11,\"Minutes\":0},\"HoraFim\":{\"Hours\":12,\"Minutes\":1}},"
                + "{\"PlaylistID\":2,\"Prioridade\":2,\"HoraInicio\":null,\"HoraFim\":null}],["
                + Audio(1, "a.mp3", 1, 60) + "," + Audio(2, "b.mp3", 1, 60) + "," + Audio(3, "c.mp3", 2, 60) + "]]");
        Passar("[]", true, "1_a.mp3", "a", "2_b.mp3", "b", "3_c.mp3", "c");
    }

    @Test
    public void ThePlaylistPlaysItsItemsInOrderAndSwitchesAtItsSchedule() throws Exception {
        PassarComAgendamento();
        assertEquals("1_a.mp3", Tocando());
        Rodar(60);
        assertEquals("2_b.mp3", Tocando());
        Rodar(60);
        assertEquals("1_a.mp3", Tocando());

        // An unchanged pass leaves the alarm as it was.
        ScheduledAlarm alarme = Alarme();
        Passar("[]", true);
        assertSame(alarme, Alarme());

        // A changed schedule (playlist 1 until 12:02) moves it once; the next unchanged pass leaves it.
        File agendamento = new File(terminal.dados, "soap/ReturnSchedulerPlaylistAndroid.txt");
        Files.writeString(agendamento.toPath(), Files.readString(agendamento.toPath()).replace("\"Hours\":12,\"Minutes\":1", "\"Hours\":12,\"Minutes\":2"));
        Passar("[]", true);
        alarme = Alarme();
        Passar("[]", true);
        assertSame(alarme, Alarme());

        // At 12:02 the alarm fires and playlist 2 takes over.
        DEFS.CLOCK_TIMESPAN += 120000;
        shadowOf(alarmes).fireAlarm(alarme);
        Rodar(0);
        assertEquals("3_c.mp3", Tocando());
    }

    @Test
    public void MuteAndFadeCommandsReachThePlayer() throws Exception {
        PassarComAgendamento();
        ShadowMediaPlayer audio = shadowOf(servico.get().playlistPlayback);
        assertEquals(1f, audio.getLeftVolume(), 0);

        player.MutePlaylist(true);
        Rodar(0);
        assertEquals(0f, audio.getLeftVolume(), 0);
        // Unmuted, it fades back in over 4 s.
        player.MutePlaylist(false);
        Rodar(1);
        assertTrue(audio.getLeftVolume() > 0 && audio.getLeftVolume() < 1);
        Rodar(4);
        assertEquals(1f, audio.getRightVolume(), 0);

        // Faded out in the last 4 s of the 10 s commercial (the bar's animations move the clock on too).
        player.FadeOutPlaylist(10000);
        Rodar(1);
        assertEquals(1f, audio.getLeftVolume(), 0);
        Rodar(9);
        assertEquals(0f, audio.getLeftVolume(), 0);
    }

    @Test
    public void AStreamThatEndsEarlyAndAnM3uWithNoAddressGoOnToTheNextItem() throws Exception {
        String radio = "http://127.0.0.1:9/radio";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio), new MediaInfo(5000, 0));
        Passar("[" + Audio(1, "radio.m3u", 1, 30) + "," + Audio(2, "vazio.m3u", 1, 0) + "," + Audio(3, "a.mp3", 1, 60) + "," + Audio(4, "b.mp3", 1, 60) + "]", false,
                "1_radio.m3u", "#EXTM3U\n" + radio + "\n", "2_vazio.m3u", "#EXTM3U\n", "3_a.mp3", "a", "4_b.mp3", "b");
        assertEquals("1_radio.m3u", Tocando());
        // As a real player, a second prepareAsync while preparing throws.
        shadowOf(servico.get().playlistPlayback).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);

        // The stream ends at 5 s; the empty .m3u is skipped; a.mp3 plays its whole 60 s.
        Rodar(5);
        assertEquals("3_a.mp3", Tocando());
        Rodar(40);
        assertEquals("3_a.mp3", Tocando());
    }

    @Test
    public void APausedStreamMovesOnOnceResumed() throws Exception {
        String radio = "http://127.0.0.1:9/radio";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio), new MediaInfo(600000, 0));
        Passar("[" + Audio(1, "radio.m3u", 1, 60) + "," + Audio(2, "a.mp3", 1, 60) + "]", false,
                "1_radio.m3u", "#EXTM3U\n" + radio + "\n", "2_a.mp3", "a");
        Rodar(10);
        player.startService(new Intent(player, PlaylistService.class).putExtra("command", "PAUSE_PLAYLIST"));
        Rodar(60);
        assertEquals("1_radio.m3u", Playlist.getInstance().GetCurrentAudioName());

        // Resumed, the stream plays the rest of its 60 s, then the next item.
        player.startService(new Intent(player, PlaylistService.class).putExtra("command", "RESUME_PLAYLIST"));
        Rodar(20);
        assertEquals("1_radio.m3u", Tocando());
        Rodar(40);
        assertEquals("2_a.mp3", Tocando());
    }
}
