package com.calsanix.tvplayerandroid.MyUtils;

import android.util.Log;

import com.calsanix.tvplayerandroid.Activities.MainActivity;
import com.calsanix.tvplayerandroid.MyUtils.FastMD5.MD5;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.io.BufferedReader;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    //Datas do servidor no formato "/Date(ms)/" ou "/Date(ms-0300)/".
    private static final Pattern DATE_PATTERN = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

    /**
     * Tela
     **/

    public static MainActivity GetMainActivity() {
        return MainActivity.instance;
    }

    /**
     * Data e hora
     **/

    //Hora atual somada a diferenca do relogio NTP (CLOCK_TIMESPAN).
    public static DateTime GetCurrentDateTime() {
        return new DateTime().plus(DEFS.CLOCK_TIMESPAN);
    }

    //Converte a data do servidor "/Date(ms)/"; vazia ou "null" retorna null.
    public static DateTime ConvertStringToDateTime(String date) {
        if (StringHelper.IsNullOrEmpty(date) || date.equals("null")) {
            return null;
        }
        Matcher matcher = DATE_PATTERN.matcher(date.trim());
        if (!matcher.matches()) {
            return null;
        }
        return new DateTime(Long.parseLong(matcher.group(1)));
    }

    /**
     * Logs
     **/

    public static void SaveExceptionLog(String tag, Exception exception) {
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
        if (StringHelper.IsNullOrEmpty(path)) {
            return;
        }
        DateTime now = GetCurrentDateTime();
        String fileName = prefix + now.toString(DateTimeFormat.forPattern("yyyy-MM-dd")) + ".txt";
        SaveDataLocalAppend(path, now.toString(DateTimeFormat.forPattern("HH:mm:ss.SSS")) + " " + text + "\n", fileName);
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
            Log.e(DEFS.DEBUG_TAG, "SaveDataLocalAppend: " + e);
        }
    }

    private static void WriteFile(File file, String data, boolean append) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileWriter writer = new FileWriter(file, append);
        try {
            writer.write(data);
        } finally {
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
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
        } finally {
            reader.close();
        }
        return sb;
    }

    public static void DeleteFile(String path, String fileName) {
        try {
            File file = new File(path, fileName);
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

    public static void CopyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * MD5 (hexadecimal minusculo, como o servidor envia)
     **/

    public static String GetFileMD5(File file) {
        try {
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
            while ((read = in.read(buffer)) != -1) {
                md5.Update(buffer, 0, read);
            }
            return MD5.asHex(md5.Final());
        } catch (IOException e) {
            SaveExceptionLog("GetStringMD5", e);
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                SaveExceptionLog("GetStringMD5", e);
            }
        }
    }
}
