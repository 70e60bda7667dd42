/*
 * Robolectric tests of the player screen as MainActivity builds it from the sample server answers
 * in the rule's data folder. They check which bars and regions appear, which services start and
 * how they restart, the keep-alive reply, the licence and lock pages, and layouts edited before
 * opening. DEFS fields are static and outlive a test, so Iniciar and Parar set the licence and
 * lock flags around each test. Helpers read Robolectric's queues of started services and loaded
 * pages.
 */
package com.calsanix.tvplayerandroid.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsanix.tvplayerandroid.Fragments.VideoMultipleFragment;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.R;
import com.calsanix.tvplayerandroid.Services.CommunicationService;
import com.calsanix.tvplayerandroid.Services.DownloadService;
import com.calsanix.tvplayerandroid.TerminalDeTeste;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Gives each test an activated terminal and its data folder. Layout edits the soap answers in
     * that folder, and the tests call it before they open the player.
     */
    @Rule
    public final TerminalDeTeste terminal = new TerminalDeTeste();

    @Before
    public void Iniciar() throws Exception {
        terminal.AtivarLicenciado();
        DEFS.TERMINAL_BLOQUEIO_DO_CLIENTE = false;
    }

    @After
    public void Parar() {
        // DEFS is static, so the licence cleared by the unlicensed test and the lock set by the
        // lock test are put back here for the tests that follow.
        DEFS.TERMINAL_ACTIVE_LICENSE = true;
        DEFS.TERMINAL_BLOQUEIO_DO_CLIENTE = false;
    }

    /**
     * Drains the shadow's queue of started services, so a later call lists only services started
     * since the last call. Each class name appears once, in the order it first started.
     */
    private static List<String> ServicosIniciados(MainActivity activity) {
        List<String> servicos = new ArrayList<>();
        Intent intent;
        // Robolectric may record one start twice.
        while ((intent = shadowOf(activity).getNextStartedService()) != null)
            if (!servicos.contains(intent.getComponent().getClassName()))
                servicos.add(intent.getComponent().getClassName());
        return servicos;
    }

    private static String Pagina(VideoMultipleFragment regiao) {
        return shadowOf(regiao.webViewFrame).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void BuildsTheServersLayoutStartsTheServicesAndRestartsThemOnTheirBroadcasts() throws Exception {
        MainActivity activity = TerminalDeTeste.AbrirPlayer();
        // The sample layout: a bottom bar, no top bar, one region.
        assertEquals(View.VISIBLE, activity.getFragmentManager().findFragmentById(R.id.footerView).getView().getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rotate_layout_top).getVisibility());
        assertEquals(1, DEFS.FragmentRef.size());
        // Both services start on opening, the download service first.
        assertEquals(List.of(DownloadService.class.getName(), CommunicationService.class.getName()), ServicosIniciados(activity));

        LocalBroadcastManager bus = LocalBroadcastManager.getInstance(activity);
        bus.sendBroadcast(new Intent("filter_download_manager_finished"));
        bus.sendBroadcast(new Intent("filter_communication_service_finished"));
        // Each finished broadcast schedules its service again after a delay. At 59 s neither has
        // restarted, and one more second (60 s in all) starts both, in the same order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(List.of(), ServicosIniciados(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(DownloadService.class.getName(), CommunicationService.class.getName()), ServicosIniciados(activity));

        // The Agente's keep-alive is answered.
        activity.sendBroadcast(new Intent("ka_command"));
        shadowOf(Looper.getMainLooper()).idle();
        // The keep-alive arrives as a global broadcast, not on the local bus, and the reply is
        // found in the application's record of sent broadcasts.
        List<Intent> enviados = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(enviados.stream().anyMatch(i -> "ka_commandReturn".equals(i.getAction())));
    }

    @Test
    public void WithoutLicenceEveryRegionShowsTheLicencePageAndNothingRuns() throws Exception {
        DEFS.TERMINAL_ACTIVE_LICENSE = false;
        MainActivity activity = TerminalDeTeste.AbrirPlayer();
        for (VideoMultipleFragment regiao : DEFS.FragmentRef)
            assertTrue(Pagina(regiao).contains("blocked_landscape.png"));
        // When the licence is off, no service starts at all.
        assertEquals(List.of(), ServicosIniciados(activity));
    }

    @Test
    public void AClientLockShowsTheLockPageAgainAfterEachDownloadPass() throws Exception {
        DEFS.TERMINAL_BLOQUEIO_DO_CLIENTE = true;
        // Setting white label together with the lock selects the white-label lock image. @After
        // does not reset this flag, so the test clears it at the end.
        DEFS.TERMINAL_WHITE_LABEL = true;
        MainActivity activity = TerminalDeTeste.AbrirPlayer();
        VideoMultipleFragment regiao = DEFS.FragmentRef.get(0);
        assertTrue(Pagina(regiao).contains("bloqueio_white_label_horizontal.png"));
        // Another page is loaded first, so the next check proves that DelayDownloader loads the
        // lock page again rather than leaving the old one.
        regiao.webViewFrame.loadDataWithBaseURL(null, "outra", "text/html", "UTF-8", null);
        activity.DelayDownloader();
        assertTrue(Pagina(regiao).contains("bloqueio_white_label_horizontal.png"));
        DEFS.TERMINAL_WHITE_LABEL = false;
    }

    /** The server's layout with one change. */
    private void Layout(String regex, String troca) throws Exception {
        File layout = new File(terminal.dados, "soap/GetLayoutPlayer2BarrasAndroid.txt");
        // Rewrites the sample layout answer in place with replaceAll, so $1 in troca refers to the
        // regex's first group.
        Files.writeString(layout.toPath(), Files.readString(layout.toPath()).replaceAll(regex, troca));
    }

    @Test
    public void ALayoutWithWholeNumberCornersShowsItsBar() throws Exception {
        // Drops the .0 after each zero Borda value: a Borda key followed by ":0.0 becomes ":0, so
        // the corners arrive as whole numbers.
        Layout("(Borda\\w+\":0)\\.0", "$1");
        MainActivity activity = TerminalDeTeste.AbrirPlayer();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rotate_layout_footer).getVisibility());
    }

    @Test
    public void ALayoutThatStopsAtANullColourHidesTheBarAndStillBuildsTheRegion() throws Exception {
        // Replaces the bottom bar's border colour with null. The bar then hides, but the single
        // region is still built.
        Layout("\"BottomRelogioCorBorda\":\"000000\"", "\"BottomRelogioCorBorda\":null");
        MainActivity activity = TerminalDeTeste.AbrirPlayer();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rotate_layout_footer).getVisibility());
        assertEquals(1, DEFS.FragmentRef.size());
    }
}
