package com.calsanix.tvplayerandroid.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.TerminalDeTeste;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private TerminalDeTeste terminal;

    @Before
    public void Iniciar() throws Exception {
        terminal = new TerminalDeTeste(pasta.getRoot());
    }

    @After
    public void Parar() {
        terminal.Parar();
    }

    @Test
    public void KeyAndOkActivateTheTerminalAndOpenThePlayer() {
        StartUpActivity activity = TerminalDeTeste.AbrirAtivacao().get();
        TerminalDeTeste.Ativar(activity, "DEMO01");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, DEFS.TERMINAL_ID);
        for (String name : new String[]{"path_file", "invt_file", "terminal_file", "weather_file"})
            assertTrue(name, new File(activity.getFilesDir(), name).exists());
    }
}
