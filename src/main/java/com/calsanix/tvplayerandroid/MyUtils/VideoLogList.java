/*
 * Buffers playback records in memory, stores them as JSON files named by day, and uploads those
 * files to the server one batch at a time. Callers add records with AddVideoLog on the shared
 * instance. WriteDataToFile then groups consecutive records by the yyyy-MM-dd of their start time,
 * merges each group into the file of that name under the "video_log" key, and clears the pending
 * list. When DEFS.HAS_INTERNET_CONNECTION is set, it then calls SendDataToServer, which sends at
 * most 500 records of the oldest-named file per call and writes the rest back.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.util.Log;

import com.calsanix.tvplayerandroid.Structs.VideoLogStruct;
import com.calsanix.tvplayerandroid.WebService.WebServiceCall;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoLogList {

    private final static VideoLogList ourInstance = new VideoLogList();

    /**
     * Pending records, filled by AddVideoLog and emptied by WriteDataToFile. ArrayList is not
     * synchronized, so calls that touch it must not overlap across threads.
     */
    private ArrayList<VideoLogStruct> listVideoLogSS = new ArrayList<>();

    /**
     * Short keys used in each JSON record. Files written with these keys are read back with the
     * same keys in SendDataToServer, so renaming one breaks reading files already on disk.
     */
    private static final String COL_VIDEOID = "ID";
    private static final String COL_DATAHORA_START = "DT";
    private static final String COL_TIPO_MIDIAID = "TM";
    private static final String COL_DURACAO = "DU";
    private static final String COL_PARAM1 = "P1";
    /**
     * Size limit in bytes. A day file past this size is dropped by DeleteOldLog, and also before a
     * merge in WriteDataToFile.
     */
    private static final int MAX_SIZE_FILE = 2000000; //2 MB

    public int totalTime = 0;
    /**
     * Starts at 30 so the first WriteDataToFile call runs DeleteOldLog. That call resets it to 0,
     * and nothing in this class raises it again.
     */
    public int deleteTime = 30;

    private void DeleteOldLog() {
        try {

            // Removing this file first keeps it out of the listing below, where its name would
            // fail the date parse.
            Utils.DeleteFile(DEFS.PATH_VIDEOLOG, "videolog_file");

            File listFile[] = new File(DEFS.PATH_VIDEOLOG).listFiles(SelectableFileFilter.VIDEO_LOG_FILTER);
            // File names are yyyy-MM-dd, so ascending name order is also date order.
            Arrays.sort(listFile);//ordem de nome crescente (data)

            DateTime dt40 = Utils.GetCurrentDateTime().minusDays(40);
            DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd");

            for (int i = 0; i < listFile.length; i++) {
                // A name that does not parse as a date throws. The catch below then ends the pass
                // without checking any later files.
                DateTime dtFile = dtf.parseDateTime(listFile[i].getName());
                if (dtFile.isBefore(dt40) || listFile[i].length() > MAX_SIZE_FILE) {
                    Utils.DeleteFile(DEFS.PATH_VIDEOLOG, listFile[i].getName());
                }
            }

        } catch (Exception e) {
            Utils.SaveExceptionLog("DeleteOldLog",e);
        }
    }

    /**
     * Returns true when there was nothing to send, the file was empty or the upload succeeded, and
     * false otherwise. WriteDataToFile ignores this result.
     */
    private boolean SendDataToServer() {

        String file_name = null;

        try {

            File listFile[] = new File(DEFS.PATH_VIDEOLOG).listFiles(new FileFilter() {
                public boolean accept(File file) {
                        return (isVideoLogFile(file));
                }
            });

            // listFiles gives null when the directory cannot be listed; this is treated as nothing
            // to send.
            if (listFile == null)
                return true;

            Arrays.sort(listFile);//ordem de nome crescente (data)

            if (listFile.length > 0) {

                // Only this oldest file is handled per call. The other files wait for later calls.
                file_name = listFile[0].getName();

                String sData = Utils.ReadDataLocalSB(DEFS.PATH_VIDEOLOG, file_name);

                if (StringHelper.IsNullOrEmpty(sData)) {
                    Utils.DeleteFile(DEFS.PATH_VIDEOLOG, listFile[0].getName());
                    return (true); //arquivo vazio, apaga ele para não ficar sempre tentando
                }

                JSONArray jsonArrayVideoLog = new JSONObject(sData).getJSONArray("video_log");

                if (jsonArrayVideoLog == null || (jsonArrayVideoLog.length() == 0)) {
                    Utils.DeleteFile(DEFS.PATH_VIDEOLOG, listFile[0].getName());
                    return (true); //arquivo vazio, apaga ele para não ficar sempre tentando
                }

                JSONObject jsonObj = new JSONObject();
                JSONArray jsonArrayNewVideoLog = new JSONArray();

                ArrayList<Integer> listVideoID = new ArrayList<>();
                ArrayList<String> listVideoStart = new ArrayList<>();
                ArrayList<Integer> listTypeMidia = new ArrayList<>();
                ArrayList<Integer> listDuracao = new ArrayList<>();
                ArrayList<Integer> listParam1 = new ArrayList<>();

                for (int i = 0; i < jsonArrayVideoLog.length(); i++) {
                    // Example: with 1,200 records, indexes 0 to 499 are sent, and the other 700
                    // are written back under the same name for the next call.
                    if (i >= 500) { //A cada arquivo, processa apenas 500 registros, os outros ficam para depois
                        jsonArrayNewVideoLog.put(jsonArrayVideoLog.get(i));
                    } else {
                        listVideoID.add(jsonArrayVideoLog.getJSONObject(i).getInt(COL_VIDEOID));
                        // Double quotes are stripped from the stored start time before it is sent.
                        listVideoStart.add(jsonArrayVideoLog.getJSONObject(i).getString(COL_DATAHORA_START).replace("\"", ""));
                        listTypeMidia.add(jsonArrayVideoLog.getJSONObject(i).getInt(COL_TIPO_MIDIAID));
                        listDuracao.add(jsonArrayVideoLog.getJSONObject(i).getInt(COL_DURACAO));
                        // A missing key throws JSONException, and the handler below then deletes
                        // the whole file.
                        listParam1.add(jsonArrayVideoLog.getJSONObject(i).getInt(COL_PARAM1));
                    }
                }

                if (listVideoID.size() > 0) {

                    Log.e("Debug_TvPlayer", "RegisterVideoReproduce");

                    WebServiceCall wsc = new WebServiceCall();
                    // The five lists are parallel: index k in each one describes the same record.
                    if (wsc.RegisterVideoReproduce(DEFS.TERMINAL_ID, listVideoID, listVideoStart, listTypeMidia, listDuracao, listParam1)) {
                        // The file is deleted first and then rewritten with only the unsent
                        // records, so a batch already accepted is not sent again.
                        Utils.DeleteFile(DEFS.PATH_VIDEOLOG, listFile[0].getName()); //apaga esse arquivo

                        if (jsonArrayNewVideoLog.length() > 0) {
                            jsonObj.put("video_log", jsonArrayNewVideoLog);
                            Utils.SaveDataLocalSuccess(DEFS.PATH_VIDEOLOG, jsonObj.toString(), listFile[0].getName());
                        }
                        return (true);
                    }
                }

                // Upload failed: the file is left unchanged, and the same batch is retried on the
                // next call.
                return (false);
            }

            return (true);

        } catch (JSONException e) {
            // A file that does not parse is deleted so it cannot block every later upload.
            if (!StringHelper.IsNullOrEmpty(file_name))
                Utils.DeleteFile(DEFS.PATH_VIDEOLOG, file_name); //apaga esse arquivo

            Utils.SaveExceptionLog("SendDataToServer",e);

            e.printStackTrace();
            return (false);

        } catch (Exception e) {
            // Other exceptions leave the file in place for a later attempt.
            Utils.SaveExceptionLog("SendDataToServer",e);

            e.printStackTrace();
            return (false);
        }

    }

    /**
     * Accepts every name except the two status files, compared without regard to case. Any other
     * file in the directory, dated or not, passes.
     */
    public static boolean isVideoLogFile(File file) {
        return (!file.getName().equalsIgnoreCase("video_status_file") &&
                !file.getName().equalsIgnoreCase("video_error_log_file"));
    }

    public static VideoLogList getInstance() {
        return ourInstance;
    }

    /**
     * Records are only buffered here; nothing reaches disk until WriteDataToFile runs.
     */
    public void AddVideoLog(int videoID, int tipoMidiaID, int duracao, int param1) {
        VideoLogStruct videoLogStruct = new VideoLogStruct(videoID, tipoMidiaID, duracao, param1);
        listVideoLogSS.add(videoLogStruct);
    }

    /**
     * Returns true when the pending list was written or skipped, and false on an exception. The
     * upload outcome does not change the result.
     */
    public boolean WriteDataToFile() {

        String newFileName = null;
        int savedCount = 0;

        try {

            int MAX_SIZE_ARRAY_LIST = 1000;

            Calendar c = new GregorianCalendar();
            c.setTime(Utils.GetCurrentDateTime().toDate());

            // An empty list, or one with more than 1,000 records, is discarded without writing
            // anything.
            if(listVideoLogSS.size() == 0 || listVideoLogSS.size() > MAX_SIZE_ARRAY_LIST) {
                listVideoLogSS.clear();
                return (true);
            }

            /*
            ** Ignora se o ano atual for anterior ao ano corrente do terminal
            **/
            if (c.get(Calendar.YEAR) < DEFS.TERMINAL_ANO_CORRENTE)
                return (true);

            /*
            ** Deleta o arquivo com logs antigos (40 dias atrás)
            **/
            if (deleteTime >= 30) {
                deleteTime = 0;
                DeleteOldLog();
            }

            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArrayVideoLog = new JSONArray();
            // df formats each record's start time, and fn gives the yyyy-MM-dd file name for its
            // day.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            DateFormat fn = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            for (int i = 0; i < listVideoLogSS.size(); i++) {

                JSONObject jsonObjChild = new JSONObject();
                jsonObjChild.put(COL_VIDEOID, listVideoLogSS.get(i).videoID);
                jsonObjChild.put(COL_DATAHORA_START, df.format(listVideoLogSS.get(i).dataHoraStart));
                jsonObjChild.put(COL_TIPO_MIDIAID, listVideoLogSS.get(i).tipoMidiaID);
                jsonObjChild.put(COL_DURACAO, listVideoLogSS.get(i).duracao);
                jsonObjChild.put(COL_PARAM1, listVideoLogSS.get(i).param1);
                jsonArrayVideoLog.put(jsonObjChild);

                // Example with records dated A, A, B: i=0 sets the name to A; i=1 sees B next and
                // writes both A records; i=2 sets B and, being last, writes it. savedCount ends at
                // 3.
                if (newFileName == null)
                    newFileName = fn.format(listVideoLogSS.get(i).dataHoraStart);

                /** Proibe de salvar o conteúdo de uma data para outra **/
                if (((i + 1) == listVideoLogSS.size()) || !newFileName.equals(fn.format(listVideoLogSS.get(i + 1).dataHoraStart))) {

                    /** Verifica se o arquivo já existe, então grava as informações junto**/
                    File file = new File(DEFS.PATH_VIDEOLOG, newFileName);

                    // An existing file is merged: the records already in it stay first, and this
                    // group is appended after them.
                    if (file.exists()) {

                        /** Verifica o tamanho do arquivo do log - apaga se for maior que 2MB**/
                        if (file.length() > MAX_SIZE_FILE) {
                            // Over MAX_SIZE_FILE, the old contents are dropped and only this group
                            // is written.
                            Utils.DeleteFile(DEFS.PATH_VIDEOLOG, newFileName);
                        } else {

                            String sData = Utils.ReadDataLocalSB(DEFS.PATH_VIDEOLOG, newFileName);

                            if (StringHelper.IsNullOrEmpty(sData)) {
                                Utils.DeleteFile(DEFS.PATH_VIDEOLOG, newFileName);
                            } else {

                                JSONArray jsonArrayFile = new JSONObject(sData).getJSONArray("video_log");

                                if (jsonArrayFile == null || (jsonArrayFile.length() == 0)) {
                                    Utils.DeleteFile(DEFS.PATH_VIDEOLOG, newFileName);
                                } else {
                                    for (int j = 0; j < jsonArrayVideoLog.length(); j++) {
                                        jsonArrayFile.put(jsonArrayVideoLog.get(j));
                                    }

                                    jsonArrayVideoLog = jsonArrayFile;
                                }
                            }
                        }
                    }

                    // jsonObj is reused across groups; put replaces the previous group's array
                    // under the same key.
                    if (jsonArrayVideoLog.length() > 0) {
                        /** Salva mais esse arquivo de registro de log **/
                        jsonObj.put("video_log", jsonArrayVideoLog);
                        Utils.DeleteFile(DEFS.PATH_VIDEOLOG, newFileName);
                        Utils.SaveDataLocalSuccess(DEFS.PATH_VIDEOLOG, jsonObj.toString(), newFileName);
                    }

                    /** Reseta para o proximo arquivo **/
                    jsonArrayVideoLog = new JSONArray();

                    // Clearing the name makes the next record start a new group. savedCount
                    // records how many leading records are now on disk.
                    newFileName = null;
                    savedCount = i + 1;
                }
            }

            // Reached only when every group was written. On a JSON exception only the groups
            // already written leave the pending list.
            listVideoLogSS.clear();

            // Only the oldest file is sent per call, so records just saved may wait several calls
            // before they are uploaded.
            if (DEFS.HAS_INTERNET_CONNECTION) {
                /*
                 * Tenta esvaziar o cache de arquivo, enviar para o servidor e apagar o arquivo
                 */
                SendDataToServer();
            }

            return (true);

        } catch (JSONException e) {
            // newFileName is non-null only in the middle of a group, so the failed group's file is
            // deleted, along with any records it already held.
            if (!StringHelper.IsNullOrEmpty(newFileName))
                Utils.DeleteFile(DEFS.PATH_VIDEOLOG, newFileName); //apaga esse arquivo
            // Groups already on disk leave the list; the remaining records stay pending for the
            // next call.
            listVideoLogSS.subList(0, savedCount).clear();

            Utils.SaveExceptionLog("SendDataToServer",e);

            e.printStackTrace();
            return (false);

        } catch (Exception e) {
            // Other exceptions leave the whole pending list in place, including groups already
            // written, which are written again on the next call.
            Utils.SaveExceptionLog("WriteDataToFile",e);

            return (false);
        }
    }

}
