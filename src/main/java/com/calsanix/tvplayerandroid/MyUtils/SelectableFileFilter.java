/*
 * Picks one of three file tests by an int kind, so a single FileFilter class can serve several
 * directory listings. The shared constants cover kinds 0, 1 and 2.
 */
package com.calsanix.tvplayerandroid.MyUtils;

import com.calsanix.tvplayerandroid.Services.DownloadService;

import java.io.File;
import java.io.FileFilter;

public final class SelectableFileFilter implements FileFilter {

    public static final SelectableFileFilter VIDEO_LOG_FILTER = new SelectableFileFilter(0);
    public static final SelectableFileFilter STALE_MENSAGEM_GRUPO_FILTER = new SelectableFileFilter(1);
    public static final SelectableFileFilter STALE_NET_STATUS_FILTER = new SelectableFileFilter(2);

    public final int kind;

    public SelectableFileFilter(int kind) {
        this.kind = kind;
    }

    public final boolean accept(File file) {
        switch (kind) {
        case 0: return VideoLogList.isVideoLogFile(file);
        case 1: return DownloadService.isStaleMensagemGrupoFile(file);
        // Any kind other than 0 or 1, including 2, falls through to the net-status test.
        default: return DownloadService.isStaleNetStatusFile(file);
        }
    }
}
