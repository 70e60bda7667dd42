/*
 * Robolectric tests of the queue panel shown on terminal type 4, driven by UDP commands from one
 * loopback socket and answered on another. The test picks the panel's port and writes it, with the
 * reply port, to the panel config file before opening the player. Each send first waits for a
 * PainelSenhaAtual thread blocked in receive. Afterwards it waits for a different such thread,
 * which marks the command as taken before the screen is checked.
 */
package com.calsanix.tvplayerandroid.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calsanix.tvplayerandroid.Activities.MainActivity;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.TerminalDeTeste;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The queue panel of terminal type 4, fed by UDP datagrams on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PainelSenhaTest {

    @Rule
    public final TerminalDeTeste terminal = new TerminalDeTeste();
    /**
     * controle sends commands from any local port. respostas is bound on loopback to a free port,
     * which the config file gives the panel for its replies.
     */
    private DatagramSocket controle, respostas;
    /**
     * Set in the test, before the player opens, to a port found free.
     */
    private int porta;

    @Before
    public void Iniciar() throws Exception {
        controle = new DatagramSocket();
        respostas = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    }

    @After
    public void Parar() {
        controle.close();
        respostas.close();
    }

    /** The panel's thread waiting for a datagram, other than the one given. */
    private static Thread Escutando(Thread anterior) throws Exception {
        // At most 250 rounds with a 20 ms sleep each, about 5 s in all. The main looper is idled
        // each round so the panel's UI work can run.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                List<StackTraceElement> pilha = Arrays.asList(t.getValue());
                // A match needs a frame from PainelSenhaAtual or a nested class, since its name
                // starts with the outer name. It also needs a frame named receive, on a thread
                // other than anterior.
                if (t.getKey() != anterior && pilha.stream().anyMatch(e -> e.getClassName().startsWith(PainelSenhaAtual.class.getName()))
                        && pilha.stream().anyMatch(e -> e.getMethodName().equals("receive")))
                    return t.getKey();
            }
            Thread.sleep(20);
        }
        fail("The panel is not listening");
        // Never reached, since fail throws, but the compiler still needs a return.
        return null;
    }

    /** A command as the queue system sends it (a NUL after each character), once it is handled. */
    private void Enviar(String comando) throws Exception {
        Thread escuta = Escutando(null);
        // UTF-16LE puts a zero byte after each ASCII character, so pwd_next becomes 16 bytes.
        byte[] dados = comando.getBytes(StandardCharsets.UTF_16LE);
        controle.send(new DatagramPacket(dados, dados.length, InetAddress.getLoopbackAddress(), porta));
        // Returns once a listening thread other than the earlier one exists.
        Escutando(escuta);
    }

    private String Resposta() throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[100], 100);
        // Blocks up to the 5 s timeout set in the test, then throws SocketTimeoutException. The
        // 100-byte buffer holds 50 characters.
        respostas.receive(p);
        return new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_16LE);
    }

    @Test
    public void ThePanelShowsTheTicketsKeepsTheLastFourAndRepliesAfterABadCommandToo() throws Exception {
        File selecao = new File(terminal.dados, "soap/SelectTerminalAndroid5.DEMO01.txt");
        Files.writeString(selecao.toPath(), Files.readString(selecao.toPath()).replace("\"TerminalTipoID\":1", "\"TerminalTipoID\":4"));
        terminal.AtivarLicenciado();
        // Opens and closes a socket on port 0 to learn a free port for the panel.
        try (DatagramSocket livre = new DatagramSocket(0)) {
            porta = livre.getLocalPort();
        }
        respostas.setSoTimeout(5000);
        Utils.SaveDataLocal(DEFS.PATH_BASE, porta + ";" + respostas.getLocalPort() + ";false;127.0.0.1", DEFS.FILE_PAINEL_CONF);
        MainActivity activity = TerminalDeTeste.AbrirPlayer();
        PainelSenhaAtual atual = (PainelSenhaAtual) activity.getFragmentManager().findFragmentByTag("frag_painel_atual");
        PainelSenhaLog log = (PainelSenhaLog) activity.getFragmentManager().findFragmentByTag("frag_painel_log");

        // After pwd_init with 10, the first pwd_next shows 011 and replies pwd_current;011.
        Enviar("pwd_init;10;0");
        Enviar("pwd_next;Guiche 1");
        assertEquals("011", atual.currentPwdText.getText().toString());
        assertEquals("Guiche 1", atual.currentLocalText.getText().toString());
        assertEquals("pwd_current;011", Resposta());

        Enviar("pwd_next"); // malformed: no counter name
        // This reply comes after the malformed command. The P counter runs apart from the plain
        // one, starting at P001.
        Enviar("pwd_next_p;Guiche 2");
        assertEquals("P001", atual.currentPwdText.getText().toString());
        assertEquals("pwd_current;P001", Resposta());
        for (int i = 3; i <= 5; i++)
            Enviar("pwd_next;Guiche " + i);

        // Guiche 3 to 5 took 012 to 014. The log holds the four tickets before the current one,
        // newest in textPwd1.
        assertEquals("014", atual.currentPwdText.getText().toString());
        assertEquals("013\nGuiche 4", log.textPwd1.getText().toString());
        assertEquals("012\nGuiche 3", log.textPwd2.getText().toString());
        assertEquals("P001\nGuiche 2", log.textPwd3.getText().toString());
        assertEquals("011\nGuiche 1", log.textPwd4.getText().toString());
    }
}
