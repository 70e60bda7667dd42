/*
 * Turns a plugin id or media type into the parameter string or page URL that a plugin page is
 * loaded with, and tracks which plugins were downloaded or built. GetPluginParameters dispatches
 * by id to one provider object per family, created on first use and then reused. The other Get
 * methods delegate to shared singletons such as HoraCerta, Noticia, HTML5 and RSS.
 * GetAnalogClockParam uses the downloaded mark for id 1 to decide when to rebuild its cached query
 * instead of returning the last one.
 */
package com.calsanix.tvplayerandroid.Plugins;

import android.util.Log;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.StringHelper;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.Plugins.WeatherYahoo.WeatherYahoo;
import com.calsanix.tvplayerandroid.Structs.PluginData;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class Plugin {
    /**
     * Created by the first getInstance call, not at class load.
     */
    private static Plugin ourInstance;

        private ClimaTempo climaTempo = null;
        private TvFoco tvFoco = null;
        private iCarros icarros = null;
        private Cinema cinema = null;
        private IG ig = null;
        private UOL uol = null;
        private UOLCotacao uolCotacao = null;
        private UOLCambio uolCambio = null;
        private Loteria loteria = null;
        public WeatherYahoo weatherYahoo = null;
        private CanalTech canalTech = null;
        private JovemPan jovemPan = null;

    /**
     * ArrayList.contains and remove compare entries with PluginData.equals. add allows duplicates,
     * and each remove drops only the first match.
     */
    private ArrayList<PluginData> listPluginDownloaded = new ArrayList<>();
    private ArrayList<PluginData> listPluginBuilt = new ArrayList<>();

    /**
     * Last query built by GetAnalogClockParam; it is null until the first build.
     */
    public String paramClock;

    public static Plugin getInstance() {
        if (ourInstance == null) {
            ourInstance = new Plugin();
        }
        return ourInstance;
    }

    public void AddPluginBuilt(int idPlugin) {
        listPluginBuilt.add(new PluginData(idPlugin));
    }

    public void AddPluginBuilt(int idPlugin, int tipoMidiaID, int param1) {
        listPluginBuilt.add(new PluginData(idPlugin, tipoMidiaID, param1));
    }

    public void AddPluginDownloaded(int idPlugin) {
        listPluginDownloaded.add(new PluginData(idPlugin));
    }

    public void AddPluginDownloaded(int idPlugin, int tipoMidiaID, int param1) {
        listPluginDownloaded.add(new PluginData(idPlugin, tipoMidiaID, param1));
    }

    /**
     * Logs the lookup result, then repeats the lookup for the return value.
     */
    public boolean ContainsPluginBuilt(int idPlugin) {
        Log.e("Debug_TvPlayer", "listPluginBuilt.contains(new PluginData(id)): " + listPluginBuilt.contains(new PluginData(idPlugin)));
        return listPluginBuilt.contains(new PluginData(idPlugin));
    }

    public boolean ContainsPluginBuilt(int idPlugin, int tipoMidiaID, int param1) {
        return listPluginBuilt.contains(new PluginData(idPlugin, tipoMidiaID, param1));
    }

    public boolean ContainsPluginDownloaded(int idPlugin) {
        return listPluginDownloaded.contains(new PluginData(idPlugin));
    }

    public boolean ContainsPluginDownloaded(int idPlugin, int tipoMidiaID, int param1) {
        return listPluginDownloaded.contains(new PluginData(idPlugin, tipoMidiaID, param1));
    }

    /**
     * Builds a query of "key=value&" pairs from the clock data JSON. Invalid JSON throws
     * JSONException to the caller. Example: {"cor":"#fff"} becomes "cor=%23fff&".
     */
    public String GetAnalogClockParam() throws JSONException {

        String strData = Utils.ReadDataLocal(DEFS.PATH_ANALOG_CLOCK, "data");
        if (strData == null) {
            // With no data file, the cached query is returned unless id 1 is marked downloaded; in
            // that case an empty query is built and the mark is cleared.
            if (!ContainsPluginDownloaded(1)) {
                return paramClock;
            }
        }
        paramClock = "";
        // A null read counts as an empty object, so the loop adds nothing and paramClock becomes
        // "".
        JSONObject jsonObj = new JSONObject(strData == null ? "{}" : strData);
        Iterator<String> key = jsonObj.keys();
        while (key.hasNext()) {
            String keyS = key.next();
            String value = jsonObj.optString(keyS);
            // Every pair ends with '&', so the result keeps a trailing '&'. Keys follow JSONObject
            // iteration order, and values are copied unencoded.
            paramClock = paramClock + keyS + "=" + value + "&";
        }
        // Clearing the mark makes later calls without a data file return this result instead of
        // rebuilding.
        if (ContainsPluginDownloaded(1)) {
            RemovePluginDownloaded(1);
        }
        // '#' is the only character escaped, in keys and values alike.
        paramClock = paramClock.replaceAll("#", "%23");
        return paramClock;
    }

    /**
     * Id 0 returns "" without calling HoraCerta; exceptions are logged and also give "".
     */
    public String GetPluginHoraCertaParameters(int pluginId) {
        String parameters = "";
        if (pluginId != 0) {
            try {
                parameters = HoraCerta.getInstance().GetPluginParameters(pluginId);
            } catch (Exception ex) {
                Utils.SaveExceptionLog("GetPluginHoraCertaParameters", ex);
            }
        }
        return parameters;
    }

    /**
     * Handles only media types 14 and 16; any other type returns "". Type 16 passes the template
     * number and, when given, the layout model. Returns null on any exception.
     */
    public String GetPluginHTML5Parameters(int tipoMidiaID, String filenameJS, int nPlugin, String modeloLayout) {
        String parameters = "";
        try {
            if (tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5) {
                parameters = HTML5.getInstance().GetPluginParameters(filenameJS);
            } else if (tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5) {
                // A null or empty layout model uses the two-argument call.
                if (StringHelper.IsNullOrEmpty(modeloLayout)) {
                    Log.e("Debug_TvPlayer", "configuracao: " + modeloLayout);
                    parameters = HTML5.getInstance().GetPluginParameters(filenameJS, nPlugin);
                } else {
                    Log.e("Debug_TvPlayer", "configuracao configuracao: " + modeloLayout+ modeloLayout.length());
                    parameters = HTML5.getInstance().GetPluginParameters(filenameJS, nPlugin, modeloLayout);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.SaveExceptionLog("GetPluginHTML5Parameters", ex);
            // A failure returns null, while an unhandled media type returns "", so the two cases
            // can be told apart.
            return null;
        }
        return parameters;
    }

    /**
     * Same guard as the HoraCerta variant: id 0 or an exception yields "", and isUpdate is passed
     * through to Noticia.
     */
    public String GetPluginNoticiaParameters(int pluginId, boolean isUpdate) {
        String parameters = "";
        if (pluginId != 0) {
            try {
                parameters = Noticia.getInstance().GetPluginParameters(pluginId, isUpdate);
            } catch (Exception ex) {
                Utils.SaveExceptionLog("GetPluginNoticiaParameters", ex);
            }
        }
        return parameters;
    }

    /**
     * Maps a plugin id to its page parameters. Unknown ids return null and id 0 returns a blank
     * page. Any exception writes the stack trace to plugin_parameters_exception.txt and returns
     * null. categoria is used only by ids 14 and 18.
     */
    public String GetPluginParameters(int pluginId, int categoria, String modeloLayout) {
        String resultParameters = "";
        String exceptionMessage = "";
        try {

                // Every family below follows this pattern: the provider is created on first use
                // and kept in its field, so later calls reuse the same object.
                if (pluginId == DEFS.PLUGIN_CLIMA_TEMPO_ID || pluginId == DEFS.PLUGIN_CLIMA_TEMPO_ID_HTML5) {
                    if (climaTempo == null) {
                        climaTempo = new ClimaTempo();
                    }
                    resultParameters = climaTempo.GetPluginParameters();
                    return resultParameters;
                }
                if (pluginId == DEFS.PLUGIN_CINEMA_ID) {
                    if (cinema == null) {
                        cinema = new Cinema();
                    }
                    resultParameters = cinema.GetPluginParameters();
                    return resultParameters;
                }
                //PLUGIN TV FOCO
                if (pluginId == DEFS.PLUGIN_TVFOCO_ID) {
                    if (tvFoco == null) {
                        tvFoco = new TvFoco();
                    }
                    resultParameters = tvFoco.GetPluginParameters();
                    return resultParameters;
                }

                if (pluginId == DEFS.PLUGIN_ICARROS_ID) { // iCarros
                    if (icarros == null) {
                        icarros = new iCarros();
                    }
                    // A null or empty model, or one without the text "Layout", gives the plain
                    // call plus "&tipo=icarros". Otherwise the model is parsed as JSON; for
                    // {"Layout":"cor=azul"} the result is GetPluginParameters(true) + "&cor=azul".
                    if (StringHelper.IsNullOrEmpty(modeloLayout)) {
                        resultParameters = icarros.GetPluginParameters(false) + "&tipo=icarros";
                    } else {
                        if (!modeloLayout.contains("Layout")){
                            resultParameters = icarros.GetPluginParameters(false) + "&tipo=icarros";
                        } else {
                            // Text that contains "Layout" but is not valid JSON throws here, and
                            // the method returns null. If the key itself is absent, optString
                            // gives "" and the result ends in "&".
                            JSONObject json = new JSONObject(modeloLayout);
                            String layoutParameter = json.optString("Layout");
                            Log.e("Debug_TvPlayer", "Layout: " + layoutParameter);
                            // The provider is called an extra time just to build this log line.
                            Log.e("Debug_TvPlayer", "Layout Parameter: " + (icarros.GetPluginParameters(true) + "&" + layoutParameter));
                            resultParameters = icarros.GetPluginParameters(true) + "&" + layoutParameter;
                        }
                    }
                    return resultParameters;
                }
                //PLUGIN IG
                if (pluginId == DEFS.PLUGIN_IG_ECONOMIA_ID || pluginId == DEFS.PLUGIN_IG_ESPORTE_ID
                        || pluginId == DEFS.PLUGIN_IG_GENTE_ID || pluginId == DEFS.PLUGIN_IG_ULTIMOSEGUNDO_ID) {
                    if (ig == null) {
                        ig = new IG();
                    }
                    // Several ids share one IG provider, so the id itself is passed on; UOL and
                    // Loteria below do the same.
                    resultParameters = ig.GetPluginParameters(pluginId);
                    return resultParameters;
                }

                //PLUGIN UOL
                if (pluginId == DEFS.PLUGIN_UOL_CELEBRIDADES_ID || pluginId == DEFS.PLUGIN_UOL_COTIDIANO_ID ||
                        pluginId == DEFS.PLUGIN_UOL_ECONOMIA_ID || pluginId == DEFS.PLUGIN_UOL_TELEVISAO_ID ||
                        pluginId == DEFS.PLUGIN_UOL_POLITICA_ID || pluginId == DEFS.PLUGIN_UOL_INTERNACIONAL_ID ||
                        pluginId == DEFS.PLUGIN_UOL_ENTRETENIMENTO_ID || pluginId == DEFS.PLUGIN_UOL_ESPORTE_ID ||
                        pluginId == DEFS.PLUGIN_UOL_HOROSCOPO_ID) {
                    if (uol == null) {
                        uol = new UOL();
                    }
                    Log.e("Debug_TvPlayer", "Layout configuracao: " + modeloLayout);
                    // Same layout rule as iCarros, with "&tipo=uol" appended in the plain case.
                    if (StringHelper.IsNullOrEmpty(modeloLayout)) {
                        resultParameters = uol.GetPluginParameters(pluginId, false) + "&tipo=uol";
                    } else {
                        if (!modeloLayout.contains("Layout")) {
                            resultParameters = uol.GetPluginParameters(pluginId, false) + "&tipo=uol";
                        } else {
                            JSONObject json = new JSONObject(modeloLayout);
                            String layoutParameter = json.optString("Layout");
                            Log.e("Debug_TvPlayer", "Layout: " + layoutParameter);
                            Log.e("Debug_TvPlayer", "Layout Parameter: " + (uol.GetPluginParameters(pluginId, true) + "&" + layoutParameter));
                            resultParameters = uol.GetPluginParameters(pluginId, true) + "&" + layoutParameter;
                        }
                    }

                    return resultParameters;
                }

                //UOL Cotacao
                if (pluginId == DEFS.PLUGIN_UOL_BOLSA_ID) {
                    // The quote and exchange providers take no id; each serves a single plugin id.
                    if (uolCotacao == null) {
                        uolCotacao = new UOLCotacao();
                    }
                    resultParameters = uolCotacao.GetPluginParameters();
                    return resultParameters;
                }

                //UOL Câmbio
                if (pluginId == DEFS.PLUGIN_UOL_CAMBIO_ID) {
                    if (uolCambio == null) {
                        uolCambio = new UOLCambio();
                    }
                    resultParameters = uolCambio.GetPluginParameters();
                    return resultParameters;
                }

                //Loterias
                if (pluginId == DEFS.PLUGIN_LOTERIA_FEDERAL_ID || pluginId == DEFS.PLUGIN_LOTERIA_LOTOFACIL_ID
                        || pluginId == DEFS.PLUGIN_LOTERIA_LOTOGOL_ID || pluginId == DEFS.PLUGIN_LOTERIA_TIMEMANIA_ID
                        || pluginId == DEFS.PLUGIN_LOTERIA_LOTOMANIA_ID || pluginId == DEFS.PLUGIN_LOTERIA_QUINA_ID
                        || pluginId == DEFS.PLUGIN_LOTERIA_DUPLASENA_ID || pluginId == DEFS.PLUGIN_LOTERIA_LOTERIA_ID
                        || pluginId == DEFS.PLUGIN_LOTERIA_MEGASENA_ID || pluginId == DEFS.PLUGIN_LOTERIA_DIADESORTE_ID
                        || pluginId == DEFS.PLUGIN_LOTERIA_SUPERSETE_ID) {
                    // All lottery ids share one Loteria instance.
                    if (loteria == null) {
                        loteria = new Loteria();
                    }
                    resultParameters = loteria.GetPluginParameters(pluginId);
                    return resultParameters;
                }

            // The black screen id is answered without any provider, and the request is logged.
            if (pluginId == DEFS.PLUGIN_BLACK_SCREEN) {
                Utils.SavePlayerLog("Plugin, Get black screen");
                return "file:///android_asset/blank.html";
            } else if (pluginId == DEFS.TIPO_PLUGIN_TVPLAYER.CANALTECH) {
                if (canalTech == null) {
                    canalTech = new CanalTech();
                }

                Log.e("Debug_TvPlayer", "Layout canalTech configuracao: " + modeloLayout);
                // Same layout rule as iCarros, but the provider is given categoria rather than the
                // plugin id.
                if (StringHelper.IsNullOrEmpty(modeloLayout)) {
                    resultParameters = canalTech.GetParameters(categoria, false) + "&tipo=canaltech";
                } else {
                    if (!modeloLayout.contains("Layout")) {
                        resultParameters = canalTech.GetParameters(categoria, false) + "&tipo=canaltech";
                    } else {
                        JSONObject json = new JSONObject(modeloLayout);
                        String layoutParameter = json.optString("Layout");
                        Log.e("Debug_TvPlayer", "Layout: " + layoutParameter);
                        Log.e("Debug_TvPlayer", "Layout Parameter: " + (canalTech.GetParameters(categoria, true) + "&" + layoutParameter));
                        resultParameters = canalTech.GetParameters(categoria, true) + "&" + layoutParameter;
                    }
                }
                return resultParameters;
            }
            else if (pluginId == DEFS.TIPO_PLUGIN_TVPLAYER.JOVEM_PAN) {
                if (jovemPan == null) {
                    jovemPan = new JovemPan();
                }

                Log.e("Debug_TvPlayer", "Layout jovemPan configuracao: " + modeloLayout);
                // Same rule as CanalTech, with "&tipo=jovempan" appended in the plain case.
                if (StringHelper.IsNullOrEmpty(modeloLayout)) {
                    resultParameters = jovemPan.GetParameters(categoria, false) + "&tipo=jovempan";
                } else {
                    if (!modeloLayout.contains("Layout")) {
                        resultParameters = jovemPan.GetParameters(categoria, false) + "&tipo=jovempan";
                    } else {
                        JSONObject json = new JSONObject(modeloLayout);
                        String layoutParameter = json.optString("Layout");
                        Log.e("Debug_TvPlayer", "Layout: " + layoutParameter);
                        Log.e("Debug_TvPlayer", "Layout Parameter: " + (jovemPan.GetParameters(categoria, true) + "&" + layoutParameter));
                        resultParameters = jovemPan.GetParameters(categoria, true) + "&" + layoutParameter;
                    }
                }
                return resultParameters;
            }
            // Ids matched by no branch return null rather than "".
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // Only the stack frames are saved, one per line; the exception type and message are
            // not included.
            StackTraceElement[] stackTraceElement = e.getStackTrace();
            for (StackTraceElement elem : stackTraceElement) {
                exceptionMessage += elem.toString() + "\n";
            }
            Utils.SaveDataLocal(DEFS.PATH_EXCEPTION, exceptionMessage, "plugin_parameters_exception.txt");
            return null;
        }
    }

    /**
     * No id-0 guard or catch here, unlike the other delegates, so any exception from RSS reaches
     * the caller.
     */
    public String GetRSSParameters(int pluginId) {
        return RSS.getInstance().GetPluginParameters(pluginId);
    }

    public void RemovePluginBuilt(int idPlugin) {
        listPluginBuilt.remove(new PluginData(idPlugin));
    }

    public void RemovePluginBuilt(int idPlugin, int tipoMidiaID, int param1) {
        listPluginBuilt.remove(new PluginData(idPlugin, tipoMidiaID, param1));
    }

    public void RemovePluginDownloaded(int idPlugin) {
        listPluginDownloaded.remove(new PluginData(idPlugin));
    }

    public void RemovePluginDownloaded(int idPlugin, int tipoMidiaID, int param1) {
        listPluginDownloaded.remove(new PluginData(idPlugin, tipoMidiaID, param1));
    }
}
