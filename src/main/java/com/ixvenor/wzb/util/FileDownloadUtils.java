/*
 * Keeps one lazily made instance that starts one FileDownloader task per call. Progress,
 * completion and error reach the caller's callback. Pending, paused and warn events are dropped,
 * so those give the caller nothing.
 */
package com.ixvenor.wzb.util;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * Single-file downloads through FileDownloader (set up in MspApp). Callbacks come on the UI thread.
 */
public class FileDownloadUtils {
    private static FileDownloadUtils instance;

    public static FileDownloadUtils getInstance() {
        if (instance == null) {
            instance = new FileDownloadUtils();
        }
        return instance;
    }

    public void startDownLoadFileSingle(String url, String path, final FileDownLoaderCallBack callBack) {
        // setPath with one argument takes path as the target file, not a directory.
        FileDownloader.getImpl().create(url).setPath(path).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Byte counts are passed on as the library reports them; no percent is computed
                // here.
                callBack.downLoadProgress(task, soFarBytes, totalBytes);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // The finished file is at the path given above.
                callBack.downLoadCompleted(task);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // The library's cause is passed through unchanged.
                callBack.downLoadError(task, e);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        }).start();
    }

    public interface FileDownLoaderCallBack {
        void downLoadCompleted(BaseDownloadTask task);

        void downLoadProgress(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void downLoadError(BaseDownloadTask task, Throwable e);
    }
}
