/*
 * Builds the list of storage roots to use. The primary external storage comes first, and only
 * while its state is mounted. After it come the mount points from /proc/mounts under /storage/ or
 * /mnt/media_rw/ that have one of four filesystem types, can be read and are not yet listed. A
 * failure while reading is logged, and the paths found so far are still returned, so the list may
 * be empty but is never null.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The storages mounted on the device: the primary external storage and the removable volumes
 * listed in /proc/mounts.
 */
public class StorageUtils {

    /**
     * Holds only the mount path; callers build their own folders under it.
     */
    public static class StorageInfo {
        public final String path;

        public StorageInfo(String path) {
            this.path = path;
        }
    }

    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        // Keeps insertion order, so the primary storage stays first, and contains() drops a mount
        // point equal to the primary path or to an earlier line.
        ArrayList<String> paths = new ArrayList<String>();

        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.add(primary.getPath());
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null) {
                //dispositivo, ponto de montagem, tipo
                String[] parts = line.split(" ");
                if (parts.length < 3) {
                    continue;
                }
                String mountPoint = parts[1];
                String type = parts[2];
                // A volume must pass all four checks, prefix, filesystem type, not already listed
                // and readable, to be added.
                if ((mountPoint.startsWith("/storage/") || mountPoint.startsWith("/mnt/media_rw/"))
                        && (type.equals("vfat") || type.equals("exfat") || type.equals("sdcardfs") || type.equals("fuse"))
                        && !paths.contains(mountPoint) && new File(mountPoint).canRead()) {
                    paths.add(mountPoint);
                }
            }
        } catch (Exception e) {
            Utils.SaveExceptionLog("getStorageList", e);
        } finally {
            try {
                // Closing is attempted even after a read error; a close failure is only logged and
                // does not discard the paths already found.
                if (reader != null) reader.close();
            } catch (Exception e) {
                Utils.SaveExceptionLog("getStorageList", e);
            }
        }

        for (String path : paths) {
            list.add(new StorageInfo(path));
        }
        return list;
    }
}
