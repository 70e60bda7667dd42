package com.calsanix.tvplayerandroid.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.Structs.SelectTerminal;
import com.google.gson.Gson;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servidor.ServidorSinalizacao;

/** WebServiceCall against the signage server stand-in and its sample data, on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceCallTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    private ServidorSinalizacao servidor;

    @Before
    public void IniciarServidor() throws Exception {
        // DEFS.PATH_EXCEPTION points into this test's temporary folder, which the rule deletes
        // after the test.
        DEFS.PATH_EXCEPTION = pasta.getRoot().getPath();
        servidor = new ServidorSinalizacao(new File(ServidorSinalizacao.DADOS_EXEMPLO));
        // Port 0 is passed to Iniciar, and the host string it returns is stored before any
        // WebServiceCall is built.
        DEFS.SERVER_HOST = servidor.Iniciar(0);
    }

    @After
    public void PararServidor() {
        servidor.Parar();
    }

    @Test
    public void ActivationThenSelectTerminalGivesTheTerminalAndItsWeatherIds() {
        WebServiceCall wsc = new WebServiceCall();
        assertEquals(3, wsc.GetActivationStatus("DEMO01", "2:0:0:0:0:1"));
        assertEquals(Boolean.TRUE, wsc.ActiveTerminal("DEMO01", "2:0:0:0:0:1"));

        Object[] terminal = wsc.SelectTerminal2("DEMO01");
        SelectTerminal[] selecionado = new Gson().fromJson(terminal[0].toString(), SelectTerminal[].class);
        assertEquals(7, selecionado[0].ID);
        assertFalse(selecionado[0].LicencaAtiva);
        assertEquals("http://" + DEFS.SERVER_HOST + "/", selecionado[0].ServerBase);
        assertEquals("[{\"CidadeYahooID\":455827}]", terminal[1].toString());
    }

    @Test
    public void UnknownKeyGetsTheServersFaultAsNoAnswer() {
        // the stand-in has no SelectTerminalAndroid5 answer for this key and sends a SOAP fault
        assertNull(new WebServiceCall().SelectTerminal2("OUTRA"));
        assertNull(new WebServiceCall().ActiveTerminal("OUTRA", ""));
    }

    @Test
    public void GetScheduleGivesTheSixLists() {
        Object[] agenda = new WebServiceCall().GetSchedule(7);
        // Six lists in fixed positions: the schedule at index 0, media at 1, an empty list at 4
        // and the settings with MensagemAlertaOffline at 5.
        assertEquals(6, agenda.length);
        assertTrue(agenda[0].toString().contains("\"ProgramacaoID\":1"));
        assertTrue(agenda[1].toString().contains("imagem.png"));
        assertEquals("[]", agenda[4].toString());
        assertTrue(agenda[5].toString().contains("MensagemAlertaOffline"));
    }

    @Test
    public void RegisterVideoReproduceReachesTheServer() {
        // The lists run in parallel, one entry per play: 11 pairs with the first timestamp, 594
        // with the second.
        boolean registrado = new WebServiceCall().RegisterVideoReproduce(7, new ArrayList<>(Arrays.asList(11, 594)),
                new ArrayList<>(Arrays.asList("2024-05-01 10:00:00", "2024-05-01 10:00:10")),
                new ArrayList<>(Arrays.asList(1, 3)), new ArrayList<>(Arrays.asList(10, 10)), new ArrayList<>(Arrays.asList(0, 0)));

        assertTrue(registrado);
        List<ServidorSinalizacao.Chamada> chamadas = servidor.Chamadas();
        assertEquals("RegisterVideoReproduceAndroid", chamadas.get(0).Metodo);
        // The server receives each list joined by commas.
        assertEquals("11,594", chamadas.get(0).Parametros.get("videoID"));
        assertEquals("2024-05-01 10:00:00,2024-05-01 10:00:10", chamadas.get(0).Parametros.get("data"));
    }

    @Test
    public void ServerDownGivesEachCallersFailureValue() throws Exception {
        // The socket only reserves a free port and is closed by try-with-resources, so nothing
        // listens there during the calls.
        try (ServerSocket livre = new ServerSocket(0)) {
            DEFS.SERVER_HOST = "127.0.0.1:" + livre.getLocalPort();
        }
        // Set true first, so the last assertion shows that the failed calls cleared it.
        DEFS.HAS_INTERNET_CONNECTION = true;
        WebServiceCall wsc = new WebServiceCall();
        assertEquals(-3, wsc.GetActivationStatus("DEMO01", ""));
        assertEquals("ws_exception", wsc.GetIDMethod("GetLayoutTelaAndroid", 7));
        assertNull(wsc.GetSchedule(7));
        assertFalse(DEFS.HAS_INTERNET_CONNECTION);
    }
}
