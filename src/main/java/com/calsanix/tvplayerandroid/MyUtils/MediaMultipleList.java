/*
 * Keeps the playlist a player steps through. FillMediaList reads media and campaign JSON from
 * MediaListCommom into a staging map keyed by consecutive integers, and AssignNewMedia swaps that
 * map into the active one once a new schedule is flagged and no error was set. Playback code reads
 * the current entry through the GetCurrent methods and advances with IncrementMediaIndex, which
 * calls AssignNewMedia at the end of the list. It asks CurrentMediaIsAvaiable or CanRunVideo
 * whether the entry may play, while SetDownloadedData updates download flags by looking for each
 * entry's files on disk. The schedule ID, furaFila and reset-counter values are stored here, and
 * the schedule ID is compared against each entry's programacaoID.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.text.TextUtils;
import android.util.Log;

import com.calsanix.tvplayerandroid.Plugins.CanalTech;
import com.calsanix.tvplayerandroid.Plugins.JovemPan;
import com.calsanix.tvplayerandroid.Structs.MediaStore;
import com.calsanix.tvplayerandroid.Structs.MediaStoreStruct;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class MediaMultipleList {

	/**
	 * Active playlist read by every GetCurrent method; within one fill its keys run from 0 to size
	 * minus 1, which IncrementMediaIndex relies on when it steps the index up to size minus 1.
	 */
	private ConcurrentHashMap<Integer, MediaStoreStruct> media = new ConcurrentHashMap<>();
	/**
	 * Staging list built by FillMediaList; it becomes the active list only in AssignNewMedia and
	 * is cleared there whether or not the swap happened.
	 */
	private ConcurrentHashMap<Integer, MediaStoreStruct> mediaNew = new ConcurrentHashMap<>();
	/**
	 * Inner lists of once-mode campaigns keyed "programacaoID_campanhaID", e.g. schedule 7 and
	 * campaign 3 give "7_3"; a repeat of the same pair in one fill reuses the same list object,
	 * and FillMediaList clears the map at each fill.
	 */
	private ConcurrentHashMap<String, LinkedList<MediaStore>> arrayCampanhaMediaStore = new ConcurrentHashMap<>();
	private int currentMediaIndex;
	/**
	 * True while a full-mode campaign is cycling; it stops IncrementMediaIndex from advancing
	 * until the campaign's first file name comes round again.
	 */
	private boolean playFullCampanha;
	/**
	 * File name returned by the first GetCurrentFilenameAndroid call of a full-mode campaign, used
	 * as the end marker for that cycle.
	 */
	private String firstMediaCampanhaName;
	/**
	 * Set as a side effect of GetCurrentFilenameAndroid, so GetCurrentMediaDuration reflects the
	 * last entry whose file name was fetched.
	 */
	private int currentMediaDuration;
	private int currentProgramacaoID = 0;
	private boolean currentFuraFila = false;
	private boolean currentResetCounter = true;
	/**
	 * Set true by ClearLists and SetFirstRunTrue, false by SetFirstRunFalse; only read back
	 * through GetIsFirstRun.
	 */
	private boolean isFirstRun;
	/**
	 * Set by SetError to make the next AssignNewMedia skip the swap and drop the staged list;
	 * reset to false by that same call.
	 */
	private boolean isError = false;
	/**
	 * Next free key in mediaNew; FillMediaList resets it to 0 and it is post-incremented only when
	 * an item is actually staged, so keys stay consecutive.
	 */
	private int index;
	public int fragId;
	/**
	 * Raised by FillMediaList and lowered once AssignNewMedia has swapped the staged list in.
	 */
	public boolean HAS_NEW_PROGRAMACAO = false;
	public boolean HAS_PROGRAMACAO = false;
	/**
	 * When set during a swap, AssignNewMedia points the index at the last entry, so the next
	 * advance reaches the end-of-list branch and restarts at 0.
	 */
	public boolean IS_RUNNING_VIDEO = false;
	/**
	 * When false, AddMedia drops files that are videos but not images.
	 */
	public boolean useVideo = true;

    /**
     * Returns true only when the current entry exists, belongs to the current schedule, is within
     * its own lifetime and downloaded, and is either a simple media or a campaign whose first item
     * is also within its lifetime. Unlike CurrentMediaIsAvaiable, a campaign here needs both its
     * own lifetime and the first item's.
     */
    public boolean CanRunVideo() {
        MediaStoreStruct currentMedia = media.get(currentMediaIndex);
        boolean ret = false;
        if (currentMedia != null) {
            if (currentMedia.programacaoID == GetCurrentProgramacaoID()) {
                if (currentMedia.GetTempoVida() && currentMedia.GetDownloaded())
                {
                    // The size check keeps getFirst from throwing NoSuchElementException on an
                    // empty campaign list.
                    if (currentMedia.mediaType == DEFS.MEDIA_SIMPLE_MEDIA || (currentMedia.mediaCampanhaInfo.size() > 0 && currentMedia.mediaCampanhaInfo.getFirst().GetTempoVida()))
                        ret = true;
                }
            }
        }

        Log.e("Debug_TvPlayer", "CanRunVideo(): " + ret);
        return ret;
    }

	/**
	 * Same checks as MediaIsAvaiable applied to currentMediaIndex: a missing entry or one from
	 * another schedule gives false.
	 */
	public boolean CurrentMediaIsAvaiable() {
		MediaStoreStruct currentMedia = media.get(currentMediaIndex);
		boolean ret = false;
		Log.d("Debug_TvPlayer", "CurrentMediaIsAvaiable Enter ---------------");
		if (currentMedia == null)
			Log.d("Debug_TvPlayer", "CurrentMediaIsAvaiable: currentMedia == null:");
		else if (currentProgramacaoID != currentMedia.programacaoID)
			Log.d("Debug_TvPlayer", "CurrentMediaIsAvaiable: currentProgramacaoID != currentMedia.programacaoID");
		else {
			boolean vida = currentMedia.GetTempoVida();
			Log.d("Debug_TvPlayer", "CurrentMediaIsAvaiable: currentMedia.GetTempoVida() " + currentMedia.GetTempoVida());
			// For campaigns the first item's lifetime replaces the campaign's own; getFirst finds
			// an item because AddCampaign stages a campaign only when its list is non-empty.
			if (currentMedia.mediaType == DEFS.MEDIA_CAMPANHA_ONCE || currentMedia.mediaType == DEFS.MEDIA_CAMPANHA_FULL) {
				Log.d("Debug_TvPlayer", "CurrentMediaIsAvaiable: currentMedia.mediaCampanhaInfo.getFirst().GetTempoVida() " + currentMedia.mediaCampanhaInfo.getFirst().GetTempoVida());
				vida = currentMedia.mediaCampanhaInfo.getFirst().GetTempoVida();
			}
			Log.d("Debug_TvPlayer", "CurrentMediaIsAvaiable: currentMedia.GetDownloaded() " + currentMedia.GetDownloaded());
			if (vida && currentMedia.GetDownloaded())
				ret = true;
		}
		return ret;
	}

	/**
	 * Writes one line per active entry, plus the campaign lifetime and one line per inner item for
	 * campaign entries, to debugAll.txt under DEFS.PATH_BASE.
	 */
	public void DebugAll() {
		String all = "";
		for (Map.Entry<Integer, MediaStoreStruct> entry : media.entrySet()) {			
			MediaStoreStruct m = entry.getValue();
			all += m.nome + " -> " + m.videoID + " -> " + m.mediaName + " -> " + m.tipoMidiaID + " -> " + m.param1 + " -> " + m.downloaded + "\n";

			if (m.tipoMidiaID == DEFS.TIPO_MIDIA_ID.CAMPANHA) {
				all += "Tempo Campanha, inicio: " + m.tempoVidaInicio + " fim: " + m.tempoVidaFim + "\n";
				for (MediaStore s : m.mediaCampanhaInfo) {
					all += s.videoID + " -> " + s.mediaName + " -> " + s.tipoMidiaID + " -> " + s.param1 + " -> " + s.downloaded + "\n";
				}
			}
		}
		Utils.SaveDataLocal(DEFS.PATH_BASE, all, "debugAll.txt");
	}

	/**
	 * Advances to the next entry and reports whether it may play. An entry must exist at the
	 * current index, since its mediaType is read without a null check. PollCurrentCampanhaMedia
	 * runs on campaign entries first, so the full-campaign end check below sees the name after the
	 * poll.
	 */
	public boolean IncrementMediaIndex() {
		Log.d("Debug_TvPlayer", "index: " + currentMediaIndex);
		Log.d("Debug_TvPlayer", "Init IncrementMediaIndex---------------");
        
        if (media.get(currentMediaIndex).mediaType == DEFS.MEDIA_CAMPANHA_ONCE || media.get(currentMediaIndex).mediaType == DEFS.MEDIA_CAMPANHA_FULL)
            media.get(currentMediaIndex).PollCurrentCampanhaMedia();
            
        // Ends a full-campaign cycle when the polled entry's file name matches the one recorded in
        // GetCurrentFilenameAndroid; while the flag stays true the index does not move.
        if (playFullCampanha && firstMediaCampanhaName.equals(media.get(currentMediaIndex).GetMedia())) {
            playFullCampanha = false;
        }
              
		if (playFullCampanha == false) {
			// Example: with 3 entries, index 0 or 1 simply increments; at index 2 AssignNewMedia
			// runs and the index becomes 0, or the last index of a freshly swapped list when
			// IS_RUNNING_VIDEO is set.
			if (currentMediaIndex < (media.size() - 1)) {
				currentMediaIndex++;
				Log.d("Debug_TvPlayer", "currentMediaIndex: currentMediaIndex++");
			} else {
				AssignNewMedia();
				Log.d("Debug_TvPlayer", "currentMediaIndex: AssignNewMedia()");
			}
		}

		Log.d("Debug_TvPlayer", "End IncrementMediaIndex---------------");
		Log.d("Debug_TvPlayer","index: " + currentMediaIndex);

        return CurrentMediaIsAvaiable();
	}

	/**
	 * Checks entry idx: false when missing or from another schedule, otherwise its lifetime (the
	 * first inner item's for campaign types) and its downloaded flag must both hold.
	 */
	public boolean MediaIsAvaiable(int idx) {
		MediaStoreStruct currentMedia = media.get(idx);
		boolean ret = false;
		Log.d("Debug_TvPlayer", "MediaIsAvaiable Enter ---------------");
		if (currentMedia == null)
			Log.d("Debug_TvPlayer", "MediaIsAvaiable: currentMedia == null:");
		else if (currentProgramacaoID != currentMedia.programacaoID)
			Log.d("Debug_TvPlayer", "MediaIsAvaiable: currentProgramacaoID != currentMedia.programacaoID");
		else {
			boolean vida = currentMedia.GetTempoVida();
			Log.d("Debug_TvPlayer", "MediaIsAvaiable: currentMedia.GetTempoVida() " + currentMedia.GetTempoVida());
			if (currentMedia.mediaType == DEFS.MEDIA_CAMPANHA_ONCE || currentMedia.mediaType == DEFS.MEDIA_CAMPANHA_FULL) {
				Log.d("Debug_TvPlayer", "CurrentMediaIsAvaiable: currentMedia.mediaCampanhaInfo.getFirst().GetTempoVida() " + currentMedia.mediaCampanhaInfo.getFirst().GetTempoVida());
				vida = currentMedia.mediaCampanhaInfo.getFirst().GetTempoVida();
			}
			Log.d("Debug_TvPlayer", "MediaIsAvaiable: currentMedia.GetDownloaded() " + currentMedia.GetDownloaded());
			if (vida && currentMedia.GetDownloaded())
				ret = true;
		}
		return ret;
	}

	/**
	 * Stages one campaign entry described by obj, pulling its inner media from jsonMedia, which
	 * FillMediaList passes as the campaign array. An exception thrown here is logged and nothing
	 * is staged.
	 */
	private void AddCampaign(JSONObject obj, JSONArray jsonMedia, int pos) {
		try {			
			int tipoMidiaID = obj.optInt("TipoMidiaID", DEFS.TIPO_MIDIA_ID.CAMPANHA);

			int programacaoID = obj.getInt("ProgramacaoID");
			// The Duracao field is read as the campaign mode, compared with
			// DEFS.MEDIA_CAMPANHA_ONCE, and passed on as the MediaStoreStruct type.
			int relacionamentoID = obj.getInt("Duracao");
			
			DateTime exibicaoInicio = Utils.ConvertStringToDateTime(obj.optString("ExibicaoInicio"));
			DateTime exibicaoFim = Utils.ConvertStringToDateTime(obj.optString("ExibicaoFim"));
			int campanhaID = obj.getInt("ID");

			String mapKey = String.format("%d_%d", programacaoID, campanhaID);
			// The display end is moved one day later with plusDays(1); a missing end stays null.
			DateTime newDateTime = (exibicaoFim != null) ? exibicaoFim.plusDays(1) : exibicaoFim;

			LinkedList<MediaStore> mediaCampanhaInfo;

			// A once-mode campaign already seen in this fill reuses its cached list instead of
			// rebuilding it from JSON.
			if (relacionamentoID == DEFS.MEDIA_CAMPANHA_ONCE && arrayCampanhaMediaStore.containsKey(mapKey))
				mediaCampanhaInfo = arrayCampanhaMediaStore.get(mapKey);
			else {
				mediaCampanhaInfo = new LinkedList<>();
				// Inner media are kept in the order they appear in jsonMedia; rows whose
				// CampanhaID differs from this campaign's ID are skipped.
				for (int i = 0; i < jsonMedia.length(); i++) {
					JSONObject jObj = jsonMedia.getJSONObject(i);
					int jcampanhaID = jObj.getInt("CampanhaID");

					if (jcampanhaID == campanhaID) {
						Log.e("Debug_TvPlayer", "campanhaID:" + jcampanhaID + " - mediaID: " + jObj.getInt("ID") + " - ordem: " + jObj.getInt("Ordem"));
						AddMedia(true, jObj, mediaCampanhaInfo);
					}

				}
			}

			// A campaign with no accepted inner media is not staged and does not take an index.
			if (mediaCampanhaInfo.size() > 0) {
				// Only once-mode lists go into the cache; other modes get a fresh list on every
				// occurrence.
				if (relacionamentoID == DEFS.MEDIA_CAMPANHA_ONCE && !arrayCampanhaMediaStore.containsKey(mapKey)) {
					arrayCampanhaMediaStore.put(mapKey, mediaCampanhaInfo);
				}
				AddMediaToCampaign(index++, mediaCampanhaInfo, relacionamentoID, campanhaID, programacaoID, tipoMidiaID, exibicaoInicio,	newDateTime);
			}

		} catch (Exception e) {
			Utils.SaveExceptionLog("AddCampaign", e);
		}
	}

	/**
	 * Turns one media JSON object into a file name or plugin key plus metadata; campaign items go
	 * into list, others are staged directly into mediaNew under the next index. A missing required
	 * field throws inside the try, so the item is logged and skipped.
	 */
	private void AddMedia(boolean isCampaign, JSONObject jMedia, LinkedList<MediaStore> list) {
		try {
			String mediaUrl = null;

			// These IDs default to 0 when the key text appears nowhere in the object's JSON
			// string.
			int programacaoID = (jMedia.toString().contains("ProgramacaoID"))? jMedia.getInt("ProgramacaoID") : 0;
			int campanhaId = (jMedia.toString().contains("CampanhaID"))? jMedia.getInt("CampanhaID") : 0;
			
			boolean hasPlugin = true;

			String mediaName = jMedia.getString("FileName");
			int mediaDuration = jMedia.getInt("Duracao");
			int mediaId = jMedia.getInt("ID");
			int mediaTypeID = jMedia.getInt("TipoMidiaID");
			int param1 = jMedia.optInt("Param1", 0);
			String mediaNome = jMedia.getString("Nome");
			String mediaMD5 = jMedia.optString("MD5");
			String configuracao = JSONHelper.optString(jMedia, "Configuracao");
			
			

			mediaUrl = mediaName;

			// The branches below choose mediaUrl by type; only the empty social configuration and
			// invalid file cases clear hasPlugin and drop the item.
			if (Utils.IsPlugin(mediaId, mediaTypeID)) 
				mediaUrl = String.valueOf(mediaId);		 
			else if (mediaTypeID == DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER) {

				if (mediaId == DEFS.TIPO_PLUGIN_TVPLAYER.CLIMA_YAHOO) // ClimaTempo
				{
					if (!jMedia.isNull("Configuracao")) 
						mediaNome = jMedia.getString("Configuracao");					
				}
				else if (mediaId == DEFS.TIPO_PLUGIN_TVPLAYER.CANALTECH || mediaId == DEFS.TIPO_PLUGIN_TVPLAYER.JOVEM_PAN)
				{
					// The configuration is JSON; its ConfigPlugin integer becomes param1,
					// defaulting to 0.
					if (!TextUtils.isEmpty(configuracao)) {
						JSONObject jsonConfigPlugin = new JSONObject(configuracao);
						param1 = jsonConfigPlugin.optInt("ConfigPlugin", 0);
					}
					
				}
				else if (mediaId == DEFS.TIPO_PLUGIN_TVPLAYER.YOUTUBE)
				{
					// For YouTube the ConfigPlugin object supplies the video as the name, and its
					// audio flag maps to param1 1 or 0.
					if (!TextUtils.isEmpty(configuracao)) 
					{
						JSONObject jsonConfig = new JSONObject(configuracao);
						JSONObject  jsonConfigPlugin = jsonConfig.getJSONObject("ConfigPlugin");
						mediaNome = jsonConfigPlugin.getString("video");
						param1 = (jsonConfigPlugin.getBoolean("audio"))? 1 : 0;
					}
				}

				// Every TVPlayer plugin ends up keyed by its name, possibly rewritten by the
				// branches above.
				mediaUrl = mediaNome;

			} 
			else if (mediaTypeID == DEFS.TIPO_MIDIA_ID.PLUGIN_FACEBOOK || mediaTypeID == DEFS.TIPO_MIDIA_ID.PLUGIN_INSTAGRAM) {

				if (!TextUtils.isEmpty(configuracao)) {

					JSONObject jsonConfiguracao = new JSONObject(configuracao);
					Log.e("Debug_TvPlayer", "jsonConfiguracao: " + jsonConfiguracao);
					JSONObject  jsonConfigPlugin = jsonConfiguracao.getJSONObject("ConfigPlugin");
					Log.e("Debug_TvPlayer", "jsonConfigPlugin: " + jsonConfigPlugin);
					Log.e("Debug_TvPlayer", "jsonConfigPlugin.getDouble(user_id): " + jsonConfigPlugin.getInt("user_id"));
					Log.e("Debug_TvPlayer", "jsonConfigPlugin.getString(query): " + jsonConfigPlugin.getString("query"));
					// Instagram uses the query alone; Facebook joins user_id and query, e.g. 5 and
					// "abc" give "5/abc".
					mediaUrl = (mediaTypeID == DEFS.TIPO_MIDIA_ID.PLUGIN_INSTAGRAM)? jsonConfigPlugin.getString("query") : jsonConfigPlugin.getInt("user_id") + "/" + jsonConfigPlugin.getString("query");
				}
				else
				{
					hasPlugin = false;
				}

			} 
			else if (mediaTypeID == DEFS.TIPO_MIDIA_ID.PLUGIN_NOTICIA || mediaTypeID == DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5 || mediaTypeID == DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5 || mediaTypeID == DEFS.TIPO_MIDIA_ID.RSS) {
				// The file name is used as is
			}
			else if (mediaTypeID == DEFS.TIPO_MIDIA_ID.WEBSITE) {

				mediaUrl = mediaNome;
			}
			else if (mediaTypeID == DEFS.TIPO_MIDIA_ID.FLASH_PLUGIN) {
				// Except for DEFS.PLUGIN_HORA_CERTA_ID, the ID is replaced by the number before
				// the first underscore of the name, e.g. "123_x" gives 123; a name without an
				// underscore makes substring throw and the item is skipped.
				if (mediaId != DEFS.PLUGIN_HORA_CERTA_ID)
					mediaId = Integer.parseInt(mediaNome.substring(0, mediaNome.indexOf("_")));
			}				
			else if (!Utils.IsImage(mediaName) && !(Utils.IsVideo(mediaName) && useVideo)) {
				// Not a Valid Image/Video
				mediaUrl = null;
				hasPlugin = false;
			}
			else {
				// Files are keyed by ID and name joined with an underscore, e.g. 42 and "a.mp4"
				// give "42_a.mp4", which is the name IsDownloaded looks for under PATH_VIDEOS.
				mediaUrl = mediaId + "_" + mediaName;
			}

			if (hasPlugin){		

				// Both branches parse the lifetime strings; campaign items become MediaStore
				// values appended to the caller's list.
				if (isCampaign) {					
					DateTime inicio = Utils.ConvertStringToDateTime(jMedia.getString("TempoVidaInicio")); 
					DateTime fim = Utils.ConvertStringToDateTime(jMedia.getString("TempoVidaFim"));
					MediaStore msi = new MediaStore(mediaId, mediaUrl, mediaNome, mediaMD5, mediaDuration, mediaTypeID, param1, inicio, fim, configuracao);
					list.add(msi);
				} 
				else {

					DateTime inicio = Utils.ConvertStringToDateTime(jMedia.getString("TempoVidaInicio")); 
					DateTime fim = Utils.ConvertStringToDateTime(jMedia.getString("TempoVidaFim"));

					AddMediaToList(index++, mediaUrl, mediaNome, mediaMD5, mediaDuration, mediaId, programacaoID, mediaTypeID, param1, inicio, fim, configuracao);
				}
			}
		} catch (Exception e) {
			Utils.SaveExceptionLog("AddMedia", e);
		}
	}

	/**
	 * Wraps a campaign's inner list in a MediaStoreStruct whose type is the campaign mode, with
	 * the campaign ID as videoID, and stages it under index.
	 */
	private void AddMediaToCampaign(int index, LinkedList<MediaStore> mediaCampanhaInfo, int mediaType, int videoID, int programacaoID, int tipoMidiaID, DateTime tempoVidaInicio, DateTime tempoVidaFim) {
		MediaStoreStruct mss = new MediaStoreStruct(mediaType);
		mss.videoID = videoID;
		mss.mediaCampanhaInfo = mediaCampanhaInfo;
		mss.programacaoID = programacaoID;
		mss.tipoMidiaID = tipoMidiaID;
		mss.tempoVidaInicio = tempoVidaInicio;
		mss.tempoVidaFim = tempoVidaFim;
		mediaNew.put(index, mss);

	}

	/**
	 * Stages a single entry of type MEDIA_SIMPLE_MEDIA under index, replacing any entry already at
	 * that key.
	 */
	private void AddMediaToList(int index, String filename, String nome, String mediaMD5, int mediaDuration, int videoID, int programacaoID, int tipoMidiaID, int param1, DateTime tempoVidaInicio, DateTime tempoVidaFim, String configuracao) {

		MediaStoreStruct mss = new MediaStoreStruct(DEFS.MEDIA_SIMPLE_MEDIA);
		mss.videoID = videoID;
		mss.mediaName = filename;
		mss.nome = nome;
		mss.MD5 = mediaMD5;
		mss.mediaDuration = mediaDuration;
		mss.programacaoID = programacaoID;
		mss.tipoMidiaID = tipoMidiaID;
		mss.param1 = param1;
		mss.tempoVidaInicio = tempoVidaInicio;
		mss.tempoVidaFim = tempoVidaFim;
		mss.configuracao = configuracao;
		mediaNew.put(index, mss);
		
	}

	/**
	 * Reports whether the files a campaign item needs exist on disk, choosing the path by type and
	 * plugin ID; any exception is logged and gives false.
	 */
	private boolean IsDownloaded(MediaStore media) {

		try{
			if (Utils.IsPlugin(media.videoID, media.tipoMidiaID))
				return new File(Utils.GetPluginFolder(media.videoID) + "/data.xml").exists();
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_NOTICIA)
				return new File(DEFS.PATH_PLUGIN + "/CustomRSS/" + String.valueOf(media.videoID) + "/data.xml").exists();
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5)
				return new File(DEFS.PATH_PLUGIN_HTML5_SRC + "/" + media.mediaName + ".js").exists();
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5){
				File f1 = new File(DEFS.PATH_PLUGIN_HTML5_SRC + "/" + media.mediaName + ".js");
				File f2 = new File(DEFS.PATH_PLUGIN_HTML5_SRC + "/" + media.param1 + ".xml");

				return (f1.exists() && f2.exists())? true : false;

			}		
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.WEBSITE)
				return true;
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_FACEBOOK){
				// Backslashes in the stored name become slashes before it is used as a folder
				// path.
				String mediaName = media.mediaName.replace("\\", "/");
				File f1 =  new File(DEFS.PATH_FACEBOOK + "/" + mediaName + "/data.xml");
				File f2 = new File(DEFS.PATH_FACEBOOK + "/" + mediaName + "/index.html");
				return (f1.exists() && f2.exists())? true : false;	
			}
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_INSTAGRAM){
				String mediaName = media.mediaName.replace("\\", "/");
				// Instagram folders are nested under param1 before the name.
				File f1 = new File(DEFS.PATH_INSTAGRAM + "/" + media.param1 + "/" + mediaName + "/data.xml");
				File f2 = new File(DEFS.PATH_INSTAGRAM + "/" + media.param1 + "/" + mediaName + "/index.html");
				return (f1.exists() && f2.exists())? true : false;	
			}
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.FLASH_PLUGIN) 
			{
				File f1;
				File f2;
				
				if (media.videoID == DEFS.PLUGIN_HORA_CERTA_ID)
				{
					f1 = new File(DEFS.PATH_PLUGIN_HORA_CERTA + "/" + media.param1 + ".xml");
					f2 = new File(DEFS.PATH_PLUGIN_HORA_CERTA + "/" + media.param1 + ".xml");
				}
				else
				{
					// Other Flash items need both the named content file and the media file in
					// their two folders.
					f1 = new File(DEFS.PATH_PLUGIN_CONTEUDO_HTML5 + "/" + media.nome);
					f2 = new File(DEFS.PATH_CONTEUDO_HTML + "/" + media.mediaName);
					
				}
				
				return (f1.exists() && f2.exists()) ? true : false;
			}
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.RSS) 
				return (new File(DEFS.PATH_RSS + "/" + media.videoID + "/data.xml").exists());
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER) {

				if (media.videoID == DEFS.TIPO_PLUGIN_TVPLAYER.CLIMA_YAHOO) // ClimaTempo
				{
					boolean isAvaiable = true;

					// Every weather ID needs its entry under PATH_CLIMA_TEMPO; an empty ID list
					// counts as not downloaded.
					for (Integer weatherId : DEFS.WeatherID) {
						if (!new File(DEFS.PATH_CLIMA_TEMPO , String.valueOf(weatherId)).exists())
							isAvaiable = false;
					}
					return (!DEFS.WeatherID.isEmpty())? isAvaiable : false;
				}
				else if (media.videoID == DEFS.TIPO_PLUGIN_TVPLAYER.HG_CAMBIO || media.videoID == DEFS.TIPO_PLUGIN_TVPLAYER.HG_COTACAO)// HG Cambio / Cotacao
				{
					return new File(DEFS.PATH_PLUGIN_TVPLAYER_HG_CAMBIO_COTACAO, "contents.json").exists();
				}
				else if (media.videoID == DEFS.TIPO_PLUGIN_TVPLAYER.FUTEBOL) // TVPlayer Futebol
				{
					File f1 = new File(DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL_BSA, "contents.js");
					File f2 = new File(DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL_CL, "contents.js");
					return (f1.exists() && f2.exists()) ? true : false;
				}
				else if (media.videoID == DEFS.TIPO_PLUGIN_TVPLAYER.CANALTECH) // CanalTech
				{
					File f2 = new File(CanalTech.GetSaveFolder(media.param1), "contents.json");
					return f2.exists();
				}
				else if (media.videoID == DEFS.TIPO_PLUGIN_TVPLAYER.JOVEM_PAN) // Jovem Pan
				{
					File f2 = new File(JovemPan.GetSaveFolder(media.param1), "contents.json");
					return f2.exists();
				}
				else
					return true;
			} else {
				// Plain images and videos are looked up by their ID_name file under PATH_VIDEOS.
				return (new File(DEFS.PATH_VIDEOS + "/" + media.mediaName).exists());
			}
		}catch (Exception e){
			Utils.SaveExceptionLog("IsDownloaded", e);
		}

        return false;
	}
	
	/**
	 * This overload checks the same files as the MediaStore one, except for type 2, which looks
	 * for rss_file instead of data.xml.
	 */
	private boolean IsDownloaded(MediaStoreStruct media) {
		
		// Called by SetDownloadedData for simple entries; exceptions are logged and yield false.
		try{
			if (Utils.IsPlugin(media.videoID, media.tipoMidiaID))
				return new File(Utils.GetPluginFolder(media.videoID) + "/data.xml").exists();
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_NOTICIA)
				return new File(DEFS.PATH_PLUGIN + "/CustomRSS/" + String.valueOf(media.videoID) + "/data.xml").exists();
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5)
				return new File(DEFS.PATH_PLUGIN_HTML5_SRC + "/" + media.mediaName + ".js").exists();
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5){
				File f1 = new File(DEFS.PATH_PLUGIN_HTML5_SRC + "/" + media.mediaName + ".js");
				File f2 = new File(DEFS.PATH_PLUGIN_HTML5_SRC + "/" + media.param1 + ".xml");

				return (f1.exists() && f2.exists())? true : false;

			}		
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.WEBSITE)
				return true;
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_FACEBOOK){
				String mediaName = media.mediaName.replace("\\", "/");
				File f1 =  new File(DEFS.PATH_FACEBOOK + "/" + mediaName + "/data.xml");
				File f2 = new File(DEFS.PATH_FACEBOOK + "/" + mediaName + "/index.html");
				return (f1.exists() && f2.exists())? true : false;	
			}
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_INSTAGRAM){
				String mediaName = media.mediaName.replace("\\", "/");
				File f1 = new File(DEFS.PATH_INSTAGRAM + "/" + media.param1 + "/" + mediaName + "/data.xml");
				File f2 = new File(DEFS.PATH_INSTAGRAM + "/" + media.param1 + "/" + mediaName + "/index.html");
				return (f1.exists() && f2.exists())? true : false;	
			}
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.FLASH_PLUGIN) 
			{
				File f1;
				File f2;


				if (media.videoID == DEFS.PLUGIN_HORA_CERTA_ID)
				{
					f1 = new File(DEFS.PATH_PLUGIN_HORA_CERTA + "/" + media.param1 + ".xml");
					f2 = new File(DEFS.PATH_PLUGIN_HORA_CERTA + "/" + media.param1 + ".xml");
				}
				else
				{
					f1 = new File(DEFS.PATH_PLUGIN_CONTEUDO_HTML5 + "/" + media.nome);
					f2 = new File(DEFS.PATH_CONTEUDO_HTML + "/" + media.mediaName);

				}

				return (f1.exists() && f2.exists())? true : false;
			}
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.RSS) 
				return (new File(DEFS.PATH_RSS + "/" + media.videoID + "/rss_file").exists());
			else if (media.tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER) {

				if (media.videoID == DEFS.TIPO_PLUGIN_TVPLAYER.CLIMA_YAHOO) // ClimaTempo
				{
					boolean isAvaiable = true;

					for (Integer weatherId : DEFS.WeatherID) {
						if (!new File(DEFS.PATH_CLIMA_TEMPO , String.valueOf(weatherId)).exists())
							isAvaiable = false;
					}

					return (!DEFS.WeatherID.isEmpty())? isAvaiable : false;
				}
				else if (media.videoID == DEFS.TIPO_PLUGIN_TVPLAYER.HG_CAMBIO || media.videoID == DEFS.TIPO_PLUGIN_TVPLAYER.HG_COTACAO)// HG Cambio / Cotacao
				{
					return new File(DEFS.PATH_PLUGIN_TVPLAYER_HG_CAMBIO_COTACAO, "contents.json").exists();
				}
				else if (media.videoID == DEFS.TIPO_PLUGIN_TVPLAYER.FUTEBOL) // TVPlayer Futebol
				{
					File f1 = new File(DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL_BSA, "contents.js");
					File f2 = new File(DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL_CL, "contents.js");
					return (f1.exists() && f2.exists()) ? true : false;
				}
				else if (media.videoID == DEFS.TIPO_PLUGIN_TVPLAYER.CANALTECH) // CanalTech
				{
					File f2 = new File(CanalTech.GetSaveFolder(media.param1), "contents.json");
					return f2.exists();
				}
				else if (media.videoID == DEFS.TIPO_PLUGIN_TVPLAYER.JOVEM_PAN) // Jovem Pan
				{
					File f2 = new File(JovemPan.GetSaveFolder(media.param1), "contents.json");
					return f2.exists();
				}
				else
					return true;
			} else {
				return (new File(DEFS.PATH_VIDEOS + "/" + media.mediaName).exists());
			}
		}catch (Exception e){
			Utils.SaveExceptionLog("IsDownloaded", e);
		}

		return false;
	}

	/**
	 * Restarts at index 0 and, if a new schedule was filled without error, replaces the active
	 * list with the staged one, calls Utils.CheckMediaUsage and marks a schedule as present. The
	 * staged list, error flag and full-campaign flag are cleared in every case, so a failed or
	 * unflagged fill is discarded rather than kept for the next call.
	 */
	public void AssignNewMedia() {
		currentMediaIndex = 0;
		if (!isError && mediaNew.size() > 0 && HAS_NEW_PROGRAMACAO) {
			media.clear();
			media.putAll(mediaNew);
			Utils.CheckMediaUsage();
			
			HAS_NEW_PROGRAMACAO = false;
			HAS_PROGRAMACAO = true;

			if (IS_RUNNING_VIDEO)
				currentMediaIndex = media.size() - 1;

		}

		mediaNew.clear();
		isError = false;
		playFullCampanha = false;


	}

	/**
	 * Empties both lists and marks the next run as the first; the index and schedule fields keep
	 * their values.
	 */
	public void ClearLists() {
		media.clear();
		mediaNew.clear();
		isFirstRun = true;
	}
	
	public void ClearNewList()
	{
		mediaNew.clear();
	}

	/**
	 * Rebuilds the staged list from the shared media and campaign JSON; AssignNewMedia must run
	 * afterwards to make it active, for instance through IncrementMediaIndex reaching the end of
	 * the list.
	 */
	public void FillMediaList() {
		try {

			// Set before parsing, so even a fill that throws midway leaves the flag up; the swap
			// is then held back only by SetError or an empty staged list.
			HAS_NEW_PROGRAMACAO = true;
			arrayCampanhaMediaStore.clear();
			JSONArray jsonMedia = new JSONArray(MediaListCommom.getInstance().GetMediaFilesJson());
			JSONArray jsonCampanhas = new JSONArray(MediaListCommom.getInstance().GetCampaignJson());

			if (jsonMedia.length() > 0)
				jsonMedia = Utils.SortJSONArray(jsonMedia);
			if (jsonCampanhas.length() > 0)
				jsonCampanhas = Utils.SortJSONArray(jsonCampanhas);

			// With no media, a single black-screen plugin entry with duration 30 is staged at key
			// 0 so the list is never empty.
			if (jsonMedia.length() == 0) {
				Utils.SavePlayerLog("jsonMedia == 0, add black screen");
				ClearNewList();
				AddMediaToList(0, String.valueOf(DEFS.PLUGIN_BLACK_SCREEN), null, "", 30, 0, 0, 2, 0, null, null, "");
			} else {
				index = 0;
				for (int i = 0; i < jsonMedia.length(); i++) {

					JSONObject obj = jsonMedia.getJSONObject(i);

					// Campaign rows are expanded through AddCampaign and everything else goes
					// through AddMedia, each taking the next index only if accepted.
					if (obj.getInt("TipoMidiaID") != DEFS.TIPO_MIDIA_ID.CAMPANHA) {
						AddMedia(false, obj, null);
					} else {
						AddCampaign(obj, jsonCampanhas, i);	
					}

				}
			}

		} catch (Exception e) {
			Utils.SaveExceptionLog("FillMediaList", e);
		}
	}

	/**
	 * Like the other GetCurrent accessors that read media directly, this needs an entry at
	 * currentMediaIndex.
	 */
	public String GetCurrentConfiguracao() {
		return media.get(currentMediaIndex).GetConfiguracao();
	} 

	/**
	 * Returns null when there is no current entry. For a full-mode campaign the first call also
	 * starts a cycle, recording the file name that IncrementMediaIndex waits to see again.
	 */
	public String GetCurrentFilenameAndroid() {
		MediaStoreStruct currentMedia = media.get(currentMediaIndex);
		String filename = null;
		if (currentMedia != null) {
			filename = currentMedia.GetMedia();
			currentMediaDuration = currentMedia.GetDuration();

            if (media.get(currentMediaIndex).mediaType == DEFS.MEDIA_CAMPANHA_FULL) {
                if (!playFullCampanha) {
                    firstMediaCampanhaName = filename;
                    playFullCampanha = true;
                }

            }

		}
		return filename;
    }
	public boolean GetCurrentFuraFila() {
		return currentFuraFila;
	}

	public int GetCurrentMediaDuration() {
		return currentMediaDuration;
	}

	public int GetCurrentMediaID() {
		return media.get(currentMediaIndex).GetVideoID();
	}

	public int GetCurrentMediaIndex() {
		return currentMediaIndex;
	}

	public String GetCurrentNome() {
		return media.get(currentMediaIndex).GetNome();
	}

	public int GetCurrentParam1() {
		return media.get(currentMediaIndex).GetParam1();
	}

	public int GetCurrentProgramacaoID() {
		return currentProgramacaoID;
	}

	public boolean GetCurrentResetCounter() {
		return currentResetCounter;
	}

	public int GetCurrentTipoMidiaID() {
		return media.get(currentMediaIndex).GetTipoMidiaID();
	}

	public boolean GetIsFirstRun() {
		return isFirstRun;
	}

	public int GetSize() {
		return media.size();
	}

	/**
	 * True as soon as one entry of the current schedule is within its lifetime and downloaded; for
	 * campaigns at least one inner item must also be downloaded and within its own lifetime.
	 * Exceptions are logged and give false.
	 */
	public boolean HasMediaDownloaded() {

		try{
			for (Map.Entry<Integer, MediaStoreStruct> entry : media.entrySet()) {	

				MediaStoreStruct mss = entry.getValue();

				if (mss.programacaoID == currentProgramacaoID && mss.GetTempoVida()) {
					if (mss.mediaType == DEFS.MEDIA_SIMPLE_MEDIA) {
						if (mss.downloaded)
							return true;
					} else {
						if (mss.mediaCampanhaInfo != null && mss.mediaCampanhaInfo.size() > 0) {
							for (MediaStore m : mss.mediaCampanhaInfo) {
								if (m.downloaded && m.GetTempoVida()) {
									return true;
								}
							}
						}
					}
				}
			}
		}catch (Exception e){
			Utils.SaveExceptionLog("HasMediaDownloaded", e);
		}
		return false;
	}


	/**
	 * Sets schedule, furaFila and reset counter together; a new schedule ID makes entries of other
	 * schedules fail the availability checks.
	 */
	public void SetCurrentAgendamento(int programacaoID, boolean furaFila, boolean resetCounter) {
		currentProgramacaoID = programacaoID;
		currentFuraFila = furaFila;
		currentResetCounter = resetCounter;
	}

	public void SetCurrentFuraFila(boolean value) {
		currentFuraFila = value;
	}

	public void SetCurrentMediaIndex(int index) {
		currentMediaIndex = index;
	}

	public void SetCurrentProgramacaoID(int value) {
		if (currentProgramacaoID != value) {
			currentProgramacaoID = value;
		}
	}

	public void SetCurrentResetCounter(boolean value) {
		currentResetCounter = value;
	}

	/**
	 * Only ever sets flags to true. Campaign items are checked one by one with the MediaStore
	 * overload, and the campaign is marked downloaded when any item is newly found on disk.
	 */
	public void SetDownloadedData() {
		for (Map.Entry<Integer, MediaStoreStruct> entry : media.entrySet()) {	
			MediaStoreStruct m = entry.getValue();
			if (m.mediaType == DEFS.MEDIA_SIMPLE_MEDIA) {
				if (IsDownloaded(m))
					if (!m.downloaded)
						m.downloaded = true;	
			} else {
				for (MediaStore s : m.mediaCampanhaInfo) {
					if (IsDownloaded(s))
						if (!s.downloaded) {
							s.downloaded = true;
							
							if (!m.downloaded)
								m.downloaded = true;	
						}
				}
			}				
		}
	}

	public void SetError() {
		isError = true;
	}

	public void SetFirstRunFalse() {
		isFirstRun = false;
	}

	public void SetFirstRunTrue() {
		isFirstRun = true;
	}




}
