package com.calsanix.tvplayerandroid.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.Services.DownloadService;
import com.calsanix.tvplayerandroid.TerminalDeTeste;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private TerminalDeTeste terminal;

    @Before
    public void Iniciar() throws Exception {
        terminal = new TerminalDeTeste(pasta.getRoot());
        terminal.AtivarLicenciado();
    }

    @After
    public void Parar() {
        terminal.Parar();
    }

    @Test
    public void BuildsTheServersLayoutAndStartsTheServices() throws Exception {
        MainActivity activity = TerminalDeTeste.AbrirPlayer();
        assertEquals(1, DEFS.FragmentRef.size());
        Intent first = shadowOf(activity).getNextStartedService();
        assertNotNull(first);
        assertEquals(DownloadService.class.getName(), first.getComponent().getClassName());
    }
}
