/*
 * Records a failed video by id with a timestamp, either the current time from
 * Utils.GetCurrentDateTime or a supplied Date.
 */
package com.calsanix.tvplayerandroid.Structs;

import com.calsanix.tvplayerandroid.MyUtils.Utils;

import java.util.Date;

public class VideoErrorLogStruct {
	
	public int videoID;
	public Date dataHora = null;
	
	public VideoErrorLogStruct(int videoID) {
		this.videoID = videoID;
		dataHora = Utils.GetCurrentDateTime().toDate();
	}
	
	public VideoErrorLogStruct(int videoID, Date dataHora) {
		this.videoID = videoID;
		this.dataHora = dataHora;
	}

}
