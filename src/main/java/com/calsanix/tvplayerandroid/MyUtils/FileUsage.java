/*
 * Keeps the local video folder in step with the server in two directions. DeleteIdleFile asks the
 * web service which video IDs this terminal no longer needs, deletes the matching files in
 * PATH_VIDEOS, and then removes a delete_idle_file marker in PATH_VIDEOLOG; an empty response or
 * an error writes that marker instead. SendDataToServer reports the IDs of the videos on disk only
 * when they differ from the list cached in video_status_file. It rewrites that cache after a
 * successful report and deletes it after any error.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.text.format.DateFormat;

import com.calsanix.tvplayerandroid.WebService.WebServiceCall;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.calsanix.tvplayerandroid.MyUtils.DEFS.HAS_INTERNET_CONNECTION;
import static com.calsanix.tvplayerandroid.MyUtils.DEFS.PATH_VIDEOLOG;
import static com.calsanix.tvplayerandroid.MyUtils.DEFS.PATH_VIDEOS;
import static com.calsanix.tvplayerandroid.MyUtils.DEFS.TERMINAL_ID;
import static com.calsanix.tvplayerandroid.MyUtils.Utils.GetCurrentDateTime;

public final class FileUsage {
    /**
     * Key for the report timestamp stored in video_status_file.
     */
    private static final String COL_DATAHORA = "DT";
    /**
     * Key for a video ID, both in the idle-file response and in the cached video_status entries.
     */
    private static final String COL_VIDEOID = "ID";
    public static void DeleteIdleFile() {
        try {
            WebServiceCall webServiceCall = new WebServiceCall();
            String strResponse = webServiceCall.GetIdleFile(TERMINAL_ID);
            // A null or empty response leaves the delete_idle_file marker present, written with
            // empty content, just like an error does; only a processed response removes it.
            if(strResponse != null && !strResponse.isEmpty()){
                JSONArray jsonArray = new JSONArray(strResponse);
                ArrayList<String> videoIDsResposta = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    videoIDsResposta.add(object.getString(COL_VIDEOID));
                }
                // listFiles gives null when PATH_VIDEOS is missing or unreadable; the loop then
                // throws, and the catch writes the marker again.
                File[] fileList = new File(PATH_VIDEOS).listFiles();
                for (int j = 0; j < videoIDsResposta.size(); ++j) {
                    for (int k = 0; k < fileList.length; ++k) {
                        // The trailing underscore keeps the prefix match exact: ID "12" matches
                        // "12_intro.mp4" but not "123_intro.mp4".
                        if (fileList[k].getName().startsWith(videoIDsResposta.get(j) + "_")) {
                                Utils.DeleteFile(PATH_VIDEOS, fileList[k].getName());
                        }
                    }
                }
                Utils.DeleteFile(PATH_VIDEOLOG, "delete_idle_file");
            }
            else{
                Utils.SaveDataLocalSuccess(PATH_VIDEOLOG, "", "delete_idle_file");
            }
        }
        catch (Exception E){
            Utils.SaveExceptionLog("DeleteIdleFile", E);
            Utils.SaveDataLocalSuccess(PATH_VIDEOLOG, "", "delete_idle_file");
        }
    }


    /**
     * Eagerly created instance returned by getInstance; neither static method reads it.
     */
    private static final FileUsage ourInstance = new FileUsage();

    public int totalTime = 0;


    public static boolean SendDataToServer() {
        String strVideoStatusContent = "";
        String strDate = "";
        try {
            // Without a connection it returns false at once and touches neither the cache nor the
            // server.
            if (!HAS_INTERNET_CONNECTION) {
                return false;
            }

            ArrayList<Integer> videoIDs = new ArrayList<Integer>();
            File[] fileList = new File(PATH_VIDEOS).listFiles();

            // Only names containing an underscore count, and the text before the first underscore
            // must parse as an int. A name like "abc_x.mp4" throws NumberFormatException, which
            // goes to the catch, and the catch also deletes the cache.
            for (int i = 0; i < fileList.length; i++){
                if(fileList[i].getName().contains("_")){
                    videoIDs.add(Integer.parseInt(fileList[i].getName().split("_")[0]));
                }
            }

            if(new File(PATH_VIDEOLOG, "video_status_file").exists()){
                strVideoStatusContent = Utils.ReadDataLocalSB(PATH_VIDEOLOG, "video_status_file");
            }

            JSONObject object;
            JSONArray jsonArray;

            // A missing or empty cache is treated as no previous report, so an empty array is
            // compared and any non-empty disk list gets sent.
            if(strVideoStatusContent != null && !strVideoStatusContent.isEmpty()){
                object =  new JSONObject(strVideoStatusContent);
                jsonArray = object.getJSONArray("video_status");
            }
            else{
                Utils.DeleteFile(PATH_VIDEOLOG, "video_status_file");
                object = new JSONObject();
                jsonArray = new JSONArray();
            }

            ArrayList<Integer> videoIDsResposta = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object1 = jsonArray.getJSONObject(i);
                videoIDsResposta.add(object1.getInt(COL_VIDEOID));
            }

            // ArrayList.equals is order-sensitive, so [3, 5] against a cached [5, 3] counts as a
            // change. An empty disk list is never sent and, like an unchanged list, returns true.
            if(!videoIDs.equals(videoIDsResposta) && videoIDs.size() > 0) {
                WebServiceCall webServiceCall = new WebServiceCall();
                boolean success = webServiceCall.RegisterVideoStatus(TERMINAL_ID, videoIDs);
                if(success){
                    // The cache is rebuilt from the list just sent and stamped with the current
                    // time as "yyyy-MM-dd HH:mm:ss", e.g.
                    // {"DT":"...","video_status":[{"ID":3},{"ID":5}]}.
                    jsonArray = new JSONArray();
                    for (int i = 0; i < videoIDs.size(); i++) {
                        JSONObject videoObj = new JSONObject();
                        videoObj.put(COL_VIDEOID, videoIDs.get(i));
                        jsonArray.put(videoObj);
                    }
                    strDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", GetCurrentDateTime().toDate()).toString();
                    object.put(COL_DATAHORA, strDate);
                    object.put("video_status", jsonArray);
                    Utils.DeleteFile(PATH_VIDEOLOG, "video_status_file");
                    Utils.SaveDataLocalSuccess(PATH_VIDEOLOG, object.toString(), "video_status_file");
                    return true;
                }
            }
            else{
                return true;
            }
            // Reached only when the server rejected the registration; the old cache stays, so the
            // next call tries again.
            return false;
        }
        catch (Exception e){
            Utils.SaveExceptionLog("SendDataToServer", e);
            e.printStackTrace();
            // With the cache gone, the next pass compares against an empty list and reports
            // whatever is on disk.
            Utils.DeleteFile(PATH_VIDEOLOG, "video_status_file");
            return false;
        }
    }


    public static FileUsage getInstance() {
        return ourInstance;
    }

}
