/*
 * Writes a category folder with one image and a contents.json whose item list sits under a key
 * chosen per plugin, then registers it with Plugin. The page URL from GetPluginParameters must
 * carry the image's file path and the title and text decoded back to their plain form.
 */
package com.calsanix.tvplayerandroid.Plugins;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News by category: a contents.json of items and their images in the category folder. */
@RunWith(RobolectricTestRunner.class)
public class CanalTechJovemPanTest extends PluginFixture {

    private static void Baixado(String pasta, String chave) throws Exception {
        new File(pasta).mkdirs();
        Imagem(pasta, "chip.jpg");
        // The title holds the entity &amp; and the description holds a raw & and %, so correctly
        // decoded query values show each was escaped exactly once.
        Salvar(pasta, "contents.json", "{\"" + chave + "\":[{\"title\":\"Chip &amp; nuvem\",\"description\":\"5G & IA: 100%\","
                + "\"image\":\"chip.jpg\",\"category\":\"34\"}]}");
    }

    private static void AssertNoticia(String url, String pasta) throws Exception {
        AssertPagina(url, "imagem=file://" + pasta + "/chip.jpg");
        assertEquals("Chip & nuvem", Uri.parse(url).getQueryParameter("titulo"));
        assertEquals("5G & IA: 100%", Uri.parse(url).getQueryParameter("texto"));
    }

    @Test
    public void CategoryGivesItsNewsPageWithTextsEscapedOnce() throws Exception {
        DEFS.PATH_CANALTECH_BASE = Pasta("Canaltech");
        // Category 34 must resolve to the CTECHInovacao subfolder and 112 to JPEconomia, as the
        // assert calls below require.
        Baixado(CanalTech.GetSaveFolder(34), "item");
        Plugin.getInstance().AddPluginDownloaded(14, 18, 34);
        DEFS.PATH_JOVEM_PAN_BASE = Pasta("JovemPan");
        Baixado(JovemPan.GetSaveFolder(112), "JPEconomia");
        Plugin.getInstance().AddPluginDownloaded(18, 18, 112);

        String canalTech = Plugin.getInstance().GetPluginParameters(14, 34, null);
        AssertNoticia(canalTech, DEFS.PATH_CANALTECH_BASE + "/CTECHInovacao");
        // The tipo value is only checked on the first plugin's URL.
        assertEquals("canaltech", Uri.parse(canalTech).getQueryParameter("tipo"));
        AssertNoticia(Plugin.getInstance().GetPluginParameters(18, 112, null), DEFS.PATH_JOVEM_PAN_BASE + "/JPEconomia");
    }
}
