/*
 * Loads the group message settings from a local JSON file into fields, drives the message display
 * in the fragment with id net_status, and announces hiding through a local broadcast.
 * SetMensagemGrupoClientes refreshes the fields at most once per 30 minutes unless forced, and
 * SetVisibility then copies them into the fragment. The time counter is advanced and reset by
 * callers through IncreaseTime and ResetTime, and together with the interval and duration getters
 * it lets them decide when to show or hide. The visible flag is shared with NetStatus: hiding the
 * message also marks NetStatus as not visible.
 */
package com.calsanix.tvplayerandroid.Plugins;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.calsanix.tvplayerandroid.Fragments.NetStatusFragment;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.JSONHelper;
import com.calsanix.tvplayerandroid.MyUtils.StringHelper;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide holder of the group message settings read from FILE_MENSAGEM_GRUPO_CLIENTES, the
 * sibling of NetStatus. It also shows or hides the message in the net status fragment.
 */
public class MensagemGrupoClientes {
    /**
     * Name of the file read from DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES.
     */
    public static final String FILE_MENSAGEM_GRUPO_CLIENTES = "mensagem_grupo_clientes_file";

    private static final MensagemGrupoClientes ourInstance = new MensagemGrupoClientes();

    /**
     * Sent as the "id" extra of every broadcast; always 0.
     */
    private final int requestCode = 0;

    public static MensagemGrupoClientes getInstance() {
        return ourInstance;
    }

    /**
     * Last raw file text seen; a change against it is what triggers the hide broadcast.
     */
    private String jsonMensagemGrupoClientes = "";
    /**
     * True only after the first array element was read as an object; an empty array text, a
     * non-object element or any exception sets it false.
     */
    private boolean habilitado = false;
    private boolean visible = false;
    private int tamanho = 0;
    private int opacidade = 0;
    /**
     * Stored as a boolean: any nonzero "ModoOperacao" value in the file gives true.
     */
    private boolean modoOperacao = NetStatus.ModoOperacao.CONSTANTE;
    private long intervalo = 0;
    private long duracao = 0;
    /**
     * Counter moved only by IncreaseTime and ResetTime; its unit is whatever the calling loop's
     * tick is.
     */
    private int time = 0;
    private String texto = "";
    private String imagemEsquerda = "";
    private String imagemDireita = "";
    private String imagemTelaCheia = "";
    private DateTime lastUpdate = null;
    /**
     * Time of the last file read, used for the 30-minute throttle; null forces the first read.
     */
    private DateTime lastRead = null;

    public long GetDuracao() {
        return duracao;
    }

    public boolean GetHabilitado() {
        return habilitado;
    }

    public String GetImagemDireita() {
        return imagemDireita;
    }

    public String GetImagemEsquerda() {
        return imagemEsquerda;
    }

    public String GetImagemTelaCheia() {
        return imagemTelaCheia;
    }

    public long GetIntervalo() {
        return intervalo;
    }

    public DateTime GetLastUpdate() {
        return lastUpdate;
    }

    public boolean GetModoOperacao() {
        return modoOperacao;
    }

    public int GetTamanho() {
        return tamanho;
    }

    public int GetTime() {
        return time;
    }

    public boolean GetVisible() {
        return visible;
    }

    public void IncreaseTime() {
        time++;
    }

    public void ResetTime() {
        time = 0;
    }

    /**
     * Sends a local broadcast carrying the visibility value; any failure, such as no main
     * activity, is logged rather than thrown.
     */
    public void SendBroadcastMensagemGrupoClientes(int propertyVisibility) {
        try {
            Intent intent = new Intent(DEFS.FILTER_MENSAGEM_GRUPO_CLIENTES);
            intent.putExtra("id", requestCode);
            intent.putExtra(NetStatus.PROPERTY_VISIBILITY, propertyVisibility);
            LocalBroadcastManager.getInstance(Utils.GetMainActivity().getApplicationContext()).sendBroadcast(intent);
        } catch (Exception ex) {
            Utils.SaveExceptionLog("SendBroadcastMensagemGrupoClientes", ex);
        }
    }

    public void SetLastUpdate(DateTime lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void SetMensagemGrupoClientes(boolean forceRead) {
        try {
            // As NetStatus.SetNetStatus: the file is read at most once every 30 minutes unless forced.
            if (forceRead || lastRead == null || Utils.GetMinutesFromDiff(Utils.GetCurrentDateTime(), lastRead) > 30) {

                // Stamped before the read, so a read or parse that fails still waits another 30
                // minutes unless forceRead is set.
                lastRead = Utils.GetCurrentDateTime();

                String strJson = Utils.ReadDataLocalSB(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, FILE_MENSAGEM_GRUPO_CLIENTES);

                // An empty or missing file leaves all fields, habilitado included, as they were.
                if (!StringHelper.IsNullOrEmpty(strJson)) {
                    if (!strJson.equals("[]")) {
                        // Text that is not a JSON array throws, and the catch disables the
                        // message.
                        JSONArray jsonArray = new JSONArray(strJson);
                        if (jsonArray.length() > 0) {
                            // Only the first element is used; optJSONObject gives null when it is
                            // not an object, which disables the message.
                            JSONObject jsonObj = jsonArray.optJSONObject(0);

                            if (jsonObj != null) {
                                opacidade = jsonObj.optInt("Opacidade", 0);
                                tamanho = jsonObj.optInt("Tamanho", 0);
                                // Intervalo and Duracao are "hh:mm:ss" text turned into numbers by
                                // StringHelper.ConvertTimeToMilli, with "00:00:00" when absent.
                                modoOperacao = (jsonObj.optInt("ModoOperacao", 0) != 0);
                                intervalo = StringHelper.ConvertTimeToMilli(jsonObj.optString("Intervalo", "00:00:00"));
                                duracao = StringHelper.ConvertTimeToMilli(jsonObj.optString("Duracao", "00:00:00"));
                                texto = jsonObj.optString("Texto", "");
                                imagemEsquerda = JSONHelper.optString(jsonObj, "ImagemEsquerda");
                                imagemDireita = JSONHelper.optString(jsonObj, "ImagemDireita");
                                imagemTelaCheia = JSONHelper.optString(jsonObj, "ImagemTelaCheia");
                                habilitado = true;
                            } else habilitado = false;
                        }
                    } else habilitado = false;

                    // Removing the message (a change to "[]") hides it.
                    if (!strJson.equals(jsonMensagemGrupoClientes)) {
                        // Only a change to exactly "[]" sends the hide broadcast; a change to new
                        // content just updates the fields, and showing is left to the callers.
                        jsonMensagemGrupoClientes = strJson;
                        if (strJson.equals("[]"))
                            SendBroadcastMensagemGrupoClientes(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            habilitado = false;
            Utils.SaveExceptionLog("SetMensagemGrupoClientes", ex);
        }
    }

    /**
     * Shows or clears the message in the fragment with id net_status, as NetStatus.SetVisibility.
     */
    public void SetVisibility(int visibility) {
        try {
            // When the fragment is not found nothing changes, including the visible flag.
            NetStatusFragment netStatus = (NetStatusFragment) Utils.GetMainActivity().getFragmentManager().findFragmentById(R.id.net_status);

            if (netStatus != null) {
                netStatus.relative_layout_net_status.setVisibility(visibility);

                if (visibility == View.VISIBLE) {
                    // A full-screen image wins: when it is set, the opacity, side images, size and
                    // text are not applied.
                    if (TextUtils.isEmpty(imagemTelaCheia)) {
                        netStatus.SetOpacidade(opacidade);
                        netStatus.SetImagemEsquerda(imagemEsquerda);
                        netStatus.SetImagemDireita(imagemDireita);
                        netStatus.SetSizeMensagemGrupoClientes();
                        netStatus.SetText(texto);
                    } else {
                        netStatus.SetImagemTelaCheiaMensagemGrupoClientes();
                    }

                    visible = true;
                } else {
                    // Hiding clears the shared control and marks NetStatus not visible too, since
                    // both use this fragment.
                    netStatus.ClearControl();

                    visible = false;

                    NetStatus.getInstance().SetVisible(false);
                }
            }
        } catch (Exception ex) {
            Utils.SaveExceptionLog("SetVisibility", ex);
        }
    }

    /**
     * Sets only the flag; the fragment is not touched.
     */
    public void SetVisible(boolean visible) {
        this.visible = visible;
    }
}
