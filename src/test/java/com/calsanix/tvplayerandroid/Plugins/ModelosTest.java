/*
 * Checks pages Plugin builds from templates the server sends. For HTML5 templates,
 * GetPluginHTML5Parameters turns the variables of a numbered XML into query values on viewer.html.
 * Some of those values are looked up in a JSON file named by the settings argument. Hora certa
 * reads its numbered XML into hora_certa.html. The analog clock reads a JSON data file, and plugin
 * id 0 maps to the blank page. Each part first points its own DEFS paths at temp folders.
 */
package com.calsanix.tvplayerandroid.Plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pages built from a template the server sends: HTML5 templates, the hora certa and the clock. */
@RunWith(RobolectricTestRunner.class)
public class ModelosTest extends PluginFixture {

    /**
     * Builds one template variable. The templates below use type 1 for text and JSON lookups, and
     * type 2 for an image path.
     */
    private static String Variavel(String nome, String tipo, String conteudo) {
        return "<templateContent><varNome>" + nome + "</varNome><varType>" + tipo + "</varType><varContent>" + conteudo
                + "</varContent></templateContent>";
    }

    @Test
    public void Html5TemplatesOpenTheViewerWithTheirVariables() throws Exception {
        DEFS.PATH_PLUGIN_HTML5 = Pasta("PluginHTML5");
        DEFS.PATH_PLUGIN_HTML5_SRC = Pasta("PluginHTML5/src");
        DEFS.PATH_BASE = Pasta("TvPlayer");
        Salvar(DEFS.PATH_PLUGIN_HTML5_SRC, "cardapio.js", "// modelo");
        Salvar(DEFS.PATH_PLUGIN_HTML5_SRC, "5.xml", "<template><templateItem>" + Variavel("prato", "1", "Feijoada &amp; farofa")
                + Variavel("preco", "1", "R$ 29,90") + Variavel("foto", "2", "img/5/feijoada.png") + "</templateItem></template>");
        Salvar(DEFS.PATH_PLUGIN_HTML5_SRC, "6.xml", "<template><templateItem>" + Variavel("preco", "1", "produtos[0].price")
                + Variavel("estoque", "1", "produtos[0].stock") + Variavel("loja", "1", "@PlayerNome") + "</templateItem></template>");
        Salvar(Pasta("TvPlayer/balanca"), "itens.json", "{\"produtos\":[{\"price\":\"9,90\",\"stock\":12}]}");
        DEFS.TERMINAL_LOTERIA_NOME = "Mercado Central";
        Plugin plugin = Plugin.getInstance();

        // Template 0 with an empty settings string adds no variables. That gives the bare viewer
        // URL, which the later results are built from.
        String viewer = plugin.GetPluginHTML5Parameters(14, "cardapio", 0, "");
        assertEquals("file://" + DEFS.PATH_PLUGIN_HTML5_SRC + "/viewer.html?jsfile=cardapio&vType=pa", viewer);
        // &amp; in the XML decodes to & and is then sent as %26 so it cannot split the query. The
        // variables keep their file order and come before vType.
        assertEquals(viewer.replace("vType", "prato=Feijoada %26 farofa&preco=R$ 29,90&foto=img/5/feijoada.png&vType"), plugin.GetPluginHTML5Parameters(16, "cardapio", 5, null));
        // produtos[0].price and produtos[0].stock are looked up in the JSON at AndroidPath, read
        // under PATH_BASE, giving 9,90 and 12. @PlayerNome becomes TERMINAL_LOTERIA_NOME. BGColor
        // from the settings is appended after the variables, with # sent as %23.
        assertEquals(viewer.replace("vType", "preco=9,90&estoque=12&loja=Mercado Central&BGColor=%231a1a1a&vType"),
                plugin.GetPluginHTML5Parameters(16, "cardapio", 6, "{\"AndroidPath\":\"balanca/itens.json\",\"BGColor\":\"#1a1a1a\"}"));
        AssertAsset("PluginHTML5/viewer.html");
    }

    @Test
    public void HoraCertaClockAndBlankPagesCarryTheirSettings() throws Exception {
        DEFS.PATH_PLUGIN_HORA_CERTA = Pasta("HoraCerta");
        Salvar(DEFS.PATH_PLUGIN_HORA_CERTA, "9.xml", "<horacerta><texto>Bom dia &amp; boa semana</texto><cortexto>ffcc00</cortexto><logo>logo.png</logo>"
                + "<fundo>fundo.jpg</fundo></horacerta>");
        // logo and fundo become absolute file URLs under the hora certa folder. The & in the text
        // again goes out as %26.
        AssertPagina(Plugin.getInstance().GetPluginHoraCertaParameters(9), "HoraCerta/hora_certa.html?texto=Bom dia %26 boa semana&cortexto=ffcc00&logo=file://"
                + DEFS.PATH_PLUGIN_HORA_CERTA + "/logo.png&fundo=file://" + DEFS.PATH_PLUGIN_HORA_CERTA + "/fundo.jpg");

        DEFS.PATH_ANALOG_CLOCK = Pasta("AnalogClock");
        Salvar(DEFS.PATH_ANALOG_CLOCK, "data", "{\"cor\":\"#ffcc00\",\"fundo\":\"black\"}");
        // GetAnalogClockParam returns only the query part, so the asset URL is put in front here.
        // Each value is expected to end with &.
        AssertPagina("file:///android_asset/analog_clock.html?" + Plugin.getInstance().GetAnalogClockParam(), "cor=%23ffcc00&", "fundo=black&");
        // With the data file gone, the test expects the call to return an empty string and to
        // clear the download mark set for id 1 just before.
        new File(DEFS.PATH_ANALOG_CLOCK, "data").delete();
        Plugin.getInstance().AddPluginDownloaded(1);
        assertEquals("", Plugin.getInstance().GetAnalogClockParam());
        assertFalse(Plugin.getInstance().ContainsPluginDownloaded(1));

        // Plugin id 0 is expected to give blank.html.
        AssertPagina(Plugin.getInstance().GetPluginParameters(0, 0, null), "blank.html");
        for (String pagina : new String[] {"yt_plugin.html", "yt_playlist_plugin.html", "mensagem_udp.html", "images/offline.png"})
            AssertAsset(pagina);
    }
}
