/*
 * Caches the six JSON strings of the current schedule and the state derived from them, reached
 * through a lazily created shared instance. Equals tells whether a fetched set matches the stored
 * one. SetScheduleJson stores a new set, clears the plugin refresh times and raises
 * DEFS.HAS_NEW_PROGRAMACAO. SetChangeChecker and SetMediaSpawn read the stored strings, so they
 * reflect a new schedule only when called after SetScheduleJson. AddPluginToList and
 * IsPluginUpdated record and test when each plugin was last refreshed.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.util.Log;

import com.calsanix.tvplayerandroid.Structs.MediaLifeSpawnStruct;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.calsanix.tvplayerandroid.MyUtils.Utils.GetCurrentDateTime;
import static com.calsanix.tvplayerandroid.MyUtils.Utils.IsPlugin;
import static com.calsanix.tvplayerandroid.MyUtils.Utils.SavePlayerLog;

public class MediaListCommom {
    private static MediaListCommom instance = null;

    /**
     * All six strings start empty rather than null, which Equals relies on when it calls equals on
     * them.
     */
    private String sMediaFilesJson = "";
    private String sScheduleJson = "";
    private String sCampaignJson = "";
    private String sPlaylistJson = "";
    private String sMediaLifeSpawn = "";
    private String sChangeChecker = "";

    public boolean conteudoBarraFirstUpdate = true;
    /**
     * Last refresh time per plugin key; this map is emptied whenever a new schedule is stored.
     */
    private ConcurrentHashMap<KeyPlugin, Date> pluginUpdate = new ConcurrentHashMap<>();

    /**
     * These three flags are set only by SetChangeChecker and stay false until it first succeeds.
     */
    private boolean mensagemAlertaOffline = false;
    private boolean agendamentoPlaylist = false;
    private boolean mensagemGrupoClientes = false;

    /**
     * Value key for pluginUpdate. equals and hashCode use all three ints, so a new KeyPlugin built
     * with the same values finds the entry stored by AddPluginToList.
     */
    public class KeyPlugin {
        public int tipoMidiaID;
        public int fileID;
        public int configPlugin;

        private KeyPlugin(int tipoMidiaID, int fileID, int configPlugin) {
            this.tipoMidiaID = tipoMidiaID;
            this.fileID = fileID;
            this.configPlugin = configPlugin;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                Log.e("Debug_TvPlayer", "equals this == o: ");
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                Log.e("Debug_TvPlayer", "equals o == null || getClass() != o.getClass(): ");
                return false;
            }
            KeyPlugin that = (KeyPlugin) o;
            return tipoMidiaID == that.tipoMidiaID && fileID == that.fileID && configPlugin == that.configPlugin;
        }

        @Override
        public int hashCode() {
            return Objects.hash(tipoMidiaID, fileID, configPlugin);
        }
    }

    public MediaListCommom(){

    }

    /**
     * Blank text counts as empty: "  " returns true, just like null or "".
     */
    private boolean IsNullOrEmpty(String string){
        if(string == null || string.trim().isEmpty()) {
            return true;
        }
        return false;
    }
    
    public static MediaListCommom getInstance() {
        if(instance == null) {
            instance = new MediaListCommom();
        }
        return instance;
    }

    /**
     * Exact text comparison of all six parts. Any difference, even in whitespace or key order,
     * returns false, and so does a null argument.
     */
    public boolean Equals(String sMediaFilesJson, String sScheduleJson, String sCampaignJson, String sPlaylistJson, String sMediaLifeSpawn, String sChangeChecker){
        return (this.sMediaFilesJson.equals(sMediaFilesJson)) && (this.sScheduleJson.equals(sScheduleJson)) &&
                (this.sCampaignJson.equals(sCampaignJson)) && (this.sPlaylistJson.equals(sPlaylistJson)) && (this.sMediaLifeSpawn.equals(sMediaLifeSpawn)) && (this.sChangeChecker.equals(sChangeChecker));
    }

    public void AddPluginToList(int tipoMidiaID, int fileID, int configPlugin){
        // Stores the current time, replacing any earlier entry for the same three values.
        pluginUpdate.put(new KeyPlugin(tipoMidiaID, fileID, configPlugin), GetCurrentDateTime().toDate());
    }

    /**
     * Returns false for a plugin that was never recorded or was recorded before the last
     * SetScheduleJson.
     */
    public boolean IsPluginUpdated(int tipoMidiaID, int fileID, int configPlugin){
        Log.e("Debug_TvPlayer", "tipoMidiaID: " + tipoMidiaID + " fileID: " + fileID + " Objects.hash(tipoMidiaID, fileID): " + Objects.hash(tipoMidiaID, fileID, configPlugin));
        KeyPlugin keyPlugin = new KeyPlugin(tipoMidiaID, fileID, configPlugin);
        if(pluginUpdate.containsKey(keyPlugin)){
            Date lastUpdate = pluginUpdate.get(keyPlugin);
            if(lastUpdate != null){
                long diff =  GetCurrentDateTime().getMillis() - lastUpdate.getTime();
                // Integer division truncates, so 59 minutes 59 seconds gives diffMin 59, which is
                // still under a 60-minute limit.
                long diffSeconds = diff / 1000;
                long diffMin = diffSeconds / 60;
                // Every branch below overwrites this default. The limit depends on the media type
                // and, for PLUGINS_TVPLAYER, on fileID.
                long limitMinutes = 60;
                if(tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER){
                    if(fileID == DEFS.TIPO_PLUGIN_TVPLAYER.CLIMA_YAHOO) {
                        limitMinutes = 240;
                    } else if(fileID == DEFS.TIPO_PLUGIN_TVPLAYER.HG_CAMBIO) {
                        limitMinutes = 30;
                    } else if(fileID == DEFS.TIPO_PLUGIN_TVPLAYER.HG_COTACAO) {
                        limitMinutes = 30;
                    } else if(fileID == DEFS.TIPO_PLUGIN_TVPLAYER.FUTEBOL) {
                        limitMinutes = 120;
                    }
                    else {
                        limitMinutes = 30;
                    }
                }
                else if(tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_NOTICIA || tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_FACEBOOK || tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_INSTAGRAM || tipoMidiaID == DEFS.TIPO_MIDIA_ID.RSS) {
                    limitMinutes = 60;
                }
                else if(tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5) {
                    limitMinutes = 15;
                }
                else if(IsPlugin(fileID, tipoMidiaID)){
                    // 1 hour
                    limitMinutes = 60;
                }
                else{
                    // 30 minutes
                    limitMinutes = 30;
                }

                // Math.abs lets a record dated in the future also count as fresh within the limit.
                // Example: a plugin recorded 45 minutes ago returns false for PLUGIN_HTML5 (limit
                // 15) and true for RSS (limit 60).
                if(Math.abs(diffMin) < limitMinutes){
                    Log.e("Debug_TvPlayer", "Plugin Updated: true");
                    return true;
                }
            }
        }
        return false;
    }

    public boolean HasAgendamentoPlaylist(){
        return agendamentoPlaylist;
    }
    public boolean HasMensagemAlertaOffline(){
        return mensagemAlertaOffline;
    }
    public boolean HasMensagemGrupoClientes(){
        return mensagemGrupoClientes;
    }

    /**
     * Needs only the playlist string, whereas HasScheduleJson needs all six strings to be
     * non-blank.
     */
    public boolean HasPlaylistJson(){
        return (!IsNullOrEmpty(sPlaylistJson));
    }

    public boolean HasScheduleJson(){
        return (!IsNullOrEmpty(sMediaFilesJson) && !IsNullOrEmpty(sScheduleJson) && !IsNullOrEmpty(sCampaignJson) &&
                !IsNullOrEmpty(sPlaylistJson) && !IsNullOrEmpty(sMediaLifeSpawn) && !IsNullOrEmpty(sChangeChecker));
    }

    public String GetMediaFilesJson(){
        return sMediaFilesJson;
    }

    public String GetScheduleJson(){
        return sScheduleJson;
    }

    public String GetCampaignJson(){
        return sCampaignJson;
    }

    public String GetPlaylistJson(){
        return sPlaylistJson;
    }

    public String GetMediaLifeSpawnJson(){
        return sMediaLifeSpawn;
    }

    /**
     * Each flag is read from the first array element and defaults to false when absent. Text that
     * is not a JSON array, or an empty array, throws before any flag is assigned, so all three
     * keep their previous values.
     */
    public void SetChangeChecker(){
        Log.e("Debug_TvPlayer", "SetUpdateVerifier()");
        try{
            JSONArray jsonArrayChangeChecker = new JSONArray(sChangeChecker);
            mensagemAlertaOffline = jsonArrayChangeChecker.getJSONObject(0).optBoolean("MensagemAlertaOffline", false);
            agendamentoPlaylist = jsonArrayChangeChecker.getJSONObject(0).optBoolean("AgendamentoPlaylist", false);
            mensagemGrupoClientes = jsonArrayChangeChecker.getJSONObject(0).optBoolean("MensagemGrupoClientes", false);
            Log.d("Debug_TvPlayer", "MensagemAlertaOffline: " + mensagemAlertaOffline);
            Log.d("Debug_TvPlayer", "AgendamentoPlaylist: " + agendamentoPlaylist);
            Log.d("Debug_TvPlayer", "MensagemGrupoClientes: " + mensagemGrupoClientes);
        }
        catch (Exception e){
            Utils.SaveExceptionLog("SetUpdateVerifier", e);
        }
    }

    /**
     * Each element needs int DiaSemana and MidiaID and the strings DataInicio and DataFim.
     * HoraInicio and HoraFim are optional objects holding Hours and Minutes.
     */
    public void SetMediaSpawn(){
        Log.e("Debug_TvPlayer", "SetMediaSpawn()");
        try{
            // Parsing happens before ClearList, so text that cannot be parsed leaves the old list
            // intact. A bad element inside the loop instead leaves only the entries added before
            // it.
            JSONArray jsonArrayMediaLifeSpawn = new JSONArray(sMediaLifeSpawn);
            MediaLifeSpawn.getInstance().ClearList();
            for (int j = 0; j < jsonArrayMediaLifeSpawn.length(); j++) {

                JSONObject json = jsonArrayMediaLifeSpawn.getJSONObject(j);
                MediaLifeSpawnStruct spawn = new MediaLifeSpawnStruct();
                spawn.SetDiaSemana(json.getInt("DiaSemana"));
                spawn.mediaID = json.getInt("MidiaID");

                if (!json.isNull("HoraInicio")) {
                    JSONObject dateTimeInicioJSON = json.getJSONObject("HoraInicio");

                    int hInicio = dateTimeInicioJSON.getInt("Hours");
                    int mInicio = dateTimeInicioJSON.getInt("Minutes");

                    spawn.dataInicio = Utils.ConvertStringToDateTime(json.getString("DataInicio"));
                    // Puts the hour and minute on today's date with seconds and millis set to
                    // zero, e.g. Hours 8 and Minutes 30 give 08:30:00.000; only the time part is
                    // compared later.
                    spawn.dataInicioDia = GetCurrentDateTime().withHourOfDay(hInicio).withMinuteOfHour(mInicio).withSecondOfMinute(0).withMillisOfSecond(0);
                }
                else{
                    spawn.dataInicio = Utils.ConvertStringToDateTime(json.getString("DataInicio"));
                }

                if (!json.isNull("HoraFim")) {
                    JSONObject dateTimeFimJSON = json.getJSONObject("HoraFim");
                    int hFim = dateTimeFimJSON.getInt("Hours");
                    int mFim = dateTimeFimJSON.getInt("Minutes");

                    spawn.dataFim = Utils.ConvertStringToDateTime(json.getString("DataFim"));
                    spawn.dataFimDia = GetCurrentDateTime().withHourOfDay(hFim).withMinuteOfHour(mFim).withSecondOfMinute(0).withMillisOfSecond(0);
                }
                else{
                    spawn.dataFim = Utils.ConvertStringToDateTime(json.getString("DataFim"));
                }

                // Moves the end one day later. If DataFim is parsed as midnight, that whole day
                // still passes the exclusive isBefore test in CheckVideoLifeSpawn.
                if(spawn.dataFim != null){
                    spawn.dataFim = spawn.dataFim.plusDays(1);
                }

                MediaLifeSpawn.getInstance().AddMediaSpawnData(spawn);
            }

            MediaLifeSpawn.getInstance().DebugAll();
        }
        catch (Exception e){
            Utils.SaveExceptionLog("SetMediaSpawn", e);
        }
    }

    /**
     * The strings are stored without validation, and the derived flags and MediaLifeSpawn list are
     * not refreshed here.
     */
    public void SetScheduleJson(String sMediaFilesJson, String sScheduleJson, String sCampaignJson, String sPlaylistJson, String sMediaLifeSpawn, String sChangeChecker){
        this.sMediaFilesJson = sMediaFilesJson;
        this.sScheduleJson = sScheduleJson;
        this.sCampaignJson = sCampaignJson;
        this.sPlaylistJson = sPlaylistJson;
        this.sMediaLifeSpawn = sMediaLifeSpawn;
        this.sChangeChecker = sChangeChecker;

        // Makes IsPluginUpdated return false for every plugin until AddPluginToList records it
        // again.
        pluginUpdate.clear();

        // The flag is raised for every stored set, even one identical to the previous set, because
        // no comparison is made here.
        DEFS.HAS_NEW_PROGRAMACAO = true;
        SavePlayerLog("HAS_NEW_PROGRAMACAO = true");
    }
}
