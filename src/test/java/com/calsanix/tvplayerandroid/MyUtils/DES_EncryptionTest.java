/*
 * Checks the encrypted terminal file round trip: text encrypted and written with
 * Utils.SaveDataLocal decrypts back to itself through a second DES_Encryption instance, while
 * input that does not decrypt gives the string "nullable" instead of throwing.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DES_EncryptionTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    @Test
    public void SavedFileDecryptsToItsTextAndGarbageToNullable() {
        // Both paths point at the temporary folder, so anything written under either one lands
        // there and is removed after the test.
        DEFS.PATH_SYSTEM_FILES = pasta.getRoot().getPath();
        DEFS.PATH_EXCEPTION = pasta.getRoot().getPath();
        String terminal = "[{\"ID\":7,\"Alias\":\"Terminal Exemplo\"}]";

        // as StartUpActivity.SaveTerminalFiles writes terminal_file and SetTerminalValues reads it back
        Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, new DES_Encryption().EncryptText(terminal), "terminal_file");
        DES_Encryption jsonEncrypter = new DES_Encryption();
        assertEquals(terminal, jsonEncrypter.DecryptText(Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "terminal_file"), "terminal_file"));

        assertEquals("nullable", jsonEncrypter.DecryptText("bm90IGNpcGhlcg==", "terminal_file"));
    }
}
