/*
 * Builds feed data.xml files with one image per item in per-plugin folders, registers each ID with
 * Plugin.AddPluginDownloaded and checks the page URL GetPluginParameters returns. That URL must
 * carry the item text escaped once and the image's file path, plus extra fields for ID 35813.
 * Further cases replace a feed after reading it, strip the element after the image, or shrink the
 * images, to cover restarting the list and falling back to the empty page.
 */
package com.calsanix.tvplayerandroid.Plugins;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** iCarros, TvFoco, IG, UOL and Cinema: a data.xml of items, each with its image beside it. */
@RunWith(RobolectricTestRunner.class)
public class FeedsComImagemTest extends PluginFixture {

    /** Items as the server's feeds hold them: title, description, image, then more elements. */
    private static String Feed(String... titulos) {
        StringBuilder xml = new StringBuilder("<rss><channel>");
        // Each title also names its image, title.jpg. The trailing link element keeps image from
        // being the item's last element, which the LastItemEndingWithItsImageIsShown test removes.
        for (String titulo : titulos)
            xml.append("<item><title>").append(titulo).append("</title><description>Texto de ").append(titulo)
                    .append("</description><image>").append(titulo).append(".jpg</image><link>l</link></item>");
        return xml.append("</channel></rss>").toString();
    }

    /**
     * Registers the ID only after the images and data.xml are on disk. Returns the folder so
     * callers can store it in the matching DEFS path.
     */
    private String Baixado(int id, String pasta, String... titulos) throws Exception {
        for (String titulo : titulos)
            Imagem(pasta, titulo + ".jpg");
        Salvar(pasta, "data.xml", Feed(titulos));
        Plugin.getInstance().AddPluginDownloaded(id);
        return pasta;
    }

    private void Cinema(String... filmes) throws Exception {
        StringBuilder xml = new StringBuilder("<Cinema>");
        // Each film needs a poster, title.jpg, and a background, title_fundo.jpg, both named in
        // its Feed element and both written to the PATH_CINEMA folder.
        for (String filme : filmes) {
            Imagem(DEFS.PATH_CINEMA, filme + ".jpg");
            Imagem(DEFS.PATH_CINEMA, filme + "_fundo.jpg");
            xml.append("<Feed><Nome>").append(filme).append("</Nome><Nota>8</Nota><Sinopse>Um filme</Sinopse>")
                    .append("<Genero>Drama</Genero><Direcao>Ana</Direcao><Data>01/05</Data><Duracao>120 min</Duracao>")
                    .append("<Classificacao>14</Classificacao><Imagem>").append(filme).append(".jpg</Imagem><Fundo>")
                    .append(filme).append("_fundo.jpg</Fundo></Feed>");
        }
        Salvar(DEFS.PATH_CINEMA, "data.xml", xml.append("</Cinema>").toString());
        Plugin.getInstance().AddPluginDownloaded(35813);
    }

    @Test
    public void EachFeedGivesItsPageWithTheItemTextAndImage() throws Exception {
        DEFS.PATH_ICARROS = Baixado(10417, Pasta("ICarros"), "Sedan");
        DEFS.PATH_TVFOCO = Baixado(11277, Pasta("TVFoco"), "Novela");
        DEFS.PATH_IG_ECONOMIA = Baixado(2098, Pasta("IGEconomia"), "Juros");
        // 2098's file is rewritten with entities. &amp; in the title must come out as %26, &quot;
        // as a plain quote, and the raw % as %25.
        Salvar(DEFS.PATH_IG_ECONOMIA, "data.xml", Feed("Juros").replace(">Juros<", ">Juros &amp; inflação em queda<")
                .replace("Texto de Juros", "Alta de 2% com &quot;rali&quot; de fim de ano"));
        DEFS.PATH_UOL_POLITICA = Baixado(585, Pasta("UOLPolitica"), "Senado");
        DEFS.PATH_CINEMA = Pasta("Cinema");
        Cinema("Estreia");

        Plugin plugin = Plugin.getInstance();
        AssertPagina(plugin.GetPluginParameters(10417, 0, null), "texto=Sedan", "imagem=file://" + DEFS.PATH_ICARROS + "/Sedan.jpg", "tipo=icarros");
        AssertPagina(plugin.GetPluginParameters(11277, 0, null), "texto=Novela", "imagem=file://" + DEFS.PATH_TVFOCO + "/Novela.jpg");
        AssertPagina(plugin.GetPluginParameters(2098, 0, null), "texto=Alta de 2%25 com \"rali\" de fim de ano", "titulo=Juros %26 inflação em queda", "imagem=file://" + DEFS.PATH_IG_ECONOMIA + "/Juros.jpg");
        AssertPagina(plugin.GetPluginParameters(585, 0, null), "titulo=Senado", "texto=Texto de Senado", "imagem=file://" + DEFS.PATH_UOL_POLITICA + "/Senado.jpg");
        AssertPagina(plugin.GetPluginParameters(35813, 0, null), "nome=Estreia", "imagem=file://" + DEFS.PATH_CINEMA + "/Estreia.jpg",
                "sinopse=Um filme", "genero=Drama", "nota=8", "classificacao=14", "direcao=Ana", "duracao=120 min", "data=01/05",
                "fundo=file://" + DEFS.PATH_CINEMA + "/Estreia_fundo.jpg");
    }

    @Test
    public void ShorterListFromANewDownloadStartsOver() throws Exception {
        DEFS.PATH_ICARROS = Baixado(10417, Pasta("ICarros"), "Sedan", "Hatch");
        DEFS.PATH_TVFOCO = Baixado(11277, Pasta("TVFoco"), "Novela", "Reality");
        DEFS.PATH_CINEMA = Pasta("Cinema");
        Cinema("Estreia", "Classico");
        Plugin plugin = Plugin.getInstance();
        // One read of each leaves the plugin past its first item of two.
        AssertPagina(plugin.GetPluginParameters(10417, 0, null), "texto=Sedan");
        AssertPagina(plugin.GetPluginParameters(11277, 0, null), "texto=Novela");
        AssertPagina(plugin.GetPluginParameters(35813, 0, null), "nome=Estreia");

        // The new downloads hold one item each, fewer than the position reached, so the next read
        // must start at the new first item. Two rounds show it keeps giving that item rather than
        // running past the end.
        Baixado(10417, DEFS.PATH_ICARROS, "Suv");
        Baixado(11277, DEFS.PATH_TVFOCO, "Jornal");
        Cinema("Comedia");
        for (int vez = 0; vez < 2; vez++) {
            AssertPagina(plugin.GetPluginParameters(10417, 0, null), "texto=Suv");
            AssertPagina(plugin.GetPluginParameters(11277, 0, null), "texto=Jornal");
            AssertPagina(plugin.GetPluginParameters(35813, 0, null), "nome=Comedia");
        }
    }

    @Test
    public void LastItemEndingWithItsImageIsShown() throws Exception {
        DEFS.PATH_ICARROS = Baixado(10417, Pasta("ICarros"), "Sedan");
        // Without the link element, the image closes each item.
        Salvar(DEFS.PATH_ICARROS, "data.xml", Feed("Sedan").replace("<link>l</link>", ""));
        DEFS.PATH_TVFOCO = Baixado(11277, Pasta("TVFoco"), "Novela");
        Salvar(DEFS.PATH_TVFOCO, "data.xml", Feed("Novela").replace("<link>l</link>", ""));
        DEFS.PATH_UOL_POLITICA = Baixado(585, Pasta("UOLPolitica"), "Senado");
        Salvar(DEFS.PATH_UOL_POLITICA, "data.xml", Feed("Senado").replace("<link>l</link>", ""));

        Plugin plugin = Plugin.getInstance();
        AssertPagina(plugin.GetPluginParameters(10417, 0, null), "texto=Sedan");
        AssertPagina(plugin.GetPluginParameters(11277, 0, null), "texto=Novela");
        AssertPagina(plugin.GetPluginParameters(585, 0, null), "titulo=Senado");
    }

    @Test
    public void DownloadWithNoImageBigEnoughGivesTheEmptyPage() throws Exception {
        DEFS.PATH_ICARROS = Baixado(10417, Pasta("ICarros"), "Sedan");
        // Overwriting an image with a few bytes of text leaves the item with no image large enough
        // to show.
        Salvar(DEFS.PATH_ICARROS, "Sedan.jpg", "pequena");
        DEFS.PATH_TVFOCO = Baixado(11277, Pasta("TVFoco"), "Novela");
        Salvar(DEFS.PATH_TVFOCO, "Novela.jpg", "pequena");
        DEFS.PATH_CINEMA = Pasta("Cinema");
        Cinema("Estreia");
        Salvar(DEFS.PATH_CINEMA, "Estreia.jpg", "pequena");
        // With no titles, ID 2099 gets a feed with no items and no images.
        DEFS.PATH_IG_ESPORTE = Baixado(2099, Pasta("IGEsporte"));

        Plugin plugin = Plugin.getInstance();
        // The fallback is new_plugin.html with an empty titulo, and 10417's page still carries its
        // tipo.
        AssertPagina(plugin.GetPluginParameters(10417, 0, null), "new_plugin.html?titulo=", "tipo=icarros");
        AssertPagina(plugin.GetPluginParameters(11277, 0, null), "new_plugin.html?titulo=");
        AssertPagina(plugin.GetPluginParameters(35813, 0, null), "new_plugin.html?titulo=");
        AssertPagina(plugin.GetPluginParameters(2099, 0, null), "new_plugin.html?titulo=");
    }
}
