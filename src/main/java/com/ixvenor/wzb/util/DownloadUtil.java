/*
 * Keeps one lazily made instance with one OkHttp client and streams each response body into a
 * file, reporting whole-percent progress. A failed request, a non-2xx status or a read or write
 * error ends in onDownloadFailed; otherwise onDownloadSuccess follows the last progress call.
 */
package com.ixvenor.wzb.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into dir/fileName through OkHttp. The listener is called on OkHttp's worker
 * thread, not the UI thread.
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public void download(Context context, String url, final String saveDir, final String fileName,
                         final OnDownloadListener listener) {
        // context is unused; the call is queued and download returns at once.
        okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File dir = new File(saveDir);
                dir.mkdirs();
                File file = new File(dir, fileName);
                try (Response body = response; InputStream in = body.body().byteStream();
                     FileOutputStream out = new FileOutputStream(file)) {
                    // A non-2xx status becomes an IOException so it takes the same cleanup path as
                    // a read error.
                    if (!body.isSuccessful()) {
                        throw new IOException("HTTP " + body.code());
                    }
                    // contentLength is -1 when unknown, and then no progress is reported; 4096 of
                    // 16384 bytes gives 25.
                    long total = body.body().contentLength();
                    long sum = 0;
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    // The target was already truncated when the stream opened, so an earlier file
                    // of that name is lost as well.
                    file.delete();
                    listener.onDownloadFailed();
                    return;
                }
                // Runs after the streams close, so the file is complete for the listener.
                listener.onDownloadSuccess(file);
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        /** progress in percent */
        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
