/*
 * Keeps the settings of the network status banner in one shared instance and applies them to the
 * NetStatusFragment on screen. SetNetStatus reads a JSON array from a local plugin file, copies
 * its first object into the fields and sets habilitado, reading again only when forced or when
 * lastRead is old enough. jsonNetStatus holds the last text seen, so a change to "[]" can
 * broadcast "filter_net_status" with INVISIBLE for a listener to hide the banner. SetVisibility
 * draws or clears the fragment from the stored values and keeps visible in step.
 */
package com.calsanix.tvplayerandroid.Plugins;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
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

public class NetStatus {
    public static final String FILE_NET_STATUS = "net_status_file";

    private static final NetStatus ourInstance = new NetStatus();

    /**
     * Sent as the "id" extra of every broadcast; being final and 0, each intent carries 0.
     */
    private final int requestCode = 0;
    public static final String REQUEST_CODE = "RequestCode";

    public static final String DATA = "Data";
    public static final String DURACAO = "Duracao";

    /**
     * Extra keys of the "filter_net_status" intent: the View visibility constant to apply, and
     * whether MensagemGrupoClientes should be redrawn.
     */
    public static final String PROPERTY_VISIBILITY = "propertyVisibility";
    public static final String PROPERTY_SHOW_MENSAGEM_GRUPO_CLIENTES = "property_show_mensagem_grupo_clientes";
    private int bottomBarHeight = 0;

    public static NetStatus getInstance() {
        return ourInstance;
    }

    public int GetBottomBarHeight() {
        return bottomBarHeight;
    }

    /**
     * Last file text accepted by JsonNetStatusChaged; it starts empty, so the first non-empty read
     * counts as a change.
     */
    private String jsonNetStatus = "";
    private boolean habilitado = false;
    private boolean visible = false;
    private int tamanho = 0;
    private int opacidade = 0;
    /**
     * CONSTANTE (false) until the JSON "ModoOperacao" is non-zero, which maps to INTERVALADO
     * (true).
     */
    private boolean modoOperacao = ModoOperacao.CONSTANTE;
    private long intervalo = 0;
    private long duracao = 0;
    private String texto = "";
    private String nomeLogo = "";
    private DateTime lastUpdate = null;
    /**
     * Time of the last read attempt; null makes the next SetNetStatus read whatever the elapsed
     * time.
     */
    private DateTime lastRead = null;
    private String imagemTelaCheia = "";

    public NetStatus() {
    }

    public long GetDuracao() {
        return duracao;
    }

    public boolean GetHabilitado() {
        return habilitado;
    }

    public String GetImagemTelaCheia() {
        return imagemTelaCheia;
    }

    public long GetIntervalo() {
        return intervalo;
    }

    public DateTime GetLastRead() {
        return lastRead;
    }

    public DateTime GetLastUpdate() {
        return lastUpdate;
    }

    public boolean GetModoOperacao() {
        return modoOperacao;
    }

    public String GetNomeLogo() {
        return nomeLogo;
    }

    public int GetOpacidade() {
        return opacidade;
    }

    public int GetTamanho() {
        return tamanho;
    }

    public String GetTexto() {
        return texto;
    }

    public boolean GetVisible() {
        return visible;
    }

    /**
     * Stores the new text and returns true when it is non-empty and differs from the stored one.
     * For example, stored "" with new "[]" gives true, and a second call with "[]" gives false.
     * Empty or null input returns false and leaves the stored text alone.
     */
    public boolean JsonNetStatusChaged(String newJsonNetStatus) {
        try {
            if (TextUtils.isEmpty(newJsonNetStatus))
                return false;

            if (TextUtils.isEmpty(jsonNetStatus) || !jsonNetStatus.equals(newJsonNetStatus)) {
                jsonNetStatus = newJsonNetStatus;
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Posts the visibility and redraw flag as a local broadcast through the main activity's
     * application context; any exception is logged, not thrown.
     */
    public void SendBroadcastNetStatus(int propertyStatusVisibility, boolean redrawMensagemGrupoClientes) {
        try {
            Intent intent = new Intent("filter_net_status");
            intent.putExtra("id", requestCode);
            intent.putExtra(PROPERTY_VISIBILITY, propertyStatusVisibility);
            intent.putExtra(PROPERTY_SHOW_MENSAGEM_GRUPO_CLIENTES, redrawMensagemGrupoClientes);
            LocalBroadcastManager.getInstance(Utils.GetMainActivity().getApplicationContext()).sendBroadcast(intent);
        } catch (Exception ex) {
            Utils.SaveExceptionLog("SendBroadcastNetStatus", ex);
        }
    }

    public void SetBottomBarHeight(int bottomBarHeight) {
        this.bottomBarHeight = bottomBarHeight;
    }

    public void SetLastRead(DateTime lastRead) {
        this.lastRead = lastRead;
    }

    public void SetLastUpdate(DateTime lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Refreshes the fields when forceRead is true, when nothing was read yet, or when more than 30
     * minutes have passed since lastRead.
     */
    public void SetNetStatus(boolean forceRead) {
        try {
            if (forceRead || lastRead == null || Utils.GetMinutesFromDiff(Utils.GetCurrentDateTime(), lastRead) > 30) {

                // Stamped before reading, so an empty or failing file is not read again until the
                // window passes or forceRead is set.
                lastRead = Utils.GetCurrentDateTime();

                String strJsonNetStatus = Utils.ReadDataLocalSB(DEFS.PATH_PLUGIN_NET_STATUS, FILE_NET_STATUS);

                Log.e("Debug_TvPlayer", "strJsonNetStatus: " + strJsonNetStatus);

                // An empty or missing file changes nothing, neither habilitado nor the stored
                // text.
                if (!StringHelper.IsNullOrEmpty(strJsonNetStatus)) {
                    // Content "[]" means no configuration: habilitado turns false, but the earlier
                    // field values stay.
                    if (!strJsonNetStatus.equals("[]")) {
                        JSONArray jsonNetStatus = new JSONArray(strJsonNetStatus);
                        // An array that parses but has no elements leaves habilitado as it was.
                        if (jsonNetStatus.length() > 0) {
                            JSONObject jsonNetStatusObj = jsonNetStatus.optJSONObject(0);

                            if (jsonNetStatusObj != null) {
                                opacidade = jsonNetStatusObj.optInt("Opacidade", 0);
                                tamanho = jsonNetStatusObj.optInt("Tamanho", 0);
                                modoOperacao = (jsonNetStatusObj.optInt("ModoOperacao", 0) != 0);
                                // A missing key falls back to "00:00:00" before conversion to
                                // milliseconds.
                                intervalo = StringHelper.ConvertTimeToMilli(jsonNetStatusObj.optString("Intervalo", "00:00:00"));
                                duracao = StringHelper.ConvertTimeToMilli(jsonNetStatusObj.optString("Duracao", "00:00:00"));
                                texto = jsonNetStatusObj.optString("Texto", "");
                                nomeLogo = JSONHelper.optString(jsonNetStatusObj, "NomeLogo");
                                imagemTelaCheia = JSONHelper.optString(jsonNetStatusObj, "ImagemTelaCheia");
                                if (nomeLogo == null) {
                                    Log.e("Debug_TvPlayer", "nomeLogo is null: " + nomeLogo);
                                } else {
                                    Log.e("Debug_TvPlayer", "nomeLogo is not null: " + nomeLogo);
                                }
                                habilitado = true;
                            } else habilitado = false;
                        }
                    } else habilitado = false;

                    // Only a change to "[]" broadcasts here; other changes just update the fields
                    // and the stored text.
                    if (JsonNetStatusChaged(strJsonNetStatus)) {
                        if (strJsonNetStatus.equals("[]"))
                            //Removeu a configuração.
                            SendBroadcastNetStatus(View.INVISIBLE, false);
                    }
                }
            }
        } catch (Exception ex) {
            // A parse error, such as text that is not a JSON array, disables the banner; lastRead
            // stays stamped, so an unforced retry waits for the window.
            habilitado = false;
            Utils.SaveExceptionLog("SetNetStatus", ex);
        }
    }

    /**
     * Applies a View visibility constant to the fragment with id net_status. The values come from
     * the instance returned by getInstance, not from this object. If the fragment is not found,
     * nothing changes, visible included.
     */
    public void SetVisibility(int NetStatusVisibility) {
        try {
            NetStatusFragment netStatus = (NetStatusFragment) Utils.GetMainActivity().getFragmentManager().findFragmentById(R.id.net_status);

            if (netStatus != null) {
                netStatus.relative_layout_net_status.setVisibility(NetStatusVisibility);

                if (NetStatusVisibility == View.INVISIBLE) {
                    netStatus.ClearControl();

                    visible = false;

                    MensagemGrupoClientes.getInstance().SetVisible(false);
                } else if (NetStatusVisibility == View.VISIBLE) {
                    // A configured full-screen image replaces the whole opacity, logo, size and
                    // text build.
                    if (TextUtils.isEmpty(NetStatus.getInstance().GetImagemTelaCheia())) {
                        //Monta na seguinte ordem
                        //SetOpacidade
                        //SetImagemDeFundo
                        //SetImagemLogo
                        //SetTamanho
                        //SetTexto
                        netStatus.SetOpacidade(NetStatus.getInstance().GetOpacidade());
                        netStatus.SetImageStatus(true, "");

                        // The logo is set only when a name was read; null or empty skips it.
                        if (!TextUtils.isEmpty(NetStatus.getInstance().GetNomeLogo()))
                            netStatus.SetImageLogo(NetStatus.getInstance().GetNomeLogo());

                        netStatus.SetSizeNetStatus();
                        netStatus.SetText(NetStatus.getInstance().GetTexto());
                    } else {
                        netStatus.SetImagemTelaCheiaNetStatus();
                    }

                    visible = true;
                } else {
                    netStatus.ClearControl();

                    visible = false;

                    MensagemGrupoClientes.getInstance().SetVisible(false);
                }
            }
        } catch (Exception ex) {
            Utils.SaveExceptionLog("SetVisibility", ex);
        }
    }

    public void SetVisible(boolean visible) {
        this.visible = visible;
    }

    public final class ModoOperacao {
        public static final boolean INTERVALADO = true;
        public static final boolean CONSTANTE = false;
    }
}
