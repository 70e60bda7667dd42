package com.calsanix.tvplayerandroid.Plugins;

import static org.junit.Assert.assertTrue;

import com.calsanix.tvplayerandroid.Activities.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Storage under a temp dir for the files a download pass saves, and checks on the page URLs the
 * plugins return.
 */
public abstract class PluginFixture {
    @Rule
    public TemporaryFolder armazenamento = new TemporaryFolder();

    @Before
    public void AbrirPlayer() {
        MainActivity.instance = Robolectric.buildActivity(MainActivity.class).get();
    }

    /** A plugin folder under the temp storage, created as StartUpActivity creates it. */
    protected String Pasta(String nome) {
        File pasta = new File(armazenamento.getRoot(), nome);
        pasta.mkdirs();
        return pasta.getAbsolutePath();
    }

    protected static void Salvar(String pasta, String nome, String texto) throws IOException {
        Files.write(new File(pasta, nome).toPath(), texto.getBytes(StandardCharsets.UTF_8));
    }

    /** An image past the plugins' 5 KB minimum. */
    protected static void Imagem(String pasta, String nome) throws IOException {
        Files.write(new File(pasta, nome).toPath(), new byte[7000]);
    }

    /** The URL carries each value and names a page the app's assets hold. */
    protected static void AssertPagina(String url, String... valores) throws IOException {
        for (String valor : valores)
            assertTrue(url + " lacks " + valor, url.contains(valor));
        assertTrue(url, url.startsWith("file:///android_asset/"));
        AssertAsset(url.substring("file:///android_asset/".length()).split("\\?")[0]);
    }

    protected static void AssertAsset(String caminho) throws IOException {
        try (InputStream pagina = RuntimeEnvironment.getApplication().getAssets().open(caminho)) {
            assertTrue(caminho, pagina.read() >= 0);
        }
    }
}
