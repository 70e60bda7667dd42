package com.calsanix.tvplayerandroid.Services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.DES_Encryption;
import com.calsanix.tvplayerandroid.MyUtils.MediaListCommom;
import com.calsanix.tvplayerandroid.MyUtils.MediaMultipleList;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.Plugins.Plugin;
import com.calsanix.tvplayerandroid.TerminalDeTeste;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public final TerminalDeTeste terminal = new TerminalDeTeste();
    private int terminados;

    /**
     * A licensed terminal, online, whose schedule's media list ends with the given items and whose
     * campaign list holds the given ones, with the player screen open (its regions and receivers)
     * and a count of the finished broadcasts.
     */
    private void Iniciar(String itens, String campanhas) throws Exception {
        File agenda = new File(terminal.dados, "soap/ReturnScheduler_3_20_28_Android.txt");
        Files.writeString(agenda.toPath(), Files.readString(agenda.toPath())
                .replace("\"Configuracao\":null}],[],", "\"Configuracao\":null}" + itens + "],[" + campanhas + "],"));
        // The sample terminal's own feed channel and weather city, not those of earlier activations.
        DEFS.RSSChannel.clear();
        DEFS.WeatherID.clear();
        terminal.AtivarLicenciado();
        TerminalDeTeste.Online();
        // What earlier tests left in the process: a schedule, a download not yet taken.
        MediaListCommom.getInstance().SetScheduleJson("", "", "", "", "", "");
        DEFS.HAS_DOWNLOADED_FILES = false;
        TerminalDeTeste.AbrirPlayer();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                terminados++;
            }
        }, new IntentFilter("filter_download_manager_finished"));
    }

    private static String Item(int id, String arquivo, int tipo, String configuracao) {
        return ",{\"ID\":" + id + ",\"FileName\":\"" + arquivo + "\",\"Nome\":\"" + arquivo + "\",\"MD5\":\"\",\"Duracao\":10,\"TipoMidiaID\":" + tipo
                + ",\"Param1\":3,\"CampanhaID\":40,\"ProgramacaoID\":1,\"Ordem\":" + id + ",\"TempoVidaInicio\":\"/Date(1577836800000)/\",\"TempoVidaFim\":\"/Date(4102444800000)/\",\"Configuracao\":"
                + configuracao + "}";
    }

    private void Servir(String caminho, byte[] conteudo) throws Exception {
        File arquivo = new File(terminal.dados, caminho);
        arquivo.getParentFile().mkdirs();
        Files.write(arquivo.toPath(), conteudo);
    }

    /** Every file the player keeps, but its logs, with its time and size. */
    private static Map<String, String> Arquivos() {
        Map<String, String> arquivos = new TreeMap<>();
        for (String raiz : new String[]{DEFS.PATH_BASE, DEFS.PATH_SYSTEM_FILES})
            for (File f : FileUtils.listFiles(new File(raiz), null, true))
                if (!f.getPath().startsWith(DEFS.PATH_PLAYER_LOG) && !f.getPath().startsWith(DEFS.PATH_EXCEPTION))
                    arquivos.put(f.getPath(), f.lastModified() + " " + f.length());
        return arquivos;
    }

    @Test
    public void PassesFetchTheScheduleMediaPluginAndFeedOnceEach() throws Exception {
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        Iniciar(Item(12, "clipe.mp4", 1, "null"), "");
        Servir("videos/collection/clipe.mp4", video);
        Servir("RSS/noticias.xml", "<rss><channel><title>Mercado &amp; Bolsa de hoje</title></channel></rss>".getBytes());

        // One media file a pass: the image, the quotes plugin, the video.
        TerminalDeTeste.PassarDownload(3);

        assertEquals(3, terminados);
        String midias = new DES_Encryption().DecryptText(Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "media_files"), "");
        assertTrue(midias, midias.contains("\"clipe.mp4\""));
        for (String nome : new String[]{"schedule_file", "campanha_file", "playlist_file", "media_spawn", "change_checker"})
            assertTrue(nome, new File(DEFS.PATH_SYSTEM_FILES, nome).exists());
        assertEquals("[]", Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "poweronoff"));
        assertArrayEquals(Files.readAllBytes(new File(terminal.dados, "videos/collection/imagem.png").toPath()),
                Files.readAllBytes(new File(DEFS.PATH_VIDEOS, "11_imagem.png").toPath()));
        assertArrayEquals(video, Files.readAllBytes(new File(DEFS.PATH_VIDEOS, "12_clipe.mp4").toPath()));
        MediaMultipleList regiao = DEFS.FragmentRef.get(0).mediaList;
        for (int i = 0; i < 3; i++)
            assertTrue("media " + i, regiao.MediaIsAvaiable(i));
        assertTrue(Plugin.getInstance().GetPluginParameters(594, 0, null).contains("vbr=1,25"));
        // The ticker's feed, its text escaped once.
        assertEquals("Mercado & Bolsa de hoje", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(DEFS.PATH_FEED, "feed0.xml")).getElementsByTagName("title").item(0).getTextContent());

        // Nothing new: the next pass writes nothing.
        Map<String, String> antes = Arquivos();
        TerminalDeTeste.PassarDownload(1);
        assertEquals(4, terminados);
        assertEquals(antes, Arquivos());
    }

    @Test
    public void PluginDataReachesItsReadersAndTheWeatherWaitsForItsRefresh() throws Exception {
        // Weather, a scale's price file, a custom feed in a campaign: fetched in the third pass,
        // after the image and the quotes plugin.
        String balanca = "{\"DownloadPath\":\"http://{host}/balanca/ITENSMGV.TXT\",\"AndroidPath\":\"balanca/produtos.json\","
                + "\"PluginTipo\":3,\"Items\":\"0001|0002\",\"Param\":\"R$\"}";
        Iniciar(Item(6, "6", 18, "null") + Item(30, "30", 16, balanca) + Item(40, "40", 4, "null").replace("\"Duracao\":10", "\"Duracao\":0"), Item(77, "77", 5, "null").substring(1));
        Servir("videos/OpenWeather/455827.json", "{\"dia\":1}".getBytes());
        // A full line, then a short one: the short one is skipped, the file still read.
        Servir("balanca/ITENSMGV.TXT", ("010000001001250000Pao frances kg                  \n010000002000990000Leite\n").getBytes());
        Servir("RSS/CustomRSS/77/data.xml", "<noticias><noticia><titulo>Aviso</titulo></noticia></noticias>".getBytes());

        TerminalDeTeste.PassarDownload(4);
        // Fresh after its refresh: a newer file on the server waits.
        Servir("videos/OpenWeather/455827.json", "{\"dia\":2}".getBytes());
        TerminalDeTeste.PassarDownload(1);

        assertEquals("{\"dia\":1}", Utils.ReadDataLocal(DEFS.PATH_CLIMA_TEMPO, "455827"));
        assertEquals("{\"products\":[{\"code\":\"0001\",\"price\":\"12.50\",\"description\":\"Pao frances kg\",\"currency\":\"R$\"}]}",
                Utils.ReadDataLocal(DEFS.PATH_BASE + "/balanca", "produtos.json"));
        // The campaign with the custom feed (saved under its ID, not its Param1) plays.
        assertTrue(DEFS.FragmentRef.get(0).mediaList.MediaIsAvaiable(4));
    }
}
