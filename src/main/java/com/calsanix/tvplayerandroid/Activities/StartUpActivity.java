/*
 * Runs the start-up and activation screen: it gathers the device's MAC, IPv4 address and model,
 * lists storage volumes in a spinner, and then either resumes from encrypted files in the app's
 * internal files directory or activates a typed inventory key against the web service. Both routes
 * pass through CreateDirectories, which points every DEFS storage path at one volume and creates
 * the folders. Both then reach SetTerminalValues, which loads the terminal settings into DEFS
 * before MainActivity is started. State is shared through static DEFS fields, so order matters:
 * PATH_SYSTEM_FILES and TERMINAL_MAC_ADDRESS must be set before any file or activation step runs.
 * Every exit path broadcasts kill_self_agente to the agent app and then kills this process.
 */
package com.calsanix.tvplayerandroid.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.calsanix.tvplayerandroid.MyUtils.DEFS;
import com.calsanix.tvplayerandroid.MyUtils.DES_Encryption;
import com.calsanix.tvplayerandroid.MyUtils.StorageUtils;
import com.calsanix.tvplayerandroid.MyUtils.Utils;
import com.calsanix.tvplayerandroid.R;
import com.calsanix.tvplayerandroid.Structs.SelectTerminal;
import com.calsanix.tvplayerandroid.Structs.YahooCidadeID;
import com.calsanix.tvplayerandroid.WebService.WebServiceCall;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class StartUpActivity extends Activity {
    /**
     * Holds the most recently created dialog; each ShowDialogMessage call replaces it without
     * dismissing the one shown before.
     */
    private AlertDialog dialog;
    /**
     * Inventory key typed by the user, limited to letters and digits by the filter set in
     * onCreate; checkActivationStatus and activateTerminal read its text again on every request.
     */
    private EditText fieldChave;
    /**
     * Mount points gathered by readVoldFile, seeded with /mnt/sdcard and kept free of duplicates.
     */
    private ArrayList<String> sVold = new ArrayList<String>();
    /**
     * Set to true when checkActivationLocal throws, after the exception has been logged and the
     * local activation error has been shown.
     */
    public boolean localLoadFailed = false;
    private DocumentFile rootPath;
    /**
     * Absolute paths in the same order as the spinner labels built by SetStorageInfo, so the
     * spinner's selected position indexes straight into this list.
     */
    private List<String> paths = new ArrayList<String>();
    private Spinner storageList;
    /**
     * SDK level up to which the volume picked in the spinner holds the player data; on newer
     * levels the app-specific external files directory is used instead.
     */
    private final int BUILD_VERSION_STORAGE = 29;
    public static int ACTION_MANAGE_MANAGE_ALL_FILES_ACCESS_PERMISSION_REQUEST_CODE=2121;

    /**
     * Next insert position used by SetStorageInfo; it is bumped after each paired insert into
     * paths and the label list, keeping the two aligned.
     */
    public int storageIndex = 0;

    /**
     * Wires up the key field and the three buttons, records version info and the internal files
     * path, then picks a route: local activation when launched with extras, otherwise the agent's
     * launcher.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permissions exist only from API 23 on, so older versions skip the request; the
        // request is not awaited, and the rest of onCreate runs while the prompt is showing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!hasPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
        }
        // Allows disk and network access on the main thread, where this activity runs the df
        // process, the file reads and writes and the web-service calls.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        setContentView(R.layout.startup_layout);

        Button MyButton_ok = findViewById(R.id.button_ok_start);
        Button MyButton_no_login = findViewById(R.id.button_no_login);
        Button MyButton_close_app = findViewById(R.id.button_close_app);

        fieldChave = (EditText) findViewById(R.id.inventory_key);

        storageList = (Spinner) findViewById(R.id.storage_list);

        // Rejects a whole inserted chunk when any character in it is not a letter or digit:
        // pasting "AB-12" inserts nothing, while "AB12" goes through because returning null keeps
        // the source unchanged.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; ++i) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        fieldChave.setFilters(new InputFilter[]{inputFilter});

        MyButton_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Activation needs a key, at least one storage path and the installed agent. When
                // any is missing, the else branch checks each condition on its own, so several
                // dialogs can open one after another.
                if (!fieldChave.getText().toString().isEmpty() && paths.size() > 0 && isAgenteInstalled()) {
                    // falls back to the app's external files dir when the selected storage fails
                    if (Build.VERSION.SDK_INT <= BUILD_VERSION_STORAGE && CreateDirectories(paths.get(storageList.getSelectedItemPosition())) ||
                            CreateDirectories(getApplicationContext().getExternalFilesDir(null).getAbsolutePath())) {
                        Log.e("Debug_TvPlayer", "onClick: checkActivationStatus()");
                        // Runs the activation-status request synchronously and hands the integer
                        // result to handleActivationResponse.
                        checkActivationStatus();
                    } else {
                        String msg = "Falha ao criar diretórios";
                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                            msg += ", habilite as permissões nas configurações do aplicativo";
                        ShowDialogMessage(msg, false, false);
                        return;
                    }
                } else {
                    if (fieldChave.getText().toString().isEmpty()) {
                        ShowDialogMessage(getResources().getString(R.string.error_no_key_activation), false, false);
                    }
                    if (paths.size() <= 0) {
                        ShowDialogMessage(getResources().getString(R.string.error_no_disk), false, false);
                    }
                    if (!isAgenteInstalled()) {
                        ShowDialogMessage(getResources().getString(R.string.error_no_agente), false, true);
                    }
                }

            }
        });

        // Sends the kill_self_agente broadcast, opens the demo registration page in a browser, and
        // then ends this process.
        MyButton_no_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent nLoginIntent = new Intent("kill_self_agente");
                sendBroadcast(nLoginIntent);

                String url = "https://www.demo-signage.example/demonstracao#cadastro";
                Intent nLoginIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(nLoginIntent2);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        // Same shutdown as the back key: the agent is told to stop, then this process is killed.
        MyButton_close_app.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent nLoginIntent = new Intent("kill_self_agente");
                sendBroadcast(nLoginIntent);

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        // Stores this app's and the agent's versionName in DEFS; when the agent is absent,
        // NameNotFoundException is logged and TERMINAL_AGENTE_VERSION_APP keeps whatever it held
        // before.
        try {
            DEFS.TERMINAL_VERSION_APP = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            PackageInfo agenteInfo = getPackageManager().getPackageInfo("calsanix.androidplayeragente", 0);
            if (agenteInfo != null) {
                DEFS.TERMINAL_AGENTE_VERSION_APP = agenteInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Utils.SaveExceptionLog("onCreate", e);
        }
        // Must be set before checkAppStatus, because HasLocalFiles and every encrypted file read
        // or write resolve their file names against this directory.
        DEFS.PATH_SYSTEM_FILES = getApplicationContext().getFilesDir().toString();

        try {
            // throws when the activity was not started with extras, which launches the agent instead
            getIntent().getExtras().getBoolean("from_agente");
            // The boolean read above is discarded, so any extras bundle leads here; only this
            // route fills the storage spinner and tries local activation.
            checkAppStatus();
        } catch (Exception e) {
            try {
                // Without extras, the agent's launcher activity is started and every activity in
                // this task is finished. If that throws, the error dialog's OK button offers the
                // agent's store page and then kills the process.
                Intent nLoginIntent2 = getPackageManager().getLaunchIntentForPackage("calsanix.androidplayeragente");
                startActivity(nLoginIntent2);
                finishAffinity();
            } catch (Exception ex) {
                e.printStackTrace();
                ShowDialogMessage(getResources().getString(R.string.error_init_no_agente), false, true);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Back does not just finish the activity: it broadcasts kill_self_agente and then kills this
     * process.
     */
    @Override
    public void onBackPressed() {
        Intent nLoginIntent = new Intent("kill_self_agente");
        sendBroadcast(nLoginIntent);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns the volume's total size in whole gigabytes (bytes divided by 2^30, truncated). For
     * example, 15,900,000,000 bytes gives 14, a missing path gives 0, and any exception also gives
     * 0.
     */
    private int GetTotalSpace(String path) {
        try {
            File dir = new File(path);
            long totalSpace = 0;
            if (dir.exists()) {
                totalSpace = dir.getTotalSpace();
            }
            return (int) (totalSpace / 1073741824L);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Fills paths and the spinner from three sources in turn: mount points reported by df, the
     * per-volume DCIM app directories, and StorageUtils.getStorageList(). The spinner then
     * preselects the last entry found.
     */
    private void SetStorageInfo() {
        ArrayList<String> Paths = new ArrayList<String>();
        try {
            // Runs df and waits for it to exit before reading its output; each line is then parsed
            // independently of the others.
            Process start = Runtime.getRuntime().exec("df");
            start.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(start.getInputStream()));
            String line = "";


            while ((line = reader.readLine()) != null) {
                // Takes the text after the last space as the mount point, so a line ending in
                // "/storage/emulated" yields that path.
                String fs_location = line.substring(line.lastIndexOf(" ") + 1, line.length());

                // Keeps only mount points whose path contains "storage" or "mnt"; this loose
                // substring match also admits unrelated paths containing those letters.
                if (fs_location.contains("storage") || fs_location.contains("mnt")) {
                    Paths.add(fs_location);
                }
            }
            start.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        List<String> aStorageList = new ArrayList<String>();

        paths = new ArrayList<String>();
        String[] StrPaths = Paths.toArray(new String[Paths.size()]);
        for (String path : StrPaths) {
            // Requires more than 1 after truncation, so a volume needs at least 2 GiB of total
            // space; a 1.9 GiB volume counts as 1 and is skipped.
            if (GetTotalSpace(path) > 1) {
                paths.add(storageIndex, path);
                aStorageList.add(storageIndex++, path + " - " + GetTotalSpace(path) + "GB");
            }
        }

        // getExternalFilesDirs returns one app-specific directory per volume, with null entries
        // for volumes that are not available, hence the null check below.
        File[] f = getExternalFilesDirs(Environment.DIRECTORY_DCIM);
        for (File aF : f) {
            if (aF != null) {
                if (GetTotalSpace(aF.getAbsolutePath()) > 1) {
                    paths.add(storageIndex, aF.getAbsolutePath());
                    aStorageList.add(storageIndex++, aF + " - " + GetTotalSpace(aF.getAbsolutePath()) + "GB");
                }
            }
        }

        List<StorageUtils.StorageInfo> list = StorageUtils.getStorageList();
        for (int i = 0; i < list.size(); i++) {
            // Unlike the two sources above, these entries need only a non-zero size, i.e. at least
            // 1 GiB after truncation.
            if (GetTotalSpace(list.get(i).path) != 0) {
                paths.add(storageIndex, list.get(i).path);
                aStorageList.add(storageIndex++, list.get(i).path + " - " + GetTotalSpace(list.get(i).path) + "GB");
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, aStorageList);
        // Looks the spinner up again in case this runs before onCreate has assigned the field.
        if (storageList == null) {
            storageList = (Spinner) findViewById(R.id.storage_list);
        }
        storageList.setAdapter(dataAdapter);
        // Selects the last entry, which is the last volume added by whichever of the three sources
        // found something.
        if (storageList.getCount() > 0) {
            storageList.setSelection(storageList.getCount() - 1);

        }

    }

    /**
     * Builds sVold from /mnt/sdcard plus each dev_mount entry in the system vold.fstab file. An
     * unreadable file, or a malformed line, stops the scan through the catch below.
     */
    private void readVoldFile() {
        /*
         * Scan the /system/etc/vold.fstab file and look for lines like this: dev_mount sdcard /mnt/sdcard
         * When one is found, split it into its elements and then pull out the path to the that mount point and add it to the arraylist
         */
        sVold.add("/mnt/sdcard");

        try {
            Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount")) {
                    String[] lineElements = line.split(" ");
                    // Takes the third space-separated field; a dev_mount line with fewer fields
                    // throws ArrayIndexOutOfBoundsException, caught below, which ends the scan
                    // early.
                    String element = lineElements[2];

                    // Keeps only the text before the first colon.
                    if (element.contains(":")) {
                        element = element.substring(0, element.indexOf(":"));
                    }

                    // Mount points whose path contains "usb" are skipped; the others are added
                    // only if not already listed.
                    if (element.contains("usb")) {
                    } else {
                        if (!sVold.contains(element)) {
                            sVold.add(element);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.SaveExceptionLog("readVoldFile", e);
            e.printStackTrace();
        }
    }

    /**
     * Returns 6 characters, each picked uniformly from the 34-entry table; nextInt(34) covers
     * indices 0 through 33, the whole table.
     */
    private String GenerateRandomString() {
        String[] chars = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s",
                "t", "u", "v", "x", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        Random random = new Random();
        String result = "";
        for (int i = 0; i < 6; i++) {
            result += chars[random.nextInt(34)];
        }
        return result;
    }

    /**
     * Mirrors every asset under PluginHTML5 to local storage, writing only files that are missing
     * or whose MD5 differs from the asset. It relies on CreateDirectories having set the DEFS
     * target paths first.
     */
    private void CopyAssets() {
        AssetManager assetManager = getAssets();

        String[] files = null;
        try {
            files = assetManager.list("PluginHTML5");
        } catch (IOException e) {
            Utils.SaveExceptionLog("CopyAssets", e);
        }
        if (files == null)
            return;
        InputStream in = null;
        OutputStream out = null;
        for (String filename : files) {

            String localPath = "";
            // facebook_plugin.js goes to the facebook folder; every other file goes to the HTML5
            // plugin source folder.
            if (filename.equals("facebook_plugin.js"))
                localPath = DEFS.PATH_FACEBOOK;
            else
                localPath = DEFS.PATH_PLUGIN_HTML5_SRC;


            try {
                in = assetManager.open("PluginHTML5/" + filename);
                File file = new File(localPath, filename);
                out = null;
                // An existing file is compared by MD5 against the asset; identical files are left
                // alone, so repeated start-ups do not rewrite unchanged files.
                if (file.exists()) {
                    String md5AssetFile = Utils.GetStringMD5(in);
                    String md5LocalFile = Utils.GetFileMD5(file);
                    // When the hashes differ, a fresh asset stream is opened for the copy because
                    // the first stream went to the hash. The old file is deleted and then written
                    // again from the start.
                    if (!md5AssetFile.equals(md5LocalFile)) {
                        in = assetManager.open("PluginHTML5/" + filename);
                        Utils.DeleteFile(localPath, filename);
                        file = new File(localPath, filename);
                        out = new FileOutputStream(file);
                        Utils.CopyFile(in, out);
                    }
                } else {
                    out = new FileOutputStream(file);
                    Utils.CopyFile(in, out);
                }
            } catch (IOException e) {
                Utils.SaveExceptionLog("CopyAssets", e);
            } finally {
                // Both streams are closed after each file and close errors are ignored; a failure
                // on one file is logged and the loop moves on to the next.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignore.
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // ignore.
                    }
                }
            }

        }
    }

    /**
     * Writes the libjs.js asset into the given directory when it is absent or its MD5 differs from
     * the asset, using the same compare-then-replace steps as CopyAssets.
     */
    private void CopyLibJS(String path) {
        AssetManager assetManager = getAssets();

        InputStream in = null;
        OutputStream out = null;


        try {
            in = assetManager.open("libjs.js");
            File file = new File(path, "libjs.js");
            out = null;
            if (file.exists()) {
                String md5AssetFile = Utils.GetStringMD5(in);
                String md5LocalFile = Utils.GetFileMD5(file);
                if (!md5AssetFile.equals(md5LocalFile)) {
                    in = assetManager.open("libjs.js");
                    Utils.DeleteFile(path, "libjs.js");
                    file = new File(path, "libjs.js");
                    out = new FileOutputStream(file);
                    Utils.CopyFile(in, out);
                }
            } else {
                out = new FileOutputStream(file);
                Utils.CopyFile(in, out);
            }
        } catch (IOException e) {
            Utils.SaveExceptionLog("CopyAssets_libjs", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore.
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore.
                }
            }
        }

    }

    /**
     * Mirrors every file of one asset folder into the given directory, copying only missing or
     * changed files. An unreadable asset list returns without copying anything.
     */
    private void CopyAssets(String folder, String path) {
        AssetManager assetManager = getAssets();

        String[] files = null;
        try {
            files = assetManager.list(folder);
        } catch (IOException e) {
            Utils.SaveExceptionLog("CopyAssets", e);
        }
        if (files == null)
            return;
        InputStream in = null;
        OutputStream out = null;
        for (String filename : files) {

            try {
                in = assetManager.open(folder + "/" + filename);
                File file = new File(path, filename);
                out = null;
                if (file.exists()) {
                    String md5AssetFile = Utils.GetStringMD5(in);
                    String md5LocalFile = Utils.GetFileMD5(file);
                    if (!md5AssetFile.equals(md5LocalFile)) {
                        in = assetManager.open(folder + "/" + filename);
                        Utils.DeleteFile(path, filename);
                        file = new File(path, filename);
                        out = new FileOutputStream(file);
                        Utils.CopyFile(in, out);
                    }
                } else {
                    out = new FileOutputStream(file);
                    Utils.CopyFile(in, out);
                }
            } catch (IOException e) {
                Utils.SaveExceptionLog("CopyAssets", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignore.
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // ignore.
                    }
                }
            }

        }
    }

    /**
     * Rebuilds every DEFS storage path as the given root plus a suffix from string resources, then
     * creates each folder. It returns true only if each one exists or could be made, and copies
     * the bundled plugin assets only in that case.
     */
    private boolean CreateDirectories(String path) {

        // These assignments take effect even when folder creation later fails, so DEFS always
        // reflects the latest root passed in.
        DEFS.PATH_BASE = path + getResources().getString(R.string.PATH_BASE_CONSTRUCTOR);
        DEFS.PATH_EXCEPTION = path + getResources().getString(R.string.PATH_EXCEPTION_CONSTRUCTOR);
        DEFS.PATH_VIDEOS = path + getResources().getString(R.string.PATH_VIDEOS_CONSTRUCTOR);
        DEFS.PATH_VIDEOS_DOWNLOAD = path + getResources().getString(R.string.PATH_VIDEOS_DOWNLOAD_CONSTRUCTOR);
        DEFS.PATH_VIDEOLOG = path + getResources().getString(R.string.PATH_VIDEOLOG_CONSTRUCTOR);
        DEFS.PATH_PLUGIN = path + getResources().getString(R.string.PATH_PLUGIN_CONSTRUCTOR);
        DEFS.PATH_CLIMA_TEMPO = path + getResources().getString(R.string.PATH_CLIMA_TEMPO_CONSTRUCTOR);
        DEFS.PATH_TVFOCO = path + getResources().getString(R.string.PATH_TVFOCO_CONSTRUCTOR);
        DEFS.PATH_ICARROS = path + getResources().getString(R.string.PATH_ICARROS_CONSTRUCTOR);
        DEFS.PATH_CINEMA = path + getResources().getString(R.string.PATH_CINEMA_CONSTRUCTOR);
        DEFS.PATH_FEED = path + getResources().getString(R.string.PATH_FEED_CONSTRUCTOR);
        DEFS.PATH_IG_BASE = path + getResources().getString(R.string.PATH_IG_BASE_CONSTRUCTOR);
        DEFS.PATH_IG_ECONOMIA = path + getResources().getString(R.string.PATH_IG_ECONOMIA_CONSTRUCTOR);
        DEFS.PATH_IG_ESPORTE = path + getResources().getString(R.string.PATH_IG_ESPORTE_CONSTRUCTOR);
        DEFS.PATH_IG_GENTE = path + getResources().getString(R.string.PATH_IG_GENTE_CONSTRUCTOR);
        DEFS.PATH_IG_ULTIMOSEGUNDO = path + getResources().getString(R.string.PATH_IG_ULTIMOSEGUNDO_CONSTRUCTOR);
        DEFS.PATH_UOL_BASE = path + getResources().getString(R.string.PATH_UOL_BASE_CONSTRUCTOR);
        DEFS.PATH_UOL_CELEBRIDADES = path + getResources().getString(R.string.PATH_UOL_CELEBRIDADES_CONSTRUCTOR);
        DEFS.PATH_UOL_BOLSA = path + getResources().getString(R.string.PATH_UOL_BOLSA_CONSTRUCTOR);
        DEFS.PATH_UOL_CAMBIO = path + getResources().getString(R.string.PATH_UOL_CAMBIO_CONSTRUCTOR);
        DEFS.PATH_UOL_COTIDIANO = path + getResources().getString(R.string.PATH_UOL_COTIDIANO_CONSTRUCTOR);
        DEFS.PATH_UOL_ECONOMIA = path + getResources().getString(R.string.PATH_UOL_ECONOMIA_CONSTRUCTOR);
        DEFS.PATH_UOL_ENTRETENIMENTO = path + getResources().getString(R.string.PATH_UOL_ENTRETENIMENTO_CONSTRUCTOR);
        DEFS.PATH_UOL_ESPORTE = path + getResources().getString(R.string.PATH_UOL_ESPORTE_CONSTRUCTOR);
        DEFS.PATH_UOL_HOROSCOPO = path + getResources().getString(R.string.PATH_UOL_HOROSCOPO_CONSTRUCTOR);
        DEFS.PATH_UOL_INTERNACIONAL = path + getResources().getString(R.string.PATH_UOL_INTERNACIONAL_CONSTRUCTOR);
        DEFS.PATH_UOL_POLITICA = path + getResources().getString(R.string.PATH_UOL_POLITICA_CONSTRUCTOR);
        DEFS.PATH_UOL_TELEVISAO = path + getResources().getString(R.string.PATH_UOL_TELEVISAO_CONSTRUCTOR);
        DEFS.PATH_LOTERIA = path + getResources().getString(R.string.PATH_LOTERIA_CONSTRUCTOR);
        DEFS.PATH_UPDATE = path + getResources().getString(R.string.PATH_UPDATE_CONSTRUCTOR);
        DEFS.PATH_AUDIO = path + getResources().getString(R.string.PATH_AUDIO_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_HTML5 = path + getResources().getString(R.string.PATH_PLUGIN_HTML5_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_HTML5_DOWNLOAD = path + getResources().getString(R.string.PATH_PLUGIN_HTML5_DOWNLOAD_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_HTML5_SRC = path + getResources().getString(R.string.PATH_PLUGIN_HTML5_SRC_CONSTRUCTOR);
        DEFS.PATH_FACEBOOK = path + getResources().getString(R.string.PATH_FACEBOOK_CONSTRUCTOR);
        DEFS.PATH_INSTAGRAM = path + getResources().getString(R.string.PATH_INSTAGRAM_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_HORA_CERTA = path + getResources().getString(R.string.PATH_PLUGIN_HORA_CERTA_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_HORA_CERTA_DOWNLOAD = path + getResources().getString(R.string.PATH_PLUGIN_HORA_CERTA_DOWNLOAD_CONSTRUCTOR);
        DEFS.PATH_RSS = path + getResources().getString(R.string.PATH_RSS_CONSTRUCTOR);
        DEFS.PATH_PLAYER_LOG = path + getResources().getString(R.string.PATH_PLAYER_LOG_CONSTRUCTOR);
        DEFS.PATH_THUMBNAIL = path + getResources().getString(R.string.PATH_THUMBNAIL_CONSTRUCTOR);
        DEFS.PATH_ANALOG_CLOCK = path + getResources().getString(R.string.PATH_ANALOG_CLOCK_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_CONTEUDO_HTML5 = path + getResources().getString(R.string.PATH_PLUGIN_CONTEUDO_HTML5_CONSTRUCTOR);
        DEFS.PATH_CONTEUDO_HTML = path + getResources().getString(R.string.PATH_CONTEUDO_HTML_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_TVPLAYER_BASE = path + getResources().getString(R.string.PATH_PLUGIN_TVPLAYER_BASE_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_TVPLAYER_HG_CAMBIO_COTACAO = path + getResources().getString(R.string.PATH_PLUGIN_TVPLAYER_HG_CAMBIO_COTACAO_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL = path + getResources().getString(R.string.PATH_PLUGIN_TVPLAYER_FUTEBOL_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL_BSA = path + getResources().getString(R.string.PATH_PLUGIN_TVPLAYER_FUTEBOL_BSA_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL_CL = path + getResources().getString(R.string.PATH_PLUGIN_TVPLAYER_FUTEBOL_CL_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_MENSAGEM_UDP = path + getResources().getString(R.string.PATH_PLUGIN_MENSAGEM_UDP_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_NET_STATUS = path + getResources().getString(R.string.PATH_PLUGIN_NET_STATUS_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_TELA_BLOQUEIO = path + getResources().getString(R.string.PATH_PLUGIN_TELA_BLOQUEIO_CONSTRUCTOR);
        DEFS.PATH_CANALTECH_BASE = path + getResources().getString(R.string.PATH_CANALTECH_BASE_CONSTRUCTOR);
        DEFS.PATH_JOVEM_PAN_BASE = path + getResources().getString(R.string.PATH_JOVEM_PAN_BASE_CONSTRUCTOR);
        DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES = path + getResources().getString(R.string.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES_CONSTRUCTOR);

        // mkdir creates only the final path component, so any folder nested in another must come
        // after that folder in this array. PATH_FEED appears twice; the second pass finds it
        // existing and does nothing.
        String[] arrayPaths = new String[]{DEFS.PATH_BASE, DEFS.PATH_EXCEPTION, DEFS.PATH_VIDEOS, DEFS.PATH_VIDEOS_DOWNLOAD, DEFS.PATH_VIDEOLOG,
                DEFS.PATH_PLUGIN, DEFS.PATH_CLIMA_TEMPO, DEFS.PATH_TVFOCO, DEFS.PATH_ICARROS, DEFS.PATH_CINEMA, DEFS.PATH_IG_BASE,
                DEFS.PATH_IG_ECONOMIA, DEFS.PATH_IG_ESPORTE, DEFS.PATH_IG_GENTE, DEFS.PATH_IG_ULTIMOSEGUNDO, DEFS.PATH_UOL_BASE,
                DEFS.PATH_UOL_CELEBRIDADES, DEFS.PATH_UOL_BOLSA, DEFS.PATH_UOL_CAMBIO, DEFS.PATH_UOL_COTIDIANO, DEFS.PATH_UOL_ECONOMIA,
                DEFS.PATH_UOL_ENTRETENIMENTO, DEFS.PATH_UOL_ESPORTE, DEFS.PATH_UOL_HOROSCOPO, DEFS.PATH_UOL_INTERNACIONAL, DEFS.PATH_UOL_POLITICA,
                DEFS.PATH_UOL_TELEVISAO, DEFS.PATH_LOTERIA, DEFS.PATH_FEED, DEFS.PATH_FEED, DEFS.PATH_UPDATE, DEFS.PATH_AUDIO, DEFS.PATH_PLUGIN_HTML5,
                DEFS.PATH_PLUGIN_HTML5_DOWNLOAD, DEFS.PATH_PLUGIN_HTML5_SRC, DEFS.PATH_FACEBOOK, DEFS.PATH_PLUGIN_HORA_CERTA, DEFS.PATH_PLUGIN_HORA_CERTA_DOWNLOAD,
                DEFS.PATH_RSS, DEFS.PATH_PLAYER_LOG, DEFS.PATH_THUMBNAIL, DEFS.PATH_INSTAGRAM, DEFS.PATH_ANALOG_CLOCK, DEFS.PATH_PLUGIN_CONTEUDO_HTML5,
                DEFS.PATH_CONTEUDO_HTML, DEFS.PATH_PLUGIN_TVPLAYER_BASE, DEFS.PATH_PLUGIN_TVPLAYER_HG_CAMBIO_COTACAO,
                DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL, DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL_BSA, DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL_CL, DEFS.PATH_PLUGIN_MENSAGEM_UDP, DEFS.PATH_PLUGIN_NET_STATUS,
                DEFS.PATH_PLUGIN_TELA_BLOQUEIO, DEFS.PATH_CANALTECH_BASE, DEFS.PATH_JOVEM_PAN_BASE, DEFS.PATH_PLUGIN_MENSAGEM_GRUPO_CLIENTES};

        boolean mkDirAvailable = true;
        // The loop keeps going after a failure, so as many folders as possible get created; any
        // single failure still makes the result false.
        for (int i = 0; i < arrayPaths.length; i++) {
            File mkFile = new File(arrayPaths[i]);
            if (!mkFile.exists()) {
                if (!mkFile.mkdir()) {
                    mkDirAvailable = false;
                }
            }
        }

        // Asset copies run only after every folder exists, since each copy writes into one of
        // those folders.
        if (mkDirAvailable) {
            CopyAssets("PluginHTML5", DEFS.PATH_PLUGIN_HTML5_SRC);
            CopyAssets("PluginFacebook", DEFS.PATH_FACEBOOK);
            CopyAssets("PluginInstagram", DEFS.PATH_INSTAGRAM);
            CopyAssets("Futebol", DEFS.PATH_PLUGIN_TVPLAYER_FUTEBOL);
        }

        return mkDirAvailable;
    }

    private boolean CreateDirectories(DocumentFile root) {
        getResources().getString(R.string.PATH_BASE_CONSTRUCTOR_DOC);
        throw null;
    }


    /**
     * Removes the stored path, key, terminal and activation files from the internal files dir.
     * Afterwards HasLocalFiles is false in both modes, so the next start goes no further than the
     * key screen.
     */
    private void DeleteLocalFiles() {
        File file_path_file = new File(DEFS.PATH_SYSTEM_FILES, "path_file");
        File file_invt_file = new File(DEFS.PATH_SYSTEM_FILES, "invt_file");

        File file_terminal_file = new File(DEFS.PATH_SYSTEM_FILES, "terminal_file");
        File file_weather_file = new File(DEFS.PATH_SYSTEM_FILES, "weather_file");
        File file_activation_file = new File(DEFS.PATH_SYSTEM_FILES, "activation_file");

        if (file_path_file.exists())
            if (file_path_file.delete())
                ;
        if (file_invt_file.exists())
            if (file_invt_file.delete())
                ;

        if (file_terminal_file.exists())
            if (file_terminal_file.delete())
                ;
        if (file_weather_file.exists())
            if (file_weather_file.exists()) {
            }

        if (file_activation_file.exists())
            if (file_activation_file.delete())
                ;
    }

    /**
     * With activactionOnly set, only activation_file is checked; otherwise all four of path_file,
     * invt_file, terminal_file and weather_file must exist, and one missing file makes the result
     * false.
     */
    private boolean HasLocalFiles(boolean activactionOnly) {
        if (activactionOnly)
            return new File(DEFS.PATH_SYSTEM_FILES, "activation_file").exists();


        File file_path_file = new File(DEFS.PATH_SYSTEM_FILES, "path_file");
        File file_invt_file = new File(DEFS.PATH_SYSTEM_FILES, "invt_file");

        File file_terminal_file = new File(DEFS.PATH_SYSTEM_FILES, "terminal_file");
        File file_weather_file = new File(DEFS.PATH_SYSTEM_FILES, "weather_file");

        return file_path_file.exists() && file_invt_file.exists() && file_terminal_file.exists() && file_weather_file.exists();
    }

    /**
     * Encrypts the values with DES_Encryption and writes them to the internal files dir. With
     * saveAll, path, key, terminal and weather data are all written. Otherwise only terminal and
     * weather data are rewritten, and only when they differ from the decrypted copies on disk.
     */
    private void SaveTerminalFiles(String path, String invtKey, String terminalData, String weatherData, boolean saveAll) {
        Log.d("Debug_TvPlayer", "StartUpActivity SaveTerminalFiles path: " + path);

        DES_Encryption mEncrypter = new DES_Encryption();
        if (saveAll) {
            Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, mEncrypter.EncryptText(path), "path_file");
            Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, mEncrypter.EncryptText(invtKey), "invt_file");

            Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, mEncrypter.EncryptText(terminalData), "terminal_file");
        } else {
            // This route needs terminal_file and weather_file to exist already, as
            // HasLocalFiles(false) ensures for the caller in checkActivationLocal.
            String aTerminalData = Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "terminal_file");
            String aWeatherData = Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "weather_file");

            aTerminalData = mEncrypter.DecryptText(aTerminalData, "terminal_file");
            aWeatherData = mEncrypter.DecryptText(aWeatherData, "weather_file");

            if (!aTerminalData.equals(terminalData))
                Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, mEncrypter.EncryptText(terminalData), "terminal_file");
            // Unchanged weather data returns early; otherwise execution falls through to the
            // shared weather write below.
            if (aWeatherData.equals(weatherData))
                return;
        }
        Utils.SaveDataLocal(DEFS.PATH_SYSTEM_FILES, mEncrypter.EncryptText(weatherData), "weather_file");
    }

    /**
     * Activates the typed key for this device's MAC. With first set, it only fetches the terminal
     * record and accepts it if its HardwareID already equals this MAC; otherwise it registers key
     * and MAC with the server and then fetches the record. On success it saves the encrypted
     * files, loads settings and starts MainActivity.
     */
    private void activateTerminal(boolean first) {
        String sExceptionLog = "";
        WebServiceCall mCaller = new WebServiceCall();
        Object[] GetObjects = null;
        Boolean retType = null;

        try {
            if (first) {

                GetObjects = mCaller.SelectTerminal2(fieldChave.getText().toString());
                if (GetObjects != null) {
                    SelectTerminal[] aSelectTerminal;

                    Gson aGson = new Gson();

                    aSelectTerminal = aGson.fromJson(GetObjects[0].toString(), SelectTerminal[].class);
                    // Only the first record is compared: retType is true when the server already
                    // binds this key to this device and false when it belongs to another device.
                    retType = aSelectTerminal[0].HardwareID.equals(DEFS.TERMINAL_MAC_ADDRESS);
                }

            } else {
                retType = mCaller.ActiveTerminal(fieldChave.getText().toString(), DEFS.TERMINAL_MAC_ADDRESS);

                // The record is fetched only after the server accepts the activation, so
                // GetObjects stays null on a refusal.
                if (retType != null && retType) {
                    GetObjects = mCaller.SelectTerminal2(fieldChave.getText().toString());
                }
            }

            // GetObjects[0] holds the terminal JSON and GetObjects[1] the weather JSON, matching
            // the terminalData and weatherData parameters of SaveTerminalFiles.
            if ((retType != null && retType) && isAgenteInstalled() && GetObjects != null) {
                ShowDialogMessage(getResources().getString(R.string.processing), true, false);

                // The saved path matches what the click handler passed to CreateDirectories: the
                // selected volume up to SDK 29, the app's external files dir above that.
                if (Build.VERSION.SDK_INT <= BUILD_VERSION_STORAGE) {
                    Log.d("Debug_TvPlayer", "StartUpActivity SaveTerminalFiles(paths.get(storageList.getSelectedItemPosition()): " + paths.get(storageList.getSelectedItemPosition()));
                    SaveTerminalFiles(paths.get(storageList.getSelectedItemPosition()), fieldChave.getText().toString(), GetObjects[0].toString(), GetObjects[1].toString(), true);

                } else {
                    Log.d("Debug_TvPlayer", "StartUpActivity SaveTerminalFiles(getApplicationContext().getExternalFilesDir(null).getAbsolutePath(): " + getApplicationContext().getExternalFilesDir(null).getAbsolutePath());
                    SaveTerminalFiles(getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), fieldChave.getText().toString(), GetObjects[0].toString(), GetObjects[1].toString(), true);
                }

                // Settings are loaded and MainActivity started only when all four files exist;
                // otherwise the processing dialog stays up with no way to dismiss it.
                if (HasLocalFiles(false)) {
                    SetTerminalValues(false, null);
                    SetTerminalYahooWeather(null);
                    startActivity(new Intent(StartUpActivity.this, MainActivity.class));
                    finish();
                }
            } else if (!isAgenteInstalled()) {
                ShowDialogMessage(getResources().getString(R.string.error_no_agente), false, true);
            } else {
                // A null result and a true result with no record both show the server-response
                // error; only an explicit false shows the terminal-in-use message.
                ShowDialogMessage((retType == null ? getResources().getString(R.string.error_server_response) : !retType ? getResources().getString(R.string.error_terminal_in_use_contact) : getResources().getString(R.string.error_server_response)), false, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            // Builds the log text as the exception string followed by one stack frame per line and
            // writes it to exc_start_up.txt in the exception folder.
            String strExc = "";
            for (StackTraceElement s : ex.getStackTrace()) {
                strExc += s.toString() + "\n";
            }
            sExceptionLog = ex.toString() + strExc;
            Utils.SaveDataLocal(DEFS.PATH_EXCEPTION, sExceptionLog, "exc_start_up.txt");
            ShowDialogMessage(getResources().getString(R.string.error_server_response), false, false);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            activateTerminal(true);
            Utils.SaveExceptionLog("activateTerminal", ex);
        }
    }

    /**
     * Maps the server's activation status: 1 confirms an existing binding, 3 performs a new
     * activation, while 2, 0 and -1 show the in-use, unknown-terminal and no-connection messages.
     * Any other value does nothing.
     */
    private void handleActivationResponse(int resp) {
        String strMsg = "";
        switch (resp) {
            case 1:
                activateTerminal(true);
                break;
            case 2:
                strMsg = getResources().getString(R.string.error_terminal_in_use_contact);
                ShowDialogMessage(strMsg, false, false);
                break;
            case 3:
                activateTerminal(false);
                break;
            case -1:
                strMsg = getResources().getString(R.string.error_no_connection);
                ShowDialogMessage(strMsg, false, false);
                break;
            case 0:
                strMsg = getResources().getString(R.string.error_no_terminal_in_server);
                ShowDialogMessage(strMsg, false, false);
                break;
        }
    }

    /**
     * Parses a JSON array of city IDs, either the given string or, when null, the decrypted
     * weather_file, and appends each CidadeYahooID to DEFS.WeatherID. Existing entries are kept,
     * so each call adds to the list.
     */
    private void SetTerminalYahooWeather(String jsonYahooWeather) {
        String aWeather;
        if (jsonYahooWeather == null)
            aWeather = new DES_Encryption().DecryptText(Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "weather_file"), "weaterFile");
        else
            aWeather = jsonYahooWeather;

        Gson aGson = new Gson();

        YahooCidadeID[] aYahooCidadeIDs = aGson.fromJson(aWeather, YahooCidadeID[].class);
        // Gson yields null for empty input, such as the empty string optString returns for a
        // missing key, and then nothing is added.
        if (aYahooCidadeIDs != null) {
            for (YahooCidadeID aCidade : aYahooCidadeIDs) {
                DEFS.WeatherID.add(aCidade.CidadeYahooID);
            }
        }
    }

    /**
     * Returns false as soon as one permission is not granted and true for an empty list; nothing
     * is requested here.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        boolean isHasPermissions = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                isHasPermissions = false;
                break;
            }
        }
        return isHasPermissions;
    }

    /**
     * Returns the first non-loopback address of the requested family over all interfaces, or an
     * empty string when none matches or enumeration throws.
     */
    public String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                // For example "fe80::1%wlan0" becomes "FE80::1"; an address
                                // without a zone is only uppercased.
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SaveExceptionLog("getIPAddress", ex);
        }
        return "";
    }

    /**
     * Turns the Wi-Fi integer address into dotted text, lowest byte first: 0x0100A8C0 gives
     * 192.168.0.1.
     */
    private String getIpAddress(WifiInfo wifiInfo) {
        int ip = wifiInfo.getIpAddress();
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "."
                + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    public String getHost() {
        return Build.MODEL;
    }

    /**
     * Returns the hardware address of the interface whose name matches case-insensitively. An
     * empty string is returned when the interface is absent, has no hardware address, or
     * enumeration throws.
     */
    public String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(Integer.toHexString(mac[idx] & 0xFF) + ":");
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
            Utils.SaveExceptionLog("getMACAddress", ex);
        }
        return "";
    }

    /**
     * True when the agent package is installed; a missing package is logged through
     * SaveExceptionLog and returns false.
     */
    private boolean isAgenteInstalled() {
        try {
            getPackageManager().getPackageInfo("calsanix.androidplayeragente", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Utils.SaveExceptionLog("isAgenteInstalled", e);
            return false;
        }
        return true;
    }


    /**
     * Records device identity in DEFS, fills the storage spinner when it is still empty, and tries
     * local activation when either stored file set exists. Otherwise the user stays on the key
     * screen.
     */
    private void checkAppStatus() {
        String mac = "";

        Log.e("Debug_TvPlayer", "checkAppStatus() enter");
        mac = getMACAddress("wlan0");
        if (mac.isEmpty()) {
            mac = getMACAddress("eth0");
            // The connection type becomes 1 whenever wlan0 yields no MAC, even if eth0 yields none
            // either and the MAC stays empty.
            DEFS.TERMINAL_CONNECTION_TYPE = 1;
        }
        DEFS.TERMINAL_MAC_ADDRESS = mac;

        String ip = "";
        ip = getIPAddress(true); // IPv4
        DEFS.TERMINAL_IP_ADDRESS = ip;
        DEFS.TERMINAL_HOST_NAME = getHost();

        // The MAC must be in DEFS before any activation request, since activateTerminal and
        // GetActivationStatus both send or compare it.
        if (storageList.getAdapter() == null || storageList.getAdapter().getCount() == 0) {
            SetStorageInfo();
        }

        if (HasLocalFiles(false) || HasLocalFiles(true)) {
            Log.e("Debug_TvPlayer", "checkActivationLocal(false)");
            checkActivationLocal(false);
        }
    }

    /**
     * Resumes a previous activation from the stored files. With the full file set, it refreshes
     * the data from the server when reachable, recreates folders at the stored path and loads
     * settings. With only activation_file, it imports that JSON and, when the server answers,
     * saves a full set and recurses once with reloading set. If TERMINAL_ACTIVATION_ENABLED, the
     * stored files are deleted instead of starting MainActivity.
     */
    private void checkActivationLocal(boolean reloading) {
        DES_Encryption aEncrypter = new DES_Encryption();
        WebServiceCall mCaller = new WebServiceCall();
        String aInventoryKey = "";
        String aPath = "";
        String sExceptionLog = "";

        try {
            if (!isAgenteInstalled()) {
                ShowDialogMessage(getResources().getString(R.string.error_no_agente), false, true);
                return;
            }

            if (HasLocalFiles(false)) {
                // Each stored file is decrypted with its own label before use; the path is the
                // storage root chosen at activation time.
                aPath = aEncrypter.DecryptText(Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "path_file"), "path_file");
                aInventoryKey = aEncrypter.DecryptText(Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "invt_file"), "inv_key");
                Log.d("Debug_TvPlayer", "StartUpActivity path: " + aPath);

                Object[] GetObjects = mCaller.SelectTerminal2(aInventoryKey);

                // Server data overwrites the stored copies only on the first pass; the recursive
                // reloading pass reuses what was just saved.
                if (!reloading && GetObjects != null) {
                    SaveTerminalFiles(null, null, GetObjects[0].toString(), GetObjects[1].toString(), false);
                }

                if (CreateDirectories(aPath)) {
                    File f3 = new File(DEFS.PATH_SYSTEM_FILES, "media_files");
                    File f4 = new File(DEFS.PATH_SYSTEM_FILES, "schedule_file");

                    // HAS_LOCAL_FILES marks that both media_files and schedule_file are stored, so
                    // playback can start from them.
                    if (f3.exists() && f4.exists()) {
                        DEFS.HAS_LOCAL_FILES = true;
                    }
                } else {
                    ShowDialogMessage("Falha ao criar diretórios", false, false);
                    return;
                }
            } else {
                File file_activation_file = new File(DEFS.PATH_SYSTEM_FILES, "activation_file");
                // Only the first pass reads activation_file; a reloading pass without the full
                // file set just returns.
                if (!reloading && file_activation_file.exists()) {
                    String aFileActivationData = Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "activation_file");
                    aFileActivationData = aEncrypter.DecryptText(aFileActivationData, "localActivation");

                    JSONObject aActivationObject = new JSONObject(aFileActivationData);

                    // inventory_key and save_location_card are required; getString throws
                    // JSONException if either is missing, which ends in the local-activation error
                    // below.
                    String invtKey = aActivationObject.getString("inventory_key");
                    String cardPath = aActivationObject.getString("save_location_card");
                    Object[] GetObjects = mCaller.SelectTerminal2(invtKey);
                    // When the server answers, the full file set is saved from fresh data and the
                    // recursive call then takes the full-set branch above.
                    if (GetObjects != null) {
                        SaveTerminalFiles(cardPath, invtKey, GetObjects[0].toString(), GetObjects[1].toString(), true);
                        checkActivationLocal(true);
                        return;
                    } else {
                        // Offline route: folders are created at the card path and settings come
                        // from the activation JSON itself, including the weather IDs.
                        if (CreateDirectories(cardPath)) {
                            File f3 = new File(DEFS.PATH_SYSTEM_FILES, "media_files");
                            File f4 = new File(DEFS.PATH_SYSTEM_FILES, "schedule_file");

                            if (f3.exists() && f4.exists()) {
                                DEFS.HAS_LOCAL_FILES = true;
                            }

                            SetTerminalValues(true, aActivationObject);
                            // terminalInfo.txt records alias, key and MAC in the base folder,
                            // which exists only after CreateDirectories succeeded just before.
                            Utils.SaveDataLocal(DEFS.PATH_BASE, "Alias: " + DEFS.TERMINAL_ALIAS + "\nChave: " + invtKey + "\nHardwareID: " + DEFS.TERMINAL_MAC_ADDRESS, "terminalInfo.txt");
                            if (DEFS.TERMINAL_ACTIVATION_ENABLED) {
                                DeleteLocalFiles();
                            } else {
                                startActivity(new Intent(StartUpActivity.this, MainActivity.class));
                                finish();
                            }
                            return;
                        } else
                            return;
                    }
                } else
                    return;
            }

            // Reads the settings from terminal_file, which the full-set branch has just verified
            // and possibly refreshed.
            SetTerminalValues(false, null);

            Utils.SaveDataLocal(DEFS.PATH_BASE, "Alias: " + DEFS.TERMINAL_ALIAS + "\nChave: " + aInventoryKey + "\nHardwareID: " + DEFS.TERMINAL_MAC_ADDRESS, "terminalInfo.txt");

            // When activation is enabled on the server, the stored files are removed and the
            // activity stays open for a new key.
            if (DEFS.TERMINAL_ACTIVATION_ENABLED) {
                DeleteLocalFiles();
            } else {
                SetTerminalYahooWeather(null);
                startActivity(new Intent(StartUpActivity.this, MainActivity.class));
                finish();
            }

        } catch (Exception e) {
            // Any failure is logged twice, through SaveExceptionLog and as a full stack trace in
            // act_local_exception.txt.
            Utils.SaveExceptionLog("checkActivationLocal", e);
            e.printStackTrace();
            String strExc = "";
            for (StackTraceElement s : e.getStackTrace()) {
                strExc += s.toString() + "\n";
            }
            sExceptionLog = e.toString() + strExc;
            Utils.SaveDataLocal(DEFS.PATH_EXCEPTION, sExceptionLog, "act_local_exception.txt");
            localLoadFailed = true;
            ShowDialogMessage(getResources().getString(R.string.error_local_activation), false, false);
        }
    }


    /**
     * Loads terminal settings into DEFS. Without reloading, they come from the decrypted
     * terminal_file array, mostly its first entry. With reloading, they come from the given
     * activation JSON. Both derive the plugin, video and audio download URLs from
     * SERVER_ADRESS_PING.
     */
    private void SetTerminalValues(boolean reloading, JSONObject jObject) throws JSONException {
        if (!reloading) {
            DES_Encryption jsonEncrypter = new DES_Encryption();
            String selectTerminal = Utils.ReadDataLocal(DEFS.PATH_SYSTEM_FILES, "terminal_file");
            selectTerminal = jsonEncrypter.DecryptText(selectTerminal, "terminal_file");
            Log.e("Debug_TvPlayer", "terminal_file: " + selectTerminal);
            SelectTerminal[] aSelectTerminal;

            Gson aGson = new Gson();

            aSelectTerminal = aGson.fromJson(selectTerminal, SelectTerminal[].class);

            // RSS channels are collected from every entry, not just the first, and appended to the
            // existing DEFS list.
            for (SelectTerminal aST : aSelectTerminal) {
                if (aST.RSSChannel != null)
                    DEFS.RSSChannel.add(aST.RSSChannel);
                Log.e("Debug_TvPlayer", "aSelectTerminal.RSSChannel: " + aST.RSSChannel);
            }

            // A fixed default feed is added only when no entry supplied a channel and the list was
            // still empty.
            if (DEFS.RSSChannel.isEmpty())
                DEFS.RSSChannel.add("https://pox.globo.com/rss/g1/");


            String[] filenameArray;
            filenameArray = aSelectTerminal[0].ServerBase.split("/");
            Log.e("Debug_TvPlayer", "DEFS.SERVER_ADRESS_PING: " + DEFS.SERVER_ADRESS_PING);
            Log.e("Debug_TvPlayer", "filenameArray[2]: " + filenameArray[2]);

            // The host is always rebuilt with plain http and a trailing slash, whatever scheme
            // ServerBase used, and the download URLs are appended to it.
            DEFS.SERVER_ADRESS_PING = "http://" + filenameArray[2] + "/";
            DEFS.DOWNLOAD_PLUGIN_URL = DEFS.SERVER_ADRESS_PING + "RSS/";
            DEFS.DOWNLOAD_VIDEO_URL = DEFS.SERVER_ADRESS_PING + "videos/collection/";
            DEFS.DOWNLOAD_AUDIO_URL = DEFS.SERVER_ADRESS_PING + "audio/collection/";

            DEFS.TERMINAL_ID = aSelectTerminal[0].ID;
            DEFS.TERMINAL_ALIAS = aSelectTerminal[0].Alias;
            DEFS.PLUGIN_CIDADE_INPE_ID = aSelectTerminal[0].CidadeInpeID;
            DEFS.TERMINAL_LOTERIA_NOME = aSelectTerminal[0].LoteriaNome != null ? aSelectTerminal[0].LoteriaNome : "";
            DEFS.HAS_VIDEO_VOLUME = aSelectTerminal[0].Volume;
            DEFS.TERMINAL_VERIFICAR_ATUALIZACAO = aSelectTerminal[0].VerificarAtualizacao;
            DEFS.API_PLAYER = aSelectTerminal[0].APIPlayer;
            DEFS.TERMINAL_TIPO_TELA_BLOQUEIO = aSelectTerminal[0].TipoTelaBloqueio;
            DEFS.TERMINAL_TELA_BLOQUEIO = aSelectTerminal[0].TelaBloqueio;
            DEFS.TERMINAL_TELA_BLOQUEIO_ID = aSelectTerminal[0].TipoTelaBloqueioID;
            DEFS.TERMINAL_DURACAO_TEMPLATE_BLOQUEIO = aSelectTerminal[0].DuracaoTemplateBloqueio;
            DEFS.TERMINAL_TEMPLATE_MENSAGEIRO = aSelectTerminal[0].TemplateMensageiro;
            // Nullable flags fall back to true when the server sends null; the lottery name falls
            // back to an empty string.
            DEFS.TERMINAL_ALERTA_SONORO_MENSAGEIRO = aSelectTerminal[0].AlertaSonoroMensageiro != null ? aSelectTerminal[0].AlertaSonoroMensageiro : true;
            DEFS.TERMINAL_FUNDO_CAMBIO = aSelectTerminal[0].FundoCotCambio;
            DEFS.TERMINAL_FUNDO_COTACAO = aSelectTerminal[0].FundoCotBolsa;
            DEFS.TERMINAL_TIPO_ID = aSelectTerminal[0].TerminalTipoID;
            DEFS.TERMINAL_ORIENTATION = aSelectTerminal[0].OrientacaoVideo;
            DEFS.TERMINAL_ACTIVE_LICENSE = aSelectTerminal[0].LicencaAtiva;
            DEFS.TERMINAL_ACTIVATION_ENABLED = aSelectTerminal[0].ActivationEnabled;
            DEFS.TERMINAL_ANO_CORRENTE = aSelectTerminal[0].AnoCorrente;
            DEFS.TERMINAL_RENDERING = aSelectTerminal[0].Rendering != null ? aSelectTerminal[0].Rendering : true;
            DEFS.TERMINAL_ALERTA_OFFLINE = aSelectTerminal[0].AlertaOffline;
            DEFS.TERMINAL_BLOQUEIO_DO_CLIENTE = aSelectTerminal[0].BloqueioDoCliente;
            DEFS.TERMINAL_WHITE_LABEL = aSelectTerminal[0].TerminalWhiteLabel;
            DEFS.TERMINAL_TEMPO_INSTAGRAM = aSelectTerminal[0].TempoInstagram;
            DEFS.TERMINAL_GRUPOTI = aSelectTerminal[0].GrupoTI;

            DEFS.TERMINAL_WHITE_LABEL_ID = aSelectTerminal[0].WhiteLabelID;

            Log.e("Debug_TvPlayer", "selectTerminal[0].LicencaAtiva: " + DEFS.TERMINAL_ACTIVE_LICENSE);
            Log.e("Debug_TvPlayer", "selectTerminal[0].TerminalWhiteLabel: " + DEFS.TERMINAL_WHITE_LABEL);
            Log.e("Debug_TvPlayer", "selectTerminal[0].API_PLAYER: " + DEFS.API_PLAYER);
        } else {
            // Reloading route: getString, getBoolean and getInt keys are required and throw
            // JSONException when missing. The opt keys default to zero, false or an empty string,
            // except fuso (0) and screen_orientation (1), which have explicit fallbacks.
            SetTerminalYahooWeather(jObject.optString("yahoo_weather_json"));
            DEFS.TERMINAL_ACTIVE_LICENSE = jObject.getBoolean("activeLicense");
            DEFS.TERMINAL_ACTIVATION_ENABLED = jObject.getBoolean("activation_enabled");
            Log.e("Debug_TvPlayer", "DEFS.JSON_SERVER_ADRESS_PING: serverPing");
            // serverPing is used as given, and the download URLs are appended straight onto it, so
            // it needs its own trailing slash.
            DEFS.SERVER_ADRESS_PING = jObject.getString("serverPing");
            DEFS.DOWNLOAD_PLUGIN_URL = DEFS.SERVER_ADRESS_PING + "RSS/";
            DEFS.DOWNLOAD_VIDEO_URL = DEFS.SERVER_ADRESS_PING + "videos/collection/";
            DEFS.DOWNLOAD_AUDIO_URL = DEFS.SERVER_ADRESS_PING + "audio/collection/";
            DEFS.TERMINAL_ID = jObject.getInt("terminalID");
            DEFS.TERMINAL_ALIAS = jObject.getString("terminal_alias");
            DEFS.PLUGIN_CIDADE_INPE_ID = jObject.getInt("cidade_inpe_id");
            DEFS.TERMINAL_LOTERIA_NOME = !jObject.isNull("loteria_nome") ? jObject.getString("loteria_nome") : "";
            DEFS.HAS_VIDEO_VOLUME = jObject.getBoolean("volume_video");
            DEFS.TERMINAL_FUSO = jObject.optInt("fuso", 0);
            DEFS.TERMINAL_VERIFICAR_ATUALIZACAO = jObject.optBoolean("verificar_atualizacao");
            DEFS.API_PLAYER = jObject.optBoolean("api_player");
            DEFS.TERMINAL_FUNDO_CAMBIO = jObject.optString("fundo_cambio");
            DEFS.TERMINAL_FUNDO_COTACAO = jObject.optString("fundo_bolsa");
            DEFS.TERMINAL_TIPO_ID = jObject.optInt("terminal_tipo");
            DEFS.TERMINAL_ORIENTATION = jObject.optInt("screen_orientation", 1);
            DEFS.TERMINAL_ANO_CORRENTE = jObject.optInt("ano_corrente");
        }
    }

    /**
     * Sends a HEAD request, with a leading https rewritten to http, using timeOut milliseconds for
     * both connect and read. Status codes 200 through 399 return true; other codes and any
     * exception return false.
     */
    private static boolean ping(String adress, int timeOut) {
        String u = adress.replaceFirst("^https", "http");

        try {
            HttpURLConnection urlc = (HttpURLConnection) (new URL(u).openConnection());
            urlc.setConnectTimeout(timeOut);
            urlc.setReadTimeout(timeOut);
            urlc.setRequestMethod("HEAD");

            int returnCode = (urlc.getResponseCode());

            if ((200 <= returnCode && returnCode <= 399)) {
                return true;
            }

            return false;
        } catch (Exception e) {
            Utils.SaveExceptionLog("ping", e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A secondary-button release logs a marker exception, stops the agent and kills this process.
     * Every touch event is reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        if (e.getButtonState() == MotionEvent.BUTTON_SECONDARY) {

            if (e.getAction() == MotionEvent.ACTION_UP) {
                Utils.SaveExceptionLog("onTouchEvent", new Exception("BUTTON_SECONDARY"));
                Intent nLoginIntent = new Intent("kill_self_agente");
                sendBroadcast(nLoginIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        return true;
    }

    /**
     * Sends the key and MAC and dispatches the integer status; the call blocks the UI thread until
     * the server answers.
     */
    private void checkActivationStatus() {
        WebServiceCall aWsCall = new WebServiceCall();
        Integer resp = aWsCall.GetActivationStatus(fieldChave.getText().toString(), DEFS.TERMINAL_MAC_ADDRESS);
        handleActivationResponse(resp);
    }

    /**
     * Shows a titled message dialog. A waiting message has no buttons and cannot be cancelled, so
     * it stays until the activity goes away. Otherwise an OK button is added, and with closeApp it
     * opens the agent's store page if the agent is missing and then kills the process.
     */
    private void ShowDialogMessage(String message, boolean waitingMsg, boolean closeApp) {

        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);

        if (waitingMsg) {
            mDialogBuilder.setCancelable(false);
        } else {
            mDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //check if Agente is Installed
                    if (closeApp) {
                        // The store app's market link is tried first; if no activity handles it,
                        // the web store page is opened instead.
                        try {
                            getPackageManager().getPackageInfo("calsanix.androidplayeragente", 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=calsanix.androidplayeragente")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=calsanix.androidplayeragente")));
                            }
                        }
                        // The process is killed whether or not the agent was found, so closeApp
                        // dialogs always end the app.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
        }

        mDialogBuilder
                .setMessage(message)
                .setTitle(R.string.warning);

        // Each call creates a fresh dialog and stores it in the field, which keeps only the latest
        // one.
        dialog = mDialogBuilder.create();
        dialog.show();
    }
}
