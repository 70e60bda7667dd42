/*
 * Keeps one shared playlist of audio entries keyed by position and tracks which entry plays now.
 * Entries added while isPlaying is true go to a pending map instead of the live one. Increment
 * swaps the pending entries in at the end of a sequential cycle, or at once in random mode when
 * the sizes differ. The getters for name and duration read the entry at currentMediaIndex.
 * GetCurrentMediaIsAvaiable combines the play-once count, the file's presence under
 * DEFS.PATH_AUDIO and the playlist ID to decide whether that entry may play, and the stored JSON
 * strings decide whether the ID is checked.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.text.TextUtils;
import android.util.Log;

import com.calsanix.tvplayerandroid.Structs.AudioStoreStruct;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class Playlist
{
    /**
     * Live entries. Lookups use currentMediaIndex or a counter as the key, so an entry is found
     * only when its position lies between 0 and size minus 1.
     */
    private ConcurrentHashMap<Integer,AudioStoreStruct> playlistMedia = new ConcurrentHashMap<>();
    /**
     * Pending entries collected while isPlaying is true; AssignNewMedia clears this map whether or
     * not it swaps it in.
     */
    private ConcurrentHashMap<Integer,AudioStoreStruct> playlistMediaNew = new ConcurrentHashMap<>();
    private static Playlist instance;
    public static final int fadeDuration = 4000;
    public boolean isPlaying = false;
    public boolean isMuted = false;
    public boolean isRandom = false;
    public int currentMediaIndex = 0;
    private String agendamentoJson = "";
    private String mediaFilesJson = "";
    private int playlistID = 0;
    /**
     * When set, GetCurrentMediaIsAvaiable returns false once numberMediaPlayed reaches
     * GetCurrentPlaylistSize. SetCurrentPlaylistID resets the counter, but nothing here increments
     * it.
     */
    public boolean tocarUmaVez = false;
    public int numberMediaPlayed = 0;

    public final class COMMAND {
        public static final String PAUSE = "PAUSE_PLAYLIST";
        public static final String RESUME = "RESUME_PLAYLIST";
        public static final String FADE_OUT = "FADE_OUT_PLAYLIST";
        public static final String MUTE = "MUTE_PLAYLIST";
        public static final String PLAYLIST_CHANGED = "PLAYLIST_CHANGED";
    }

    /**
     * In sequential mode, with three entries the index goes 0, 1, 2, and at 2 AssignNewMedia
     * resets it to 0, taking in pending entries if there are any. An empty live map leaves the
     * index unchanged.
     */
    public void Increment()
    {
        if(playlistMedia.size() == 0)
            return;

        if(isRandom){
            // Random mode never reaches an end of cycle, so pending media is taken in whenever there
            // is some and the two sizes differ.
            if(playlistMediaNew.size() > 0 && playlistMedia.size() != playlistMediaNew.size())
                AssignNewMedia();

            // Up to 5 tries to pick an index different from the current one
            int next = 0;
            // With one entry the loop is skipped and next stays 0. With two or more, if all five
            // draws land on the current index, the same entry repeats.
            for(int i = 0; i < 5 && playlistMedia.size() > 1; i++){
                next = Utils.randInt(0,playlistMedia.size()-1);

                if(next != currentMediaIndex)
                    break;
            }
            currentMediaIndex = next;
            Log.e("Debug_TvPlayer", "currentMediaIndex Playlist: " +  currentMediaIndex);
        }else{
            if(currentMediaIndex < playlistMedia.size() - 1)
                currentMediaIndex++;
            else
                AssignNewMedia();
        }
    }

    private void AssignNewMedia()
    {
        // Pending entries replace the live ones only if there are some and Map.equals finds them
        // different.
        if(playlistMediaNew.size() > 0 && !playlistMediaNew.equals(playlistMedia))
        {
            playlistMedia.clear();
            playlistMedia.putAll(playlistMediaNew);
        }
        // The pending map is cleared and the index reset in every case, so each new cycle starts
        // at position 0.
        playlistMediaNew.clear();
        currentMediaIndex = 0;
    }

    /**
     * Created lazily on the first call and then shared by every caller.
     */
    public static Playlist getInstance()
    {
        if(instance == null)
            instance = new Playlist();
        return instance;
    }

    /**
     * pos becomes the map key, so a repeated pos replaces the earlier entry. Exceptions are logged
     * and swallowed.
     */
    public void AddPlaylistMedia(int playlistID,int pos,int audioID,String name,int duration)
    {
        try
        {
            AudioStoreStruct newAudioStr = new AudioStoreStruct(playlistID,audioID,name,duration);

            if(isPlaying)
            {
                Log.e("Debug_TvPlayer","playlistMedia - New");
                playlistMediaNew.put(pos,newAudioStr);
            }
            else {
                Log.e("Debug_TvPlayer","playlistMedia");
                playlistMedia.put(pos, newAudioStr);
            }
        }
        catch(Exception e)
        {
            Utils.SaveExceptionLog("AddPlaylistMedia",e);
        }
    }

    public void SetJson(String agendamento,String files)
    {
        agendamentoJson = agendamento;
        mediaFilesJson = files;
    }

    /**
     * A null argument never equals the stored string, so it counts as changed.
     */
    public boolean JsonChanged(String agendamento,String files)
    {
        return !agendamentoJson.equals(agendamento) || !mediaFilesJson.equals(files);
    }

    public void SetCurrentPlaylistID(int playlistID,boolean isRandom,boolean tocarUmaVez)
    {
        this.playlistID = playlistID;
        this.isRandom = isRandom;
        this.tocarUmaVez = tocarUmaVez;
        this.numberMediaPlayed = 0;
    }

    public int GetCurrentPlaylistID(){ return playlistID;}

    public void SetAgendamentoPlaylist(){ AgendamentoPlaylist.getInstance().SetList(agendamentoJson); }

    /**
     * Also clears DEFS.HAS_PLAYLIST. The JSON strings, playlistID and the random and play-once
     * settings are left as they are.
     */
    public void ClearAllData()
    {
        playlistMedia.clear();
        playlistMediaNew.clear();
        isPlaying = false;
        currentMediaIndex = 0;
        DEFS.HAS_PLAYLIST = false;
    }

    public String GetMediaFilesJson()
    {
        return mediaFilesJson;
    }

    public boolean HasAgendamentoPlaylistJson()
    {
        return !TextUtils.isEmpty(agendamentoJson) && !TextUtils.isEmpty(mediaFilesJson);
    }

    public int GetCurrentDuration()
    {
        // Returns 0 when there is no entry at the current index.
        if(playlistMedia.get(currentMediaIndex) != null)
            return playlistMedia.get(currentMediaIndex).GetDuration();
        return 0;
    }

    public String GetCurrentAudioName()
    {
        if(playlistMedia.get(currentMediaIndex) != null)
            return playlistMedia.get(currentMediaIndex).GetName();
        return null;
    }

    /**
     * When both JSON strings are non-empty, counts only entries at keys 0 to size minus 1 whose
     * playlist ID matches. For example, keys 0, 1 and 2 with IDs 5, 5 and 7 and a current ID of 5
     * give 2. Otherwise it returns the raw entry count.
     */
    public int GetCurrentPlaylistSize()
    {
        if(getInstance().HasAgendamentoPlaylistJson())
        {
            int size = 0;
            AudioStoreStruct str = null;
            for (int i = 0; i < playlistMedia.size(); i++) {
                str = playlistMedia.get(i);
                if(str != null && str.GetPlaylistID() == playlistID)
                    size++;
            }
            Log.e("Debug_TvPlayer","return size");
            return size;
        }

        Log.e("Debug_TvPlayer","return playlistMedia.size();");
        return playlistMedia.size();
    }

    public int GetPlaylistMediaSize()
    {
        return playlistMedia.size();
    }

    /**
     * The checks run in order: the play-once limit, then the missing file, then no schedule JSON,
     * which lets any entry pass, then the ID match. If the schedule JSON is present but there is
     * no entry at the index, the result is false.
     */
    public boolean GetCurrentMediaIsAvaiable()
    {
        Log.e("Debug_TvPlayer","GetCurrentMediaIsAvaiable()-------------");
        if(tocarUmaVez && numberMediaPlayed >= GetCurrentPlaylistSize()){
            return false;
        }

        // The file check is skipped when there is no entry at the current index.
        if(GetCurrentAudioName() != null && !new File(DEFS.PATH_AUDIO,GetCurrentAudioName()).exists()){
            Log.d("Debug_TvPlayer","if (!currentAudioFile.exists())");
            return false;
        }
        else if(!HasAgendamentoPlaylistJson()) {
            Log.d("Debug_TvPlayer", "else if(!HasAgendamentoPlaylistJson())");
            return true;
        }
        else if(playlistMedia.get(currentMediaIndex) != null)
        {
            Log.d("Debug_TvPlayer", "else if(playlistMedia.get(currentMediaIndex) != null)");
            Log.d("Debug_TvPlayer", "playlistMedia.get(currentMediaIndex).GetPlaylistID() == playlistID: " + playlistMedia.get(currentMediaIndex).GetPlaylistID() + " - " + playlistID + " - " + (playlistMedia.get(currentMediaIndex).GetPlaylistID() == playlistID));
            return playlistMedia.get(currentMediaIndex).GetPlaylistID() == playlistID;
        }
        else
        {
            Log.d("Debug_TvPlayer", "return false");
            return false;
        }
    }
}
