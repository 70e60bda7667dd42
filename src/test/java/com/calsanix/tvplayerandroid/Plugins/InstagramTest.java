/*
 * Checks that the Instagram plugin turns a saved profile JSON into a web page. The test fills the
 * profile's download folder with its images and instagram.json, and registers the profile. It then
 * runs the refresh sequence twice. Last, it reads the resulting index.html and checks the shared
 * plugin assets. The calls go in this order each time: JsonInstagramChanged, SetInstagramStruct,
 * DeleteOldDownload, MakeHtml. Repeating them shows that a second pass rewrites the page rather
 * than adding entries to it.
 */
package com.calsanix.tvplayerandroid.Plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.Plugins.Instagram.Instagram;
import com.calsanix.tvplayerandroid.Plugins.Instagram.InstagramStruct;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A profile's index.html, built as DownloadService.DownloadInstagram builds it on each refresh. */
@RunWith(RobolectricTestRunner.class)
public class InstagramTest extends PluginFixture {

    /**
     * Builds one timeline edge for an image post. legendas is placed raw inside the caption edges
     * array, so an empty string gives a post with no caption, as p2 uses.
     */
    private static String Post(String imagem, String legendas) {
        return "{\"node\":{\"is_video\":false,\"display_url\":\"https://cdn/" + imagem + "?t=1\",\"taken_at_timestamp\":1714564800,"
                + "\"edge_liked_by\":{\"count\":12},\"edge_media_to_caption\":{\"edges\":[" + legendas + "]}}}";
    }

    @Test
    public void EachRefreshWritesThePageWithEveryPostOnce() throws Exception {
        DEFS.PATH_INSTAGRAM = Pasta("PluginInstagram");
        String download = Pasta("PluginInstagram/loja/download");
        String json = "{\"graphql\":{\"user\":{\"full_name\":\"Loja\",\"profile_pic_url_hd\":\"https://cdn/perfil.jpg?t=1\","
                + "\"edge_owner_to_timeline_media\":{\"edges\":[" + Post("p1.jpg", "{\"node\":{\"text\":\"Promoção\"}}") + ","
                + Post("p2.jpg", "") + "," + Post("p3.jpg", "{\"node\":{\"text\":\"Depois\"}}") + "]}}}}";
        // Every image the JSON names gets a file through Imagem, so no post can be dropped for a
        // missing or undersized image.
        for (String imagem : new String[] {"perfil.jpg", "p1.jpg", "p2.jpg", "p3.jpg"})
            Imagem(download, imagem);
        Salvar(download, "instagram.json", json);

        Instagram instagram = Instagram.getInstance();
        instagram.AddInstagramStruct("loja", 5, 7, "cover");
        InstagramStruct perfil = instagram.GetInstagramStruct("loja");
        // The same JSON goes through two full refreshes; the entry count below only holds if the
        // second pass replaces the page.
        for (int vez = 0; vez < 2; vez++) {
            instagram.JsonInstagramChanged(perfil, json);
            instagram.SetInstagramStruct(perfil);
            instagram.DeleteOldDownload(perfil);
            instagram.MakeHtml(perfil, RuntimeEnvironment.getApplication());
        }

        String pagina = new String(Files.readAllBytes(new File(DEFS.PATH_INSTAGRAM + "/loja", "index.html").toPath()), "UTF-8");
        // Splitting on the entry marker gives one more piece than there are entries, so 3 means
        // each of the three posts appears exactly once after both passes.
        assertEquals(3, pagina.split("class=\"plugin-entry hidden\"").length - 1);
        // "cover" and 7, given to AddInstagramStruct, are expected as background-size:cover and
        // Rodar(7). p2, which has no caption, must still be referenced by its file name.
        for (String valor : new String[] {"Promoção", "Depois", "'p2.jpg'", "src=\"perfil.jpg\"", "<p>Loja</p>", "background-size:cover",
                "@loja", "Rodar(7)", "../instagram_plugin.js", "../instagram_plugin.css"})
            assertTrue(valor, pagina.contains(valor));
        AssertAsset("PluginInstagram/instagram_plugin.js");
        AssertAsset("PluginInstagram/instagram_plugin.css");
        AssertAsset("PluginFacebook/facebook_plugin.js");
    }
}
