/*
 * Drives a licensed terminal's player through schedule and power changes. It moves the app's clock
 * with DEFS.CLOCK_TIMESPAN, writes canned server answers into the terminal's soap folder and runs
 * download passes. Scheduled alarms are found in Robolectric's AlarmManager shadow and fired by
 * hand once the clock is past them. The main looper is then idled, and Tela reads what the first
 * region's WebView shows. @After resets static DEFS values that the following tests share.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;

import com.calsanix.tvplayerandroid.Fragments.VideoMultipleFragment;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

/** The region's programação at its schedule's boundaries, and the power schedule's window. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Rule
    public final TerminalDeTeste terminal = new TerminalDeTeste();
    private VideoMultipleFragment regiao;
    /** The terminal's clock: today at 12:00:30. */
    private final long meioDia = new DateTime().withTime(12, 0, 30, 0).getMillis();

    @Before
    public void Iniciar() throws Exception {
        terminal.AtivarLicenciado();
        DEFS.HAS_INTERNET_CONNECTION = true;
        Relogio(meioDia);
        TerminalDeTeste.AbrirPlayer();
        regiao = DEFS.FragmentRef.get(0);
    }

    @After
    public void Parar() {
        // DEFS is static, so the clock offset and the power-file flag would otherwise carry into
        // the next test.
        DEFS.CLOCK_TIMESPAN = 0;
        DEFS.HAS_NEW_POWERONOFF_FILE = true;
    }

    /**
     * Stores only the offset from the real clock, so the terminal's time keeps running from agora.
     * For example, agora 10 s ahead of now stores 10000.
     */
    private static void Relogio(long agora) {
        DEFS.CLOCK_TIMESPAN = agora - System.currentTimeMillis();
    }

    private void Responder(String metodo, String resposta) throws Exception {
        // One file per SOAP method name. Writing again overwrites the previous answer for that
        // method.
        Files.writeString(new File(terminal.dados, "soap/" + metodo + ".txt").toPath(), resposta);
    }

    /** The page the region shows: its last URL, or the image page's file when that came later. */
    private String Tela() {
        String url = regiao.webViewFrame.getOriginalUrl();
        // When no original URL is recorded, the image page was loaded as data. Its history URL
        // then carries the media file name the asserts look for.
        return url != null ? url : shadowOf(regiao.webViewFrame).getLastLoadDataWithBaseURL().historyUrl;
    }

    private static String Agenda(int programacaoID, long inicio, long fim) {
        // Dates use the server's /Date(millis)/ form. ID also serves as ProgramacaoID, so entry n
        // points at programação n.
        return "{\"ID\":" + programacaoID + ",\"DataInicio\":\"/Date(" + inicio + ")/\",\"DataFim\":\"/Date(" + fim + ")/\",\"FuraFila\":0,\"ProgramacaoID\":"
                + programacaoID + ",\"RecorrenciaTipo\":0,\"Recurrence\":\"\",\"TelaTerminal\":0,\"ResetCounter\":0}";
    }

    private static String Imagem(int id, int programacaoID) {
        // Gives one image item per programação. Its ID prefixes the file name on disk, as the
        // later asserts show: Imagem(11, 1) plays as 11_imagem.png.
        return "{\"ID\":" + id + ",\"FileName\":\"imagem.png\",\"Nome\":\"imagem\",\"MD5\":\"0b149b604999eff79090b0aea725ef79\",\"Duracao\":10,\"TipoMidiaID\":1,"
                + "\"Param1\":0,\"ProgramacaoID\":" + programacaoID + ",\"Ordem\":0,\"TempoVidaInicio\":\"/Date(1577836800000)/\",\"TempoVidaFim\":\"/Date(4102444800000)/\",\"Configuracao\":null}";
    }

    @Test
    public void TheRegionSwitchesProgramacaoWhenItsAlarmFires() throws Exception {
        // Programação 1 ends and programação 2 starts one minute after the terminal's 12:00:30.
        long troca = meioDia + 60000;
        Responder("ReturnScheduler_3_20_28_Android", "[[" + Agenda(1, 1577836800000L, troca) + "," + Agenda(2, troca, 4102444800000L) + "],["
                + Imagem(11, 1) + "," + Imagem(12, 2) + "],[],[],[],[{\"MensagemAlertaOffline\":false,\"AgendamentoPlaylist\":false,\"MensagemGrupoClientes\":false}]]");
        new File(DEFS.PATH_VIDEOS).mkdirs();
        // Copying the sample image in as 12_imagem.png puts programação 2's media on disk before
        // the switch.
        Files.copy(new File(terminal.dados, "videos/collection/imagem.png").toPath(), new File(DEFS.PATH_VIDEOS, "12_imagem.png").toPath());
        TerminalDeTeste.PassarDownload(1);
        assertEquals(1, regiao.mediaList.GetCurrentProgramacaoID());
        assertTrue(Tela(), Tela().contains("11_imagem.png"));

        // The boundary's alarm, 100 ms after it; the clock has reached it.
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // Both the trigger time and the filter_schedule_alarm action must match, so other alarms
        // due at the same instant are not fired instead.
        ScheduledAlarm alarme = shadowOf(am).getScheduledAlarms().stream()
                .filter(a -> a.getTriggerAtMs() == troca + 100 && "filter_schedule_alarm".equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .findFirst().get();
        // The clock is moved to the trigger time first, as a real alarm would find it when it
        // fires.
        Relogio(troca + 100);
        shadowOf(am).fireAlarm(alarme);
        // Idling runs what the alarm posted to the main thread before the asserts read the region.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, regiao.mediaList.GetCurrentProgramacaoID());
        assertTrue(Tela(), Tela().contains("12_imagem.png"));
    }

    @Test
    public void AQueueJumpingEntryFromLastMonthPlaysOverAnOrdinaryOneUntilItsEnd() throws Exception {
        // The terminal's clock on the 2nd; the queue-jumping entry began on the 28th of last month.
        DateTime agora = new DateTime().withDayOfMonth(2).withTime(12, 0, 30, 0);
        Relogio(agora.getMillis());
        long fim = agora.getMillis() + 60000;
        // Only entry 1 becomes queue-jumping, by switching FuraFila to 1. Entry 2 stays ordinary,
        // so programação 1 being chosen shows the queue-jumper wins.
        Responder("ReturnScheduler_3_20_28_Android", "[[" + Agenda(1, agora.minusMonths(1).withDayOfMonth(28).getMillis(), fim).replace("\"FuraFila\":0", "\"FuraFila\":1")
                + "," + Agenda(2, 1577836800000L, 4102444800000L) + "],[" + Imagem(11, 1) + "," + Imagem(12, 2)
                + "],[],[],[],[{\"MensagemAlertaOffline\":false,\"AgendamentoPlaylist\":false,\"MensagemGrupoClientes\":false}]]");
        TerminalDeTeste.PassarDownload(1);
        assertEquals(1, regiao.mediaList.GetCurrentProgramacaoID());

        // Its end's alarm is armed; when it fires the ordinary entry takes over.
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // Matched on trigger time alone: fim + 100 is the end boundary plus the same 100 ms lag
        // seen in the first test.
        ScheduledAlarm alarme = shadowOf(am).getScheduledAlarms().stream().filter(a -> a.getTriggerAtMs() == fim + 100).findFirst().get();
        Relogio(fim + 100);
        shadowOf(am).fireAlarm(alarme);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, regiao.mediaList.GetCurrentProgramacaoID());
    }

    @Test
    public void WithAPowerScheduleTheRegionPlaysOnlyInsideItsWindow() throws Exception {
        // A saved power answer that is no schedule, read first as the process starts, leaves the player on.
        Responder("GetPowerOnOffAndroid", "");
        TerminalDeTeste.PassarDownload(1);
        // Clearing the singleton field makes the next access build a new PowerOnOff, which starts
        // from the empty answer just written.
        ReflectionHelpers.setStaticField(PowerOnOff.class, "instance", null);
        // Ten seconds of main-looper time lets the region advance to its next item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(Tela(), Tela().contains("11_imagem.png"));

        // A window from 08:00 to 18:00. The clock's 12:00:30 lies inside it, so the image keeps
        // showing.
        Responder("GetPowerOnOffAndroid", "[{\"DiaSemana\":0,\"HoraInicial\":\"08:00-1\",\"HoraFinal\":\"18:00-1\",\"DesligarTerminal\":false}]");
        TerminalDeTeste.PassarDownload(1);
        assertTrue(Tela(), Tela().contains("11_imagem.png"));

        // Past the window's end, the next item finds the player off: black screen.
        Relogio(new DateTime().withTime(19, 0, 0, 0).getMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // blank.html is the black screen. The second check, 30 s later, shows the region stays off
        // across further items rather than resuming on its own.
        assertEquals("file:///android_asset/blank.html", Tela());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("file:///android_asset/blank.html", Tela());

        // Back inside it, the next download pass starts the region again.
        Relogio(meioDia);
        TerminalDeTeste.PassarDownload(1);
        assertTrue(Tela(), Tela().contains("11_imagem.png"));

        // Off again at 19:00; the next day at noon, with no new file, the next pass starts it again.
        Relogio(new DateTime().withTime(19, 0, 0, 0).getMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Relogio(new DateTime(meioDia).plusDays(1).getMillis());
        TerminalDeTeste.PassarDownload(1);
        assertTrue(Tela(), Tela().contains("11_imagem.png"));
    }
}
