package com.calsanix.tvplayerandroid.MyUtils;

import android.util.Base64;

import com.calsanix.tvplayerandroid.Structs.ThumbnailStruct;
import com.calsanix.tvplayerandroid.WebService.WebServiceCall;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Process-wide singleton. The screenshots Utils.takeScreenshot saves in DEFS.PATH_THUMBNAIL
 * (bHasThumbnail is then set) are sent to the server one by one, Base64 encoded.
 */
public final class Thumbnail {

    private final static Thumbnail ourInstance = new Thumbnail();

    public boolean bHasThumbnail = false;

    private ArrayList<ThumbnailStruct> listThumbnail = new ArrayList<>();

    public static Thumbnail getInstance() {
        return ourInstance;
    }

    /**
     * Returns how many screenshots the server took, or -1 when one failed; those sent stay listed
     * for ClearList.
     */
    public int SendToServer() {
        try {
            listThumbnail.clear();
            File[] files = new File(DEFS.PATH_THUMBNAIL).listFiles();
            if (files == null)
                return -1;

            WebServiceCall wsc = new WebServiceCall();
            for (File file : files) {
                ThumbnailStruct thumbnail = new ThumbnailStruct(file.getName(), Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
                if (wsc.RegisterThumbnail(DEFS.TERMINAL_ID, thumbnail.imageName, thumbnail.imageBytes) <= 0)
                    return -1;
                listThumbnail.add(thumbnail);
            }
            return listThumbnail.size();
        } catch (Exception e) {
            Utils.SaveExceptionLog("Thumbnail_SendToServer", e);
            return -1;
        }
    }

    /** Deletes the screenshots that were sent. */
    public void ClearList() {
        for (ThumbnailStruct thumbnail : listThumbnail)
            Utils.DeleteFile(DEFS.PATH_THUMBNAIL, thumbnail.imageName);
        listThumbnail.clear();
        bHasThumbnail = false;
    }
}
