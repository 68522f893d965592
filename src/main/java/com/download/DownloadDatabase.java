package com.download;

import com.liulishuo.filedownloader.database.FileDownloadDatabase;
import com.liulishuo.filedownloader.database.RemitDatabase;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

/**
 * Where FileDownloader keeps its task records: the library's remit database (records are held in
 * memory and written to SQLite only for downloads that run longer than a moment).
 */
public class DownloadDatabase implements FileDownloadHelper.DatabaseCustomMaker {

    @Override
    public FileDownloadDatabase customMake() {
        return new RemitDatabase();
    }
}
