/*
 * Wraps a playable entry that is either a single media item or a campaign list of MediaStore
 * entries, chosen by mediaType. Most getters take their value from the head of mediaCampanhaInfo
 * for the two campaign types and from this object's own fields for simple media. Any other type
 * gets a fixed default. PollCurrentCampanhaMedia rotates the list, so the next getter calls see
 * the next campaign item.
 */
package com.calsanix.tvplayerandroid.Structs;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.MediaLifeSpawn;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import java.util.LinkedList;

import org.joda.time.DateTime;

public class MediaStoreStruct {

	public String mediaName;
	public String nome;
	public String MD5;
	public int mediaType;
	public int mediaDuration;
	public int programacaoID;
	public boolean downloaded = false;
	/**
	 * Campaign items; the head is the one the getters currently report, so the campaign types need
	 * a non-empty list.
	 */
	public LinkedList<MediaStore> mediaCampanhaInfo;
	public int videoID;
	public int tipoMidiaID;
	public int param1;
	public DateTime tempoVidaInicio;
	public DateTime tempoVidaFim;
	public String configuracao;
	
	public MediaStoreStruct(int mediaType) {
		this.mediaType = mediaType;
	}
	
	// With no bounds set, the interval is always open
	private boolean InBetweenInterval(DateTime start, DateTime end) {
		// Bounds are exclusive, matching the window check in MediaStore.
		DateTime now = Utils.GetCurrentDateTime();
		if(start != null && end != null) {
			if(now.isAfter(start) && now.isBefore(end)) {
				return true;
			}
		}
		else if(start != null) {
			if(now.isAfter(start)) {
				return true;
			}
		}
		else if(end != null) {
			if(now.isBefore(end)) {
				return true;
			}
		}
		else {
			return true;
		}
		return false;
	}
	
	// Types 0 and 1 read from the first entry of mediaCampanhaInfo, type 2 from this object
	public String GetNome() {
		switch(mediaType) {
		case DEFS.MEDIA_CAMPANHA_ONCE:
		case DEFS.MEDIA_CAMPANHA_FULL:
			return mediaCampanhaInfo.getFirst().nome;
		case DEFS.MEDIA_SIMPLE_MEDIA:
			return nome;
		default:
			return null;
		}
	}
	
	public String GetMedia() {
		switch(mediaType) {
		case DEFS.MEDIA_CAMPANHA_ONCE:
		case DEFS.MEDIA_CAMPANHA_FULL:
			// Side effect: copies the current campaign item's duration into mediaDuration, so
			// reading that field after GetMedia gives the campaign value.
			mediaDuration = mediaCampanhaInfo.getFirst().mediaDuration;
			return mediaCampanhaInfo.getFirst().mediaName;
		case DEFS.MEDIA_SIMPLE_MEDIA:
			return mediaName;
		default:
			return null;
		}			
	}
	
	public int GetDuration() {
		switch(mediaType) {
		case DEFS.MEDIA_CAMPANHA_ONCE:
		case DEFS.MEDIA_CAMPANHA_FULL:
			return mediaCampanhaInfo.getFirst().mediaDuration;
		case DEFS.MEDIA_SIMPLE_MEDIA:
			return mediaDuration;
		default:
			return 0;
		}		
	}
	
	public int GetParam1() {
		switch(mediaType) {
		case DEFS.MEDIA_CAMPANHA_ONCE:
		case DEFS.MEDIA_CAMPANHA_FULL:
			return mediaCampanhaInfo.getFirst().param1;
		case DEFS.MEDIA_SIMPLE_MEDIA:
			return param1;
		default:
			return 0;
		}		
	}
	
	public int GetTipoMidiaID() {
		switch(mediaType) {
		case DEFS.MEDIA_CAMPANHA_ONCE:
		case DEFS.MEDIA_CAMPANHA_FULL:
			return mediaCampanhaInfo.getFirst().tipoMidiaID;
		case DEFS.MEDIA_SIMPLE_MEDIA:
			return tipoMidiaID;
		default:
			// Unknown types default to 1, the same default PluginData uses for tipoMidiaID.
			return 1;
		}			
	}
	
	public boolean GetDownloaded() {
		switch(mediaType) {
		case DEFS.MEDIA_CAMPANHA_ONCE:
		case DEFS.MEDIA_CAMPANHA_FULL:
			return mediaCampanhaInfo.getFirst().downloaded;
		case DEFS.MEDIA_SIMPLE_MEDIA:
			return downloaded;
		default:
			return false;
		}			
	}
	
	public boolean HasDownloadedMediaCampanha() {
		// Scans every campaign item, not just the head; an empty list yields false.
		for (MediaStore m : mediaCampanhaInfo) {
			if(m.downloaded)
				return true;
		}
		return false;
	}
	
	public int GetVideoID() {
		switch(mediaType) {
		case DEFS.MEDIA_CAMPANHA_ONCE:
		case DEFS.MEDIA_CAMPANHA_FULL:
			return mediaCampanhaInfo.getFirst().videoID;
		case DEFS.MEDIA_SIMPLE_MEDIA:
			return videoID;
		default:
			return 0;
		}		
	}
	
	public String GetConfiguracao() {
		switch(mediaType) {
		case DEFS.MEDIA_CAMPANHA_ONCE:
		case DEFS.MEDIA_CAMPANHA_FULL:
			return mediaCampanhaInfo.getFirst().configuracao;
		case DEFS.MEDIA_SIMPLE_MEDIA:
			return configuracao;
		default:
			return "";
		}		
	}
	
	public int GetProgramacaoID() {
		return programacaoID;
	}
	
	/**
	 * Checks only this object's own lifetime window, with no per-video lifespan check.
	 */
	public boolean CanRunCampanha() {
		return InBetweenInterval(tempoVidaInicio, tempoVidaFim);
	}
	
	public boolean GetTempoVida() {
		boolean temp = InBetweenInterval(tempoVidaInicio, tempoVidaFim);
		if(temp == false)
			return temp;
		// The lifespan check applies only to simple media whose own tipoMidiaID marks a video;
		// campaign entries pass on the window alone.
		if(mediaType == DEFS.MEDIA_SIMPLE_MEDIA) {
			if(tipoMidiaID == DEFS.TIPO_MIDIA_ID.VIDEO) {
				temp = MediaLifeSpawn.getInstance().CheckVideoLifeSpawn(GetVideoID());
			}
		}
		return temp;
	}
	
	// Rotates the first entry to the end of the list
	public void PollCurrentCampanhaMedia() {
        // Moves the head to the tail, so [A, B, C] becomes [B, C, A].
        MediaStore ms = mediaCampanhaInfo.pollFirst();
        mediaCampanhaInfo.add(ms);
    }
}
