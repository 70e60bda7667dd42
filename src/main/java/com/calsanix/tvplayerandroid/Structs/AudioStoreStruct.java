/*
 * Record of one audio item in a playlist. Its fields are set only in the constructor and read
 * through the getters; the duration is kept as given.
 */
package com.calsanix.tvplayerandroid.Structs;

public class AudioStoreStruct {
	
	private int playlistID;
	private int audioID;
	private String name;
	private int duration;
	
	public AudioStoreStruct(int playlistID, int audioID, String name, int duration) {
		this.playlistID = playlistID;
		this.audioID = audioID;
		this.name = name;
		this.duration = duration;
	}
	
	public int GetAudioID() {
		return audioID;
	}
	
	public int GetDuration() {
		return duration;
	}
	
	public String GetName() {
		return name;
	}

	public int GetPlaylistID() {
		return playlistID;
	}
}
