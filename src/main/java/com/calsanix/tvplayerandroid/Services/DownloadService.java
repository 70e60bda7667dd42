/*
 * Runs as a background worker that, for each intent it receives, brings the terminal's schedule,
 * media files, plugin content, feeds, audio playlists, status messages and app updates up to date.
 * onHandleIntent first takes the schedule from the web service, or decrypts the local copies when
 * offline, and loads it into the shared MediaListCommom singleton. It then walks through a fixed
 * series of download steps, each inside its own try block. Most plugin fetches share three
 * instance fields: an address method sets sUrl_xml, sUrl_image and sSavePath, and DownloadXML,
 * DownloadPlugin, DownloadRSS or DownloadSocialPlugin then reads them, so each setter must come
 * directly before its fetch. Progress is shared with the rest of the app through static DEFS flags
 * and singletons such as Plugin and Playlist. At the end a local broadcast announces that the run
 * has finished, and the service stops itself.
 */
package com.calsanix.tvplayerandroid.Services;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.calsanix.tvplayerandroid.Fragments.VideoMultipleFragment;
import com.calsanix.tvplayerandroid.MyUtils.AgendamentoPlaylist;
import com.calsanix.tvplayerandroid.MyUtils.AgendamentoPlaylistAlarm;
import com.calsanix.tvplayerandroid.MyUtils.Bar;
import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.DES_Encryption;
import com.calsanix.tvplayerandroid.MyUtils.MediaListCommom;
import com.calsanix.tvplayerandroid.MyUtils.Playlist;
import com.calsanix.tvplayerandroid.MyUtils.ScheduleAlarm;
import com.calsanix.tvplayerandroid.MyUtils.SelectableFileFilter;
import com.calsanix.tvplayerandroid.MyUtils.StringHelper;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.Plugins.CanalTech;
import com.calsanix.tvplayerandroid.Plugins.Instagram.Instagram;
import com.calsanix.tvplayerandroid.Plugins.Instagram.InstagramStruct;
import com.calsanix.tvplayerandroid.Plugins.JovemPan;
import com.calsanix.tvplayerandroid.Plugins.MensagemGrupoClientes;
import com.calsanix.tvplayerandroid.Plugins.NetStatus;
import com.calsanix.tvplayerandroid.Plugins.Plugin;
import com.calsanix.tvplayerandroid.WebService.WebServiceCall;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FileUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An IntentService handles its intents one at a time on a single worker thread, so the three URL
 * and path fields below are never written by two runs at once.
 */
public class DownloadService extends IntentService {

    /**
     * Stays true until the first onHandleIntent finishes. While it is true, ProcessJsonObject
     * skips its 30-minute freshness check for HTML5 configuration files. Because it is static, it
     * keeps its value across service instances in the same process.
     */
    private static boolean firstRun = true;
    /**
     * The URL that DownloadXML and DownloadTXT read. It is overwritten before almost every fetch
     * (address methods, DownloadWeatherJSON, DownloadInstagram, ProcessJsonObject), so a fetch
     * must follow its own setter with no other setter in between.
     */
    private String sUrl_xml = "";
    /**
     * The base that DownloadPlugin's handler puts in front of the image names it finds in the XML.
     * GetPluginAddress resets it to empty for plugins without images. The value "loteria" is a
     * marker that DownloadPlugin checks for, not a URL.
     */
    private String sUrl_image = "";
    /**
     * The live folder of the current plugin. DownloadPlugin, DownloadCanaltech and
     * DownloadJovemPan stage new content in its "download" subfolder and copy it over the live
     * folder only after parsing.
     */
    private String sSavePath = "";

    /**
     * Needs GetPluginAddress or SetPluginNoticiaAddress to run first. It fetches sUrl_xml and
     * compares it with sSavePath/data.xml. When the content differs, it stages the new XML, lets
     * the SAX handler fetch the images it names, and then mirrors the staging folder into the live
     * one. It returns true whenever the fetch gave text, even if nothing changed, and false on an
     * empty fetch or any exception.
     */
    private boolean DownloadPlugin(final int pluginID) {
        final String downloadPath = sSavePath + "/download";
        final File downloadPathXml = new File(downloadPath);

        // mkdir creates only the last folder level, so sSavePath itself must already exist for the
        // staging folder to be made.
        if (!downloadPathXml.exists())
            downloadPathXml.mkdir();

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();

            DefaultHandler handler = new DefaultHandler() {

                // Holds the text of the latest characters() callback. endElement reads it as the
                // value of the element that just closed.
                public String str;

                @Override
                public void startDocument() {
                    Utils.SavePlayerLog("plugin: " + pluginID + ", downloading images");
                }

                public void characters(char ch[], int start, int length) {
                    str = new String(ch, start, length);
                }

                public void endElement(String uri, String localName,
                                       String qName) {

                    // Four tag names carry image file names. For example, sUrl_image ending in
                    // "X/" and <Imagem>a.jpg</Imagem> fetch sUrl_image + "a.jpg" into
                    // download/a.jpg.
                    if (qName.equals("Imagem") || qName.equals("image") || qName.equals("linkfoto") || qName.equals("Fundo")) {
                        // An empty name is ignored. A file already present in the staging folder
                        // is not fetched again.
                        if (!TextUtils.isEmpty(str) && !(new File(downloadPath + "/" + str).exists())) {
                            DownloadFile(sUrl_image + str, downloadPath, str);
                        }
                    }
                }

                @Override
                public void endDocument() {

                    // ProcessJsonObject passes -1 for PLUGIN_NOTICIA items. Those are not recorded
                    // here; the caller records them with AddPluginToList instead.
                    if (pluginID != -1) {
                        int id = pluginID;

                        // all lottery plugins share one downloaded entry
                        if(sUrl_image.equals("loteria"))
                            id = DEFS.PLUGIN_LOTERIA;

                        // Checking first keeps each id in the downloaded list only once, even
                        // though every lottery variant maps to PLUGIN_LOTERIA.
                        if (!Plugin.getInstance().ContainsPluginDownloaded(id)) {
                            Plugin.getInstance().AddPluginDownloaded(id);
                        }
                    }

                    Utils.SavePlayerLog("plugin: " + pluginID + ", downloaded images");
                    final File currentFolder = new File(sSavePath);

                    try {
                        // The live folder is cleaned with the false flag and then refilled from
                        // the staging copy. A copy failure is only logged, and DownloadPlugin
                        // still returns true for that pass.
                        Utils.CleanDirectory(sSavePath, false);

                        FileUtils.copyDirectory(downloadPathXml, currentFolder);
                    } catch (IOException e) {
                        Utils.SaveExceptionLog("endDocument_copyDirectory", e);
                        e.printStackTrace();
                    }
                }

            };

            String textXML;

            String encode = "";
            // Only the two weather plugin ids are decoded as ISO-8859-1. Every other feed uses the
            // platform default charset inside DownloadXML.
            if(pluginID == DEFS.PLUGIN_CLIMA_TEMPO_ID || pluginID == DEFS.PLUGIN_CLIMA_TEMPO_ID_HTML5)
                encode = "ISO-8859-1";

            textXML = DownloadXML(encode);
            Utils.SavePlayerLog("plugin: " + pluginID + ", downloading xml");
            // DownloadXML returns "" on any network or read failure, so an empty string is the
            // only failure signal here.
            if (!textXML.isEmpty()) {

                // Holds the whole stored XML, not a date. The comparison below is a plain string
                // comparison, so any difference at all counts as new content.
                final String localDate = Utils.ReadDataLocal(sSavePath, "data.xml");
                boolean isAfter = false;

                // ReadDataLocal yields null when no stored copy exists, which forces a first
                // download.
                if(localDate == null){
                    isAfter = true;
                    Utils.SavePlayerLog("no local xml");
                }else if(!localDate.equals(textXML)){
                    isAfter = true;
                    Utils.SavePlayerLog("newDate isAfter localDate");
                }

                if(isAfter){

                    // The staging folder is cleared before the new XML is saved into it. The
                    // parser then reads that saved file rather than the string, so the images and
                    // the XML staged together match.
                    Utils.CleanDirectory(downloadPath, true);
                    Utils.SaveDataLocal(downloadPath, textXML, "data.xml");
                    Utils.SavePlayerLog("plugin: " + pluginID + ", downloaded xml");

                    final File xmlFile = new File(downloadPath, "data.xml");
                    parser.parse(xmlFile, handler);
                }

                // Returning true for unchanged content lets the caller mark the plugin as updated
                // for this cycle, so it is not fetched again right away.
                return true;
            }

            return false;
        } catch (Exception e) {
            Utils.SaveExceptionLog("DownloadPlugin", e);
            e.printStackTrace();

            // The full stack trace is also written into the plugin's own folder as
            // file_plugin_exception.txt, replacing the one from the previous failure.
            StackTraceElement[] arrayStack = e.getStackTrace();
            String stringStack = "";
            for (StackTraceElement elementStack : arrayStack) {
                stringStack += elementStack.toString() + "\n";
            }

            Utils.SaveDataLocal(sSavePath, e.toString() + stringStack, "file_plugin_exception.txt");
            return false;
        }
    }

    /**
     * Reads two JSON arrays from one web service call. Index 0 lists HTML5 plugin files and index
     * 1 lists the files handled in the second block. For each array, files no longer listed are
     * removed first. Then each entry is checked by MD5, downloaded into a temporary folder,
     * verified, and copied into place. JSON errors are thrown to onHandleIntent, which then skips
     * AddPluginToList so the whole step is retried on the next run.
     */
    private void DownloadPluginHTML5AndPluginHoraCerta() throws JSONException {

        Object[] arrayResponse = new WebServiceCall().GetPluginHTML5AndPluginHoraCerta(DEFS.TERMINAL_ID);

        // Any other shape, including a null response when the call fails, does nothing at all.
        if(arrayResponse != null && arrayResponse.length == 2) {
            String wsResponse = arrayResponse[0].toString();

            if (!StringHelper.IsNullOrEmpty(wsResponse)) {

                JSONArray jsonArray = new JSONArray(wsResponse);
                // Cleanup runs before any download, so a file that has just been removed from the
                // server list is deleted even if the downloads below fail.
                DeleteOldPluginHTML5(jsonArray);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);

                    String filename = object.getString("Filename");
                    String Md5 = object.getString("MD5");
                    String pasta = object.getString("Pasta");
                    String filetype = object.getString("Filetype");
                    int id = object.getInt("ID");
                    String url;
                    String path = DEFS.PATH_PLUGIN_HTML5_SRC;

                    // "Pasta" chooses both the server folder and the local target. "14", "16" and
                    // "fonts" go straight into PATH_PLUGIN_HTML5_SRC. Any other value is taken as
                    // an image subfolder: for example, pasta "7" fetches from exported/img/7/ and
                    // saves under PATH_PLUGIN_HTML5_SRC/img.
                    switch (pasta){
                        case "14":
                            url = DEFS.SERVER_ADRESS_PING + "videos/plugincreator/exported/";
                            break;

                        case "16":
                            url = DEFS.SERVER_ADRESS_PING + "videos/PluginTemplateHTML5/";
                            break;

                        case "fonts":
                            url = DEFS.SERVER_ADRESS_PING + "videos/plugincreator/fonts/";
                            break;

                        default:
                            url = DEFS.SERVER_ADRESS_PING + "videos/plugincreator/exported/img/" + pasta + "/";
                            path = path + "/img";
                            break;

                    }

                    // mkdir makes a single level, so for the img case PATH_PLUGIN_HTML5_SRC has to
                    // exist already.
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    boolean needDownload = true;
                    File localFile = new File(path + "/" + filename);
                    if (localFile.exists()) {
                        String localMd5 = Utils.GetFileMD5(localFile);
                        // A local file with the expected MD5 is kept. One with a different MD5 is
                        // deleted, and if that delete fails the download is skipped for now
                        // because the old file is still in the way.
                        if (localMd5.equals(Md5) || !localFile.delete()) {
                            needDownload = false;
                        }
                    }

                    if (needDownload) {
                        Log.e("Debug_TvPlayer", "url + filename: " + url + filename);

                        // The file lands in PATH_PLUGIN_HTML5_DOWNLOAD first. The MD5 check below
                        // is the only validation, because DownloadFileWithoutSize does not compare
                        // lengths.
                        DownloadFileWithoutSize(url + filename, DEFS.PATH_PLUGIN_HTML5_DOWNLOAD, filename);
                        String downloadMD5 = Utils.GetFileMD5(DEFS.PATH_PLUGIN_HTML5_DOWNLOAD + "/" + filename);
                        Log.e("Debug_TvPlayer", "downloadMD5: " + downloadMD5);
                        if (downloadMD5.equals(Md5)) {
                            Log.e("Debug_TvPlayer", "downloadMD5.equals(md5)");
                            // Only a verified file is copied over the live one, so a broken
                            // transfer never replaces working content.
                            if (Utils.CopyFile(DEFS.PATH_PLUGIN_HTML5_DOWNLOAD, filename, path, filename)) {
                                DEFS.HAS_DOWNLOADED_FILES = true;
                                Utils.DeleteFile(DEFS.PATH_PLUGIN_HTML5_DOWNLOAD, filename);
                                // Only "data" entries register a plugin: folder 14 as PLUGIN_HTML5
                                // and folder 16 as PLUGIN_TEMPLATE_HTML5. Fonts and images are
                                // files that those plugins use.
                                if (filetype.equals("data")) {
                                    if(pasta.equals("14")){
                                        Plugin.getInstance().AddPluginDownloaded(id, DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5, 0);
                                    }else if(pasta.equals("16")){
                                        Plugin.getInstance().AddPluginDownloaded(id, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0);
                                    }
                                }
                            } else {
                                // A failed copy removes whatever reached the live path, so the
                                // next run sees no file and downloads it again.
                                Utils.DeleteFile(path, filename);
                            }
                        } else {
                            // On an MD5 mismatch the temporary copy is dropped, so the next
                            // attempt starts from an empty file.
                            Log.e("Debug_TvPlayer", "downloadMD5.equals(md5) DELETE");
                            Utils.DeleteFile(DEFS.PATH_PLUGIN_HTML5_DOWNLOAD, filename);
                        }

                    }

                }

            }

            // Index 1 is handled even when index 0 was empty.
            wsResponse = arrayResponse[1].toString();

            if (!StringHelper.IsNullOrEmpty(wsResponse)) {

                JSONArray jsonArray = new JSONArray(wsResponse);

                DeleteOldPluginHoraCerta(jsonArray);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);

                    String filename = object.getString("Filename");
                    String Md5 = object.getString("MD5");
                    String pasta = object.getString("Pasta");
                    // The server folder and the local folder are both named by "Pasta":
                    // videos/<Pasta>/ on the server and PATH_PLUGIN/<Pasta> on the device.
                    String url = DEFS.SERVER_ADRESS_PING + "videos/" + pasta + "/";
                    String id = String.valueOf(object.getInt("ID"));
                    String filetype = object.getString("Filetype");

                    boolean needDownload = true;
                    // Unlike the HTML5 block, no folder is created here, so PATH_PLUGIN/<Pasta>
                    // has to exist for the copy below to succeed.
                    File localFile = new File(DEFS.PATH_PLUGIN + "/" + pasta, filename);
                    if(localFile.exists()) {
                        String localMd5 = Utils.GetFileMD5(localFile);
                        if(localMd5.equals(Md5)){
                            needDownload = false;
                        }else if (!localFile.delete()) {
                            needDownload = false;
                        }
                    }

                    if(needDownload) {
                        // DownloadFile resumes a partial file it finds in the temporary folder.
                        // Deleting that file after any mismatch keeps a bad partial from being
                        // resumed.
                        DownloadFile(url + filename, DEFS.PATH_PLUGIN_HORA_CERTA_DOWNLOAD, filename);

                        String downloadMD5 = Utils.GetFileMD5(DEFS.PATH_PLUGIN_HORA_CERTA_DOWNLOAD + "/" + filename);
                        // Short-circuit order matters: the copy is only tried after the MD5
                        // matches, and either failure falls through to deleting the temporary
                        // file.
                        if (downloadMD5.equals(Md5)
                                && Utils.CopyFile(DEFS.PATH_PLUGIN_HORA_CERTA_DOWNLOAD, filename, DEFS.PATH_PLUGIN + "/" + pasta, filename)) {
                            DEFS.HAS_DOWNLOADED_FILES = true;
                            Utils.DeleteFile(DEFS.PATH_PLUGIN_HORA_CERTA_DOWNLOAD, filename);

                            // Only "data" entries register a plugin, as FLASH_PLUGIN, using the
                            // numeric ID that was turned into a string above.
                            if (filetype.equals("data"))
                                Plugin.getInstance().AddPluginDownloaded(Integer.valueOf(id), DEFS.TIPO_MIDIA_ID.FLASH_PLUGIN, 0);
                        } else {
                            Utils.DeleteFile(DEFS.PATH_PLUGIN_HORA_CERTA_DOWNLOAD, filename);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same fetch as DownloadXML, but it keeps a line separator after every line. The scale text
     * that GeneratePluginBalancaJson parses line by line needs that structure. It returns "" on
     * any failure.
     */
    private String DownloadTXT() {

        Log.e("Debug_TvPlayer", "DownloadTXT: START " + sUrl_xml);
        final StringBuilder sb = new StringBuilder();
        BufferedReader objReader = null;

        try {
            String sLine;
            URL url = new URL(sUrl_xml);
            URLConnection urlConnection = url.openConnection();
            objReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            // readLine drops the line ending, so the system separator is added back. For example,
            // the lines "a" and "b" come back as "a\nb\n" on Android.
            while ((sLine = objReader.readLine()) != null) {
                sb.append(sLine).append(System.lineSeparator());
            }

        } catch (Exception ex) {
            Log.e("Debug_TvPlayer", "DownloadTXT: catch");
            Utils.SaveExceptionLog("DownloadTXT", ex);
            return "";
        } finally {
            // close sits in its own try, so neither a reader that was never opened nor a failing
            // close can override the value already returned.
            try {
                objReader.close();
            } catch (Exception ignore) {
            }
        }

        Log.e("Debug_TvPlayer", "DownloadTXT: END");
        return sb.toString();
    }

    /**
     * Fetches one weather JSON file per id in the list and saves each one under PATH_CLIMA_TEMPO
     * with the id as its file name. It stops at the first empty response and returns false,
     * keeping the files already saved. An exception also gives false.
     */
    private boolean DownloadWeatherJSON(ArrayList<Integer> weatherID) {

        try {
            String textXML;
            Log.d("Debug_TvPlayer", "DownloadWeatherJSON: ---------------------------------------- ");

            for(Integer wID : weatherID){

                // Overwrites sUrl_xml for every id. Any address set before this method is lost
                // once it runs.
                sUrl_xml = DEFS.SERVER_ADRESS_PING + "videos/OpenWeather/" + wID.toString() + ".json";

                textXML = DownloadXML("");
                Log.e("Debug_TvPlayer", "textXML: " + textXML);
                if (!textXML.isEmpty()) {
                    Utils.SaveDataLocal(DEFS.PATH_CLIMA_TEMPO, textXML, wID.toString());
                }else{
                    return false;
                }

                // Recording the id in the downloaded list is what lets ProcessJsonObject move on
                // from the "fetch missing ids" stage to the regular refresh stage.
                if (!Plugin.getInstance().ContainsPluginDownloaded(DEFS.TIPO_PLUGIN_TVPLAYER.CLIMA_YAHOO, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, wID))
                    Plugin.getInstance().AddPluginDownloaded(DEFS.TIPO_PLUGIN_TVPLAYER.CLIMA_YAHOO, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, wID);

                // Taking the id off the built list makes the plugin be built again from the newly
                // saved data.
                Plugin.getInstance().RemovePluginBuilt(DEFS.TIPO_PLUGIN_TVPLAYER.CLIMA_YAHOO, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, wID);
            }

            return true;

        } catch (Exception e) {
            Log.e("Debug_TvPlayer", "DownloadWeatherJSON Exception: " + e.getMessage());
            Utils.SaveExceptionLog("DownloadWeatherJSON", e);
            return false;
        }
    }

    /**
     * Reads sUrl_xml and joins all lines with nothing between them, so the result has no line
     * breaks. Callers compare that joined form with the copies they stored earlier. An empty
     * encoding means the platform default charset. Any exception gives "".
     */
    private String DownloadXML(String encoding) {
        String line;
        final StringBuilder sb = new StringBuilder();
        Log.e("Debug_TvPlayer", "DownloadXML: START " + sUrl_xml);
        BufferedReader objReader = null;

        try {
            URL url = new URL(sUrl_xml);
            URLConnection urlConnection = url.openConnection();

            if(encoding.isEmpty()){
                objReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            }else {
                objReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), encoding));
            }

            // Line endings are dropped. For example, a body of "<a>\n<b/>\n</a>" comes back as
            // "<a><b/></a>".
            while ((line = objReader.readLine()) != null)
                sb.append(line);

        } catch (Exception ex) {
            Log.e("Debug_TvPlayer", "DownloadXML: catch");
            Utils.SaveExceptionLog("DownloadXML", ex);
            return "";
        } finally {
            try {
                objReader.close();
            } catch (Exception ignore) {
            }
        }

        Log.e("Debug_TvPlayer", "DownloadXML: END");
        return sb.toString();
    }


    /**
     * Points sUrl_xml at the contents.json in the server folder for this configuration, and
     * sSavePath at the matching local folder. DownloadCanaltech calls it before its fetch.
     */
    private void GetCanaltechAddress(final int configPlugin) {

        sUrl_xml = CanalTech.GetServerFolderUrl(configPlugin) + "/contents.json";
        sSavePath = CanalTech.GetSaveFolder(configPlugin);

        Log.d("Debug_TvPlayer", "sUrl_xml: " + sUrl_xml);
    }

    /**
     * Same pairing as GetCanaltechAddress, but using the JovemPan helpers. DownloadJovemPan
     * depends on it being called first.
     */
    private void GetJovemPanAddress(final int configPlugin) {
        sUrl_xml = JovemPan.GetServerFolderUrl(configPlugin) + "/contents.json";
        sSavePath = JovemPan.GetSaveFolder(configPlugin);

        Log.d("Debug_TvPlayer", "sUrl_xml: " + sUrl_xml);
    }

    /**
     * Maps a plugin id to its XML URL, image base and save folder, then appends a random query
     * parameter to the URL.
     */
    private void GetPluginAddress(final int pluginID) {
        // Reset first, so a plugin without images cannot pick up the image base left over from a
        // previous plugin.
        sUrl_image = "";
        if (pluginID == DEFS.PLUGIN_CLIMA_TEMPO_ID || pluginID == DEFS.PLUGIN_CLIMA_TEMPO_ID_HTML5) {
            sUrl_xml = "http://selos.climatempo.com.br/selos/selo.php?CODCIDADE=" + DEFS.PLUGIN_CIDADE_INPE_ID;
            sSavePath = DEFS.PATH_CLIMA_TEMPO;
        } else if (pluginID == DEFS.PLUGIN_UOL_BOLSA_ID) {
            // Both quote plugins read the same XML, but each keeps its own copy in its own folder.
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLCotacoes/cotacoes.xml";
            sSavePath = DEFS.PATH_UOL_BOLSA;
        } else if (pluginID == DEFS.PLUGIN_UOL_CAMBIO_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLCotacoes/cotacoes.xml";
            sSavePath = DEFS.PATH_UOL_CAMBIO;
        } else if (pluginID == DEFS.PLUGIN_UOL_CELEBRIDADES_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLCelebridades/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLCelebridades/";
            sSavePath = DEFS.PATH_UOL_CELEBRIDADES;
        } else if (pluginID == DEFS.PLUGIN_UOL_COTIDIANO_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLCotidiano/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLCotidiano/";
            sSavePath = DEFS.PATH_UOL_COTIDIANO;
        } else if (pluginID == DEFS.PLUGIN_UOL_ECONOMIA_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLEconomia/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLEconomia/";
            sSavePath = DEFS.PATH_UOL_ECONOMIA;
        } else if (pluginID == DEFS.PLUGIN_UOL_ENTRETENIMENTO_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLEntretenimento/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLEntretenimento/";
            sSavePath = DEFS.PATH_UOL_ENTRETENIMENTO;
        } else if (pluginID == DEFS.PLUGIN_UOL_ESPORTE_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLEsporte/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLEsporte/";
            sSavePath = DEFS.PATH_UOL_ESPORTE;
        } else if (pluginID == DEFS.PLUGIN_UOL_HOROSCOPO_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLHoroscopo/data.xml";
            sSavePath = DEFS.PATH_UOL_HOROSCOPO;
        } else if (pluginID == DEFS.PLUGIN_UOL_INTERNACIONAL_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLInternacional/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLInternacional/";
            sSavePath = DEFS.PATH_UOL_INTERNACIONAL;
        } else if (pluginID == DEFS.PLUGIN_UOL_POLITICA_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLPolitica/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLPolitica/";
            sSavePath = DEFS.PATH_UOL_POLITICA;
        } else if (pluginID == DEFS.PLUGIN_UOL_TELEVISAO_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLTelevisao/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "UOL/UOLTelevisao/";
            sSavePath = DEFS.PATH_UOL_TELEVISAO;
        } else if (pluginID == DEFS.PLUGIN_LOTERIA_LOTERIA_ID || pluginID == DEFS.PLUGIN_LOTERIA_TIMEMANIA_ID
                || pluginID == DEFS.PLUGIN_LOTERIA_QUINA_ID || pluginID == DEFS.PLUGIN_LOTERIA_MEGASENA_ID
                || pluginID == DEFS.PLUGIN_LOTERIA_LOTOMANIA_ID || pluginID == DEFS.PLUGIN_LOTERIA_LOTOGOL_ID
                || pluginID == DEFS.PLUGIN_LOTERIA_LOTOFACIL_ID || pluginID == DEFS.PLUGIN_LOTERIA_FEDERAL_ID
                || pluginID == DEFS.PLUGIN_LOTERIA_DUPLASENA_ID || pluginID == DEFS.PLUGIN_LOTERIA_DIADESORTE_ID
                || pluginID == DEFS.PLUGIN_LOTERIA_SUPERSETE_ID) {
            // Every lottery id shares a single XML file and folder.
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "Loterias/data.xml";
            sSavePath = DEFS.PATH_LOTERIA;
            // A marker, not a URL. DownloadPlugin's endDocument tests for it to record all lottery
            // variants under PLUGIN_LOTERIA.
            sUrl_image = "loteria";
        } else if (pluginID == DEFS.PLUGIN_IG_ULTIMOSEGUNDO_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "IG/IGUltimoSegundo/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "IG/IGUltimoSegundo/";
            sSavePath = DEFS.PATH_IG_ULTIMOSEGUNDO;
        } else if (pluginID == DEFS.PLUGIN_IG_ECONOMIA_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "IG/IGEconomia/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "IG/IGEconomia/";
            sSavePath = DEFS.PATH_IG_ECONOMIA;
        } else if (pluginID == DEFS.PLUGIN_IG_ESPORTE_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "IG/IGEsporte/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "IG/IGEsporte/";
            sSavePath = DEFS.PATH_IG_ESPORTE;
        } else if (pluginID == DEFS.PLUGIN_IG_GENTE_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "IG/IGGente/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "IG/IGGente/";
            sSavePath = DEFS.PATH_IG_GENTE;
        } else if (pluginID == DEFS.PLUGIN_TVFOCO_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "TVFoco/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "TVFoco/";
            sSavePath = DEFS.PATH_TVFOCO;
        } else if (pluginID == DEFS.PLUGIN_ICARROS_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "ICarros/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "ICarros/";
            sSavePath = DEFS.PATH_ICARROS;
        } else if (pluginID == DEFS.PLUGIN_CINEMA_ID) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "Cinema/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "Cinema/";
            sSavePath = DEFS.PATH_CINEMA;
        }

        // the climatempo URL already carries a query string
        if (pluginID == DEFS.PLUGIN_CLIMA_TEMPO_ID || pluginID == DEFS.PLUGIN_CLIMA_TEMPO_ID_HTML5)
            sUrl_xml += "&v=" + String.valueOf(randInt(1, 99999));
        else
            sUrl_xml += "?v=" + String.valueOf(randInt(1, 99999));
    }

    /**
     * Only FUTEBOL looks at type: 1 selects the first football feed and 2 the second. The HG ids
     * ignore type, and callers pass 0. Any other combination leaves the three fields as they were.
     */
    private void GetPluginTVPlayerAddress(final int configPlugin, final int type) {

        if (configPlugin == DEFS.TIPO_PLUGIN_TVPLAYER.HG_CAMBIO || configPlugin == DEFS.TIPO_PLUGIN_TVPLAYER.HG_COTACAO) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "HGFinance/contents.json";
            Log.d("Debug_TvPlayer", "sUrl_xml: " + sUrl_xml);
            sSavePath = DEFS.PATH_PLUGIN_TVPLAYER_HG_CAMBIO_COTACAO;

        } else if (configPlugin == DEFS.TIPO_PLUGIN_TVPLAYER.FUTEBOL && type == 1) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "Football/FootballBSA/contents.js";
            Log.d("Debug_TvPlayer", "sUrl_xml: " + sUrl_xml);
            sSavePath = DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL_BSA;

        } else if (configPlugin == DEFS.TIPO_PLUGIN_TVPLAYER.FUTEBOL && type == 2) {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "Football/FootballCL/contents.js";
            Log.d("Debug_TvPlayer", "sUrl_xml: " + sUrl_xml);
            sSavePath = DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL_CL;
        }
    }

    private void GetSocialPluginAddress(final int pluginId, String checkBuildHtml) {

        // The numbers 11 and 10 fill the "%" slot of DEFS.SERVER_HOST, so the two social plugins
        // are fetched from different hosts.
        if (pluginId == DEFS.TIPO_MIDIA_ID.PLUGIN_FACEBOOK) {
            sUrl_xml = "http://" + String.format(DEFS.SERVER_HOST, 11) + "/videos/PluginFacebookFanpage/" + checkBuildHtml;
            // The save folder is the name minus its extension, with backslashes turned into
            // slashes. For example, "12\page.xml" gives PATH_FACEBOOK/12/page. A name without a
            // dot makes substring throw, and ProcessJsonObject catches that.
            sSavePath = DEFS.PATH_FACEBOOK + "/" + checkBuildHtml.substring(0, checkBuildHtml.lastIndexOf("."));
            sSavePath = sSavePath.replace("\\", "/");
        } else if (pluginId == DEFS.TIPO_MIDIA_ID.PLUGIN_INSTAGRAM) {
            // Here ".xml" is added to the URL only. The save folder keeps the name unchanged, for
            // example PATH_INSTAGRAM/5/abc for "5/abc".
            sUrl_xml = "http://" + String.format(DEFS.SERVER_HOST, 10) + "/videos/PluginInstagram/" + checkBuildHtml + ".xml";
            sSavePath = DEFS.PATH_INSTAGRAM + "/" + checkBuildHtml;
            sSavePath = sSavePath.replace("\\", "/");
        }

        // A random value is always appended with "?", because neither URL built above contains a
        // query string yet.
        sUrl_xml += "?v=" + String.valueOf(randInt(1, 99999));
    }

    /**
     * Returns a value from min to max, both included. For (1, 99999), nextInt(99999) gives 0 to
     * 99998, and adding 1 gives 1 to 99999. A new Random is made on every call.
     */
    public int randInt(int min, int max) {

        final Random rand = new Random();
        final int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public DownloadService() {
        super(DownloadService.class.getName());
    }

    /**
     * Builds the set of expected names "<AudioID>_<AudioFileName>" from the playlist JSON. It then
     * deletes every file in PATH_AUDIO whose name contains "_" but is not in that set. An empty
     * string returns at once. An array "[]" yields an empty set, so every underscored file is
     * deleted.
     */
    private void DeleteOldAudio(String playlistJson) throws JSONException {
        if (!TextUtils.isEmpty(playlistJson)) {

            final ArrayList<String> arrayFiles = new ArrayList<>();

            final JSONArray playlistArray = new JSONArray(playlistJson);

            if (playlistArray.length() > 0) {

                for (int i = 0; i < playlistArray.length(); i++) {

                    JSONObject object = playlistArray.getJSONObject(i);

                    String audioFileName = object.getString("AudioFileName");
                    int audioID = object.getInt("AudioID");

                    // This is the same "<id>_<name>" form that DownloadAudio gives a finished file
                    // when it renames it, for example 7_song.mp3.
                    arrayFiles.add(audioID + "_" + audioFileName);
                }
            }

            File audioFolder = new File(DEFS.PATH_AUDIO);

            if (audioFolder.exists()) {

                File[] listOfAudio = audioFolder.listFiles();

                if(listOfAudio != null){

                    for (int i = 0; i < listOfAudio.length; i++) {
                        // Only files with "_" in their names are candidates for deletion, which
                        // matches the form DownloadAudio renames finished files to.
                        if (listOfAudio[i].isFile() && !arrayFiles.contains(listOfAudio[i].getName()) && listOfAudio[i].getName().contains("_")) {
                            Utils.DeleteFile(DEFS.PATH_AUDIO, listOfAudio[i].getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes files from the HTML5 source folder and its img subfolder unless they are named in
     * the server list or in the fixed list of runtime files below. One combined list is checked
     * against both folders. Any exception is logged, and if it happens while the list is being
     * built, nothing is deleted.
     */
    private void DeleteOldPluginHTML5(JSONArray jsonArray){
        try {

            final ArrayList<String> arrayFiles = new ArrayList<>();

            // These runtime files never appear in the server response but must survive every
            // cleanup.
            arrayFiles.add("fabric-1.7.22.min.js");
            arrayFiles.add("jquery-3.2.0.min.js");
            arrayFiles.add("teste.css");
            arrayFiles.add("tvplayer.js");
            arrayFiles.add("tvplayer.min.js");
            arrayFiles.add("tvplayer.min.js.map");
            arrayFiles.add("viewer.css");
            arrayFiles.add("viewer.html");
            arrayFiles.add("viewer.min.css");

            // Only bare file names are compared, so the same name is kept in both folders.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                arrayFiles.add(object.getString("Filename"));
            }

            File pathFile = new File(DEFS.PATH_PLUGIN_HTML5_SRC);
            if (pathFile.exists()) {

                File[] listOfFile = pathFile.listFiles();

                if(listOfFile != null){

                    for (int i = 0; i < listOfFile.length; i++) {
                        if (listOfFile[i].isFile() && !arrayFiles.contains(listOfFile[i].getName())) {
                            Utils.DeleteFile(DEFS.PATH_PLUGIN_HTML5_SRC, listOfFile[i].getName());
                        }
                    }
                }
            }

            pathFile = new File(DEFS.PATH_PLUGIN_HTML5_SRC + "/img");
            if (pathFile.exists()) {

                File[] listOfFile = pathFile.listFiles();

                if(listOfFile != null){

                    for (int i = 0; i < listOfFile.length; i++) {
                        if (listOfFile[i].isFile() && !arrayFiles.contains(listOfFile[i].getName())) {
                            Utils.DeleteFile(DEFS.PATH_PLUGIN_HTML5_SRC + "/img", listOfFile[i].getName());
                        }
                    }
                }
            }

        }catch (Exception e){
            Utils.SaveExceptionLog("DeleteOldPluginHTML5", e);
        }
    }

    /**
     * Keeps every listed Filename. For "data" entries it also keeps "<ID>.xml", and for XML
     * entries in folder PluginConteudoHTML5 it keeps the prefix before the first "_" plus ".xml".
     * Everything else in PATH_PLUGIN_HORA_CERTA and PATH_PLUGIN_CONTEUDO_HTML5 is deleted. For
     * example, ID 12 with file "345_a.xml" keeps 345_a.xml, 12.xml and 345.xml.
     */
    private void DeleteOldPluginHoraCerta(JSONArray jsonArray){
        try {

            final ArrayList<String> arrayFiles = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String filename = object.getString("Filename");
                String fileType = object.getString("Filetype");
                String pasta = object.getString("Pasta");

                if(fileType.equals("data")) {
                    String pluginID = String.valueOf(object.getInt("ID"));
                    arrayFiles.add(pluginID + ".xml");

                    if(pasta.equals("PluginConteudoHTML5") && Utils.GetFileExtension(filename).equals("xml")){
                        // A name without "_" makes indexOf return -1, so substring throws. The
                        // catch below then skips the whole cleanup, and nothing is deleted.
                        String imovelID = filename.substring(0, filename.indexOf('_'));
                        arrayFiles.add(imovelID + ".xml");
                    }else{
                        arrayFiles.add(pluginID + ".xml");
                    }
                }

                // Every entry's own file name is kept, whatever its type.
                arrayFiles.add(filename);
            }

            // The list is built once and then checked against both folders, so a name kept in one
            // folder is also kept in the other.
            File pathFile = new File(DEFS.PATH_PLUGIN_HORA_CERTA);
            if (pathFile.exists()) {

                File[] listOfFile = pathFile.listFiles();

                if(listOfFile != null){

                    for (int i = 0; i < listOfFile.length; i++) {
                        if (listOfFile[i].isFile() && !arrayFiles.contains(listOfFile[i].getName())) {
                            Utils.DeleteFile(DEFS.PATH_PLUGIN_HORA_CERTA, listOfFile[i].getName());
                        }
                    }
                }
            }

            pathFile = new File(DEFS.PATH_PLUGIN_CONTEUDO_HTML5);
            if (pathFile.exists()) {

                File[] listOfFile = pathFile.listFiles();

                if(listOfFile != null){

                    for (int i = 0; i < listOfFile.length; i++) {
                        if (listOfFile[i].isFile() && !arrayFiles.contains(listOfFile[i].getName())) {
                            Utils.DeleteFile(DEFS.PATH_PLUGIN_CONTEUDO_HTML5, listOfFile[i].getName());
                        }
                    }
                }
            }

        }catch (Exception e){
            Utils.SaveExceptionLog("DeleteOldPluginHoraCerta", e);
        }
    }

    /**
     * Downloads one audio file under its plain name and renames it to "<audioID>_<name>" once it
     * is complete. DEFS.AudioDownloading is shared by every caller and limits how many downloads
     * run at once. A failed download or rename removes the files, so the next run starts over.
     */
    private void DownloadAudio(int audioID, String fileStr) {
        try {
            // Skips a file that is already in progress, or any file when two or more downloads are
            // active. For example, with one entry in the set a second file may start; with two,
            // none can.
            if (DEFS.AudioDownloading.contains(fileStr) || DEFS.AudioDownloading.size() > 1)
                return;

            // The entry is removed right after DownloadFile returns. DownloadFile catches its own
            // errors, so an exception cannot leave the name stuck in the set.
            DEFS.AudioDownloading.add(fileStr);
            boolean successDownload = DownloadFile(DEFS.DOWNLOAD_AUDIO_URL + fileStr, DEFS.PATH_AUDIO, fileStr);
            DEFS.AudioDownloading.remove(fileStr);

            if (successDownload) {
                // The "<id>_" prefix is what DownloadPlaylist and DeleteOldAudio look for, so a
                // file is only visible to them after this rename.
                final File newFile = new File(DEFS.PATH_AUDIO, audioID + "_" + fileStr);
                File oldFile = new File(DEFS.PATH_AUDIO, fileStr);

                boolean renamed = oldFile.renameTo(newFile);

                // On success HAS_PLAYLIST is set. If the rename fails, both the plain name and the
                // prefixed name are deleted, so no half-named copy is left behind.
                if (renamed)
                    DEFS.HAS_PLAYLIST = true;
                else {
                    Utils.DeleteFile(DEFS.PATH_AUDIO, fileStr);
                    Utils.DeleteFile(DEFS.PATH_AUDIO, audioID + "_" + fileStr);
                }

            } else {
                // Any partial file is removed here, so audio downloads never resume across runs,
                // unlike video downloads.
                final File oldFile = new File(DEFS.PATH_AUDIO, fileStr);
                if(oldFile.exists())
                    Utils.DeleteFile(DEFS.PATH_AUDIO, fileStr);
            }

        } catch (Exception e) {
            Utils.SaveExceptionLog("DownloadAudio", e);
            e.printStackTrace();
        }
    }

    /**
     * Refreshes each configured RSS channel into feed<i>.xml, and the user feed into feed_user,
     * whenever the first-update flag is set, the file is missing, or it is older than 15 minutes.
     * An error on one channel is logged and the remaining channels still run.
     */
    private void DownloadFeed() {
        String wsResponse;
        WebServiceCall wsCall = new WebServiceCall();

        if (Bar.getInstance().downloadFeedRSS) {

            for (int i = 0; i < DEFS.RSSChannel.size(); i++) {
                try {

                    // GetMinutesFromCreation gives null when the file is missing, which forces a
                    // refresh. For example, a file 20 minutes old is refreshed (20 > 15), but one
                    // 10 minutes old is kept.
                    Long lastUpdate = Utils.GetMinutesFromCreation(DEFS.PATH_FEED, "feed" + i + ".xml");

                    if (MediaListCommom.getInstance().conteudoBarraFirstUpdate || lastUpdate == null || lastUpdate > 15) {
                        wsResponse = DEFS.RSSChannel.get(i);

                        // DocumentBuilder.parse with a string treats it as a URI and fetches it,
                        // so each RSSChannel entry is a feed address, not XML text.
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(wsResponse);
                        // The parsed document is turned back into a string and then run through
                        // FixXML before it is stored.
                        wsResponse = FixXML(Utils.getStringFromDocument(doc));

                        if (!StringHelper.IsNullOrEmpty(wsResponse))
                            Utils.SaveDataLocal(DEFS.PATH_FEED, wsResponse, "feed" + i + ".xml");
                    }

                } catch (Exception e) {
                    Utils.SaveExceptionLog("DownloadFeed RSSChannel", e);
                }
            }
        }

        if (Bar.getInstance().downloadFeedUser) {
            // The user feed uses the same 15-minute rule as the channel feeds, but reads its text
            // from a web service call instead of a URL.
            Long lastUpdate = Utils.GetMinutesFromCreation(DEFS.PATH_FEED, "feed_user");
            if (MediaListCommom.getInstance().conteudoBarraFirstUpdate || lastUpdate == null || lastUpdate > 15) {
                wsResponse = wsCall.GetIDMethod("ReturnRSSRotativoDateTime_Android", DEFS.TERMINAL_ID);
                if (wsResponse != "ws_exception") {
                    Utils.SaveDataLocal(DEFS.PATH_FEED, wsResponse, "feed_user");
                    // Clearing the last-read value after saving a new user feed lets Bar treat the
                    // feed as unread.
                    Bar.getInstance().SetLastReadFeedUser(null);
                }
            }
        }

        // The flag is cleared only after both feeds have been tried, so on the first pass every
        // feed is fetched, whatever the age of its file.
        if (MediaListCommom.getInstance().conteudoBarraFirstUpdate)
            MediaListCommom.getInstance().conteudoBarraFirstUpdate = false;
    }

    /**
     * Downloads fileURL into locationFolder/fileName, resuming when a file of that name already
     * exists. It returns true only when the final length equals the expected total. An exception
     * returns false but keeps the partial file, so the next call can resume it.
     */
    private boolean DownloadFile(String fileURL, String locationFolder, String fileName) {

        BufferedInputStream bis = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(fileURL);
            URLConnection conexao = url.openConnection();
            conexao.setConnectTimeout(DEFS.TIMEOUT);
            conexao.setReadTimeout(DEFS.TIMEOUT);

            File downloadFile = new File(locationFolder, fileName);

            long fileSize = 0;
            // For example, with 400 bytes already on disk the request asks for "bytes=400-" and
            // the stream is opened in append mode.
            if (downloadFile.exists()) {
                // resume a partial download from where it stopped
                fileSize = downloadFile.length();

                conexao.setRequestProperty("Range", "bytes=" + fileSize + "-");
                fos = new FileOutputStream(downloadFile, true);
            } else {
                fos = new FileOutputStream(downloadFile);
            }

            bis = new BufferedInputStream(conexao.getInputStream(), 1024);

            byte data[] = new byte[1024];
            int cont;
            // The expected size is the remaining length plus what is on disk. For example, 600
            // bytes left plus 400 present gives 1000. With no Content-Length, getContentLength is
            // -1, so a new file gets a total of -1.
            long total = conexao.getContentLength() + fileSize;

            Log.d("Debug", "Download Size Video: " + total);
            Utils.SavePlayerLog("download begin, file: " + fileName + ", size: " + total);

            if (total == -1){
                Log.d("Debug", "Video: " + fileURL);
            }

            // Reads 1 KB at a time until end of stream. The connect and read timeouts set above
            // make a stalled transfer throw, which ends in the catch.
            while ((cont = bis.read(data)) != -1) {
                fos.write(data, 0, cont);
            }

            fos.flush();

            Utils.SavePlayerLog("download finish, file: " + fileName + ", size: " + total);

            if (downloadFile.exists()) {
                // A length that is not positive or does not match fails the download. For example,
                // 700 of 1000 bytes returns false and keeps the file for resuming.
                if (downloadFile.length() <= 0 || downloadFile.length() != total) {
                    // an empty or oversized file cannot be resumed, so it is discarded
                    if (downloadFile.length() == 0 || downloadFile.length() > total)
                        Utils.DeleteFile(locationFolder, fileName);

                    // With a total of -1 every non-empty file is longer than the total, so it is
                    // deleted and false is returned.
                    return false;
                }

            } else {
                return false;
            }

        } catch (Exception e) {

            // Network and I/O errors end here without touching the file, which is what makes
            // resuming possible.
            Log.e("Debug_TvPlayer", "DownloadFile ERROR: " + fileName);
            Utils.SaveExceptionLog("downloadFile: " + fileURL, e);
            e.printStackTrace();
            return false;

        } finally {
            // Both streams are closed whether the method ended normally or by exception.
            try {
                if (fos != null)
                    fos.close();

                if (bis != null)
                    bis.close();

            } catch (Exception e) {
                Utils.SaveExceptionLog("DownloadFile: " + fileURL, e);
            }
        }

        return true;
    }

    /**
     * Same transfer as DownloadFile, but it always starts over: the file is truncated, there is no
     * Range header, and the length is an int. A length mismatch returns false without deleting
     * anything.
     */
    private boolean DownloadFileOld(String fileURL, String locationFolder, String fileName) {

        FileOutputStream fos = null;
        BufferedInputStream bis = null;

        try {
            URL url = new URL(fileURL);
            URLConnection conexao = url.openConnection();
            conexao.setConnectTimeout(DEFS.TIMEOUT);
            conexao.setReadTimeout(DEFS.TIMEOUT);

            InputStream in = conexao.getInputStream();
            bis = new BufferedInputStream(in, 1024);

            File downloadFile = new File(locationFolder, fileName);

            fos = new FileOutputStream(downloadFile);

            byte data[] = new byte[1024];
            int cont;
            int total = conexao.getContentLength();
            Utils.SavePlayerLog("download begin, file: " + fileName + ", size: " + total);

            if (total == -1)
                Log.d("Debug", "Video: " + fileURL);

            while ((cont = bis.read(data)) != -1) {
                fos.write(data, 0, cont);
            }

            fos.flush();

            Utils.SavePlayerLog("download finish, file: " + fileName + ", size: " + total);

            if (downloadFile.exists()) {
                // Success needs the file length to equal Content-Length exactly. When the length
                // is unknown (-1), the result is always false.
                if (downloadFile.length() <= 0 || downloadFile.length() != total)
                    return false;
            } else
                return false;

        } catch (Exception e) {
            Log.e("Debug_TvPlayer", "DownloadFile ERROR: " + fileName);
            Utils.SaveExceptionLog("downloadFile: " + fileURL, e);
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null)
                    fos.close();

                if (bis != null)
                    bis.close();

            } catch (Exception e) {
                Utils.SaveExceptionLog("DownloadFile: " + fileURL, e);
            }
        }

        return true;
    }

    /**
     * Plain HTTP download that overwrites pathToSave/fileName and never checks the length. It
     * returns true when the stream copies without an exception. Callers that need integrity, such
     * as the HTML5 branch, check the MD5 afterwards.
     */
    private boolean DownloadFileWithoutSize(String pathToDownload, String pathToSave, String fileName) {
        HttpURLConnection connection = null;
        FileOutputStream outStream = null;
        InputStream in = null;

        try {
            URL url = new URL(pathToDownload);
            // The cast works only for http or https URLs. Any other scheme throws
            // ClassCastException, which the generic catch turns into false.
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            File downloadFile = new File(pathToSave, fileName);
            // The output file is created before the response is read, so a failed request still
            // leaves an empty file behind. The HTML5 caller's MD5 check then deletes it.
            outStream = new FileOutputStream(downloadFile);
            in = connection.getInputStream();

            connection.getContentLength();

            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // read fills at least one byte or returns -1 at the end, so the loop ends exactly at
            // end of stream.
            while ((bufferLength = in.read(buffer)) > 0) {
                outStream.write(buffer, 0, bufferLength);
            }

        } catch (MalformedURLException m_exception) {
            return false;
        } catch (IOException e) {
            return false;
        }catch (Exception e) {
            return false;
        }finally {

            try {
                if (outStream != null)
                    outStream.close();
                if (in != null)
                    in.close();
            } catch (Exception e) {
            }
        }

        return true;
    }

    /**
     * Refreshes one profile into PATH_INSTAGRAM/<name>/download. It does nothing while the stored
     * instagram.json is younger than TERMINAL_TEMPO_INSTAGRAM hours. Otherwise it fetches the
     * profile JSON, updates the shared InstagramStruct, downloads any missing images and builds
     * the HTML. It returns true only when the HTML step is reached.
     */
    private boolean DownloadInstagram(final String instagramName, final int pluginID, final int configPlugin, final String checkBuildHtml) {
        try {

            final String downloadPath = DEFS.PATH_INSTAGRAM + "/" + instagramName + "/download";
            File downloadFolder = new File(downloadPath);

            if (!downloadFolder.exists())
                downloadFolder.mkdirs();

            Long fileTime = Utils.GetMinutesFromCreation(downloadPath, "instagram.json");
            // The setting is multiplied by 60 and compared with minutes. For example, a setting of
            // 2 gives 120 minutes, so a 90-minute-old file returns false.
            if (fileTime != null && fileTime < DEFS.TERMINAL_TEMPO_INSTAGRAM * 60) {
                Log.d("Debug_TvPlayer", "fileTime: " + fileTime);
                return false;
            }

            // The struct is registered once per name and then reused, so its post list and image
            // names carry over from one run to the next.
            if (!Instagram.getInstance().ContainsInstagramStruct(instagramName))
                Instagram.getInstance().AddInstagramStruct(instagramName, pluginID, configPlugin, checkBuildHtml);

            InstagramStruct instagramStruct = Instagram.getInstance().GetInstagramStruct(instagramName);

            // Overwrites sUrl_xml; DownloadXML reads it straight away.
            sUrl_xml = String.format("https://www.instagram.com/%s/?__a=1", instagramName);
            Log.d("Debug_TvPlayer", "URL: " + sUrl_xml);
            final String textXML = DownloadXML("");

            Log.d("Debug_TvPlayer", "textXML: " + textXML);
            Log.d("Debug_TvPlayer", "DownloadInstagram");

            if (!TextUtils.isEmpty(textXML)) {

                // The JSON is saved before parsing, so its file age starts the throttle again even
                // when the parse finds nothing usable.
                Utils.SaveDataLocal(downloadPath, textXML, "instagram.json");

                Instagram.getInstance().JsonInstagramChanged(instagramStruct, textXML);

                Instagram.getInstance().SetInstagramStruct(instagramStruct);

                // A profile with no name, no image URL or no posts stops here, before old
                // downloads are deleted, so the previous images stay on disk.
                if (TextUtils.isEmpty(instagramStruct.ProfileName) || TextUtils.isEmpty(instagramStruct.ProfileImageUrl)
                        || instagramStruct.ListPost.size() == 0)
                    return false;

                Instagram.getInstance().DeleteOldDownload(instagramStruct);

                // Images are fetched only when missing. A failed fetch deletes the partial file so
                // the next run tries again.
                if (!(new File(downloadPath, instagramStruct.GetProfileImageName())).exists()) {
                    if (!DownloadFile(instagramStruct.ProfileImageUrl, downloadPath, instagramStruct.GetProfileImageName())) {
                        Utils.DeleteFile(downloadPath, instagramStruct.GetProfileImageName());
                    }
                }

                Log.d("Debug_TvPlayer", "Profile Image: " + instagramStruct.GetProfileImageName());

                for (InstagramStruct.InstagramPost instagramPost : instagramStruct.ListPost) {
                    if (!(new File(downloadPath, instagramPost.GetImageFileName())).exists()) {
                        if (!DownloadFile(instagramPost.GetImageUrl(), downloadPath, instagramPost.GetImageFileName())) {
                            Utils.DeleteFile(downloadPath, instagramPost.GetImageFileName());
                        }

                        Log.d("Debug_TvPlayer", "DownloadFile: " + instagramPost.GetImageFileName());
                    }
                }

                // The page is built even if some images failed, using whatever files are present.
                Instagram.getInstance().MakeHtml(instagramStruct, getApplicationContext());

                return true;
            }

            return false;

        } catch (Exception e) {
            Utils.SaveExceptionLog("DownloadInstagram", e);
            return false;
        }
    }

    /**
     * Fetches the group message at most once every 30 minutes and saves it as
     * mensagem_grupo_clientes_file. It then downloads any of its three images that are named but
     * not yet on disk and deletes stale files. It returns false when throttled, on an empty
     * response or on an exception, and true after a full pass.
     */
    private boolean DownloadMensagemGrupoClientes() {

        try {

            // Stays null when no fetch has happened yet, which skips the throttle.
            Long lastUpdate = null;
            if(MensagemGrupoClientes.getInstance().GetLastUpdate() != null){
                lastUpdate = Utils.GetMinutesFromDiff(Utils.GetCurrentDateTime(), MensagemGrupoClientes.getInstance().GetLastUpdate());
            }

            // For example, a last update 12 minutes ago returns false, while one 31 minutes ago
            // fetches again.
            if(lastUpdate != null && lastUpdate <= 30){
                return false;
            }

            final WebServiceCall ws = new WebServiceCall();
            Log.e("Debug_TvPlayer", "DEFS.TERMINAL_GRUPOTI: " + DEFS.TERMINAL_GRUPOTI);
            Log.e("Debug_TvPlayer", "DEFS.TERMINAL_ID: " + DEFS.TERMINAL_ID);
            Log.e("Debug_TvPlayer", "DEFS.TERMINAL_WHITE_LABEL_ID: " + DEFS.TERMINAL_WHITE_LABEL_ID);

            String wsResponse = ws.GetMensagemGrupoClientes(DEFS.TERMINAL_GRUPOTI, DEFS.TERMINAL_ID, DEFS.TERMINAL_WHITE_LABEL_ID);

            if (TextUtils.isEmpty(wsResponse)) {
                return false;
            }

            // The response is stored before the singleton's timestamp and flag are set, so the
            // file already holds the new data once the message is marked available.
            Utils.SaveDataLocal(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, wsResponse, "mensagem_grupo_clientes_file");
            Log.e("Debug_TvPlayer", "wsResponse DownloadMensagemGrupoClientes: " + wsResponse);

            MensagemGrupoClientes.getInstance().SetLastUpdate(Utils.GetCurrentDateTime());
            Log.e("Debug_TvPlayer", "MensagemGrupoClientes.getInstance().GetImagemEsquerda(): " + MensagemGrupoClientes.getInstance().GetImagemEsquerda());
            MensagemGrupoClientes.getInstance().SetMensagemGrupoClientes(true);

            // Each image follows the same rule: only when its name is set and the file is absent,
            // deleting the partial file if the fetch fails. Names already on disk are never
            // fetched again.
            if(!TextUtils.isEmpty(MensagemGrupoClientes.getInstance().GetImagemEsquerda()) && !(new File(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, MensagemGrupoClientes.getInstance().GetImagemEsquerda())).exists() ) {
                if(!DownloadFile(DEFS.SERVER_ADRESS_PING + "videos/MensagemGrupoClientes/" + MensagemGrupoClientes.getInstance().GetImagemEsquerda(), DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, MensagemGrupoClientes.getInstance().GetImagemEsquerda()))
                    Utils.DeleteFile(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, MensagemGrupoClientes.getInstance().GetImagemEsquerda());
            }

            if(!TextUtils.isEmpty(MensagemGrupoClientes.getInstance().GetImagemDireita()) && !(new File(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, MensagemGrupoClientes.getInstance().GetImagemDireita())).exists() ) {
                if(!DownloadFile(DEFS.SERVER_ADRESS_PING + "videos/MensagemGrupoClientes/" + MensagemGrupoClientes.getInstance().GetImagemDireita(), DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, MensagemGrupoClientes.getInstance().GetImagemDireita()))
                    Utils.DeleteFile(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, MensagemGrupoClientes.getInstance().GetImagemDireita());
            }

            if(!TextUtils.isEmpty(MensagemGrupoClientes.getInstance().GetImagemTelaCheia()) && !(new File(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, MensagemGrupoClientes.getInstance().GetImagemTelaCheia())).exists() ) {
                if(!DownloadFile(DEFS.SERVER_ADRESS_PING + "videos/MensagemGrupoClientes/" + MensagemGrupoClientes.getInstance().GetImagemTelaCheia(), DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, MensagemGrupoClientes.getInstance().GetImagemTelaCheia()))
                    Utils.DeleteFile(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, MensagemGrupoClientes.getInstance().GetImagemTelaCheia());
            }

            // every file except the message data and its current images is stale
            final File staleFrontFiles[] = (new File(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES)).listFiles(SelectableFileFilter.STALE_MENSAGEM_GRUPO_FILTER);
            // listFiles returns null for a missing folder. The resulting exception is caught below
            // and gives false.
            for (int i = 0; i < staleFrontFiles.length; i++) {
                Utils.DeleteFile(DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES, staleFrontFiles[i].getName());
            }

        } catch (Exception e) {
            Utils.SaveExceptionLog("DownloadMensagemGrupoClientes", e);
            return false;
        }

        return true;
    }

    /**
     * Same flow as DownloadMensagemGrupoClientes, for the network status alert. It has its own
     * 30-minute throttle, saves net_status_file, fetches up to two images from the MensagemAlerta
     * server folder, and then removes stale files.
     */
    private boolean DownloadNetStatus() {

        try {

            Long lastUpdate = null;
            if(NetStatus.getInstance().GetLastUpdate() != null){
                lastUpdate = Utils.GetMinutesFromDiff(Utils.GetCurrentDateTime(), NetStatus.getInstance().GetLastUpdate());
            }

            // For example, a last update 30 minutes ago still returns false, because the check is
            // <= 30.
            if(lastUpdate != null && lastUpdate <= 30){
                return false;
            }

            final WebServiceCall ws = new WebServiceCall();

            String wsResponse = ws.GetNetStatus(DEFS.TERMINAL_ID);

            if (TextUtils.isEmpty(wsResponse)) {
                return false;
            }

            // Saved before the timestamp and flag are updated, the same order as for the group
            // message.
            Utils.SaveDataLocal(DEFS.PATH_PLUGIN_NET_STATUS, wsResponse, "net_status_file");
            Log.e("Debug_TvPlayer", "wsResponse downloadnetstatus: " + wsResponse);

            NetStatus.getInstance().SetLastUpdate(Utils.GetCurrentDateTime());
            Log.e("Debug_TvPlayer", "NetStatus.getInstance().GetNomeLogo(): " + NetStatus.getInstance().GetNomeLogo());
            NetStatus.getInstance().SetNetStatus(true);

            // The logo and the full-screen image are each fetched once. An existing file with the
            // same name is never refreshed.
            if(!TextUtils.isEmpty(NetStatus.getInstance().GetNomeLogo()) && !(new File(DEFS.PATH_PLUGIN_NET_STATUS, NetStatus.getInstance().GetNomeLogo())).exists() ) {
                if(!DownloadFile(DEFS.SERVER_ADRESS_PING + "videos/MensagemAlerta/" + NetStatus.getInstance().GetNomeLogo(), DEFS.PATH_PLUGIN_NET_STATUS, NetStatus.getInstance().GetNomeLogo()))
                    Utils.DeleteFile(DEFS.PATH_PLUGIN_NET_STATUS, NetStatus.getInstance().GetNomeLogo());
            }

            if(!TextUtils.isEmpty(NetStatus.getInstance().GetImagemTelaCheia()) && !(new File(DEFS.PATH_PLUGIN_NET_STATUS, NetStatus.getInstance().GetImagemTelaCheia())).exists() ) {
                if(!DownloadFile(DEFS.SERVER_ADRESS_PING + "videos/MensagemAlerta/" + NetStatus.getInstance().GetImagemTelaCheia(), DEFS.PATH_PLUGIN_NET_STATUS, NetStatus.getInstance().GetImagemTelaCheia()))
                    Utils.DeleteFile(DEFS.PATH_PLUGIN_NET_STATUS, NetStatus.getInstance().GetImagemTelaCheia());
            }

            // every file except the status data and its current images is stale
            final File staleFrontFiles[] = (new File(DEFS.PATH_PLUGIN_NET_STATUS)).listFiles(SelectableFileFilter.STALE_NET_STATUS_FILTER);
            // Anything left in the folder that the filter picks out is deleted. The filter is not
            // defined in this class.
            for (int i = 0; i < staleFrontFiles.length; i++) {
                Utils.DeleteFile(DEFS.PATH_PLUGIN_NET_STATUS, staleFrontFiles[i].getName());
            }

        } catch (Exception e) {
            Utils.SaveExceptionLog("DownloadNetStatus", e);
            return false;
        }

        return true;
    }

    /**
     * Adds every entry whose "<AudioID>_<AudioFileName>" file exists to Playlist at position i. It
     * downloads at most one missing file per call. needChangeID is true only for the unscheduled
     * playlist, and only then is the random-order flag taken from the first entry.
     */
    private void DownloadPlaylist(String playlistJson, final boolean needChangeID) throws JSONException {

        Log.e("Debug_TvPlayer", "DownloadPlaylist: " + playlistJson);
        if (!StringHelper.IsNullOrEmpty(playlistJson)) {

            final JSONArray playlistArray = new JSONArray(playlistJson);

            // An empty array stops PlaylistService and returns, so a cleared playlist also stops
            // playback.
            if (playlistArray.length() == 0){
                Log.e("Debug_TvPlayer", "if (playlistArray.length() == 0)");
                final Intent service = new Intent(getBaseContext(), PlaylistService.class);
                getBaseContext().stopService(service);
                return;
            }

            // Only the first object's ModoAleatorio counts, and it defaults to false when absent.
            if(needChangeID)
                Playlist.getInstance().isRandom = playlistArray.getJSONObject(0).optBoolean("ModoAleatorio", false);

            // only one audio is downloaded per run
            boolean canDownload = true;
            // For example, with entries A (present), B and C (both missing), B is downloaded in
            // this call and C waits for a later run. A is added, and B is added once its download
            // finishes.
            for (int i = 0; i < playlistArray.length(); i++) {

                JSONObject object = playlistArray.getJSONObject(i);

                Log.e("Debug_TvPlayer", "object: " + object);
                String audioFileName = object.getString("AudioFileName");
                int playlistID = object.getInt("PlaylistID");
                int audioID = object.getInt("AudioID");
                int duration = object.getInt("Duracao");

                final File audioFile = new File(DEFS.PATH_AUDIO + "/" + audioID + "_" + audioFileName);

                // Missing files are only tried while online and while no download has been tried
                // yet in this call.
                if (!audioFile.exists() && DEFS.HAS_INTERNET_CONNECTION && canDownload) {
                    Log.e("Debug_TvPlayer", "DownloadAudio");
                    DownloadAudio(audioID, audioFileName);
                    if (canDownload)
                        canDownload = false;
                }

                // Checked again after the download attempt, so a file fetched just now joins the
                // playlist in the same call.
                if (audioFile.exists()) {
                    Log.e("Debug_TvPlayer", "audioFile.exists()");
                    Playlist.getInstance().AddPlaylistMedia(playlistID, i, audioID, audioID + "_" + audioFileName, duration);
                    DEFS.HAS_PLAYLIST = true;
                }
            }
        }
    }

    /**
     * Loads the scheduled playlist and its media list into Playlist. When online, it fetches them
     * and caches them on disk if they differ from what Playlist holds. When offline, or when the
     * call fails, it uses the cached copies. Playlist is rebuilt only when the two strings
     * actually differ from its current JSON.
     */
    private void DownloadPlaylistAgendamento() {

        Object[] arrayResponse = null;
        WebServiceCall ws = new WebServiceCall();

        if(DEFS.HAS_INTERNET_CONNECTION)
            arrayResponse = ws.GetAgendamentoPlaylist(DEFS.TERMINAL_ID);

        String playlist, playlistMedia;
        // Exactly two parts are expected: index 0 is the playlist and index 1 its media.
        if(arrayResponse != null && arrayResponse.length == 2){

            playlist = arrayResponse[0].toString();
            playlistMedia = arrayResponse[1].toString();

            boolean jsonChanged = Playlist.getInstance().JsonChanged(playlist, playlistMedia);
            if(jsonChanged) {

                Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, arrayResponse[0].toString(), "agendamento_playlist");
                Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, arrayResponse[1].toString(), "agendamento_playlist_media");
            }

        }else{

            // Without a usable response the cached copies are used, so offline runs replay the
            // last schedule that was saved.
            playlist = Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "agendamento_playlist");
            playlistMedia = Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "agendamento_playlist_media");
        }

        // The rebuild runs in both branches, but only on a difference, so an unchanged schedule
        // keeps the playlist and its position.
        final boolean jsonChanged = Playlist.getInstance().JsonChanged(playlist, playlistMedia);
        if(jsonChanged) {
            Playlist.getInstance().ClearAllData();
            Playlist.getInstance().SetJson(playlist, playlistMedia);
            Playlist.getInstance().SetAgendamentoPlaylist();
        }
    }

    /**
     * Replaces the stored power on/off schedule when the web service returns text that differs
     * from the stored copy. "ws_exception" is the sentinel GetIDMethod returns on failure; it ends
     * the step without touching the file.
     */
    private void DownloadPowerFile() {

        String newDate, localDate;
        WebServiceCall wsCall = new WebServiceCall();

        newDate = wsCall.GetIDMethod("GetPowerOnOffAndroid", DEFS.TERMINAL_ID);
        if (newDate.equals("ws_exception"))
            return;
        else {
            localDate = Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "poweronoff");

            // A missing local copy (null) is also treated as a change.
            if (localDate == null || !localDate.equals(newDate)) {
                SavePowerFileLocal(newDate);
            }
        }
    }

    /**
     * Requires sUrl_xml and sSavePath to have been set by ProcessJsonObject's RSS branch. It
     * stores the feed as data.xml and downloads its images only when the feed is new or its MD5
     * has changed. An unchanged feed returns before any image work.
     */
    private void DownloadRSS(final VideoMultipleFragment fragment, final int pluginID) {

        try {
            final String textXML = DownloadXML("");

            if (!textXML.isEmpty()) {

                File currentFolder = new File(sSavePath);
                if(!currentFolder.exists())
                    currentFolder.mkdir();

                // The new text is written to _placeholder.xml so the MD5 of two files written the
                // same way can be compared, rather than comparing a string with a file.
                final File filePlaceholder = Utils.SaveDataLocal(sSavePath, textXML, "_placeholder.xml");
                final File data = new File(sSavePath, "data.xml");

                // On the first download the placeholder is removed and data.xml is written
                // directly. No fragment refresh is triggered here.
                if (!data.exists()) {
                    filePlaceholder.delete();

                    Utils.SaveDataLocal(sSavePath, textXML, "data.xml");

                } else {
                    final String localMD5 = Utils.GetFileMD5(data);
                    final String newMD5 = Utils.GetFileMD5(filePlaceholder);

                    // Equal hashes end the method, so unchanged feeds cost one fetch and no image
                    // downloads.
                    if (localMD5.equals(newMD5)) {
                        return;
                    }

                    // The folder is cleaned before the new data.xml is written, and the fragment
                    // is told that the downloaded data changed.
                    Utils.CleanDirectory(sSavePath, true);
                    Utils.SaveDataLocal(sSavePath, textXML, "data.xml");
                    fragment.mediaList.SetDownloadedData();
                }

                // Images are parsed from the data.xml that was just saved, not from the
                // placeholder.
                DownloadRSSImages(pluginID);
            }
        } catch (Exception e) {
            Utils.SaveExceptionLog("DownloadRSS", e);
        }
    }

    /**
     * SAX-parses sSavePath/data.xml. For each item that has an image URL, it downloads the image
     * as "<pluginID>_<n>.jpg" and collects title, image path, channel title and description into a
     * JSON array saved as rss_file. Items without an image, or whose image fails, are left out.
     */
    private void DownloadRSSImages(final int pluginID) {
        try {
            Log.e("Debug_TvPlayer", "DownloadRSSImages_xmlParse start" + sUrl_xml);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();

            DefaultHandler handler = new DefaultHandler() {

                // Accumulates text between a title or description start tag and its end tag,
                // because the parser may deliver that text in several chunks.
                public String str;
                public String title = "";
                // Counts only successful downloads, so image names stay consecutive. For example,
                // items with images OK, none, OK give id_0.jpg and id_1.jpg and two entries.
                public int rssImg = 0;
                public String imgUrl = "";
                public String titulo = "";
                public String cabecalho = "";
                public String texto = "";
                // Stays true until the first item starts, so the channel's own title and
                // description are not taken for an item's.
                public boolean firstTitle = true;
                public JSONArray rssArray = new JSONArray();

                // Appends rather than replaces. startElement resets str to "" for title and
                // description, so each value starts empty.
                public void characters(char ch[], int start, int length) {
                    str += new String(ch, start, length);
                }

                public void endElement(String uri, String localName,
                                       String qName) {

                    // Before any item the title is the channel name; inside items it is the item
                    // title.
                    if (qName.equals("title")) {
                        // the first title belongs to the channel, the later ones to items
                        if (firstTitle)
                            title = str;
                        else
                            titulo = str;
                    } else if (qName.equals("description")) {
                        // An empty description leaves texto as it was reset at the end of the
                        // previous item.
                        if (!firstTitle && !str.equals(""))
                            texto = str;
                    } else if (qName.equals("item")) {
                        // Every item carries the channel title as its header.
                        if (!firstTitle)
                            cabecalho = title;

                        if (!imgUrl.isEmpty()) {
                            try {
                                // The image is stored beside data.xml, and its full path is what
                                // goes into img_rss.
                                if (DownloadFile(imgUrl, sSavePath, pluginID + "_" + rssImg + ".jpg")) {
                                    final JSONObject rssStruct = new JSONObject();
                                    rssStruct.put("title_rss", titulo);
                                    rssStruct.put("img_rss", sSavePath + "/" + pluginID + "_" + rssImg + ".jpg");
                                    rssStruct.put("reader_rss", cabecalho);
                                    rssStruct.put("text_rss", texto);
                                    rssArray.put(rssStruct);
                                    rssImg += 1;
                                }
                            } catch (Exception e) {
                                Utils.SaveExceptionLog("DownloadRSSImages_endItem", e);
                            }
                        }

                        // All per-item values are reset at each item end, so one item's text or
                        // image never carries over to the next.
                        titulo = "";
                        cabecalho = "";
                        texto = "";
                        imgUrl = "";
                    }
                }

                public void startElement(String uri, String localName,
                                         String qName, Attributes attributes) {
                    // The image URL comes from the url attribute of either media:content or
                    // enclosure, whichever appears last in the item.
                    if (qName.equals("media:content") || qName.equals("enclosure")) {
                        imgUrl = attributes.getValue("url");
                    } else if (qName.equals("title") || qName.equals("description")) {
                        str = "";
                    } else if (qName.equals("item")) {
                        firstTitle = false;
                    }
                }

                // The feed is registered as downloaded only after the whole document has been
                // read, and rss_file is written with every entry collected.
                public void endDocument() {
                    DEFS.HAS_DOWNLOADED_FILES = true;
                    if (!Plugin.getInstance().ContainsPluginDownloaded(pluginID, DEFS.TIPO_MIDIA_ID.RSS, 0))
                        Plugin.getInstance().AddPluginDownloaded(pluginID, DEFS.TIPO_MIDIA_ID.RSS, 0);

                    Utils.SaveDataLocal(sSavePath, rssArray.toString(), "rss_file");
                }

            };

            // Parse errors are logged, and rss_file is then not written for this pass.
            parser.parse(new File(sSavePath, "data.xml"), handler);

            Log.e("Debug_TvPlayer", "DownloadRSSImages_xmlParse end" + sUrl_xml);
        } catch (Exception e) {
            Utils.SaveExceptionLog("DownloadRSSImages_xmlParse", e);
            Log.e("Debug_TvPlayer", "DownloadRSSImages_xmlParse Exception" + sUrl_xml);
        }
    }

    /**
     * Needs GetSocialPluginAddress first. It fetches the XML, creates the folder levels one at a
     * time, and decides between a first download, an update (when the new pubdate is later) and
     * keeping the local copy. Any failure cleans the plugin folder and flags the fragment, so the
     * content is rebuilt later.
     */
    private void DownloadSocialPlugin(VideoMultipleFragment fragment, String url) {

        try {

            final String textXML = DownloadXML("");

            if (!textXML.isEmpty()) {
                // The parent folder is everything before the last "/". For example,
                // PATH_FACEBOOK/12/page has the parent PATH_FACEBOOK/12.
                final String parentPath = sSavePath.substring(0, sSavePath.lastIndexOf("/"));

                final File currentFolder = new File(sSavePath);
                final File parentFolder = new File(parentPath);
                final File imagesFolder = new File(sSavePath + "/imagens");

                // mkdir makes one level, so the parent, the folder and imagens are created in that
                // order.
                if(!parentFolder.exists())
                    parentFolder.mkdir();

                if (!currentFolder.exists())
                    currentFolder.mkdir();

                if (!imagesFolder.exists())
                    imagesFolder.mkdir();

                final File data = new File(sSavePath, "data.xml");

                if (!data.exists()) {
                    Utils.SaveDataLocal(sSavePath, textXML, "data.xml");

                    Utils.SavePlayerLog("socialPlugin - downloaded");
                    DownloadSocialPluginImages(url);

                } else {
                    // Unlike DownloadRSS, updates are decided by the pubdate inside the XML, not
                    // by comparing content.
                    final String localDate = Utils.ReadDataLocal(sSavePath, "data.xml");
                    DateTime newDate = GetXmlDate(textXML);
                    DateTime lastDate = GetXmlDate(localDate);

                    // Only used in log lines: the last path part with its leading slash, for
                    // example "/page".
                    String bugLastPath = currentFolder.toString();
                    bugLastPath = bugLastPath.substring(bugLastPath.lastIndexOf("/"), bugLastPath.length());

                    // A pubdate that is equal or earlier keeps the local copy. For example, a new
                    // 10:00 against a stored 10:00 is skipped.
                    if (newDate.isAfter(lastDate)) {
                        Utils.SavePlayerLog(bugLastPath + ": newDate isAfter localDate");

                        // The new XML is written only if the old file could be deleted first.
                        if (data.delete()) {
                            Utils.SaveDataLocal(sSavePath, textXML, "data.xml");
                        }

                        // Removing index.html forces DownloadSocialPluginImages to fetch the page
                        // again, and the imagens folder is emptied before the images are
                        // downloaded again.
                        File html = new File(sSavePath, "index.html");
                        try {
                            if (html.exists())
                                html.delete();

                            fragment.mediaList.SetDownloadedData();
                            Utils.CleanDirectory(sSavePath + "/imagens", true);

                            Utils.SavePlayerLog("socialPlugin - updated");
                            DownloadSocialPluginImages(url);

                        } catch (Exception e) {
                            Utils.SaveExceptionLog("DownloadSocialPlugin_deleteHTML", e);
                            Utils.CleanDirectory(sSavePath, false);
                            fragment.mediaList.SetDownloadedData();
                        }
                    } else {
                        Utils.SavePlayerLog(bugLastPath + ": same date, use local");
                    }
                }
            }
        } catch (Exception e) {
            // Any error, including an unparsable pubdate, wipes the plugin folder so the next pass
            // starts from nothing.
            Utils.SaveExceptionLog("DownloadSocialPlugin", e);
            Utils.CleanDirectory(sSavePath, false);
            fragment.mediaList.SetDownloadedData();
        }
    }

    /**
     * SAX-parses sSavePath/data.xml. The <html> element names the page, and each <item> names an
     * image path relative to baseURL. Images go into imagens. At the end of the document the page
     * is fetched as index.html and the images are copied next to it.
     */
    private void DownloadSocialPluginImages(final String baseURL) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();

            DefaultHandler handler = new DefaultHandler() {

                // Holds the latest characters() text. Each endElement reads it as the value of its
                // element.
                public String str;
                // Set by the <html> element and used once the document ends. If no such element
                // appears, the page URL ends in "null".
                public String htmlPage;

                @Override
                public void startDocument() {
                    Utils.SavePlayerLog("socialPlugin - downloading images");
                }

                public void characters(char ch[], int start, int length) {
                    str = new String(ch, start, length);
                }

                public void endElement(String uri, String localName,
                                       String qName) {

                    try {
                        if (qName.equals("html") || qName.equals("item")) {

                            if (qName.equals("html")) {
                                // Backslashes become slashes so the value can be used in a URL.
                                htmlPage = str.replace('\\', '/');
                            } else if (qName.equals("item")) {
                                // For example, "img\a.jpg" becomes "img/a.jpg" and is saved as
                                // imagens/a.jpg. The leading "/" of "/a.jpg" is joined to the
                                // folder by File. A path without "/" makes substring throw; that
                                // image is logged and skipped.
                                str = str.replace('\\', '/');
                                DownloadFile(baseURL + str, sSavePath + "/imagens", str.substring(str.lastIndexOf("/"), str.length()));
                            }
                        }
                    } catch (Exception e) {
                        Utils.SaveExceptionLog("DownloadSocialPluginImages_endElement", e);
                    }
                }

                // Runs after every item, so all image downloads have been tried before the page is
                // fetched.
                public void endDocument() {
                    try {
                        // Without its page the plugin is dropped, so that a later pass fetches it again.
                        if (!DownloadFileWithoutSize( baseURL + htmlPage, sSavePath, "index.html")) {
                            Utils.CleanDirectory(sSavePath, false);
                            return;
                        }
                        Utils.SavePlayerLog("socialPlugin - images downloaded");

                        // Images are copied from imagens into the plugin folder, so the page finds
                        // them beside itself.
                        FileUtils.copyDirectory(new File(sSavePath + "/imagens"), new File(sSavePath));
                        DEFS.HAS_DOWNLOADED_FILES = true;

                    } catch (Exception e) {
                        Utils.SaveExceptionLog("DownloadSocialPluginImages_endDocument", e);
                    }
                }
            };

            // Any parse error is logged, and no page is fetched.
            parser.parse(new File(sSavePath, "data.xml"), handler);

        } catch (Exception e) {
            Utils.SaveExceptionLog("DownloadSocialPluginImages", e);
        }
    }

    /**
     * Fetches the lock-screen image named by TERMINAL_TELA_BLOQUEIO once. An existing file with
     * that name is never fetched again, and a failed fetch deletes the partial file so the next
     * run tries again.
     */
    private void DownloadTelaBloqueio() {

        if(TextUtils.isEmpty(DEFS.TERMINAL_TELA_BLOQUEIO))
            return;

        File localFile = new File(DEFS.PATH_PLUGIN_TELA_BLOQUEIO, DEFS.TERMINAL_TELA_BLOQUEIO);
        if(localFile.exists())
            return;

        if(!DownloadFile(DEFS.SERVER_ADRESS_PING + "videos/TelaBloqueio/" + DEFS.TERMINAL_TELA_BLOQUEIO, DEFS.PATH_PLUGIN_TELA_BLOQUEIO, DEFS.TERMINAL_TELA_BLOQUEIO))
            Utils.DeleteFile(DEFS.PATH_PLUGIN_TELA_BLOQUEIO, DEFS.TERMINAL_TELA_BLOQUEIO);
    }

    /**
     * Checks for new app versions at most every 30 minutes, using the age of the stored
     * update.txt. Each line in the format "versionPlayer|MD5Player|versionAgente|MD5Agente" is
     * handled in turn. A verified player APK sets HAS_UPDATE for code outside this class to act
     * on. A verified agent APK is installed right away, after the agent is closed.
     */
    private void DownloadUpdate() {

        BufferedReader in = null;

        try {
            String appFile = "http://" + String.format(DEFS.SERVER_HOST, 10) + "/tvplayer/updateandroid/update.txt";
            // A timestamp query parameter gives each request a new URL.
            String urlCurrentTime = "?time="+ String.valueOf(new DateTime().getMillis());
            URL url = new URL(appFile + urlCurrentTime);

            Long minutes = Utils.GetMinutesFromCreation(DEFS.PATH_UPDATE, "update.txt");
            Log.e("Debug_TvPlayer", "minutes: " + minutes);
            // For example, an update.txt created 20 minutes ago ends the step; one 31 minutes old
            // allows a new check.
            if(minutes != null && minutes <= 30){
                return;
            }

            in = new BufferedReader(new InputStreamReader(url.openStream()));
            Log.d("Debug_TvPlayer", "BufferedReader: ");
            String inputLine;

            // each line: versionPlayer|MD5Player|versionAgente|MD5Agente
            while ((inputLine = in.readLine()) != null) {

                if(inputLine.indexOf('|') > -1){

                    String[] newDate = inputLine.split("\\|");

                    // Lines that do not split into exactly four fields are ignored.
                    if(newDate.length == 4){
                        // Each valid line replaces update.txt. That file is also what the
                        // 30-minute check reads.
                        Utils.SaveDataLocal(DEFS.PATH_UPDATE, inputLine, "update.txt");

                        String versionPlayer = newDate[0];
                        String MD5Player = newDate[1];
                        String versionAgente = newDate[2];
                        // The agent file is named by its version plus "agente.apk". For example,
                        // "2.0" gives 2.0agente.apk, while the player version "3.1" gives 3.1.apk.
                        String agenteAPK = newDate[2] + "agente.apk";
                        String MD5Agente = newDate[3];

                        String pathCompletoPlayer = DEFS.PATH_UPDATE + "/" + versionPlayer + ".apk";
                        File filePlayer = new File(pathCompletoPlayer);

                        String pathCompletoAgente = DEFS.PATH_UPDATE + "/" + agenteAPK;
                        File fileAgente = new File(pathCompletoAgente);

                        Log.e("Debug_TvPlayer", "versionPlayer: " + versionPlayer);
                        Log.e("Debug_TvPlayer", "MD5Player: " + MD5Player);
                        Log.e("Debug_TvPlayer", "versionAgente: " + versionAgente);
                        Log.e("Debug_TvPlayer", "MD5Agente: " + MD5Agente);

                        // && binds tighter than ||, so the line is skipped when both versions are
                        // current, or when an update is already pending.
                        if(versionPlayer.equals(DEFS.TERMINAL_VERSION_APP)  && versionAgente.equals(DEFS.TERMINAL_AGENTE_VERSION_APP) || DEFS.HAS_UPDATE){
                            continue;
                        }

                        // Clears the update folder except text files and the APKs for versions
                        // that differ from the installed ones. For example, an old 3.0.apk is
                        // deleted while 3.1.apk is kept.
                        File[] arrayFilesUpdate = (new File(DEFS.PATH_UPDATE)).listFiles();
                        if(arrayFilesUpdate != null){
                            for (int i = 0; i < arrayFilesUpdate.length; i++) {

                                Log.e("Debug_TvPlayer", "arrayFilesUpdate: " + arrayFilesUpdate[i].getName());
                                if(arrayFilesUpdate[i].getName().endsWith("txt"))
                                    continue;

                                if (!versionPlayer.equals(DEFS.TERMINAL_VERSION_APP) && arrayFilesUpdate[i].getName().equals(versionPlayer + ".apk"))
                                    continue;

                                if (!versionAgente.equals(DEFS.TERMINAL_AGENTE_VERSION_APP) && arrayFilesUpdate[i].getName().equals(agenteAPK))
                                    continue;

                                Utils.DeleteFile(DEFS.PATH_UPDATE, arrayFilesUpdate[i].getName());
                            }
                        }

                        // A player APK already on disk is checked by MD5 first. Otherwise it is
                        // downloaded and then checked. A mismatch deletes it, so the next check
                        // downloads it again.
                        if(!versionPlayer.equals(DEFS.TERMINAL_VERSION_APP)){

                            if(filePlayer.exists()){

                                String md5 = Utils.GetFileMD5(pathCompletoPlayer);
                                if (!md5.equals(MD5Player)) {

                                    Utils.DeleteFile(DEFS.PATH_UPDATE, versionPlayer + ".apk");

                                } else {
                                    DEFS.HAS_UPDATE = true;
                                    DEFS.TERMINAL_VERSION_UPDATE_APP = versionPlayer;

                                }
                            }else{
                                DownloadFile("http://" + String.format(DEFS.SERVER_HOST, 10) + "/tvplayer/updateandroid/" + versionPlayer + ".apk", DEFS.PATH_UPDATE, versionPlayer + ".apk");

                                String md5 = Utils.GetFileMD5(pathCompletoPlayer);
                                if (!md5.equals(MD5Player)) {

                                    if(filePlayer.exists())
                                        Utils.DeleteFile(DEFS.PATH_UPDATE, versionPlayer + ".apk");

                                } else {
                                    DEFS.HAS_UPDATE = true;
                                    DEFS.TERMINAL_VERSION_UPDATE_APP = versionPlayer;

                                }
                            }
                        }

                        // Once a player update is pending, the agent is left for a later run and
                        // no more lines are read.
                        if(DEFS.HAS_UPDATE)
                            break;

                        if(!versionAgente.equals(DEFS.TERMINAL_AGENTE_VERSION_APP)){

                            if(fileAgente.exists()){

                                String md5 = Utils.GetFileMD5(pathCompletoAgente);
                                if (!md5.equals(MD5Agente)) {

                                    Utils.DeleteFile(DEFS.PATH_UPDATE, agenteAPK);

                                } else {

                                    // The agent is closed and then, after a 5-second wait, the
                                    // verified APK is installed. Its version is recorded, so the
                                    // next run skips it.
                                    Utils.CloseAgente();
                                    Thread.sleep(5000);
                                    Utils.InstallAgenteAPK(DEFS.PATH_UPDATE + "/" + agenteAPK);
                                    DEFS.TERMINAL_AGENTE_VERSION_APP = versionAgente;
                                }
                            }else{
                                // Same download, verify and install sequence as above, for an
                                // agent APK that is not on disk yet.
                                DownloadFile("http://" + String.format(DEFS.SERVER_HOST, 10) + "/tvplayer/updateandroid/" + agenteAPK, DEFS.PATH_UPDATE, agenteAPK);

                                String md5 = Utils.GetFileMD5(pathCompletoAgente);
                                if (!md5.equals(MD5Agente)) {
                                    Utils.DeleteFile(DEFS.PATH_UPDATE, agenteAPK);
                                } else {
                                    Utils.CloseAgente();
                                    Thread.sleep(5000);
                                    Utils.InstallAgenteAPK(DEFS.PATH_UPDATE + "/" + agenteAPK);
                                    DEFS.TERMINAL_AGENTE_VERSION_APP = versionAgente;
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            Utils.SaveExceptionLog("DownloadUpdate", e);
        }finally {

            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Downloads a video under its plain name into PATH_VIDEOS and renames it to
     * "<videoID>_<fileStr>", returning true only after the rename. A failed download keeps the
     * partial plain-named file, so the next call resumes it through DownloadFile.
     */
    private boolean DownloadVideoFile(String videoID, String fileStr, String MD5) {
        try {
            String videoFileName = videoID + "_" + fileStr;

            // DEFS.MediaDownloading is shared with ProcessJsonObject. The same file is never
            // downloaded twice at once, and no new video starts while two or more are active.
            if (DEFS.MediaDownloading.contains(videoFileName) || DEFS.MediaDownloading.size() > 1)
                return false;

            DEFS.MediaDownloading.add(videoFileName);
            Log.d("Debug_TvPlayer", "DEFS.DOWNLOAD_VIDEO_URL + fileStr: " + DEFS.DOWNLOAD_VIDEO_URL + fileStr);

            // Removed from the set before the result is checked, so a later run can try again
            // whatever happened.
            boolean successDownload = DownloadFile(DEFS.DOWNLOAD_VIDEO_URL + fileStr, DEFS.PATH_VIDEOS, fileStr);
            DEFS.MediaDownloading.remove(videoFileName);

            Log.d("Debug_TvPlayer", "SIZE DOWNLOADED FILE SUCCESS: " + successDownload);
            if (successDownload) {
                final File newFile = new File(DEFS.PATH_VIDEOS, videoFileName);
                final File oldFile = new File(DEFS.PATH_VIDEOS, fileStr);

                boolean renamed = oldFile.renameTo(newFile);
                if (renamed)
                    return true;
                else {
                    // If the rename fails, the plain file is deleted so the next attempt downloads
                    // it again.
                    if(oldFile.exists())
                        Utils.DeleteFile(DEFS.PATH_VIDEOS, fileStr);
                }
            }
        } catch (Exception e) {
            Utils.SaveExceptionLog("DownloadVideoFile", e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turns the numeric character references for ', #, $, " and % into literal characters. &#38;
     * becomes &amp;, so an ampersand stays escaped in the saved XML. For example, "Rock &#38;
     * Roll" becomes "Rock &amp; Roll".
     */
    private String FixXML(String text) {
        String auxStr = text.replace("&#39;", "'");
        auxStr = auxStr.replace("&#35;", "#");
        auxStr = auxStr.replace("&#36;", "$");
        auxStr = auxStr.replace("&#34;", "\"");
        auxStr = auxStr.replace("&#37;", "%");
        auxStr = auxStr.replace("&#38;", "&amp;");

        return auxStr;
    }

    /**
     * Parses textDoc with SAX and returns the text of the last element named exactly "pubdate" as
     * a Joda DateTime. An unparsable value throws, and callers treat that as a failure.
     */
    private DateTime GetXmlDate(final String textDoc) throws IOException, ParserConfigurationException, SAXException {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();

        // A one-element array lets the anonymous handler hand its result back, because it cannot
        // assign to a local variable.
        final String[] date = new String[1];

        DefaultHandler handler = new DefaultHandler() {

            public String str;

            public void characters(char ch[], int start, int length) {
                str = new String(ch, start, length);
            }

            public void endElement(String uri, String localName,
                                   String qName) {

                if (qName.equals("pubdate")) {
                    date[0] = str;
                }
            }
        };

        InputSource is = new InputSource(new StringReader(textDoc));
        parser.parse(is, handler);

        // The String form is read as an ISO date-time. With no pubdate found, the value is null,
        // which Joda-Time treats as the current time.
        return new DateTime(date[0]);
    }

    /**
     * Decides what to download for one media entry based on TipoMidiaID, which defaults to 1 when
     * missing. Each branch sets DEFS.HAS_DOWNLOADED_FILES only when real work succeeded, and
     * StartMediaDownload uses that flag to stop after the current entry. Any exception is logged
     * and only this entry is abandoned.
     */
    private void ProcessJsonObject(JSONObject object, VideoMultipleFragment fragment) {

        try {

            String fileStr = object.getString("FileName");
            String MD5 = object.getString("MD5");
            int videoID = object.getInt("ID");
            int tipoMidiaID = object.optInt("TipoMidiaID", 1);
            int param1 = object.optInt("Param1");
            String configuracao = object.optString("Configuracao");
            String sID = String.valueOf(videoID);

            Log.d("Debug_TvPlayer", "ProcessJsonObject videoID: " + sID);
            Log.d("Debug_TvPlayer", "ProcessJsonObject tipoMidiaID: " + tipoMidiaID);

            // HTML5 plugins, templates and websites read a Configuracao JSON whose DownloadPath
            // names the source and whose AndroidPath names the local target under PATH_BASE.
            if (tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5 || tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5 || tipoMidiaID == DEFS.TIPO_MIDIA_ID.WEBSITE) {

                // A plain text check skips configurations without DownloadPath before the JSON is
                // parsed.
                if(TextUtils.isEmpty(configuracao) || !configuracao.contains("DownloadPath")){
                    return;
                }

                JSONObject jsonObject = new JSONObject(configuracao);

                final String downloadPath = jsonObject.optString("DownloadPath", "");
                final String androidPath = jsonObject.optString("AndroidPath", "");
                final int pluginTipo = jsonObject.optInt("PluginTipo", 0);

                if ((TextUtils.isEmpty(downloadPath) || TextUtils.isEmpty(androidPath))) {
                    return;
                }

                final String fullAndroidPath = DEFS.PATH_BASE + "/" + androidPath;
                // fullAndroidPath always contains "/" because it is built with one, so in practice
                // this check tests downloadPath.
                if(!fullAndroidPath.contains("/") || !downloadPath.contains("/")){
                    return;
                }

                // Folder levels are created with mkdirs. For example, AndroidPath
                // "plugins/7/data.json" gives the folder PATH_BASE/plugins/7.
                File parentFolder = new File(fullAndroidPath.substring(0, fullAndroidPath.lastIndexOf("/")));
                if(!parentFolder.exists()){
                    parentFolder.mkdirs();
                }

                String localPath;
                // PluginTipo 3 is the scale plugin (see the comment below). Every other value
                // saves the fetched text straight to AndroidPath.
                if(pluginTipo == 3){
                    // scale plugin: a text file is downloaded and converted to the plugin json
                    File fileName = new File(parentFolder, downloadPath.substring(downloadPath.lastIndexOf("/") + 1));
                    // The text keeps its own name beside the target. For example, DownloadPath
                    // "x/itensmgv.txt" gives localPath PATH_BASE/plugins/7/itensmgv.txt.
                    localPath = parentFolder + downloadPath.substring(downloadPath.lastIndexOf("/"));

                    String items = jsonObject.optString("Items", "");
                    String currencyTextBalanca = jsonObject.optString("Param", "");
                    // Includes the leading "/", for example "/itensmgv.txt".
                    // GeneratePluginBalancaJson only tests it with contains, so the slash does no
                    // harm.
                    String fileNameBalanca = downloadPath.substring(downloadPath.lastIndexOf("/"));

                    // After the first run, a file younger than 30 minutes is not fetched again and
                    // the JSON is not regenerated.
                    if (!firstRun && fileName.exists() && Utils.GetMinutesFromCreation(localPath) < 30) {
                        return;
                    }

                    Log.e("Debug_TvPlayer", "balanca fullAndroidFileName: " + fullAndroidPath);
                    Log.e("Debug_TvPlayer", "balanca pluginFolder: " + parentFolder);
                    Log.e("Debug_TvPlayer", "balanca fullDownloadFileName: " + localPath);

                    // For the scale, DownloadPath is used as the full URL, whereas the other HTML5
                    // branch puts the server address in front.
                    sUrl_xml = downloadPath;
                    String txtConfig = DownloadTXT();

                    // A response of one character or less is treated as empty, and the stored file
                    // stays as it is.
                    if(!TextUtils.isEmpty(txtConfig) && txtConfig.length() > 1){

                        final String arrayTxtString = Utils.ReadDataLocalSB(localPath);
                        if(!TextUtils.isEmpty(arrayTxtString) && arrayTxtString.equals(txtConfig)){
                            Log.e("Debug_TvPlayer", "balanca Download contents.js: igual");
                        }else{
                            // Only changed text is written, and only then is the plugin marked as
                            // downloaded.
                            Utils.SaveDataLocal(localPath, txtConfig);

                            if (!Plugin.getInstance().ContainsPluginDownloaded(param1, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0))
                                Plugin.getInstance().AddPluginDownloaded(param1, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0);

                            Log.e("Debug_TvPlayer", "balanca Download contents.js: diferente");
                        }

                        // The file's modification time is set to now even when the text was
                        // unchanged, which restarts its 30-minute window.
                        fileName.setLastModified(Utils.GetCurrentDateTime().getMillis());
                    }

                    // Taken off the built list on every pass, so the plugin is rebuilt from the
                    // current files.
                    Plugin.getInstance().RemovePluginBuilt(param1, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0);

                    // Runs even when the fetch failed, rebuilding the JSON from whatever text file
                    // is already stored.
                    GeneratePluginBalancaJson(localPath, items, fullAndroidPath, currencyTextBalanca, fileNameBalanca);

                }else {

                    // Here the fetched text is the plugin file itself, stored at AndroidPath.
                    localPath = fullAndroidPath;
                    File javaFile = new File(localPath);

                    if (!firstRun && javaFile.exists() && Utils.GetMinutesFromCreation(localPath) < 30) {
                        return;
                    }

                    // DownloadPath is relative here and is joined to the server address with "/".
                    sUrl_xml = DEFS.SERVER_ADRESS_PING + "/" + downloadPath;
                    String txtConfig = DownloadXML("");

                    if (!TextUtils.isEmpty(txtConfig) && txtConfig.length() > 1) {
                        final String arrayTxtString = Utils.ReadDataLocalSB(localPath);
                        if (!TextUtils.isEmpty(arrayTxtString) && arrayTxtString.equals(txtConfig)) {
                            Log.e("Debug_TvPlayer", "Download contents.js: igual");
                        } else {
                            Utils.SaveDataLocal(localPath, txtConfig);

                            if (!Plugin.getInstance().ContainsPluginDownloaded(param1, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0))
                                Plugin.getInstance().AddPluginDownloaded(param1, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0);

                            Log.e("Debug_TvPlayer", "Download contents.js: diferente");
                        }

                        // As in the scale branch, the file's modification time is moved to now
                        // whenever a response arrived.
                        javaFile.setLastModified(Utils.GetCurrentDateTime().getMillis());
                    }

                    // As in the scale branch, the plugin leaves the built list on every pass,
                    // whether or not the text changed.
                    Plugin.getInstance().RemovePluginBuilt(param1, DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, 0);
                }

            } else if (tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER) {

                // For PLUGINS_TVPLAYER the entry's ID selects the plugin kind rather than a single
                // file.
                if (videoID == DEFS.TIPO_PLUGIN_TVPLAYER.CLIMA_YAHOO) {
                    Utils.SavePlayerLog("DownloadWeatherJSON");
                    ArrayList<Integer> listNomePlugin = new ArrayList<>();

                    // First stage: ids in DEFS.WeatherID with no downloaded entry yet are fetched,
                    // and the method returns. Only when every id is present does the regular
                    // refresh of all ids below run.
                    for (Integer weatherNomePlugin : DEFS.WeatherID) {
                        if (!Plugin.getInstance().ContainsPluginDownloaded(DEFS.TIPO_PLUGIN_TVPLAYER.CLIMA_YAHOO, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, weatherNomePlugin)) {
                            listNomePlugin.add(weatherNomePlugin);
                        }
                    }

                    if (listNomePlugin.size() > 0) {
                        DownloadWeatherJSON(listNomePlugin);
                        return;
                    }

                    // A refresh happens once per update cycle. A failed fetch returns before the
                    // plugin is marked as updated.
                    if (MediaListCommom.getInstance().IsPluginUpdated(tipoMidiaID, videoID, 0) || !DownloadWeatherJSON(DEFS.WeatherID)) {
                        return;
                    }

                    MediaListCommom.getInstance().AddPluginToList(tipoMidiaID, videoID, 0);
                    DEFS.HAS_DOWNLOADED_FILES = true;

                } else if (videoID == DEFS.TIPO_PLUGIN_TVPLAYER.HG_CAMBIO || videoID == DEFS.TIPO_PLUGIN_TVPLAYER.HG_COTACAO) {
                    if (!DEFS.HAS_INTERNET_CONNECTION || MediaListCommom.getInstance().IsPluginUpdated(tipoMidiaID, videoID, 0)
                            || !DownloadPluginTVPlayerHGFinance(videoID)) {
                        return;
                    }

                    // One HG file serves both plugins, so both are marked as updated together.
                    MediaListCommom.getInstance().AddPluginToList(tipoMidiaID, DEFS.TIPO_PLUGIN_TVPLAYER.HG_CAMBIO, 0);
                    MediaListCommom.getInstance().AddPluginToList(tipoMidiaID, DEFS.TIPO_PLUGIN_TVPLAYER.HG_COTACAO, 0);
                    DEFS.HAS_DOWNLOADED_FILES = true;

                } else if (videoID == DEFS.TIPO_PLUGIN_TVPLAYER.FUTEBOL) {

                    if (!DEFS.HAS_INTERNET_CONNECTION || MediaListCommom.getInstance().IsPluginUpdated(tipoMidiaID, videoID, 0)
                            || !DownloadPluginTVPlayerFutebol(videoID)) {
                        return;
                    }

                    MediaListCommom.getInstance().AddPluginToList(tipoMidiaID, DEFS.TIPO_PLUGIN_TVPLAYER.FUTEBOL, 0);
                    DEFS.HAS_DOWNLOADED_FILES = true;

                } else if (videoID == DEFS.TIPO_PLUGIN_TVPLAYER.CANALTECH) {

                    // A plain text check skips configurations without ConfigPlugin before parsing.
                    // A ConfigPlugin of 0 also means there is nothing to fetch.
                    if (TextUtils.isEmpty(configuracao) || !configuracao.contains("ConfigPlugin")) {
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(configuracao);

                    int intConfigPlugin = jsonObject.optInt("ConfigPlugin", 0);
                    Log.e("Debug_TvPlayer", "intConfigPlugin:" + intConfigPlugin);
                    // The updated check is keyed by the configuration value, so each configuration
                    // refreshes separately.
                    if (intConfigPlugin == 0 || !DEFS.HAS_INTERNET_CONNECTION
                            || MediaListCommom.getInstance().IsPluginUpdated(tipoMidiaID, videoID, intConfigPlugin)) {
                        return;
                    }

                    // DownloadCanaltech also returns false when the content is unchanged. The
                    // entry is then not marked as updated and is fetched again on the next run.
                    if (DownloadCanaltech(intConfigPlugin)) {
                        DEFS.HAS_DOWNLOADED_FILES = true;
                        MediaListCommom.getInstance().AddPluginToList(tipoMidiaID, videoID, intConfigPlugin);

                        Log.e("Debug_TvPlayer", "DownloadCanaltech(intConfigPlugin): true");
                    } else {
                        return;
                    }
                } else if (videoID == DEFS.TIPO_PLUGIN_TVPLAYER.JOVEM_PAN) {

                    if (TextUtils.isEmpty(configuracao) || !configuracao.contains("ConfigPlugin")) {
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(configuracao);

                    int intConfigPlugin = jsonObject.optInt("ConfigPlugin", 0);
                    Log.e("Debug_TvPlayer", "intConfigPlugin:" + intConfigPlugin);
                    if (intConfigPlugin == 0 || !DEFS.HAS_INTERNET_CONNECTION
                            || MediaListCommom.getInstance().IsPluginUpdated(tipoMidiaID, videoID, intConfigPlugin)) {
                        return;
                    }

                    if (DownloadJovemPan(intConfigPlugin)) {
                        DEFS.HAS_DOWNLOADED_FILES = true;
                        MediaListCommom.getInstance().AddPluginToList(tipoMidiaID, videoID, intConfigPlugin);

                        Log.e("Debug_TvPlayer", "DownloadJovemPan(intConfigPlugin): true");
                    } else {
                        return;
                    }
                }

            } else if (tipoMidiaID == DEFS.TIPO_MIDIA_ID.FLASH_PLUGIN) {
                // Flash content is fetched once. An existing file is never refreshed.
                if (new File(DEFS.PATH_CONTEUDO_HTML + "/" + fileStr).exists()
                        || !DownloadFile(DEFS.DOWNLOAD_VIDEO_URL + "/" + fileStr, DEFS.PATH_CONTEUDO_HTML, fileStr)) {
                    return;
                }

                DEFS.HAS_DOWNLOADED_FILES = true;

            } else if (Utils.IsPlugin(videoID, tipoMidiaID)) {

                // Skipped while offline or already updated in this cycle.
                if (!DEFS.HAS_INTERNET_CONNECTION || MediaListCommom.getInstance().IsPluginUpdated(tipoMidiaID, videoID, 0)) {
                    return;
                }

                // Sets the shared URL and path fields that DownloadPlugin then reads.
                GetPluginAddress(videoID);

                Utils.SavePlayerLog("DownloadPlugin: " + object.getString("Nome"));
                // DownloadPlugin returns true for unchanged content as well, so the plugin is
                // marked as updated either way.
                if (!DownloadPlugin(videoID))
                    return;

                DEFS.HAS_DOWNLOADED_FILES = true;
                MediaListCommom.getInstance().AddPluginToList(tipoMidiaID, videoID, 0);

            } else if (tipoMidiaID == DEFS.TIPO_MIDIA_ID.VIDEO) {
                // Skipped when the renamed file exists, when offline, or when the same file is
                // already downloading. A false result from DownloadVideoFile also returns.
                if ((new File(DEFS.PATH_VIDEOS + "/" + sID + "_" + fileStr)).exists() || !DEFS.HAS_INTERNET_CONNECTION
                        || DEFS.MediaDownloading.contains(sID + "_" + fileStr) || !DownloadVideoFile(sID, fileStr, MD5)) {
                    return;
                }

                DEFS.HAS_DOWNLOADED_FILES = true;

            } else if (tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_NOTICIA) {

                // The address is set and its folders are created before the online and updated
                // checks, so the folders exist even when the fetch is skipped.
                SetPluginNoticiaAddress(videoID);
                if (!DEFS.HAS_INTERNET_CONNECTION || MediaListCommom.getInstance().IsPluginUpdated(tipoMidiaID, videoID, 0)
                        || !DownloadPlugin(-1)) {
                    return;
                }

                DEFS.HAS_DOWNLOADED_FILES = true;
                MediaListCommom.getInstance().AddPluginToList(tipoMidiaID, videoID, 0);

            } else if (tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_FACEBOOK && !MediaListCommom.getInstance().IsPluginUpdated(tipoMidiaID, videoID, 0)) {
                Log.d("Debug", "DownloadFacebook: " + tipoMidiaID + " - " + videoID);
                // fileStr carries the plugin's XML file name, which also determines the save
                // folder.
                GetSocialPluginAddress(tipoMidiaID, fileStr);
                DownloadSocialPlugin(fragment, "http://" + String.format(DEFS.SERVER_HOST, 10) + "/videos/PluginFacebookFanpage/");

                // Marked as updated whatever DownloadSocialPlugin achieved, because it reports no
                // result.
                MediaListCommom.getInstance().AddPluginToList(tipoMidiaID, videoID, 0);

            } else if (tipoMidiaID == DEFS.TIPO_MIDIA_ID.PLUGIN_INSTAGRAM && !MediaListCommom.getInstance().IsPluginUpdated(tipoMidiaID, videoID, 0)) {
                // The name is param1 + "/" + the query inside ConfigPlugin. For example, param1 5
                // and query "abc" give "5/abc".
                GetSocialPluginAddress(tipoMidiaID,
                        param1 + "/" + new JSONObject(configuracao).getJSONObject("ConfigPlugin").getString("query"));
                DownloadSocialPlugin(fragment, "http://" + String.format(DEFS.SERVER_HOST, 10) + "/videos/PluginInstagram/");

                // Marked as updated whatever happened, as for the other social plugin.
                MediaListCommom.getInstance().AddPluginToList(tipoMidiaID, videoID, 0);

            } else if (tipoMidiaID == DEFS.TIPO_MIDIA_ID.RSS && !MediaListCommom.getInstance().IsPluginUpdated(tipoMidiaID, videoID, 0)) {
                // for RSS media the MD5 field carries the feed URL
                sUrl_xml = MD5;
                // For RSS the "image" base is the local folder itself, so both fields point at
                // PATH_RSS/<id>.
                sUrl_image = DEFS.PATH_RSS + "/" + videoID;
                sSavePath = DEFS.PATH_RSS + "/" + videoID;

                // Overwritten on every RSS entry, so it only shows the last one handled.
                Utils.SaveDataLocal(DEFS.PATH_RSS, "DownloadRSS: " + tipoMidiaID + " - " + videoID + "\n" + sUrl_xml + "\n" + sUrl_image + "\n" + sSavePath, "debug_rss.txt");
                DownloadRSS(fragment, videoID);

                // Marked as updated whatever DownloadRSS achieved, because it reports no result.
                MediaListCommom.getInstance().AddPluginToList(tipoMidiaID, videoID, 0);
            }
        } catch (Exception e) {
            Utils.SaveExceptionLog("ProcessJsonObject", e);
        }
    }

    /**
     * Encrypts the six schedule parts in the order the web service returns them and writes each to
     * its own file. onHandleIntent reads those files back by the same names when offline. The
     * array must have at least six elements.
     */
    private void SaveDataLocalScheduleJson(DES_Encryption de, Object[] arrayResponse) {
        Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, de.EncryptText(arrayResponse[0].toString()), "schedule_file");
        Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, de.EncryptText(arrayResponse[1].toString()), "media_files");
        Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, de.EncryptText(arrayResponse[2].toString()), "campanha_file");
        Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, de.EncryptText(arrayResponse[3].toString()), "playlist_file");
        Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, de.EncryptText(arrayResponse[4].toString()), "media_spawn");
        Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, de.EncryptText(arrayResponse[5].toString()), "change_checker");

        // From now on onHandleIntent knows encrypted copies exist that can be decrypted offline.
        DEFS.HAS_LOCAL_FILES = true;
    }

    /**
     * Stores the new power schedule and raises a flag for code outside this class to act on.
     */
    private void SavePowerFileLocal(String newDate) {

        Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, newDate, "poweronoff");
        DEFS.HAS_NEW_POWERONOFF_FILE = true;
    }

    /**
     * Tells listeners the pass has finished and stops the service. onHandleIntent's finally block
     * calls this after every run, even after an exception.
     */
    private void SendDownloadManagerServiceFinished() {
        final Intent intent = new Intent("filter_download_manager_finished");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        stopSelf();
    }

    /**
     * The fragment's id goes in the "id" extra, so a receiver can tell which fragment changed its
     * programacao.
     */
    private void SendProgramacaoIDChanged(final int id) {

        final Intent intent = new Intent("programacaoID_changed");
        intent.putExtra("id", id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void SendStartPlaylist() {

        final Intent intent = new Intent("filter_start_playlist");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Points the three shared fields at the custom RSS plugin with this id. For example, id 42
     * gives CustomRSS/42/data.xml on the server and PATH_PLUGIN/CustomRSS/42 locally, creating
     * both folder levels. Unlike GetPluginAddress, no random query parameter is added.
     */
    private void SetPluginNoticiaAddress(final int customRSSID) {

        try {
            sUrl_xml = DEFS.DOWNLOAD_PLUGIN_URL + "CustomRSS/" + String.valueOf(customRSSID) + "/data.xml";
            sUrl_image = DEFS.DOWNLOAD_PLUGIN_URL + "CustomRSS/" + String.valueOf(customRSSID) + "/";
            sSavePath = DEFS.PATH_PLUGIN + "/CustomRSS/" + String.valueOf(customRSSID);

            final String customRSSFolderName = DEFS.PATH_PLUGIN + "/CustomRSS";
            final File customRSSFolder = new File(customRSSFolderName);

            // mkdir makes one level, so CustomRSS is created before its numbered subfolder.
            if (!customRSSFolder.exists())
                customRSSFolder.mkdir();

            final File currentFolder = new File(sSavePath);

            if (!currentFolder.exists())
                currentFolder.mkdir();

        } catch (Exception e) {
            Utils.SaveExceptionLog("SetPluginNoticiaAddress", e);
        }
    }

    /**
     * For each fragment, walks the shared media list and hands every entry, or every campaign
     * member, to ProcessJsonObject. The walk stops after any entry that sets HAS_DOWNLOADED_FILES.
     */
    private void StartMediaDownload() throws JSONException {
        for (VideoMultipleFragment fragment : DEFS.FragmentRef) {

            // Both lists come from the MediaListCommom singleton, not from the fragment, so every
            // fragment sees the same entries. An empty list skips the fragment.
            if(StringHelper.IsNullOrEmpty(MediaListCommom.getInstance().GetMediaFilesJson()) || StringHelper.IsNullOrEmpty(MediaListCommom.getInstance().GetCampaignJson())){
                continue;
            }

            JSONArray mediaFilesArray = new JSONArray(MediaListCommom.getInstance().GetMediaFilesJson());
            JSONArray campaignFilesArray = new JSONArray(MediaListCommom.getInstance().GetCampaignJson());

            // Campaign entries expand into every object in the campaign list with the same
            // CampanhaID, and all of them are processed before the flag is checked.
            for (int i = 0; i < mediaFilesArray.length(); i++) {
                JSONObject object = mediaFilesArray.getJSONObject(i);

                // campaigns expand into their own media entries
                if (object.getInt("TipoMidiaID") == DEFS.TIPO_MIDIA_ID.CAMPANHA) {
                    int campanhaID = object.getInt("ID");

                    for (int j = 0; j < campaignFilesArray.length(); j++) {
                        JSONObject campaingObject = campaignFilesArray.getJSONObject(j);
                        int campanhaTipoID = campaingObject.getInt("CampanhaID");
                        if (campanhaTipoID == campanhaID) {
                            ProcessJsonObject(campaingObject, fragment);
                        }
                    }
                } else
                    ProcessJsonObject(object, fragment);

                // This method does not clear the flag. While it is true, each fragment gets
                // through at most its current entry before stopping.
                if (DEFS.HAS_DOWNLOADED_FILES) {
                    break;
                }
            }
        }
    }

    /**
     * Fetches the contents.json for one configuration into the staging folder and downloads the
     * images its "item" nodes name. It then copies the staging folder over the live one and
     * registers the plugin. It returns true only on that full path. Empty or "[]" responses,
     * unchanged content, a missing or empty "item" array, and exceptions all give false.
     */
    public boolean DownloadCanaltech(int intConfigPlugin) {

        try {
            GetCanaltechAddress(intConfigPlugin);

            final String downloadPath = sSavePath + "/download";

            final File currentFolder = new File(sSavePath);
            final File downloadFolder = new File(downloadPath);

            // Folders are made one level at a time. A failed mkdir ends with false before any
            // fetch.
            if (!currentFolder.exists() && !currentFolder.mkdir())
                return false;

            if (!downloadFolder.exists() && !downloadFolder.mkdir())
                return false;

            final String textJSON = DownloadXML("");

            if (TextUtils.isEmpty(textJSON) || textJSON.equals("[]"))
                return false;

            // The live copy came from the staging folder on the last successful pass, so equal
            // text means nothing changed and false is returned.
            final String localJSON = Utils.ReadDataLocal(sSavePath, "contents.json");
            if (TextUtils.isEmpty(localJSON) || !localJSON.equals(textJSON)) {
                Log.e("Debug_TvPlayer", "textJSON: " + textJSON);
                // Staging is cleared only when the content differs, and the new JSON is saved
                // before parsing.
                Utils.CleanDirectory(downloadPath, true);
                Utils.SaveDataLocal(downloadPath, textJSON, "contents.json");

                // The cast fails for a top-level array. The exception is caught below and the
                // method returns false.
                JsonObject jsonObject = (JsonObject) JsonParser.parseString(textJSON);
                Log.e("Debug_TvPlayer", "JsonObject: " + jsonObject);

                boolean isBigJSon = false;
                if(jsonObject.has("item"))
                    isBigJSon = true;

                if(isBigJSon){
                    JsonArray itemStrArray = jsonObject.getAsJsonArray("item");

                    Log.e("Debug_TvPlayer", "strArray: " + itemStrArray);
                    // Gson maps each element of "item" onto CanalTech.NodeJSON. Only its image
                    // name is used here.
                    final Gson parser = new Gson();
                    ArrayList<CanalTech.NodeJSON> nodes = parser.fromJson(itemStrArray, new TypeToken<ArrayList<CanalTech.NodeJSON>>(){}.getType());

                    if(nodes != null && nodes.size() > 0){
                        for(final CanalTech.NodeJSON node : nodes) {
                            Log.e("Debug_TvPlayer", "node.image: " + node.GetImage());

                            if (!TextUtils.isEmpty(node.GetImage())) {

                                final File imageFile = new File(downloadPath, node.GetImage());
                                // Images already staged are not fetched again. A failed fetch
                                // deletes the partial file.
                                if (!imageFile.exists()) {
                                    if (!DownloadFile(CanalTech.GetServerFolderUrl(intConfigPlugin) + "/" + node.GetImage(), downloadPath, node.GetImage()))
                                        Utils.DeleteFile(downloadPath, node.GetImage());
                                }

                            }
                        }

                        // Live content is replaced only after every image has been tried. A copy
                        // error is logged, and the plugin is still registered.
                        final File destinyFolder = new File(sSavePath);

                        try {
                            Utils.CleanDirectory(sSavePath, false);

                            FileUtils.copyDirectory(downloadFolder, destinyFolder);
                        } catch (IOException e) {
                            Utils.SaveExceptionLog("copyDirectory", e);
                            e.printStackTrace();
                        }

                        Plugin.getInstance().AddPluginDownloaded(DEFS.TIPO_PLUGIN_TVPLAYER.CANALTECH, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, intConfigPlugin);
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same flow as DownloadCanaltech, but with the JovemPan folder helpers and node type. It
     * returns true only after images are staged, copied to the live folder and the plugin is
     * registered; unchanged content returns false.
     */
    public boolean DownloadJovemPan(int intConfigPlugin) {

        try {
            GetJovemPanAddress(intConfigPlugin);

            final String downloadPath = sSavePath + "/download";

            final File currentFolder = new File(sSavePath);
            final File downloadFolder = new File(downloadPath);

            if (!currentFolder.exists() && !currentFolder.mkdir())
                return false;

            if (!downloadFolder.exists() && !downloadFolder.mkdir())
                return false;

            final String textJSON = DownloadXML("");

            if (TextUtils.isEmpty(textJSON) || textJSON.equals("[]"))
                return false;

            final String localJSON = Utils.ReadDataLocal(sSavePath, "contents.json");
            // The same comparison as DownloadCanaltech: only text that differs from the live
            // contents.json starts a refresh.
            if (TextUtils.isEmpty(localJSON) || !localJSON.equals(textJSON)) {
                Log.e("Debug_TvPlayer", "textJSON: " + textJSON);
                Utils.CleanDirectory(downloadPath, true);
                Utils.SaveDataLocal(downloadPath, textJSON, "contents.json");

                JsonObject jsonObject = (JsonObject) JsonParser.parseString(textJSON);
                Log.e("Debug_TvPlayer", "JsonObject: " + jsonObject);

                boolean isBigJSon = false;
                if(jsonObject.has("item"))
                    isBigJSon = true;

                if(isBigJSon){
                    JsonArray itemStrArray = jsonObject.getAsJsonArray("item");

                    Log.e("Debug_TvPlayer", "strArray: " + itemStrArray);
                    final Gson parser = new Gson();
                    // Each element of "item" becomes a JovemPan.NodeJSON, which is only asked for
                    // its image name.
                    ArrayList<JovemPan.NodeJSON> nodes = parser.fromJson(itemStrArray, new TypeToken<ArrayList<JovemPan.NodeJSON>>(){}.getType());

                    if(nodes != null && nodes.size() > 0){
                        for(final JovemPan.NodeJSON node : nodes) {
                            Log.e("Debug_TvPlayer", "node.image: " + node.GetImage());

                            if (!TextUtils.isEmpty(node.GetImage())) {

                                final File imageFile = new File(downloadPath, node.GetImage());
                                if (!imageFile.exists()) {
                                    if (!DownloadFile(JovemPan.GetServerFolderUrl(intConfigPlugin) + "/" + node.GetImage(), downloadPath, node.GetImage()))
                                        Utils.DeleteFile(downloadPath, node.GetImage());
                                }

                            }
                        }

                        final File destinyFolder = new File(sSavePath);

                        try {
                            Utils.CleanDirectory(sSavePath, false);

                            FileUtils.copyDirectory(downloadFolder, destinyFolder);
                        } catch (IOException e) {
                            Utils.SaveExceptionLog("copyDirectory", e);
                            e.printStackTrace();
                        }

                        // Registered under the configuration value, matching the key
                        // ProcessJsonObject uses for its updated check.
                        Plugin.getInstance().AddPluginDownloaded(DEFS.TIPO_PLUGIN_TVPLAYER.JOVEM_PAN, DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, intConfigPlugin);
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Fetches both football feeds, each into its own folder, as contents.js. If either fetch is
     * empty, it returns false, but the first file may already have been saved. Exceptions are
     * ignored and give false.
     */
    public boolean DownloadPluginTVPlayerFutebol(final int videoID) {
        try {

            // The type argument chooses the feed (1 first, 2 second). The plugin id is passed as
            // configPlugin.
            GetPluginTVPlayerAddress(videoID, 1);

            String textContentsJS = DownloadXML("");
            if(TextUtils.isEmpty(textContentsJS))
                return false;
            Utils.SaveDataLocal(DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL_BSA, textContentsJS, "contents.js");

            File fileBsa = new File(DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL_BSA, "contents.js");

            GetPluginTVPlayerAddress(videoID, 2);

            textContentsJS = DownloadXML("");
            if(TextUtils.isEmpty(textContentsJS))
                return false;
            Utils.SaveDataLocal(DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL_CL, textContentsJS, "contents.js");

            File fileCl = new File(DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL_CL, "contents.js");

            // True only when both files exist after saving.
            if(fileBsa.exists() && fileCl.exists()) {
                return true;
            }

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Fetches the shared HG file into PATH_PLUGIN_TVPLAYER_HG_CAMBIO_COTACAO/contents.json. It
     * returns true when that file exists afterwards, and false on an empty response or any
     * exception.
     */
    public boolean DownloadPluginTVPlayerHGFinance(final int videoID) {

        try {
            GetPluginTVPlayerAddress(videoID, 0);

            String textJson = DownloadXML("");
            if(TextUtils.isEmpty(textJson))
                return false;
            Utils.SaveDataLocal(DEFS.PATH_PLUGIN_TVPLAYER_HG_CAMBIO_COTACAO, textJson, "contents.json");

            File file = new File(DEFS.PATH_PLUGIN_TVPLAYER_HG_CAMBIO_COTACAO, "contents.json");

            if(file.exists())
                return true;

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Turns a scale export text file into a JSON object {"products":[...]}. Only the codes listed
     * in items are kept, in that same order, each with code, price, description and currency. The
     * result is written to fullAndroidFileName only when at least one code matched; otherwise the
     * old file is kept.
     */
    public void GeneratePluginBalancaJson(String pathFileTxt, String items, String fullAndroidFileName,
                                          String currencyTextBalanca, String fileNameBalanca){

        BufferedReader br = null;

        try {

            Log.e("Debug_TvPlayer", "balanca pathFileTxt: " + pathFileTxt);
            Log.e("Debug_TvPlayer", "balanca fullAndroidFileName: " + fullAndroidFileName);
            Log.e("Debug_TvPlayer", "balanca items: " + items);

            if(TextUtils.isEmpty(pathFileTxt) || TextUtils.isEmpty(items)){
                return;
            }

            // items is a "|"-separated list of codes, for example "0123|0456". Each code must be
            // exactly four characters to match the slice read below.
            String[] arrayItems = items.split("\\|");

            File file = new File(pathFileTxt);
            if(!file.exists())
                return;

            String line;
            String codigo, preco;
            JSONObject jsonObjMain = new JSONObject();
            JSONArray JSONarrayItem = new JSONArray();

            // fixed-width columns; the layout depends on the scale export file
            int codigoPosicao = 2,
                    descricaoFinalPosicao = 40;

            // Closing br also closes this FileReader.
            FileReader fileReader = new FileReader(pathFileTxt);
            br = new BufferedReader(fileReader);

            // The column offset depends on the file name: itensmgv.txt uses offset 0 with the
            // description ending at column 50, while txitens.txt and unknown files use offset 2
            // and column 40.
            if(fileNameBalanca.toLowerCase().contains("itensmgv.txt")) {
                descricaoFinalPosicao = 50;
                codigoPosicao = 0;
            }else if(fileNameBalanca.toLowerCase().contains("txitens.txt")) {
                codigoPosicao = 2;
            }

            while ((line = br.readLine()) != null) {
                // Lines shorter than the description end are skipped, which keeps every substring
                // below in range.
                if (line.length() >= descricaoFinalPosicao) {

                    // The code is the four characters at offset+5 to offset+9. For example, with
                    // offset 0, "0123" is read from columns 5 to 8.
                    codigo = line.substring(codigoPosicao + 5, codigoPosicao + 9);

                    if (Arrays.asList(arrayItems).contains(codigo)) {

                        // The six price digits hold two implied decimals. For example, "001299"
                        // becomes 1299 and is moved two places to 12.99. Non-digits make
                        // BigDecimal throw, which stops the whole conversion.
                        preco = line.substring(codigoPosicao + 9, codigoPosicao + 15);
                        BigDecimal price = new BigDecimal(preco).movePointLeft(2);

                        // DecimalFormat uses the default locale's symbols, so 12.99 prints as
                        // "12,99" on a comma-decimal device.
                        DecimalFormat df = new DecimalFormat("0.00");
                        preco = df.format(price);

                        Log.e("Debug_TvPlayer", "balanca txt line: " + line);
                        Log.e("Debug_TvPlayer", "balanca price: " + preco);

                        JSONObject object = new JSONObject();
                        object.put("code", codigo);
                        object.put("price", preco);
                        // The description runs from offset+18 to the description end, with spaces
                        // trimmed.
                        object.put("description", line.substring(codigoPosicao + 18, descricaoFinalPosicao).trim());
                        object.put("currency", currencyTextBalanca);

                        JSONarrayItem.put(object);

                    }
                }
            }

            // keep the products in the order in which they were configured
            JSONArray jsonArrayItemFinal = new JSONArray();
            // Rebuilds the array in the configured order. A code found on several lines yields
            // several entries, and codes that were not found are left out.
            for(int i = 0; i < arrayItems.length; i++){

                for(int j = 0; j < JSONarrayItem.length(); j++) {

                    JSONObject object = JSONarrayItem.getJSONObject(j);
                    if (object.getString("code").equals(arrayItems[i]))
                        jsonArrayItemFinal.put(object);
                }
            }

            // With no match the existing JSON stays, so an empty or unrelated file never wipes the
            // last good output.
            if(JSONarrayItem.length() > 0){
                Log.e("Debug_TvPlayer", "jsonArrayItemFinal: " + jsonArrayItemFinal.toString());
                jsonObjMain.put("products", jsonArrayItemFinal);
                Log.e("Debug_TvPlayer", "jsonObjMain: " + jsonObjMain.toString());

                File fullAndroidFile = new File(fullAndroidFileName);
                // The old file is deleted before the new JSON is written.
                Utils.DeleteFile(fullAndroidFile.getParent(), fullAndroidFile.getName());
                Utils.SaveDataLocalSuccess(fullAndroidFile.getParent(), jsonObjMain.toString(), fullAndroidFile.getName());
            }

        } catch (Exception e) {
            Utils.SaveExceptionLog("GeneratePluginBalancaJson", e);
            e.printStackTrace();
        }finally {

            if(br != null){
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each run goes through these steps in order: schedule, power file, media list refresh,
     * schedule alarms, media downloads, app update, HTML5 plugins, feeds, playlists, network
     * status, lock screen and group message. Each step has its own try block, so a failure only
     * skips that step.
     */
    @Override
    public void onHandleIntent(final Intent intent) {

        try {

            // A 3-second pause is taken once when media preparation is flagged, and the flag is
            // then cleared.
            if (DEFS.PREPARING_MEDIA) {
                Thread.sleep(3000);
                DEFS.PREPARING_MEDIA = false;
            }

            // The same cipher object encrypts the fresh schedule and decrypts the offline copies.
            DES_Encryption de = new DES_Encryption();

            Object[] arrayResponse = null;
            // Offline runs leave arrayResponse null, which selects the local fallback below.
            if (DEFS.HAS_INTERNET_CONNECTION) {
                final WebServiceCall ws = new WebServiceCall();
                arrayResponse = ws.GetSchedule(DEFS.TERMINAL_ID);
            }

            String mediaFiles, schedule, campaign, playlist, mediaSpawn, changeChecker;

            if (arrayResponse != null) {

                // Positions 0 to 5 are fixed: schedule, media files, campaign, playlist, media
                // spawn and change checker, the same order SaveDataLocalScheduleJson writes.
                schedule = arrayResponse[0].toString();
                mediaFiles = arrayResponse[1].toString();
                campaign = arrayResponse[2].toString();
                playlist = arrayResponse[3].toString();
                mediaSpawn = arrayResponse[4].toString();
                changeChecker = arrayResponse[5].toString();

                if (MediaListCommom.getInstance().HasScheduleJson()) {
                    // With a schedule already in memory, the files are written and the state
                    // reapplied only when any of the six parts changed.
                    final boolean equals = MediaListCommom.getInstance().Equals(mediaFiles, schedule, campaign, playlist, mediaSpawn, changeChecker);
                    if (!equals) {
                        SaveDataLocalScheduleJson(de, arrayResponse);
                        MediaListCommom.getInstance().SetScheduleJson(mediaFiles, schedule, campaign, playlist, mediaSpawn, changeChecker);
                        MediaListCommom.getInstance().SetMediaSpawn();
                        MediaListCommom.getInstance().SetChangeChecker();
                    }
                } else if (StringHelper.IsNullOrEmpty(schedule)) {
                    // A first response with an empty schedule leaves all six parts empty in memory
                    // and writes no files.
                    MediaListCommom.getInstance().SetScheduleJson("", "", "", "", "", "");
                } else {
                    // Otherwise this is the first schedule of the process: it is written to disk
                    // and applied.
                    SaveDataLocalScheduleJson(de, arrayResponse);
                    MediaListCommom.getInstance().SetScheduleJson(mediaFiles, schedule, campaign, playlist, mediaSpawn, changeChecker);
                    MediaListCommom.getInstance().SetMediaSpawn();
                    MediaListCommom.getInstance().SetChangeChecker();
                }

                // Makes sure encrypted copies exist even when the in-memory schedule was unchanged
                // but no files had been written yet.
                if (!DEFS.HAS_LOCAL_FILES) {
                    SaveDataLocalScheduleJson(de, arrayResponse);
                }

            } else {
                Log.d("Debug", "WebService - Null");

                // Local copies are decrypted only when nothing is in memory, so an offline run
                // never replaces a schedule that is already loaded.
                if (DEFS.HAS_LOCAL_FILES && !MediaListCommom.getInstance().HasScheduleJson()) {
                    mediaFiles = de.DecryptText(Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "media_files"), "sMediaFilesJson");
                    schedule = de.DecryptText(Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "schedule_file"), "sScheduleJson");
                    campaign = de.DecryptText(Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "campanha_file"), "sCampaignJson");
                    playlist = de.DecryptText(Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "playlist_file"), "sPlaylistJson");
                    mediaSpawn = de.DecryptText(Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "media_spawn"), "sMediaLifeSpawn");
                    changeChecker = de.DecryptText(Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "change_checker"), "sChangeChecker");

                    MediaListCommom.getInstance().SetScheduleJson(mediaFiles, schedule, campaign, playlist, mediaSpawn, changeChecker);
                    MediaListCommom.getInstance().SetMediaSpawn();
                    MediaListCommom.getInstance().SetChangeChecker();
                }
            }

            // Errors in the power step are logged and the run continues with the steps below.
            try {
                if (DEFS.HAS_INTERNET_CONNECTION)
                    DownloadPowerFile();
            } catch (Exception e) {
                Utils.SaveExceptionLog("DownloadPowerFile", e);
            }

            // A new programacao rebuilds and reassigns every fragment's media list once, and the
            // flag is then cleared.
            if (DEFS.HAS_NEW_PROGRAMACAO) {
                for (VideoMultipleFragment fragment : DEFS.FragmentRef) {
                    fragment.mediaList.FillMediaList();
                    fragment.mediaList.AssignNewMedia();
                    fragment.mediaList.SetDownloadedData();
                }

                DEFS.HAS_NEW_PROGRAMACAO = false;
            }

            // currentProgramacao becomes true if any fragment has a non-zero programacao id.
            try {
                boolean currentProgramacao = false;
                for (VideoMultipleFragment fragment : DEFS.FragmentRef) {
                    // Alarms are rebuilt for every fragment on every run.
                    ScheduleAlarm.getInstance().SetScheduleAlarm(Utils.GetMainActivity().getApplicationContext(), fragment);
                    // A fragment whose current schedule changed is announced by its id.
                    if (fragment.schedule.SetCurrentSchedule(fragment, 0))
                        SendProgramacaoIDChanged(fragment.id);

                    if(fragment.mediaList.GetCurrentProgramacaoID() != 0)
                        currentProgramacao = true;
                }

                // With no current programacao anywhere, a visible bar is hidden and the event is
                // logged as an exception.
                if(!currentProgramacao && DEFS.BAR_VISIBLE){
                    Utils.GetMainActivity().SetBarVisibility(View.GONE);
                    Utils.SaveExceptionLog("SetBarVisibility", new Exception("Nao tem programacao"));
                }

            } catch (Exception e) {
                Utils.SaveExceptionLog("onHandleIntent", e);
                Utils.SaveExceptionLog("exc_schedule.txt", e);
            }

            // Downloads need a connection; offline runs play only what is already on disk.
            try {
                if (DEFS.HAS_INTERNET_CONNECTION) {
                    StartMediaDownload();
                }
            } catch (Exception e) {
                Utils.SaveExceptionLog("StartMediaDownload", e);
            }

            // Updates also need root, because the agent APK is installed from here.
            try {
                if (DEFS.HAS_INTERNET_CONNECTION && DEFS.HAS_ROOT) {
                    DownloadUpdate();
                }
            } catch (Exception e) {
                Utils.SaveExceptionLog("DownloadUpdate", e);
            }

            // Done once per update cycle, keyed by (PLUGIN_HTML5, 0, 0). An exception skips
            // AddPluginToList, so the next run tries again.
            try {
                if (DEFS.HAS_INTERNET_CONNECTION && !MediaListCommom.getInstance().IsPluginUpdated(DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5, 0, 0)) {
                    Log.e("Debug_TvPlayer", "DownloadPluginHTML5AndPluginHoraCerta()");
                    DownloadPluginHTML5AndPluginHoraCerta();

                    MediaListCommom.getInstance().AddPluginToList(DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5, 0, 0);
                }
            } catch (Exception e) {
                Utils.SaveExceptionLog("DownloadPluginHTML5AndPluginHoraCerta", e);
            }

            // Feeds are downloaded only when online, but Bar reloads its feeds on every run, so
            // cached files still show offline.
            try {
                if (DEFS.HAS_INTERNET_CONNECTION) {
                    DownloadFeed();
                }

                if (Bar.getInstance().downloadFeedRSS) {
                    for (int i = 0; i < DEFS.RSSChannel.size(); i++)
                        Bar.getInstance().SetFeedRSS(i);
                }

                if (Bar.getInstance().downloadFeedUser)
                    Bar.getInstance().SetFeedUser();

            } catch (Exception e) {
                Utils.SaveExceptionLog("DownloadFeed", e);
            }

            try {
                Log.e("Debug_TvPlayer", "MediaListCommom.getInstance().GetPlaylistJson(): " + MediaListCommom.getInstance().GetPlaylistJson());

                // Without a scheduled playlist the scheduled JSON is cleared and the current
                // playlist id is set to 0 before the plain playlist is handled.
                if (!MediaListCommom.getInstance().HasAgendamentoPlaylist()) {
                    Playlist.getInstance().SetJson("", "");
                    Playlist.getInstance().SetCurrentPlaylistID(0, false, false);
                }

                boolean HasAgendamentoPlaylist = MediaListCommom.getInstance().HasAgendamentoPlaylist();

                if (HasAgendamentoPlaylist) {
                    // The scheduled path loads the schedule, downloads at most one missing audio
                    // file, prunes old audio when online and arms the alarm, before the current
                    // entry is chosen.
                    DownloadPlaylistAgendamento();
                    if (Playlist.getInstance().HasAgendamentoPlaylistJson()) {
                        DownloadPlaylist(Playlist.getInstance().GetMediaFilesJson(), false);
                    }

                    // Pruning needs a connection, so files are not removed while the playlist
                    // cannot be fetched again.
                    if(DEFS.HAS_INTERNET_CONNECTION)
                        DeleteOldAudio(Playlist.getInstance().GetMediaFilesJson());

                    AgendamentoPlaylistAlarm.getInstance().SetAgendamentoPlaylistAlarm(Utils.GetMainActivity().getApplicationContext());
                    // True when the current scheduled entry changed. That is used below to decide
                    // whether to notify the activity.
                    boolean newAgendamento = AgendamentoPlaylist.getInstance().SetCurrentAgendamentoPlaylist();

                    // A non-empty playlist starts when nothing is playing. If it is already
                    // playing and the schedule entry changed, the activity is told instead.
                    if((newAgendamento || !Playlist.getInstance().isPlaying) && Playlist.getInstance().GetCurrentPlaylistSize() > 0){
                        if(!Playlist.getInstance().isPlaying) {
                            SendStartPlaylist();
                        }else if(newAgendamento) {
                            Utils.GetMainActivity().PlayListChanged();
                        }
                    }

                    Log.e("Debug_TvPlayer", "Playlist.getInstance().GetCurrentPlaylistSize(): " + Playlist.getInstance().GetCurrentPlaylistSize());
                    Log.e("Debug_TvPlayer", "Playlist.getInstance().isPlaying: " + Playlist.getInstance().isPlaying);
                } else {

                    // The plain playlist path passes true, so the random-order flag is read from
                    // its first entry.
                    if (MediaListCommom.getInstance().HasPlaylistJson()) {
                        DownloadPlaylist(MediaListCommom.getInstance().GetPlaylistJson(), true);

                        if(DEFS.HAS_INTERNET_CONNECTION)
                            DeleteOldAudio(MediaListCommom.getInstance().GetPlaylistJson());

                        // Playback is started only when at least one file is ready and nothing is
                        // playing yet.
                        if(Playlist.getInstance().GetCurrentPlaylistSize() > 0 && !Playlist.getInstance().isPlaying) {
                            SendStartPlaylist();
                        }

                        Log.e("Debug_TvPlayer", "Playlist.getInstance().GetCurrentPlaylistSize(): " + Playlist.getInstance().GetCurrentPlaylistSize());
                        Log.e("Debug_TvPlayer", "Playlist.getInstance().isPlaying: " + Playlist.getInstance().isPlaying);
                    }
                }
            } catch (Exception e) {
                Utils.SaveExceptionLog("DownloadPlaylist - DeleteOldAudio", e);
            }

            try {

                // The status alert is handled only when the current schedule asks for it.
                if (MediaListCommom.getInstance().HasMensagemAlertaOffline()) {

                    boolean canDownload = false;
                    if (DEFS.HAS_INTERNET_CONNECTION) {
                        canDownload = DownloadNetStatus();
                    }

                    // Offline runs and any false result from DownloadNetStatus turn the status
                    // display off.
                    if (!canDownload) {
                        NetStatus.getInstance().SetNetStatus(false);
                    }
                }

            } catch (Exception e) {
                Utils.SaveExceptionLog("DownloadNetStatus", e);
            }

            try {
                // Only the "image" lock-screen type, compared without case, downloads a file.
                if (!TextUtils.isEmpty(DEFS.TERMINAL_TIPO_TELA_BLOQUEIO) && DEFS.TERMINAL_TIPO_TELA_BLOQUEIO.equalsIgnoreCase("image")) {
                    DownloadTelaBloqueio();
                }

            } catch (Exception e) {
                Utils.SaveExceptionLog("DownloadTelaBloqueio", e);
            }

            try {

                // The group message is handled only when the schedule asks for it.
                if (MediaListCommom.getInstance().HasMensagemGrupoClientes()) {

                    boolean canDownload = false;
                    if (DEFS.HAS_INTERNET_CONNECTION) {
                        canDownload = DownloadMensagemGrupoClientes();
                    }

                    // Offline runs and any false result from DownloadMensagemGrupoClientes turn
                    // the message off.
                    if (!canDownload) {
                        MensagemGrupoClientes.getInstance().SetMensagemGrupoClientes(false);
                    }
                }

            } catch (Exception e) {
                Utils.SaveExceptionLog("DownloadMensagemGrupoClientes", e);
            }

        } catch (Exception ex) {
            Utils.SaveExceptionLog("onHandleIntent", ex);
        } finally {

            // Cleared after the first run whatever happened, so later runs apply the 30-minute
            // freshness checks in ProcessJsonObject.
            firstRun = false;

            Log.d("Debug_TvPlayer", "SendDownloadManagerServiceFinished--------");
            SendDownloadManagerServiceFinished();
        }

    }



    /** Every file but the group message's data and its current images is stale. */
    public static boolean isStaleMensagemGrupoFile(File file) {
        // Names are compared without case. For example, "LEFT.PNG" is protected when the left
        // image is "left.png". equalsIgnoreCase(null) is false, so an unset image name protects
        // nothing.
        return !file.getName().equalsIgnoreCase("mensagem_grupo_clientes_file")
                && !file.getName().equalsIgnoreCase(MensagemGrupoClientes.getInstance().GetImagemEsquerda())
                && !file.getName().equalsIgnoreCase(MensagemGrupoClientes.getInstance().GetImagemDireita())
                && !file.getName().equalsIgnoreCase(MensagemGrupoClientes.getInstance().GetImagemTelaCheia());
    }

    /** Every file but the status data and its current images is stale. */
    public static boolean isStaleNetStatusFile(File file) {
        // Compared the same way as the group message files: only net_status_file, the logo and the
        // full-screen image are protected, ignoring case.
        return !file.getName().equalsIgnoreCase("net_status_file")
                && !file.getName().equalsIgnoreCase(NetStatus.getInstance().GetNomeLogo())
                && !file.getName().equalsIgnoreCase(NetStatus.getInstance().GetImagemTelaCheia());
    }
}
