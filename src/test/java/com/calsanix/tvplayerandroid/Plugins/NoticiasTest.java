/*
 * Checks two news sources. For an RSS feed, AddPluginDownloaded registers the feed, and each
 * GetRSSParameters call then returns one item of its rss_file JSON and images in turn. For custom
 * news, the code reads CustomRSS/<id>/data.xml. The tests check that its query values decode back
 * intact and that it moves through its items. They also check that an id with no folder gives an
 * empty string.
 */
package com.calsanix.tvplayerandroid.Plugins;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News feeds: an RSS channel (rss_file) and a custom news list (CustomRSS data.xml). */
@RunWith(RobolectricTestRunner.class)
public class NoticiasTest extends PluginFixture {

    @Test
    public void RssFeedGoesThroughItsItemsOnePerCall() throws Exception {
        DEFS.PATH_RSS = Pasta("RSS");
        String pasta = Pasta("RSS/77");
        Imagem(pasta, "77_0.jpg");
        Imagem(pasta, "77_1.jpg");
        Salvar(pasta, "rss_file", "[{\"title_rss\":\"Chuva\",\"img_rss\":\"" + pasta + "/77_0.jpg\",\"reader_rss\":\"G1\",\"text_rss\":\"Frio\"},"
                + "{\"title_rss\":\"Sol\",\"img_rss\":\"" + pasta + "/77_1.jpg\",\"reader_rss\":\"G1\",\"text_rss\":\"Calor\"}]");
        // Registers feed 77 so GetRSSParameters serves it. With two items in the file, the walk
        // below repeats after two calls.
        Plugin.getInstance().AddPluginDownloaded(77, 2, 0);

        // The first call gives the second item, Sol, then the next gives Chuva. The third gives
        // Sol again, so the two items cycle with a period of two.
        String primeira = Plugin.getInstance().GetRSSParameters(77);
        AssertPagina(primeira, "plugin_noticia.html?texto=Calor&titulo=Sol&cabecalho=G1&imagem=file://" + pasta + "/77_1.jpg");
        AssertPagina(Plugin.getInstance().GetRSSParameters(77), "texto=Frio&titulo=Chuva&cabecalho=G1&imagem=file://" + pasta + "/77_0.jpg");
        assertEquals(primeira, Plugin.getInstance().GetRSSParameters(77));
    }

    @Test
    public void CustomNewsPageCarriesItsTextsEncodedOnce() throws Exception {
        DEFS.PATH_PLUGIN = Pasta("Plugin");
        String pasta = Pasta("Plugin/CustomRSS/31");
        Imagem(pasta, "foto.jpg");
        Salvar(pasta, "data.xml", "<noticias><noticia><TextoCabecalho>Avisos</TextoCabecalho><TextoTitulo>Alta de 10% #1</TextoTitulo>"
                + "<TextoConteudo>Preço sobe 10%</TextoConteudo><linkfoto>foto.jpg</linkfoto><Data>01/05</Data></noticia></noticias>");

        // The title holds %, # and ç, which must be encoded exactly once. A raw # would cut the
        // query short, and double encoding would leave %25 in the decoded value.
        String url = Plugin.getInstance().GetPluginNoticiaParameters(31, false);
        AssertPagina(url, "imagem=file://" + pasta + "/foto.jpg");
        // Uri.getQueryParameter decodes the value, so comparing against the plain text checks the
        // encoding in full.
        Uri pagina = Uri.parse(url);
        assertEquals("Avisos", pagina.getQueryParameter("rssNome"));
        assertEquals("Alta de 10% #1", pagina.getQueryParameter("titulo"));
        assertEquals("Preço sobe 10%", pagina.getQueryParameter("texto"));
    }

    @Test
    public void CustomNewsShowsItsLastItemAndNoPageOfAnotherPlugin() throws Exception {
        DEFS.PATH_PLUGIN = Pasta("Plugin");
        String pasta = Pasta("Plugin/CustomRSS/32");
        Imagem(pasta, "a.jpg");
        Imagem(pasta, "b.jpg");
        Salvar(pasta, "data.xml", "<noticias><noticia><TextoTitulo>Primeira</TextoTitulo><linkfoto>a.jpg</linkfoto></noticia>"
                + "<noticia><TextoTitulo>Segunda</TextoTitulo><linkfoto>b.jpg</linkfoto></noticia></noticias>");

        // Each call moves to the next noticia, so two calls in a row give the two titles in turn.
        assertEquals("Primeira", Uri.parse(Plugin.getInstance().GetPluginNoticiaParameters(32, false)).getQueryParameter("titulo"));
        assertEquals("Segunda", Uri.parse(Plugin.getInstance().GetPluginNoticiaParameters(32, false)).getQueryParameter("titulo"));
        // No CustomRSS/33 folder exists, so an empty string is expected, not a page borrowed from
        // another plugin.
        assertEquals("", Plugin.getInstance().GetPluginNoticiaParameters(33, false));
    }
}
