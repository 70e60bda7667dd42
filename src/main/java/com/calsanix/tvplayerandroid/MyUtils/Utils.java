/*
 * Static helpers for the player: server date parsing and the clock-corrected current time, daily
 * log files kept seven days, and file read, write, copy and delete. Also here are MD5 hex of
 * files, media and legacy plugin classification, device figures, root shell commands, and
 * screenshots saved for Thumbnail. Most helpers catch their own exceptions and report through the
 * return value (null, "", false or an empty builder), so callers must check results instead of
 * catching. Memory, connection, screenshot and CloseApp calls read MainActivity.instance; all of
 * them except CloseApp dereference it without a null check.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;

import com.calsanix.tvplayerandroid.Activities.MainActivity;
import com.calsanix.tvplayerandroid.MyUtils.FastMD5.MD5;
import com.calsanix.tvplayerandroid.WebService.WebServiceCall;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class Utils {

    //Datas do servidor no formato "/Date(ms)/" ou "/Date(ms-0300)/".
    private static final Pattern DATE_PATTERN = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    //Dias que os logs ficam guardados.
    private static final int LOG_DAYS = 7;

    //Pacote do Agente.
    private static final String AGENTE_PACKAGE = "calsanix.androidplayeragente";

    /**
     * Tela
     **/

    public static MainActivity GetMainActivity() {
        // May be null before MainActivity sets it; CloseApp checks for that, and the other helpers
        // here use it directly.
        return MainActivity.instance;
    }

    /**
     * Data e hora
     **/

    //Hora atual somada a diferenca do relogio NTP (CLOCK_TIMESPAN).
    public static DateTime GetCurrentDateTime() {
        // Log file names, log times, file ages and the keep-alive timestamp all use this corrected
        // clock instead of the raw device time.
        return new DateTime().plus(DEFS.CLOCK_TIMESPAN);
    }

    //Converte a data do servidor "/Date(ms)/"; vazia ou "null" retorna null.
    public static DateTime ConvertStringToDateTime(String date) {
        if (StringHelper.IsNullOrEmpty(date) || date.equals("null")) {
            return null;
        }
        // trim allows surrounding whitespace; matches() needs the whole remaining string to fit
        // the pattern, or the result is null.
        Matcher matcher = DATE_PATTERN.matcher(date.trim());
        if (!matcher.matches()) {
            return null;
        }
        // Only the milliseconds group is used; the optional offset is matched but ignored, so
        // "/Date(1500000000000-0300)/" and "/Date(1500000000000)/" give the same instant.
        return new DateTime(Long.parseLong(matcher.group(1)));
    }

    //Minutos entre as duas datas.
    public static Long GetMinutesFromDiff(DateTime dateTime, DateTime lastDateTime) {
        // Integer division truncates toward zero: 119999 ms gives 1, and -90000 ms (first date
        // earlier) gives -1.
        return (dateTime.getMillis() - lastDateTime.getMillis()) / 60000;
    }

    //Minutos desde a ultima modificacao do arquivo; null quando o arquivo nao existe.
    public static Long GetMinutesFromCreation(String path, String fileName) {
        return GetMinutesFromCreation(new File(path, fileName).getPath());
    }

    public static Long GetMinutesFromCreation(String fullPath) {
        File file = new File(fullPath);
        if (!file.exists()) {
            return null;
        }
        // Age runs from the corrected clock back to lastModified, which the device clock wrote, so
        // a nonzero CLOCK_TIMESPAN shifts the result by that amount.
        return (GetCurrentDateTime().getMillis() - file.lastModified()) / 60000;
    }

    /**
     * Logs
     **/

    public static void SaveExceptionLog(String tag, Exception exception) {
        // The full trace goes to the file, while Logcat gets only the one-line toString.
        StringWriter stack = new StringWriter();
        exception.printStackTrace(new PrintWriter(stack));
        Log.e(DEFS.DEBUG_TAG, tag + ": " + exception);
        SaveLog(DEFS.PATH_EXCEPTION, "exception_", tag + "\n" + stack);
    }

    public static void SavePlayerLog(String text) {
        Log.d(DEFS.DEBUG_TAG, text);
        SaveLog(DEFS.PATH_PLAYER_LOG, "player_", text);
    }

    //Um arquivo de log por dia, cada linha com a hora.
    private static void SaveLog(String path, String prefix, String text) {
        // With no folder configured, nothing is written; the caller's Logcat line is the only
        // trace.
        if (StringHelper.IsNullOrEmpty(path)) {
            return;
        }
        DateTime now = GetCurrentDateTime();
        // A file name of prefix plus the day starts a new file each day, so DeleteOldLog can drop
        // whole days by modification time.
        String fileName = prefix + now.toString(DateTimeFormat.forPattern("yyyy-MM-dd")) + ".txt";
        // Each entry starts with the time to the millisecond and ends with its own newline.
        SaveDataLocalAppend(path, now.toString(DateTimeFormat.forPattern("HH:mm:ss.SSS")) + " " + text + "\n", fileName);
    }

    public static void DeleteOldExceptionLog() {
        DeleteOldLog(DEFS.PATH_EXCEPTION);
    }

    public static void DeleteOldPlayerLog() {
        DeleteOldLog(DEFS.PATH_PLAYER_LOG);
    }

    private static void DeleteOldLog(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        // Only plain files last modified more than seven days before the corrected now are
        // deleted; subfolders are kept, and a failed delete is ignored.
        long limit = GetCurrentDateTime().minusDays(LOG_DAYS).getMillis();
        for (File file : files) {
            if (file.isFile() && file.lastModified() < limit) {
                file.delete();
            }
        }
    }

    /**
     * Arquivos
     **/

    public static File SaveDataLocal(String path, String data, String fileName) {
        return SaveDataLocal(new File(path, fileName).getPath(), data);
    }

    public static File SaveDataLocal(String fullPath, String data) {
        File file = new File(fullPath);
        try {
            // An IOException goes only to Logcat, and the File is returned anyway, so callers
            // cannot tell from the return value whether anything was written.
            WriteFile(file, data, false);
        } catch (IOException e) {
            Log.e(DEFS.DEBUG_TAG, "SaveDataLocal: " + e);
        }
        return file;
    }

    public static boolean SaveDataLocalSuccess(String path, String data, String fileName) {
        try {
            WriteFile(new File(path, fileName), data, false);
            return true;
        } catch (IOException e) {
            SaveExceptionLog("SaveDataLocalSuccess", e);
            return false;
        }
    }

    public static void SaveDataLocalAppend(String path, String data, String fileName) {
        try {
            WriteFile(new File(path, fileName), data, true);
        } catch (IOException e) {
            // Reports only to Logcat because SaveExceptionLog writes through this method; logging
            // here would recurse when the log folder itself cannot be written.
            Log.e(DEFS.DEBUG_TAG, "SaveDataLocalAppend: " + e);
        }
    }

    private static void WriteFile(File file, String data, boolean append) throws IOException {
        File dir = file.getParentFile();
        // Creates the whole missing parent chain; if that fails, the FileWriter below throws and
        // the caller's catch handles it.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // append false truncates an existing file; true adds to its end.
        FileWriter writer = new FileWriter(file, append);
        try {
            writer.write(data);
        } finally {
            // Closing in finally releases the handle even when write throws.
            writer.close();
        }
    }

    //Retorna null quando o arquivo nao existe.
    public static String ReadDataLocal(String path, String fileName) {
        return ReadDataLocalSB(path, fileName);
    }

    //Retorna null quando o arquivo nao existe.
    public static String ReadDataLocalSB(String path, String fileName) {
        return ReadDataLocalSB(new File(path, fileName).getPath());
    }

    public static String ReadDataLocalSB(String fullPath) {
        File file = new File(fullPath);
        // A missing file gives null with no log; an existing but unreadable file is logged and
        // also gives null.
        if (!file.exists()) {
            return null;
        }
        try {
            return ReadStream(new FileInputStream(file)).toString();
        } catch (IOException e) {
            SaveExceptionLog("ReadDataLocalSB", e);
            return null;
        }
    }

    private static StringBuilder ReadStream(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Always decodes as UTF-8, whatever the platform default, reading 8192 chars at a time.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
        } finally {
            // Closing the reader also closes the stream, so callers hand ownership of the stream
            // over.
            reader.close();
        }
        return sb;
    }

    public static StringBuilder ReadAssetSB(String fileName, Context context) {
        try {
            // A missing asset gives an empty builder, never null.
            return ReadStream(context.getAssets().open(fileName));
        } catch (IOException e) {
            SaveExceptionLog("ReadAssetSB", e);
            return new StringBuilder();
        }
    }

    public static void DeleteFile(String path, String fileName) {
        try {
            File file = new File(path, fileName);
            // delete() reports failure by returning false, which is ignored here; the catch only
            // covers exceptions.
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            SaveExceptionLog("DeleteFile", e);
        }
    }

    public static boolean CopyFile(String srcPath, String srcName, String dstPath, String dstName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dstDir = new File(dstPath);
            if (!dstDir.exists()) {
                dstDir.mkdirs();
            }
            in = new FileInputStream(new File(srcPath, srcName));
            out = new FileOutputStream(new File(dstPath, dstName));
            // The inner copy leaves the streams open; the finally below closes both.
            CopyFile(in, out);
            return true;
        } catch (IOException e) {
            SaveExceptionLog("CopyFile", e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                SaveExceptionLog("CopyFile", e);
            }
        }
    }

    /**
     * The caller owns both streams; nothing is closed or flushed here.
     */
    public static void CopyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    //Esvazia a pasta; com limpaTudo false mantem as subpastas download/ e imagens/.
    public static void CleanDirectory(String path, boolean limpaTudo) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only directories named exactly download or imagens are kept; files with those names
            // are still deleted.
            if (!limpaTudo && file.isDirectory()
                    && (file.getName().equals("download") || file.getName().equals("imagens"))) {
                continue;
            }
            DeleteRecursive(file);
        }
    }

    private static void DeleteRecursive(File file) {
        // listFiles is null for a plain file, which ends the recursion; children are deleted first
        // because delete() fails on a non-empty directory.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                DeleteRecursive(child);
            }
        }
        file.delete();
    }

    //Extensao sem o ponto.
    public static String GetFileExtension(String fileName) {
        // Uses the last dot: "a.b.mp4" gives "mp4", "video" gives "", and "file." gives "".
        int index = fileName.lastIndexOf('.');
        if (index < 0) {
            return "";
        }
        return fileName.substring(index + 1);
    }

    //Logo das barras, lido de PATH_BASE/logo.png.
    public static void SaveByteArrayImage(byte[] image) {
        FileOutputStream out = null;
        try {
            // Overwrites any earlier logo; the folder is not created here, so a missing PATH_BASE
            // is only logged.
            out = new FileOutputStream(new File(DEFS.PATH_BASE, "logo.png"));
            out.write(image);
        } catch (IOException e) {
            SaveExceptionLog("SaveByteArrayImage", e);
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                SaveExceptionLog("SaveByteArrayImage", e);
            }
        }
    }

    public static String getStringFromDocument(Document doc) {
        try {
            StringWriter writer = new StringWriter();
            // The default transformer copies the DOM unchanged into XML text; any failure returns
            // null.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            SaveExceptionLog("getStringFromDocument", e);
            return null;
        }
    }

    /**
     * MD5 (hexadecimal minusculo, como o servidor envia)
     **/

    public static String GetFileMD5(File file) {
        try {
            // A missing file throws FileNotFoundException here and gives ""; on success
            // GetStringMD5 closes the stream.
            return GetStringMD5(new FileInputStream(file));
        } catch (IOException e) {
            SaveExceptionLog("GetFileMD5", e);
            return "";
        }
    }

    public static String GetFileMD5(String fullPath) {
        return GetFileMD5(new File(fullPath));
    }

    public static String GetStringMD5(InputStream in) {
        try {
            MD5 md5 = new MD5();
            byte[] buffer = new byte[8192];
            int read;
            // Hashing chunk by chunk keeps large media files out of memory.
            while ((read = in.read(buffer)) != -1) {
                md5.Update(buffer, 0, read);
            }
            // 16 digest bytes become 32 lowercase hex characters, the form the server sends.
            return MD5.asHex(md5.Final());
        } catch (IOException e) {
            SaveExceptionLog("GetStringMD5", e);
            // An empty result never equals a 32-character hash, so a read error counts as a
            // mismatch.
            return "";
        } finally {
            try {
                // Runs on every path, so the stream is closed whether hashing succeeded or not.
                in.close();
            } catch (IOException e) {
                SaveExceptionLog("GetStringMD5", e);
            }
        }
    }

    /**
     * Midias
     **/

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "avi", "mkv", "mov", "wmv", "mpg", "mpeg", "3gp", "flv", "webm", "ts", "m4v"};

    //Tipos de midia que tem tratamento proprio e nao sao plugins antigos.
    private static final int[] TIPOS_MIDIA_PROPRIOS = {DEFS.TIPO_MIDIA_ID.RSS, DEFS.TIPO_MIDIA_ID.PLUGIN_NOTICIA,
            DEFS.TIPO_MIDIA_ID.WEBSITE, DEFS.TIPO_MIDIA_ID.FLASH_PLUGIN, DEFS.TIPO_MIDIA_ID.PLUGIN_HTML5,
            DEFS.TIPO_MIDIA_ID.PLUGIN_TEMPLATE_HTML5, DEFS.TIPO_MIDIA_ID.PLUGIN_FACEBOOK,
            DEFS.TIPO_MIDIA_ID.PLUGINS_TVPLAYER, DEFS.TIPO_MIDIA_ID.PLUGIN_INSTAGRAM};

    public static boolean IsImage(String fileName) {
        return HasExtension(fileName, IMAGE_EXTENSIONS);
    }

    public static boolean IsVideo(String fileName) {
        return HasExtension(fileName, VIDEO_EXTENSIONS);
    }

    private static boolean HasExtension(String fileName, String[] extensions) {
        if (fileName == null) {
            return false;
        }
        // Lower-cased first, so "Clip.MP4" counts as video; a name with no dot has extension ""
        // and matches nothing.
        String extension = GetFileExtension(fileName).toLowerCase();
        for (String e : extensions) {
            if (e.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    //Nome numerico e o ID de um plugin ("0" e a tela preta).
    public static boolean IsNumeric(String value) {
        // The whole string must be one or more digits: "0" is true, while "" and "-1" are false.
        return value != null && value.matches("\\d+");
    }

    //Plugins antigos, baixados por DownloadService.GetPluginAddress.
    public static boolean IsPlugin(int id, int tipoMidiaID) {
        // These media types are never legacy plugins, even when the ID also has a folder.
        for (int tipo : TIPOS_MIDIA_PROPRIOS) {
            if (tipo == tipoMidiaID) {
                return false;
            }
        }
        return GetPluginFolder(id) != null;
    }

    //Pasta onde DownloadService.GetPluginAddress salva o plugin; null para outro ID.
    public static String GetPluginFolder(int id) {
        // Several IDs share a folder: both weather IDs use PATH_CLIMA_TEMPO and every lottery ID
        // uses PATH_LOTERIA.
        switch (id) {
            case DEFS.PLUGIN_CLIMA_TEMPO_ID:
            case DEFS.PLUGIN_CLIMA_TEMPO_ID_HTML5:
                return DEFS.PATH_CLIMA_TEMPO;
            case DEFS.PLUGIN_UOL_BOLSA_ID:
                return DEFS.PATH_UOL_BOLSA;
            case DEFS.PLUGIN_UOL_CAMBIO_ID:
                return DEFS.PATH_UOL_CAMBIO;
            case DEFS.PLUGIN_UOL_CELEBRIDADES_ID:
                return DEFS.PATH_UOL_CELEBRIDADES;
            case DEFS.PLUGIN_UOL_COTIDIANO_ID:
                return DEFS.PATH_UOL_COTIDIANO;
            case DEFS.PLUGIN_UOL_ECONOMIA_ID:
                return DEFS.PATH_UOL_ECONOMIA;
            case DEFS.PLUGIN_UOL_ENTRETENIMENTO_ID:
                return DEFS.PATH_UOL_ENTRETENIMENTO;
            case DEFS.PLUGIN_UOL_ESPORTE_ID:
                return DEFS.PATH_UOL_ESPORTE;
            case DEFS.PLUGIN_UOL_HOROSCOPO_ID:
                return DEFS.PATH_UOL_HOROSCOPO;
            case DEFS.PLUGIN_UOL_INTERNACIONAL_ID:
                return DEFS.PATH_UOL_INTERNACIONAL;
            case DEFS.PLUGIN_UOL_POLITICA_ID:
                return DEFS.PATH_UOL_POLITICA;
            case DEFS.PLUGIN_UOL_TELEVISAO_ID:
                return DEFS.PATH_UOL_TELEVISAO;
            case DEFS.PLUGIN_LOTERIA_LOTERIA_ID:
            case DEFS.PLUGIN_LOTERIA_TIMEMANIA_ID:
            case DEFS.PLUGIN_LOTERIA_QUINA_ID:
            case DEFS.PLUGIN_LOTERIA_MEGASENA_ID:
            case DEFS.PLUGIN_LOTERIA_LOTOMANIA_ID:
            case DEFS.PLUGIN_LOTERIA_LOTOGOL_ID:
            case DEFS.PLUGIN_LOTERIA_LOTOFACIL_ID:
            case DEFS.PLUGIN_LOTERIA_FEDERAL_ID:
            case DEFS.PLUGIN_LOTERIA_DUPLASENA_ID:
            case DEFS.PLUGIN_LOTERIA_DIADESORTE_ID:
            case DEFS.PLUGIN_LOTERIA_SUPERSETE_ID:
                return DEFS.PATH_LOTERIA;
            case DEFS.PLUGIN_IG_ULTIMOSEGUNDO_ID:
                return DEFS.PATH_IG_ULTIMOSEGUNDO;
            case DEFS.PLUGIN_IG_ECONOMIA_ID:
                return DEFS.PATH_IG_ECONOMIA;
            case DEFS.PLUGIN_IG_ESPORTE_ID:
                return DEFS.PATH_IG_ESPORTE;
            case DEFS.PLUGIN_IG_GENTE_ID:
                return DEFS.PATH_IG_GENTE;
            case DEFS.PLUGIN_TVFOCO_ID:
                return DEFS.PATH_TVFOCO;
            case DEFS.PLUGIN_ICARROS_ID:
                return DEFS.PATH_ICARROS;
            case DEFS.PLUGIN_CINEMA_ID:
                return DEFS.PATH_CINEMA;
            default:
                return null;
        }
    }

    //Ordena pela "Ordem".
    public static JSONArray SortJSONArray(JSONArray array) throws JSONException {
        // JSONArray has no sort, so the elements go into a list; getJSONObject throws if an
        // element is not an object.
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        // Collections.sort is stable, so entries the comparator treats as equal keep their order.
        Collections.sort(list, new JSONComparatorOrdem());
        // Returns a new array; the argument is left unchanged.
        return new JSONArray(list);
    }

    //Com a nova lista de midias, apaga os videos que o servidor informa como ociosos.
    public static void CheckMediaUsage() {
        // The deletion runs on a new thread, so the caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUsage.DeleteIdleFile();
            }
        }).start();
    }

    //Inclui min e max.
    public static int randInt(int min, int max) {
        // nextInt excludes its bound, so +1 includes max: randInt(1, 3) calls nextInt(3), which
        // gives 0..2, so the result is 1..3; max < min throws.
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * Terminal
     **/

    //Espaco em MB do armazenamento do player.
    public static int GetTotalSpace() {
        StatFs stat = new StatFs(DEFS.PATH_BASE);
        // Truncated to whole MB: 1,572,864 bytes gives 1.
        return (int) (stat.getTotalBytes() / (1024 * 1024));
    }

    public static int GetFreeSpace() {
        StatFs stat = new StatFs(DEFS.PATH_BASE);
        return (int) (stat.getAvailableBytes() / (1024 * 1024));
    }

    public static int GetNumberOfCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    //Memoria em MB.
    public static int GetTotalRAM() {
        return (int) (GetMemoryInfo().totalMem / (1024 * 1024));
    }

    public static int GetFreeRAM() {
        return (int) (GetMemoryInfo().availMem / (1024 * 1024));
    }

    private static ActivityManager.MemoryInfo GetMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Needs MainActivity.instance set; the system fills memoryInfo in place.
        ActivityManager activityManager = (ActivityManager) GetMainActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static String GetConnectionType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) GetMainActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when no network is active, reported as "".
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "";
        }
        return networkInfo.getTypeName();
    }

    public static String GetAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    //Keep alive do terminal; retorna se o servidor respondeu.
    public static boolean SetTerminalInfo() {
        WebServiceCall webServiceCall = new WebServiceCall();
        // Sends the session, identity and network data and the corrected time as "yyyy-MM-dd
        // HH:mm:ss"; the commands returned are ignored here, and only null versus non-null
        // matters.
        Object[] result = webServiceCall.GetCommandsSetKeepAliveRede(DEFS.TERMINAL_SESSION_ID, DEFS.TERMINAL_ID,
                DEFS.TERMINAL_IP_ADDRESS, DEFS.TERMINAL_HOST_NAME, DEFS.TERMINAL_MAC_ADDRESS, DEFS.TERMINAL_VERSION_APP,
                DEFS.TERMINAL_TIPO_ID, GetCurrentDateTime().toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")));
        return result != null;
    }

    /**
     * Controle do aplicativo
     **/

    public static void CloseApp(boolean restart) {
        MainActivity activity = GetMainActivity();
        if (restart && activity != null) {
            // The relaunch intent is started before the activities finish and the process is
            // killed.
            activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()));
        }
        if (activity != null) {
            activity.finishAffinity();
        }
        // Runs even with no activity, so the process always ends here.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void CloseAgente() {
        RunRoot("am force-stop " + AGENTE_PACKAGE);
    }

    public static void InstallAgenteAPK(String apkPath) {
        RunRoot("pm install -r " + apkPath);
    }

    public static void Reboot() {
        RunRoot("reboot");
    }

    public static void ShutDown() {
        RunRoot("reboot -p");
    }

    //Executa o comando como root; sem root falha sem parar o player.
    private static void RunRoot(String command) {
        try {
            // Starts su and feeds it the command and exit on stdin; waitFor blocks the caller
            // until the shell ends. On a device without root, the failure is only logged.
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            SaveExceptionLog("RunRoot " + command, e);
        }
    }

    /**
     * Thumbnail: as imagens ficam em PATH_THUMBNAIL.
     **/

    public static void takeScreenshot() {
        // Draws the whole window hierarchy into a bitmap; View.draw does not include SurfaceView
        // content, which takeScreenShotPixelCopy covers.
        View view = GetMainActivity().getWindow().getDecorView().getRootView();
        SaveThumbnail(CaptureView(view), "screenshot");
    }

    //Regiao da tela do fragment (fatores do tamanho real da tela).
    public static void takeScreenshot(String name, float widthFactor, float heightFactor, float posXFactor, float posYFactor, int fragmentId) {
        View view = GetMainActivity().getWindow().getDecorView().getRootView();
        Bitmap screen = CaptureView(view);
        int x = (int) (screen.getWidth() * posXFactor);
        int y = (int) (screen.getHeight() * posYFactor);
        // The factors are fractions of the captured size. On a 1920-wide screen with posX 0.5 and
        // width 0.6, x = 960 and width = min(1152, 960) = 960, so the crop stays inside; Math.max
        // keeps at least 1 pixel.
        int width = Math.max(1, Math.min((int) (screen.getWidth() * widthFactor), screen.getWidth() - x));
        int height = Math.max(1, Math.min((int) (screen.getHeight() * heightFactor), screen.getHeight() - y));
        // Saved as screenshot_<fragmentId>_<name>.png in PATH_THUMBNAIL.
        SaveThumbnail(Bitmap.createBitmap(screen, x, y, width, height), "screenshot_" + fragmentId + "_" + name);
    }

    public static void takeScreenShotRoot() {
        // screencap writes the PNG itself; the flag is set without checking that the file exists,
        // because RunRoot reports no result.
        RunRoot("screencap -p " + new File(DEFS.PATH_THUMBNAIL, "screenshot.png").getPath());
        Thumbnail.getInstance().bHasThumbnail = true;
    }

    //SurfaceView precisa do PixelCopy (API 24+).
    public static void takeScreenShotPixelCopy(SurfaceView surfaceView, float widthFactor, float heightFactor) {
        DisplayMetrics metrics = new DisplayMetrics();
        GetMainActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The bitmap size comes from the real display size times the factors, and PixelCopy scales
        // the surface into it.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (metrics.widthPixels * widthFactor)),
                Math.max(1, (int) (metrics.heightPixels * heightFactor)), Bitmap.Config.ARGB_8888);
        PixelCopy.request(surfaceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                // The callback runs on the main looper; a failed copy saves nothing and logs
                // nothing.
                if (copyResult == PixelCopy.SUCCESS) {
                    SaveThumbnail(bitmap, "screenshot");
                }
            }
        }, new Handler(Looper.getMainLooper()));
    }

    private static Bitmap CaptureView(View view) {
        // Math.max(1, ...) avoids the exception createBitmap throws for a zero size, as happens
        // before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void SaveThumbnail(Bitmap bitmap, String name) {
        FileOutputStream out = null;
        try {
            new File(DEFS.PATH_THUMBNAIL).mkdirs();
            out = new FileOutputStream(new File(DEFS.PATH_THUMBNAIL, name + ".png"));
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(CompressFormat.PNG, 100, out);
            // Set only when no IOException occurred; it tells Thumbnail there is something to
            // send, and ClearList resets it.
            Thumbnail.getInstance().bHasThumbnail = true;
        } catch (IOException e) {
            SaveExceptionLog("SaveThumbnail", e);
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                SaveExceptionLog("SaveThumbnail", e);
            }
        }
    }
}
