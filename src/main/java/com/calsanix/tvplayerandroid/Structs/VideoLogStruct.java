/*
 * Records one media playback by id, media type, duration and param1, stamped with the current time
 * or a supplied start Date.
 */
package com.calsanix.tvplayerandroid.Structs;

import com.calsanix.tvplayerandroid.MyUtils.Utils;

import java.util.Date;

public class VideoLogStruct {

	public int videoID;
	public int duracao;
	public int tipoMidiaID;
	public Date dataHoraStart = null;
	public int param1;
	
	/**
	 * The argument order puts tipoMidiaID before duracao.
	 */
	public VideoLogStruct(int videoID, int tipoMidiaID, int duracao, int param1) {
		this.videoID = videoID;
		this.tipoMidiaID = tipoMidiaID;
		this.duracao = duracao;
		this.param1 = param1;
		dataHoraStart = Utils.GetCurrentDateTime().toDate();
	}
	
	public VideoLogStruct(int videoID, int tipoMidiaID, int duracao, int param1, Date dataHoraStart) {
		this.videoID = videoID;
		this.tipoMidiaID = tipoMidiaID;
		this.duracao = duracao;
		this.param1 = param1;
		this.dataHoraStart = dataHoraStart;
	}
}
