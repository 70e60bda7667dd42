package com.calsanix.tvplayerandroid.MyUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calsanix.tvplayerandroid.Services.DownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ServerDatesAndEmptyValues() {
        assertEquals(1500000000000L, Utils.ConvertStringToDateTime("/Date(1500000000000)/").getMillis());
        // The offset only names the server's zone; the milliseconds are already UTC.
        assertEquals(1500000000000L, Utils.ConvertStringToDateTime("/Date(1500000000000-0300)/").getMillis());
        // optString of a missing key, and getString of a JSON null.
        assertNull(Utils.ConvertStringToDateTime(""));
        assertNull(Utils.ConvertStringToDateTime("null"));
    }

    @Test
    public void Md5IsLowerCaseHexAsTheServerSendsIt() throws Exception {
        File file = Utils.SaveDataLocal(folder.getRoot().getPath(), "abc", "data.xml");
        String expected = "900150983cd24fb0d6963f7d28e17f72";
        assertEquals(expected, Utils.GetFileMD5(file));
        assertEquals(expected, Utils.GetFileMD5(file.getPath()));
        assertEquals(expected, Utils.GetStringMD5(new ByteArrayInputStream("abc".getBytes("UTF-8"))));
        // A download that did not arrive compares unequal instead of throwing.
        assertEquals("", Utils.GetFileMD5(new File(folder.getRoot(), "missing.apk")));
    }

    @Test
    public void CleanDirectoryKeepsDownloadAndImagensOnlyWithFalse() throws Exception {
        String path = folder.getRoot().getPath();
        Utils.SaveDataLocal(path, "x", "data.xml");
        Utils.SaveDataLocal(path + "/download", "x", "data.xml");
        Utils.SaveDataLocal(path + "/imagens", "x", "foto.jpg");
        Utils.SaveDataLocal(path + "/outra", "x", "foto.jpg");

        Utils.CleanDirectory(path, false);
        assertFalse(new File(path, "data.xml").exists());
        assertFalse(new File(path, "outra").exists());
        assertTrue(new File(path, "download/data.xml").exists());
        assertTrue(new File(path, "imagens/foto.jpg").exists());

        Utils.CleanDirectory(path, true);
        assertEquals(0, folder.getRoot().list().length);
    }

    @Test
    public void PluginFolderIsWhereDownloadServiceSavesEachId() throws Exception {
        // Each PATH_ setting gets its own name, so the folders can be told apart.
        for (Field field : DEFS.class.getFields()) {
            if (field.getName().startsWith("PATH_") && field.getType() == String.class) {
                field.set(null, field.getName());
            }
        }
        DownloadService service = new DownloadService();
        Method getPluginAddress = DownloadService.class.getDeclaredMethod("GetPluginAddress", int.class);
        getPluginAddress.setAccessible(true);
        Field savePath = DownloadService.class.getDeclaredField("sSavePath");
        savePath.setAccessible(true);

        int plugins = 0;
        for (int id = 0; id <= 250000; id++) {
            savePath.set(service, null);
            getPluginAddress.invoke(service, id);
            String folder = (String) savePath.get(service);
            assertEquals("id " + id, folder, Utils.GetPluginFolder(id));
            assertEquals("id " + id, folder != null, Utils.IsPlugin(id, 3));
            if (folder != null) {
                plugins++;
            }
        }
        assertEquals(31, plugins);
        // Media types with a branch of their own are never taken for an old plugin.
        assertFalse(Utils.IsPlugin(DEFS.PLUGIN_CLIMA_TEMPO_ID, 18));
    }
}
