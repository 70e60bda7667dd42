/*
 * Holds a shared list of play windows per media ID and answers whether a media may play now.
 * MediaListCommom.SetMediaSpawn clears this list and refills it from the schedule JSON, and
 * CheckVideoLifeSpawn scans it. A media with no entries is unrestricted. A media with entries
 * plays only if one entry matches the current weekday, the date range and, when set, the time of
 * day.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.util.Log;

import com.calsanix.tvplayerandroid.Structs.MediaLifeSpawnStruct;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

import static com.calsanix.tvplayerandroid.MyUtils.Utils.GetCurrentDateTime;

public class MediaLifeSpawn {
    private static MediaLifeSpawn instance = null;
    /**
     * Entries for the same mediaID are all kept, with no deduplication.
     */
    private ArrayList<MediaLifeSpawnStruct> mediaInfo;

    public MediaLifeSpawn(){
        mediaInfo = new ArrayList<>();
    }

    /**
     * Lazily creates the shared instance that SetMediaSpawn fills and callers query.
     */
    public static MediaLifeSpawn getInstance() {
        if(instance == null) {
            instance = new MediaLifeSpawn();
        }
        return instance;
    }

    public void AddMediaSpawnData(MediaLifeSpawnStruct spawn){
        mediaInfo.add(spawn);
    }

    public void ClearList(){
        mediaInfo.clear();
    }

    public boolean CheckVideoLifeSpawn(int mediaID){
        boolean found = false;
        // Every matching entry overwrites show, so the result comes from the last entry examined;
        // when the loop breaks, that is the first entry that allows play.
        boolean show = true;

        for (MediaLifeSpawnStruct spawnStruct: mediaInfo) {

            Log.d("Debug_TvPlayer", "spawnStruct.mediaID: " + spawnStruct.mediaID);

            if(spawnStruct.mediaID == mediaID){
                DateTime currentDate = GetCurrentDateTime();
                // Joda's getDayOfWeek runs from 1 (Monday) to 7 (Sunday), so diaSemana must use
                // that numbering for the weekday test to pass.
                int cDay = currentDate.getDayOfWeek();

                Log.e("Debug_TvPlayer", "spawnStruct.dataInicioDia: " + spawnStruct.dataInicioDia + " spawnStruct.dataFimDia: " + spawnStruct.dataFimDia);

                if(cDay == spawnStruct.diaSemana){
                    // Both date bounds are exclusive; SetMediaSpawn has already moved dataFim one
                    // day later.
                    if(currentDate.isAfter(spawnStruct.dataInicio) && currentDate.isBefore(spawnStruct.dataFim)){
                        // With no daily hours the whole day counts. If only one of the two times
                        // is set, the entry never allows play.
                        if(spawnStruct.dataInicioDia == null && spawnStruct.dataFimDia == null){
                            show = true;
                        }
                        else{
                            show = false;
                            if(spawnStruct.dataInicioDia != null && spawnStruct.dataFimDia != null) {
                                Log.e("Debug_TvPlayer", "currentDate.getMillis(): " + currentDate.getMillis());
                                Log.e("Debug_TvPlayer", "spawnStruct.dataInicioDia.getMillis(): " + spawnStruct.dataInicioDia.getMillis());
                                Log.e("Debug_TvPlayer", "spawnStruct.dataFimDia.getMillis(): " + spawnStruct.dataFimDia.getMillis());

                                // Compares only the time of day, so the date that SetMediaSpawn
                                // stamped onto the bounds is ignored. With 08:00 to 18:00, 12:30
                                // passes, while exactly 08:00 or 18:00 fails because both
                                // comparisons are strict.
                                DateTimeComparator comparator = DateTimeComparator.getTimeOnlyInstance();
                                if (comparator.compare(currentDate, spawnStruct.dataInicioDia) > 0 && comparator.compare(currentDate, spawnStruct.dataFimDia) < 0) {
                                    Log.e("Debug_TvPlayer", "if(currentDate.isAfter(spawnStruct.dataInicioDia) && currentDate.isBefore(spawnStruct.dataFimDia)): ---------------------");
                                    show = true;
                                }
                            }
                        }
                    }
                    else{
                        show = false;
                    }
                }
                else{
                    show = false;
                }
                found = true;
                // A media can have several entries (e.g. one per weekday); keep looking until one allows it
                if(show){
                    break;
                }
            }
        }

        // A media ID that is absent from the list is always allowed.
        if(found){
            return show;
        }
        else{
            return true;
        }
    }

    public void DebugAll(){
        String all = "";
        for (MediaLifeSpawnStruct mediaLifeSpawnStruct: mediaInfo) {
            all = all + mediaLifeSpawnStruct.mediaID + " - " + mediaLifeSpawnStruct.dataInicio + " - " + mediaLifeSpawnStruct.dataFim + " - " + mediaLifeSpawnStruct.diaSemana +
            "\n" + mediaLifeSpawnStruct.dataInicioDia + " - " + mediaLifeSpawnStruct.dataFimDia + "\n\n";
        }
    }
}
