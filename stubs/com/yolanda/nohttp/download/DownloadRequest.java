/*
 * Part of the small working replacement for the NoHttp library (see ../NoHttp.java): a file
 * download. It writes fileName + ".nohttp" while it runs and renames it when complete; with
 * isRange it resumes a partial file with a Range request.
 */
package com.yolanda.nohttp.download;

import java.io.File;

public class DownloadRequest {
    final String url;
    private final String fileDir;
    private final String fileName;
    final boolean isRange;
    final boolean isDeleteOld;
    volatile boolean canceled;

    public DownloadRequest(String url, String fileDir, String fileName, boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    public String getFileDir() {
        return fileDir;
    }

    public String getFileName() {
        return fileName;
    }

    File file() {
        return new File(fileDir, fileName);
    }

    File tempFile() {
        return new File(fileDir, fileName + ".nohttp");
    }

    /** 0: nothing downloaded yet, 1: part of the file is there, 2: the whole file is there. */
    public int checkBeforeStatus() {
        if (file().exists()) {
            return 2;
        }
        return isRange && tempFile().length() > 0 ? 1 : 0;
    }

    public void cancel(boolean cancel) {
        canceled = cancel;
    }
}
