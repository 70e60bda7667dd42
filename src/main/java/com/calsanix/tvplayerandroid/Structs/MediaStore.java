/*
 * Describes one downloadable media item and decides whether it may play now. GetTempoVida first
 * checks the optional lifetime window, then, for video items only, asks the MediaLifeSpawn
 * singleton about the videoID.
 */
package com.calsanix.tvplayerandroid.Structs;

import android.util.Log;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.MediaLifeSpawn;
import com.calsanix.tvplayerandroid.MyUtils.Utils;

import org.joda.time.DateTime;

public class MediaStore {

	public int videoID;
	public String mediaName;
	public String nome;
	public String MD5;
	public int mediaDuration;
	public boolean downloaded;
	public int tipoMidiaID;
	public int param1;
	public DateTime tempoVidaInicio;
	public DateTime tempoVidaFim;
	public String configuracao;
	
	public MediaStore(int videoID, String mediaName, String nome, String MD5, int mediaDuration, int tipoMidiaID, int param1, DateTime tempoVidaInicio, DateTime tempoVidaFim, String configuracao) {
		this.videoID = videoID;
		this.mediaName = mediaName;
		this.nome = nome;
		this.MD5 = MD5;
		this.mediaDuration = mediaDuration;
		// Every new item starts as not downloaded.
		this.downloaded = false;
		this.tipoMidiaID = tipoMidiaID;
		this.param1 = param1;
		this.tempoVidaInicio = tempoVidaInicio;
		this.tempoVidaFim = tempoVidaFim;
		this.configuracao = configuracao;
		// Logs mediaName at error level each time an item is constructed.
		Log.e("Debug_TvPlayer", "MediaStore.mediaName: " + this.mediaName);
	}
		
	// With no bounds set, the interval is always open
	private boolean InBetweenInterval(DateTime start, DateTime end) {
		// Both bounds are exclusive: a time exactly equal to start or end falls outside the
		// window.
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
	
	public boolean GetTempoVida() {
		boolean temp = InBetweenInterval(tempoVidaInicio, tempoVidaFim);
		// A window that has expired or not yet started returns false without consulting the
		// lifespan check.
		if(temp == false)
			return temp;
		if(tipoMidiaID == DEFS.TIPO_MIDIA_ID.VIDEO)
			temp = MediaLifeSpawn.getInstance().CheckVideoLifeSpawn(videoID);
		return temp;
	}
}
