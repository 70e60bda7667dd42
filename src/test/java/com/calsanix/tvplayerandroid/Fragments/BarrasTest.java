package com.calsanix.tvplayerandroid.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsanix.tvplayerandroid.Activities.MainActivity;
import com.calsanix.tvplayerandroid.MyUtils.Bar;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.Plugins.NetStatus;
import com.calsanix.tvplayerandroid.R;
import com.calsanix.tvplayerandroid.Services.CommunicationService;
import com.calsanix.tvplayerandroid.Services.DownloadService;
import com.calsanix.tvplayerandroid.TerminalDeTeste;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

/** The player's bars, footer ticker and offline overlay, on an activated, licensed terminal. */
@RunWith(RobolectricTestRunner.class)
public class BarrasTest {

    @Rule
    public final TerminalDeTeste terminal = new TerminalDeTeste();

    private static void Esperar(long segundos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    @Test
    public void BarsShowTheClockTheDateAndTheFeedsInTheirTickers() throws Exception {
        // Top bar: the date and the user's feed; bottom bar (as in the sample): the clock and RSS, and the logo.
        File layout = new File(terminal.dados, "soap/GetLayoutPlayer2BarrasAndroid.txt");
        Files.writeString(layout.toPath(), Files.readString(layout.toPath()).replaceAll("\"Top(ExibeLayout|ExibeTexto|ExibeBarra)\":false", "\"Top$1\":true")
                .replace("\"TopBarraTipoTexto\":0", "\"TopBarraTipoTexto\":1").replace("\"BottomExibeLogo\":false", "\"BottomExibeLogo\":true"));
        // A title holding an entity, which SAX hands over in pieces.
        File feed = new File(terminal.dados, "RSS/noticias.xml");
        Files.writeString(feed.toPath(), Files.readString(feed.toPath()).replace("Primeira notícia do canal de exemplo", "Fim de ano &amp; festas na praia"));
        long agora = System.currentTimeMillis(), hora = 3600000;
        Files.writeString(new File(terminal.dados, "soap/ReturnRSSRotativoDateTime_Android.txt").toPath(), String.format(
                "[{\"Texto\":\"Sem datas\"},{\"Texto\":\"No prazo\",\"DataInicio\":\"/Date(%d)/\",\"DataFim\":\"/Date(%d)/\"},"
                + "{\"Texto\":\"Vencido\",\"DataFim\":\"/Date(%d)/\"},{\"Texto\":\"Futuro\",\"DataInicio\":\"/Date(%d)/\"}]",
                agora - hora, agora + hora, agora - hora, agora + hora));
        DEFS.RSSChannel.clear();
        // What earlier tests left in the process: a feed read less than 10 minutes ago.
        ((Map<?, ?>) ReflectionHelpers.getField(Bar.getInstance(), "lastReadRSSFeed")).clear();
        terminal.AtivarLicenciado();
        DEFS.HAS_INTERNET_CONNECTION = true;
        MainActivity activity = TerminalDeTeste.AbrirPlayer();
        // The window shown, as the window manager does, so that the clock ticks.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        LayoutBar topo = (LayoutBar) activity.getFragmentManager().findFragmentById(R.id.topView);
        LayoutBar rodape = (LayoutBar) activity.getFragmentManager().findFragmentById(R.id.footerView);

        // A footer ticker hosted here, before any feed is saved, waits 10 s before it looks again.
        FooterTextFragment ticker = new FooterTextFragment();
        activity.getFragmentManager().beginTransaction().add(R.id.video_content, ticker).commit();
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        ticker.SetBar(0, 5);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

        // The first pass's end starts the bars' feeds, the second downloads them.
        TerminalDeTeste.PassarDownload(2);
        List<String> textosTopo = new ArrayList<>(), textosRodape = new ArrayList<>(), textosTicker = new ArrayList<>();
        TextView textoTicker = ticker.FooterView.findViewById(R.id.footerText);
        Esperar(6);
        for (int i = 0; i < 3; i++) {
            textosTopo.add(topo.barText.getText().toString());
            textosRodape.add(rodape.barText.getText().toString());
            textosTicker.add(textoTicker.getText().toString());
            Esperar(10);
        }

        assertEquals(List.of("Sem datas", "No prazo", "Sem datas"), textosTopo);
        assertEquals(List.of("Notícias de exemplo", "Fim de ano & festas na praia", "Segunda notícia do canal de exemplo"), textosRodape);
        assertEquals(List.of("", "Notícias de exemplo", "Fim de ano & festas na praia"), textosTicker);
        assertEquals("Segunda notícia do canal de exemplo", textoTicker.getText().toString());
        assertEquals(new SimpleDateFormat("EEEE, dd 'de' MMMM", new Locale("pt", "BR")).format(new Date()), topo.bar_text_date.getText().toString());
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(ShadowSystem.currentTimeMillis())), rodape.bar_clock.getText().toString());
        // The bar as the screen draws it, with its logo.
        Canvas tela = new Canvas();
        rodape.barView.draw(tela);
        assertTrue(ShadowCanvas.visualize(tela), ShadowCanvas.visualize(tela).contains("logomarca"));

        // Stopped, the tickers stay blank.
        rodape.StopTextBar();
        ticker.StopTextBar();
        Esperar(20);
        assertEquals("", rodape.barText.getText().toString());
        assertEquals("", textoTicker.getText().toString());
    }

    /** The overlay's settings as DownloadService saves and reads them. */
    private static void Configurar(String campos) {
        Utils.SaveDataLocal(DEFS.PATH_PLUGIN_NET_STATUS, "[{\"Opacidade\":80,\"Tamanho\":10,\"ModoOperacao\":0," + campos + "}]", NetStatus.FILE_NET_STATUS);
        NetStatus.getInstance().SetNetStatus(true);
    }

    /** A CommunicationService pass after the network went down or came back. */
    private static void Passar(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capacidades = ShadowNetworkCapabilities.newInstance();
        if (online)
            shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capacidades);
        DEFS.HAS_NETWORK_CONNECTION = online;
        Robolectric.buildService(CommunicationService.class).create().get().onHandleIntent(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void TheOfflineOverlayComesAndGoesWithTheNetwork() throws Exception {
        terminal.AtivarLicenciado();
        NetStatusFragment overlay = (NetStatusFragment) TerminalDeTeste.AbrirPlayer().getFragmentManager().findFragmentById(R.id.net_status);
        Configurar("\"Texto\":\"Sem conexão\"");

        Passar(false);
        assertEquals(View.VISIBLE, overlay.relative_layout_net_status.getVisibility());
        assertEquals("Sem conexão", overlay.info_text.getText().toString());
        // The overlay as the screen draws it, with the offline image.
        Canvas tela = new Canvas();
        overlay.relative_layout_net_status.draw(tela);
        assertTrue(ShadowCanvas.visualize(tela), ShadowCanvas.visualize(tela).contains("Bitmap"));
        Passar(true);
        assertEquals(View.INVISIBLE, overlay.relative_layout_net_status.getVisibility());

        // A full-screen image, then the text again, at its width.
        Files.copy(new File(terminal.dados, "videos/collection/imagem.png").toPath(), new File(DEFS.PATH_PLUGIN_NET_STATUS, "cheia.png").toPath());
        Configurar("\"Texto\":\"Imagem\",\"ImagemTelaCheia\":\"cheia.png\"");
        Passar(false);
        assertEquals(View.VISIBLE, overlay.relative_layout_net_status.getVisibility());
        assertEquals(View.INVISIBLE, overlay.info_text.getVisibility());
        assertTrue(overlay.image_status.getDrawable() != null);
        Passar(true);
        Configurar("\"Texto\":\"Sem conexão\"");
        Passar(false);
        assertEquals(View.VISIBLE, overlay.info_text.getVisibility());
        // (The layout anchors the text on both sides, so the width it had is checked.)
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, overlay.info_text.getLayoutParams().width);
        Passar(true);
        assertEquals(View.INVISIBLE, overlay.relative_layout_net_status.getVisibility());
    }
}
