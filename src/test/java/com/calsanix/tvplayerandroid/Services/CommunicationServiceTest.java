/*
 * Checks the upload passes of CommunicationService against the test server held by
 * TerminalDeTeste. Each test starts licensed and online after one download pass, with its own play
 * logs cleared. It then records plays, an error and a screenshot, and runs passes through
 * onHandleIntent. Last, it inspects the last call of each server method and the files left in
 * PATH_VIDEOLOG and PATH_THUMBNAIL. Other tests cover a server outage, removal of idle videos
 * after a download pass, and the ka_command broadcast with the one-minute restart.
 */
package com.calsanix.tvplayerandroid.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.MyUtils.VideoErrorLogList;
import com.calsanix.tvplayerandroid.MyUtils.VideoLogList;
import com.calsanix.tvplayerandroid.TerminalDeTeste;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorSinalizacao.Chamada;

@RunWith(RobolectricTestRunner.class)
public class CommunicationServiceTest {

    @Rule
    public final TerminalDeTeste terminal = new TerminalDeTeste();

    @Before
    public void Iniciar() throws Exception {
        terminal.AtivarLicenciado();
        TerminalDeTeste.Online();
        TerminalDeTeste.AbrirPlayer();
        // A download pass: the schedule's media list and its image in PATH_VIDEOS.
        TerminalDeTeste.PassarDownload(1);
        // The plays the region itself recorded since the pass are written and set aside.
        DEFS.HAS_INTERNET_CONNECTION = false;
        // The connection flag is off only for this write and is turned back on before any test
        // pass runs.
        VideoLogList.getInstance().WriteDataToFile();
        DEFS.HAS_INTERNET_CONNECTION = true;
        // Removing every file in PATH_VIDEOLOG leaves each test with only the records it makes
        // itself.
        for (File log : new File(DEFS.PATH_VIDEOLOG).listFiles())
            log.delete();
    }

    /** Passes as MainActivity starts them, one a minute; the upload counters count 10 passes. */
    private static void Passar(int passes) {
        for (int i = 0; i < passes; i++) {
            // Each pass gets a new service instance and calls onHandleIntent directly, with an
            // intent that carries no extras.
            Robolectric.buildService(CommunicationService.class).create().get().onHandleIntent(new Intent());
        }
        // Idling afterwards delivers whatever the passes posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the player records while it plays the sample schedule (image 11, plugin 594 of 10 s
     * each), as it calls the logs: play logs, an error, a screenshot.
     */
    private static void Reproduzir(int vezes) {
        for (int i = 0; i < vezes; i++) {
            // Even i logs image 11 with type 1, and odd i logs plugin 594 with type 3. So 501
            // plays give 251 of 11 and 250 of 594, alternating and starting with 11.
            if (i % 2 == 0) VideoLogList.getInstance().AddVideoLog(11, 1, 10, 0);
            else VideoLogList.getInstance().AddVideoLog(594, 3, 10, 0);
        }
        // One error and one screenshot are recorded per call, whatever vezes is.
        VideoErrorLogList.getInstance().AddVideoErrorLog(594);
        Utils.takeScreenshot();
    }

    /** Whether the activity started the service since the last look. */
    private static boolean Iniciou(Class<?> servico) {
        boolean iniciou = false;
        // Drains the queue of started services, so a later call sees only services started after
        // this one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            iniciou |= i.getComponent().getClassName().equals(servico.getName());
        return iniciou;
    }

    /**
     * Returns the last recorded call to the given method, or null if there was none.
     */
    private Chamada Ultima(String metodo) {
        Chamada ultima = null;
        for (Chamada chamada : terminal.servidor.Chamadas()) {
            if (chamada.Metodo.equals(metodo)) ultima = chamada;
        }
        return ultima;
    }

    private static void AssertDatas(String datas, long desde) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (String data : datas.split(",")) {
            long ms = df.parse(data).getTime();
            // Sent dates carry whole seconds only, so the start is floored to the second: a start
            // at 12.345 s allows 12.000 s. Dates later than now fail.
            assertTrue(data, ms >= desde / 1000 * 1000 && ms <= System.currentTimeMillis());
        }
    }

    /**
     * The play log file is named after the day in this format, which is how the tests find it.
     */
    private static String Hoje() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    @Test
    public void PassesUploadWhatThePlayerRecordedAndTrimTheLocalFiles() throws Exception {
        long inicio = System.currentTimeMillis();
        Reproduzir(501);
        byte[] tela = Files.readAllBytes(new File(DEFS.PATH_THUMBNAIL, "screenshot.png").toPath());

        // Ten passes, so the counters that count 10 passes each trigger their upload once.
        Passar(10);

        // The keep-alive sends the manifest's versionName.
        assertEquals("1.0", Ultima("GetCommandsSetKeepAliveRedeAndroid2").Parametros.get("version"));

        // Play logs: 500 records of the day's file per upload, the rest kept for the next one.
        Chamada log = Ultima("RegisterVideoReproduceAndroid");
        String[] ids = log.Parametros.get("videoID").split(",");
        // 501 plays were recorded but 500 were sent; the upload takes the oldest 500, so the order
        // starts 11, 594.
        assertEquals(500, ids.length);
        assertEquals("11", ids[0]);
        assertEquals("594", ids[1]);
        assertTrue(log.Parametros.get("tipoMidiaID").startsWith("1,3,1,3"));
        // Exactly 500 durations of 10, separated by commas.
        assertTrue(log.Parametros.get("duracao").matches("10(,10){499}"));
        assertEquals("7", log.Parametros.get("terminalID"));
        AssertDatas(log.Parametros.get("data"), inicio);
        // The one record left is play 501. That is i = 500, which is even, so its ID is 11.
        JSONArray resto = new JSONObject(Utils.ReadDataLocalSB(DEFS.PATH_VIDEOLOG, Hoje())).getJSONArray("video_log");
        assertEquals(1, resto.length());
        assertEquals(11, resto.getJSONObject(0).getInt("ID"));

        // File usage: the ids of the videos on disk, kept as the last list the server took.
        assertEquals("11", Ultima("RegisterVideoStatus").Parametros.get("videoIDS"));
        assertTrue(Utils.ReadDataLocalSB(DEFS.PATH_VIDEOLOG, "video_status_file").contains("\"video_status\":[{\"ID\":11}]"));

        // Error log, sent and dropped.
        Chamada erro = Ultima("RegisterVideoErrorAndroid");
        assertEquals("594", erro.Parametros.get("videoErrorLogID"));
        AssertDatas(erro.Parametros.get("errorLogData"), inicio);
        assertFalse(new File(DEFS.PATH_VIDEOLOG, "video_error_log_file").exists());

        // Thumbnail, sent and dropped.
        Chamada miniatura = Ultima("RegisterThumbnailAndroid");
        assertEquals("screenshot.png", miniatura.Parametros.get("names"));
        assertEquals(Base64.getEncoder().encodeToString(tela), miniatura.Parametros.get("imagens"));
        // The thumbnail folder is expected to be empty after the upload.
        assertEquals(0, new File(DEFS.PATH_THUMBNAIL).list().length);
    }

    @Test
    public void APassWithTheServerDownKeepsTheRecordsForTheNext() throws Exception {
        Reproduzir(1);
        terminal.Parar();
        // The call count taken after Parar is the baseline; the ten passes while the server is
        // down must add nothing to it.
        int chamadas = terminal.servidor.Chamadas().size();

        Passar(10);

        assertEquals(chamadas, terminal.servidor.Chamadas().size());
        assertTrue(Utils.ReadDataLocalSB(DEFS.PATH_VIDEOLOG, Hoje()).contains("\"ID\":11"));
        assertTrue(Utils.ReadDataLocalSB(DEFS.PATH_VIDEOLOG, "video_error_log_file").contains("\"ID\":594"));
        assertTrue(new File(DEFS.PATH_THUMBNAIL, "screenshot.png").exists());

        // Back online, with the player still playing: the kept records go with the new ones.
        DEFS.SERVER_HOST = terminal.servidor.Iniciar(0);
        Reproduzir(1);
        Passar(10);

        // The kept play and the new one are both 11, since Reproduzir(1) records only i = 0. The
        // same holds for the two 594 errors.
        assertEquals("11,11", Ultima("RegisterVideoReproduceAndroid").Parametros.get("videoID"));
        assertEquals("11", Ultima("RegisterVideoStatus").Parametros.get("videoIDS"));
        assertEquals("594,594", Ultima("RegisterVideoErrorAndroid").Parametros.get("videoErrorLogID"));
        assertEquals("screenshot.png", Ultima("RegisterThumbnailAndroid").Parametros.get("names"));
        // Once every record has been sent, the day file and the error log file are expected to be
        // gone.
        assertFalse(new File(DEFS.PATH_VIDEOLOG, Hoje()).exists());
        assertFalse(new File(DEFS.PATH_VIDEOLOG, "video_error_log_file").exists());
    }

    @Test
    public void ANewMediaListDeletesTheVideosTheServerCallsIdle() throws Exception {
        // The idle list names video 5, matching the 5_ prefix of the file written next.
        Files.writeString(new File(terminal.dados, "soap/GetIdleFile.txt").toPath(), "[{\"ID\":5}]");
        File ocioso = new File(DEFS.PATH_VIDEOS, "5_antigo.mp4");
        Files.write(ocioso.toPath(), new byte[]{1});
        // The schedule changes, so the next download pass adopts a new media list.
        File agenda = new File(terminal.dados, "soap/ReturnScheduler_3_20_28_Android.txt");
        // Changing one duration makes the schedule differ, so the pass adopts a new media list.
        Files.writeString(agenda.toPath(), Files.readString(agenda.toPath()).replace("\"Duracao\":10", "\"Duracao\":20"));

        Robolectric.buildService(DownloadService.class).create().get().onHandleIntent(new Intent());
        // The deletion may finish on another thread, so this polls up to 100 × 50 ms = 5 s before
        // asserting.
        for (int i = 0; i < 100 && ocioso.exists(); i++) Thread.sleep(50);

        assertFalse(ocioso.exists());
        // The video the schedule still uses must survive the cleanup.
        assertTrue(new File(DEFS.PATH_VIDEOS, "11_imagem.png").exists());
    }

    @Test
    public void TheAgentesKaCommandIsAnsweredAndAFinishedPassRestartsAMinuteLater() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("ka_command"));
        shadowOf(Looper.getMainLooper()).idle();
        // The reply is checked among the broadcasts sent once the looper has run.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ka_commandReturn".equals(i.getAction())));

        Passar(1);
        // This first call discards the starts recorded so far, so the checks below see only the
        // restart.
        Iniciou(CommunicationService.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        // At 59 s no restart has happened yet; the extra second below reaches the full minute.
        assertFalse(Iniciou(CommunicationService.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Iniciou(CommunicationService.class));
    }
}
