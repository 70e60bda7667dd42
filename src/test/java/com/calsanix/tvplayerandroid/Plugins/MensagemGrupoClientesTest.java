/*
 * Checks how MensagemGrupoClientes reads the JSON array saved in mensagem_grupo_clientes_file. A
 * forced SetMensagemGrupoClientes(true) loads the settings of the first element. A forced read of
 * an empty array disables the message and posts a local broadcast that hides it. An unforced read
 * right after that leaves the state as it was. A receiver registered before any read collects the
 * broadcasts, and the test counts them once the main looper has run.
 */
package com.calsanix.tvplayerandroid.Plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group message settings, read from the file DownloadService saves from the web service. */
@RunWith(RobolectricTestRunner.class)
public class MensagemGrupoClientesTest extends PluginFixture {

    @Test
    public void SavedMessageIsReadAndItsRemovalHidesIt() throws Exception {
        DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES = Pasta("MensagemGrupoClientes");
        // Intervalo and Duracao are hh:mm:ss strings, and the getters below expect milliseconds.
        // So 00:05:00 gives 5×60×1000 = 300000 and 00:00:30 gives 30000. ModoOperacao 1 reads as
        // true, and the null ImagemTelaCheia stays null.
        Salvar(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, "mensagem_grupo_clientes_file", "[{\"Opacidade\":80,\"Tamanho\":10,"
                + "\"ModoOperacao\":1,\"Intervalo\":\"00:05:00\",\"Duracao\":\"00:00:30\",\"Texto\":\"Oferta\",\"ImagemEsquerda\":\"esq.png\","
                + "\"ImagemDireita\":\"dir.png\",\"ImagemTelaCheia\":null}]");
        List<Intent> recebidos = new ArrayList<>();
        // Registered before any read so the broadcast from the removal is captured. Its action
        // must match this filter string exactly.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                recebidos.add(intent);
            }
        }, new IntentFilter("filter_mensagem_grupo_clientes"));

        MensagemGrupoClientes mensagem = MensagemGrupoClientes.getInstance();
        mensagem.SetMensagemGrupoClientes(true);
        assertTrue(mensagem.GetHabilitado());
        assertTrue(mensagem.GetModoOperacao());
        assertEquals(300000, mensagem.GetIntervalo());
        assertEquals(30000, mensagem.GetDuracao());
        assertEquals(10, mensagem.GetTamanho());
        assertEquals("esq.png", mensagem.GetImagemEsquerda());
        assertEquals("dir.png", mensagem.GetImagemDireita());
        assertNull(mensagem.GetImagemTelaCheia());

        Salvar(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, "mensagem_grupo_clientes_file", "[]");
        mensagem.SetMensagemGrupoClientes(true);
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mensagem.GetHabilitado());
        // Two forced reads were made but only one broadcast arrived, so loading the settings sent
        // none and only the removal did.
        assertEquals(1, recebidos.size());
        assertEquals(View.INVISIBLE, recebidos.get(0).getIntExtra("propertyVisibility", -1));

        // Between forced reads, the file is read again only after 30 minutes.
        Salvar(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, "mensagem_grupo_clientes_file", "[{\"Texto\":\"Nova\"}]");
        // With false the read is not forced, so the new text is not loaded and the disabled state
        // from the empty array remains.
        mensagem.SetMensagemGrupoClientes(false);
        assertFalse(mensagem.GetHabilitado());
    }
}
