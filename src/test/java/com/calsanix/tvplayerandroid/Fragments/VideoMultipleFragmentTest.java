package com.calsanix.tvplayerandroid.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.MediaListCommom;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.MyUtils.VideoErrorLogList;
import com.calsanix.tvplayerandroid.MyUtils.VideoLogList;
import com.calsanix.tvplayerandroid.Plugins.MensagemGrupoClientes;
import com.calsanix.tvplayerandroid.Plugins.Plugin;
import com.calsanix.tvplayerandroid.R;
import com.calsanix.tvplayerandroid.Services.DownloadService;
import com.calsanix.tvplayerandroid.TerminalDeTeste;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A region of the player screen playing the schedule the server gives it. */
@RunWith(RobolectricTestRunner.class)
public class VideoMultipleFragmentTest {

    @Rule
    public final TerminalDeTeste terminal = new TerminalDeTeste();
    private ViewGroup regiao;
    private WebView web;

    @Before
    public void Iniciar() throws Exception {
        terminal.AtivarLicenciado();
        try (DatagramSocket livre = new DatagramSocket(0)) {
            DEFS.MENSAGEM_UDP_PORT = livre.getLocalPort();
        }
        TerminalDeTeste.AbrirPlayer();
        regiao = (ViewGroup) DEFS.FragmentRef.get(0).getView();
        web = regiao.findViewById(R.id.webViewFrame);
        // What earlier tests left in the process: the schedule it holds and the logs not yet written.
        MediaListCommom.getInstance().SetScheduleJson("", "", "", "", "", "");
        DEFS.HAS_INTERNET_CONNECTION = false;
        VideoLogList.getInstance().WriteDataToFile();
        VideoErrorLogList.getInstance().WriteDataToFile();
        FileUtils.cleanDirectory(new File(DEFS.PATH_VIDEOLOG));
    }

    /**
     * The server's schedule: the sample's image 11 and plugin 594, then the given video, 2 s each;
     * download passes (one file each) until all are on disk, then the terminal goes offline, so
     * the play logs stay in their files.
     */
    private void Agendar(int id, byte[] video) throws Exception {
        Files.write(new File(terminal.dados, "videos/collection/" + id + ".mp4").toPath(), video);
        File agenda = new File(terminal.dados, "soap/ReturnScheduler_3_20_28_Android.txt");
        Files.writeString(agenda.toPath(), Files.readString(agenda.toPath()).replace("\"Duracao\":10", "\"Duracao\":2")
                .replace("}],[],", "},{\"ID\":" + id + ",\"FileName\":\"" + id + ".mp4\",\"Nome\":\"video\",\"MD5\":\"\",\"Duracao\":2,"
                        + "\"TipoMidiaID\":1,\"Param1\":0,\"ProgramacaoID\":1,\"Ordem\":2,\"TempoVidaInicio\":\"/Date(1577836800000)/\","
                        + "\"TempoVidaFim\":\"/Date(4102444800000)/\",\"Configuracao\":null}],[],"));
        DEFS.HAS_INTERNET_CONNECTION = true;
        for (int i = 0; i < 3; i++)
            Robolectric.buildService(DownloadService.class).create().get().onHandleIntent(new Intent());
        DEFS.HAS_INTERNET_CONNECTION = false;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The media ids of the play log, as the player writes it. */
    private static String Tocados() throws Exception {
        VideoLogList.getInstance().WriteDataToFile();
        return Ids(DEFS.PATH_VIDEOLOG, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), "video_log");
    }

    /** The media ids of the error log, as the player writes it. */
    private static String Erros() throws Exception {
        VideoErrorLogList.getInstance().WriteDataToFile();
        return Ids(DEFS.PATH_VIDEOLOG, "video_error_log_file", "video_error_log");
    }

    private static String Ids(String pasta, String arquivo, String lista) throws Exception {
        String dados = Utils.ReadDataLocalSB(pasta, arquivo);
        if (dados == null) return "";
        JSONArray registros = new JSONObject(dados).getJSONArray(lista);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < registros.length(); i++)
            ids.append(i == 0 ? "" : ",").append(registros.getJSONObject(i).getInt("ID"));
        return ids.toString();
    }

    /**
     * Time runs on, 100 ms at a time (the player's own threads get real time too), until the play
     * log begins as given (a view animation can run the clock on further within one step).
     */
    private static void Esperar(String tocados) throws Exception {
        for (int i = 0; i < 300 && !Tocados().startsWith(tocados); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(Tocados(), Tocados().startsWith(tocados));
    }

    private View Frente() {
        return regiao.getChildAt(regiao.getChildCount() - 1);
    }

    /** An MP4 box: size, type, then ints (4 bytes each), four-letter codes and inner boxes. */
    private static byte[] Caixa(String tipo, Object... partes) {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        for (Object parte : partes)
            saida.writeBytes(parte instanceof Integer ? ByteBuffer.allocate(4).putInt((Integer) parte).array()
                    : parte instanceof String ? ((String) parte).getBytes() : (byte[]) parte);
        return ByteBuffer.allocate(8 + saida.size()).putInt(8 + saida.size()).put(tipo.getBytes()).put(saida.toByteArray()).array();
    }

    /** A 2 s MP4 of one H.263 frame; the host has no decoder, so ExoPlayer plays its timeline unrendered. */
    private static byte[] Video() {
        byte[] ftyp = Caixa("ftyp", "isom", 0, "isom"), mdat = Caixa("mdat", 0);
        byte[] stbl = Caixa("stbl", Caixa("stsd", 0, 1, Caixa("H263", new byte[24], 0x00B00090, new byte[50])), Caixa("stts", 0, 1, 1, 2000),
                Caixa("stsc", 0, 1, 1, 1, 1), Caixa("stsz", 0, 4, 1), Caixa("stco", 0, 1, ftyp.length + 8));
        byte[] moov = Caixa("moov", Caixa("mvhd", 0, 0, 0, 1000, 2000, new byte[80]), Caixa("trak", Caixa("tkhd", 0, 0, 0, 1, 0, 2000, new byte[60]),
                Caixa("mdia", Caixa("mdhd", 0, 0, 0, 1000, 2000, 0), Caixa("hdlr", 0, 0, "vide", new byte[13]), Caixa("minf", stbl))));
        return ByteBuffer.allocate(ftyp.length + mdat.length + moov.length).put(ftyp).put(mdat).put(moov).array();
    }

    @Test
    public void TheRegionPlaysAnImageAPluginAndAVideoInTurnAndLogsEachPlay() throws Exception {
        Agendar(12, Video());

        // The image, as its page, for its 2 s.
        Esperar("11");
        long inicio = SystemClock.uptimeMillis();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().historyUrl.endsWith("/Videos/11_imagem.png"));
        assertSame(web, Frente());

        // The plugin id turned into its page.
        Esperar("11,594");
        assertTrue(SystemClock.uptimeMillis() - inicio >= 1900);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/uol_cotacao_2.html?vbr=1,25&"));

        // The video, its surface raised once the player is ready; then the list starts over.
        Esperar("11,594,12");
        for (int i = 0; i < 100 && Frente() != regiao.findViewById(R.id.surfaceViewFrame); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertSame(regiao.findViewById(R.id.surfaceViewFrame), Frente());
        Esperar("11,594,12,11");
        assertEquals("", Erros());
    }

    /** A broadcast as the program's senders make it, for region 0. */
    private static void Enviar(Intent intent) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void AMessageTakesItsTimeBeforeTheNextItemAndTheOverlaysShowAndHide() throws Exception {
        Agendar(12, Video());
        Esperar("11");

        // A UDP message to the player's port, after a malformed one.
        try (DatagramSocket udp = new DatagramSocket()) {
            for (String datagrama : new String[]{"0;sem tempo", "0;4000;Oferta do dia: pão 2,99; leve 2 & pague 1"}) {
                byte[] dados = datagrama.getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(dados, dados.length, InetAddress.getLoopbackAddress(), DEFS.MENSAGEM_UDP_PORT));
            }
        }
        String pagina = "file:///android_asset/mensagem_udp.html?mensagem=Oferta do dia: pão 2,99; leve 2 %26 pague 1";
        for (int i = 0; i < 250 && !pagina.equals(shadowOf(web).getLastLoadedUrl()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        long inicio = SystemClock.uptimeMillis();
        assertEquals(pagina, shadowOf(web).getLastLoadedUrl());
        Esperar("11,594");
        assertTrue(SystemClock.uptimeMillis() - inicio >= 4000);

        // The net status overlay; a group message holds it until the message itself goes.
        View overlay = ((NetStatusFragment) Utils.GetMainActivity().getFragmentManager().findFragmentById(R.id.net_status)).relative_layout_net_status;
        MensagemGrupoClientes.getInstance().SetVisible(false);
        Enviar(new Intent("filter_net_status").putExtra("id", 0).putExtra("propertyVisibility", View.VISIBLE));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Enviar(new Intent("filter_net_status").putExtra("id", 0).putExtra("propertyVisibility", View.INVISIBLE));
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        Enviar(new Intent("filter_mensagem_grupo_clientes").putExtra("id", 0).putExtra("propertyVisibility", View.VISIBLE));
        Enviar(new Intent("filter_net_status").putExtra("id", 0).putExtra("propertyVisibility", View.INVISIBLE));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Enviar(new Intent("filter_mensagem_grupo_clientes").putExtra("id", 0).putExtra("propertyVisibility", View.INVISIBLE));
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    @Test
    public void AVideoTheHostCannotReadIsLoggedAsAnErrorAndTheListGoesOn() throws Exception {
        Agendar(13, new byte[]{0, 1, 2, 3});

        Esperar("11,594,13,11");

        assertEquals("13", Erros());
        assertSame(web, Frente());
    }

    @Test
    public void WhenNoItemCanStartTheRegionShowsTheBlackPage() throws Exception {
        // The MediaPlayer, which opens each video as it starts it; the image and the plugin past their lifetime.
        DEFS.API_PLAYER = true;
        File agenda = new File(terminal.dados, "soap/ReturnScheduler_3_20_28_Android.txt");
        Files.writeString(agenda.toPath(), Files.readString(agenda.toPath()).replace("\"TempoVidaFim\":\"/Date(4102444800000)/\"", "\"TempoVidaFim\":\"/Date(1577923200000)/\""));
        Agendar(13, new byte[]{0, 1, 2, 3});

        assertEquals(Plugin.getInstance().GetPluginParameters(0, 0, null), shadowOf(web).getLastLoadedUrl());
        assertSame(web, Frente());
    }
}
