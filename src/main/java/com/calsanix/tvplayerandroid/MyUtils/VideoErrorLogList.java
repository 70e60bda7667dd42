/*
 * Buffers failed-media ids in memory until WriteDataToFile merges them into the JSON file and
 * sends the whole file through WebServiceCall.RegisterVideoError. The memory buffer and the file
 * are the two stages: records leave memory only once saved, and leave the file only once the
 * server accepts them. Callers add ids with AddVideoErrorLog and later call WriteDataToFile,
 * retrying while it returns false.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import com.calsanix.tvplayerandroid.Structs.VideoErrorLogStruct;
import com.calsanix.tvplayerandroid.WebService.WebServiceCall;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton, built like VideoLogList. It buffers the ids of media that failed to play,
 * stores them in DEFS.PATH_VIDEOLOG/video_error_log_file as {"video_error_log":[...]}, and uploads
 * the file, which is kept until the server takes it.
 */
public final class VideoErrorLogList {

    /**
     * Created eagerly with the class, so every getInstance call shares this one buffer.
     */
    private final static VideoErrorLogList ourInstance = new VideoErrorLogList();

    /**
     * Records added since the last successful save; WriteDataToFile empties it only after writing
     * them to the file.
     */
    private ArrayList<VideoErrorLogStruct> listVideoErrorLog = new ArrayList<>();

    private static final String FILE_NAME = "video_error_log_file";
    private static final String COL_VIDEOID = "ID";
    private static final String COL_DATAHORA = "DT";
    /**
     * Cap on records in the file; the oldest are dropped first, e.g. 990 stored plus 20 new gives
     * 1010, so the first 10 are removed.
     */
    private static final int MAX_SIZE_ARRAY = 1000;

    public int totalTime = 0;

    public static VideoErrorLogList getInstance() {
        return ourInstance;
    }

    public void AddVideoErrorLog(int videoID) {
        listVideoErrorLog.add(new VideoErrorLogStruct(videoID));
    }

    /**
     * Appends the records in memory to the file, keeping the newest MAX_SIZE_ARRAY, then tries one
     * upload when online. Returns false when the upload fails, so the caller retries later.
     */
    public boolean WriteDataToFile() {
        try {
            // A null or empty file means nothing is stored yet, so the new records start a fresh
            // array.
            String sData = Utils.ReadDataLocalSB(DEFS.PATH_VIDEOLOG, FILE_NAME);
            // Content that is not an object holding "video_error_log" throws here, so the method
            // returns false and the buffer keeps its records.
            JSONArray jsonArrayFile = StringHelper.IsNullOrEmpty(sData) ? new JSONArray() : new JSONObject(sData).getJSONArray("video_error_log");

            // Locale.US keeps the timestamp digits in ASCII whatever the device language is.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            for (VideoErrorLogStruct videoErrorLog : listVideoErrorLog) {
                JSONObject jsonObjChild = new JSONObject();
                jsonObjChild.put(COL_VIDEOID, videoErrorLog.videoID);
                jsonObjChild.put(COL_DATAHORA, df.format(videoErrorLog.dataHora));
                jsonArrayFile.put(jsonObjChild);
            }
            while (jsonArrayFile.length() > MAX_SIZE_ARRAY)
                jsonArrayFile.remove(0);

            // Skips the rewrite when nothing new arrived; the buffer is cleared only after the
            // save call returns, so a throw before that keeps the records.
            if (listVideoErrorLog.size() > 0) {
                Utils.SaveDataLocalSuccess(DEFS.PATH_VIDEOLOG, new JSONObject().put("video_error_log", jsonArrayFile).toString(), FILE_NAME);
                listVideoErrorLog.clear();
            }

            // Offline still returns true: the records stay in the file for a later online call.
            if (jsonArrayFile.length() == 0 || !DEFS.HAS_INTERNET_CONNECTION)
                return (true);

            // Two parallel lists, index-aligned, holding each record's id and its timestamp text.
            Vector<Integer> listVideoID = new Vector<>();
            Vector<String> listData = new Vector<>();
            for (int i = 0; i < jsonArrayFile.length(); i++) {
                listVideoID.add(jsonArrayFile.getJSONObject(i).getInt(COL_VIDEOID));
                listData.add(jsonArrayFile.getJSONObject(i).getString(COL_DATAHORA));
            }

            if (new WebServiceCall().RegisterVideoError(DEFS.TERMINAL_ID, listVideoID, listData)) {
                // The file is deleted only after the server accepts the batch; on failure it is
                // kept and sent again whole next time.
                Utils.DeleteFile(DEFS.PATH_VIDEOLOG, FILE_NAME);
                return (true);
            }
            return (false);

        } catch (Exception e) {
            Utils.SaveExceptionLog("VideoErrorLogList_WriteDataToFile", e);
            return (false);
        }
    }
}
