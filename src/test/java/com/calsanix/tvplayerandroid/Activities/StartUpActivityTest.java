/*
 * Robolectric tests of the activation screen, where a key is typed and OK pressed through
 * TerminalDeTeste.Ativar and the server's answers come from canned files in the rule's soap
 * folder. One test walks each error answer to its dialog message, and another checks the files and
 * DEFS values left by a good activation. A third removes the agent package. The last reopens the
 * screen to see it activate from saved files until the server's answer turns activation back on.
 * Dialogs are read through ShadowAlertDialog, and the next screen through the activity's queue of
 * started activities.
 */
package com.calsanix.tvplayerandroid.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.R;
import com.calsanix.tvplayerandroid.TerminalDeTeste;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    /**
     * Files that a successful activation leaves in the app's files folder. The reset test checks
     * that the first three are removed.
     */
    private static final String[] TERMINAL_FILES = {"path_file", "invt_file", "terminal_file", "weather_file"};

    @Rule
    public final TerminalDeTeste terminal = new TerminalDeTeste();

    /**
     * Overwrites a canned answer. The tests name each file after a call and the key they then
     * type, as GetActivationStatus.EMUSO.txt for EMUSO.
     */
    private void Responder(String arquivo, String resposta) throws Exception {
        Files.write(new File(terminal.dados, "soap/" + arquivo).toPath(), resposta.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the message of the latest AlertDialog, or null when none has been shown.
     */
    private static String Mensagem() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static String Texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Takes the next started activity off the queue, so a second call returns null unless another
     * screen was opened.
     */
    private static Intent ProximaTela(StartUpActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void KeyAndOkActivateTheTerminalAndOpenThePlayer() {
        StartUpActivity activity = TerminalDeTeste.AbrirAtivacao().get();
        Spinner storage = activity.findViewById(R.id.storage_list);
        assertTrue(storage.getCount() > 0);
        assertEquals("OK", ((Button) activity.findViewById(R.id.button_ok_start)).getText().toString());
        assertNotNull((EditText) activity.findViewById(R.id.inventory_key));

        TerminalDeTeste.Ativar(activity, "DEMO01");

        Intent next = ProximaTela(activity);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // 7 is the ID in the DEMO01 answer, and a good activation still leaves the licence flag
        // false.
        assertEquals(7, DEFS.TERMINAL_ID);
        assertFalse(DEFS.TERMINAL_ACTIVE_LICENSE);
        for (String name : TERMINAL_FILES)
            assertTrue(name, new File(activity.getFilesDir(), name).exists());
        assertTrue(new File(DEFS.PATH_VIDEOS).isDirectory());
    }

    @Test
    public void EachActivationAnswerShowsItsMessage() throws Exception {
        Responder("GetActivationStatus.EMUSO.txt", "2");
        Responder("GetActivationStatus.SEMREDE.txt", "-1");
        Responder("GetActivationStatus.OUTRO.txt", "1");
        // Its HardwareID differs from this terminal's, which is the status-1 case the comment
        // below describes.
        Responder("SelectTerminalAndroid5.OUTRO.txt", "[[{\"ID\":8,\"HardwareID\":\"aa:bb\",\"ServerBase\":\"http://{host}/\"}],[]]");
        StartUpActivity activity = TerminalDeTeste.AbrirAtivacao().get();

        TerminalDeTeste.Ativar(activity, "");
        assertEquals(Texto(R.string.error_no_key_activation), Mensagem());
        // A key with no canned answer written here ends with the no-terminal message.
        TerminalDeTeste.Ativar(activity, "NENHUMA");
        assertEquals(Texto(R.string.error_no_terminal_in_server), Mensagem());
        TerminalDeTeste.Ativar(activity, "EMUSO");
        assertEquals(Texto(R.string.error_terminal_in_use_contact), Mensagem());
        TerminalDeTeste.Ativar(activity, "SEMREDE");
        assertEquals(Texto(R.string.error_no_connection), Mensagem());
        // status 1: bound to other hardware
        TerminalDeTeste.Ativar(activity, "OUTRO");
        assertEquals(Texto(R.string.error_terminal_in_use_contact), Mensagem());
        // After the in-use refusal, no screen opens and no terminal file is written.
        assertNull(ProximaTela(activity));
        assertFalse(new File(activity.getFilesDir(), "terminal_file").exists());

        // status 1 on this hardware selects the terminal again
        Responder("SelectTerminalAndroid5.OUTRO.txt", "[[{\"ID\":8,\"HardwareID\":\"" + DEFS.TERMINAL_MAC_ADDRESS + "\",\"ServerBase\":\"http://{host}/\"}],[]]");
        TerminalDeTeste.Ativar(activity, "OUTRO");
        assertEquals(MainActivity.class.getName(), ProximaTela(activity).getComponent().getClassName());
        assertEquals(8, DEFS.TERMINAL_ID);
    }

    @Test
    public void WithoutTheAgenteNothingIsActivated() {
        // Without the agent package installed, even a valid key is refused with the no-agent
        // message.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("calsanix.androidplayeragente");
        StartUpActivity activity = TerminalDeTeste.AbrirAtivacao().get();
        TerminalDeTeste.Ativar(activity, "DEMO01");
        assertEquals(Texto(R.string.error_no_agente), Mensagem());
        assertNull(ProximaTela(activity));
    }

    @Test
    public void NextStartActivatesFromTheSavedFilesUnlessTheServerAsksAgain() throws Exception {
        StartUpActivity first = TerminalDeTeste.AbrirAtivacao().get();
        TerminalDeTeste.Ativar(first, "DEMO01");
        assertNotNull(ProximaTela(first));
        // Zeroed so that reading 7 again proves the second start took the ID from the saved files.
        DEFS.TERMINAL_ID = 0;

        StartUpActivity again = TerminalDeTeste.AbrirAtivacao().get();
        assertEquals(MainActivity.class.getName(), ProximaTela(again).getComponent().getClassName());
        assertEquals(7, DEFS.TERMINAL_ID);

        // Flips ActivationEnabled to true in the DEMO01 answer. The next start then opens no
        // player and deletes the path, inventory and terminal files; weather_file is not checked.
        Responder("SelectTerminalAndroid5.DEMO01.txt", new String(Files.readAllBytes(new File(terminal.dados, "soap/SelectTerminalAndroid5.DEMO01.txt").toPath()), StandardCharsets.UTF_8).replace("\"ActivationEnabled\":false", "\"ActivationEnabled\":true"));
        StartUpActivity reset = TerminalDeTeste.AbrirAtivacao().get();
        assertNull(ProximaTela(reset));
        for (String name : new String[]{"path_file", "invt_file", "terminal_file"})
            assertFalse(name, new File(reset.getFilesDir(), name).exists());
    }
}
