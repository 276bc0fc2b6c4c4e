/*
 * Starts a FileDownloader task and turns its listener events into one int stream on CallBack: 0 to
 * 98 while bytes arrive, 100 on completion, -1 on error and -2 on warn. Each call forces a fresh
 * download to path, even when a file is already there, and allows up to 10 automatic retries.
 * pending, connected and progress also log at error level, and paused reports nothing.
 */
package com.dranonia.yhzx.utils;

import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

public class DownloadUtil {

    private final static String TAG = "download";

    public static void download(String url, String path, CallBack callBack) {
        FileDownloader.getImpl().create(url).setForceReDownload(true).setAutoRetryTimes(10).setPath(path).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.e(TAG, "pending===" );
            }
            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                Log.e(TAG, "connected===" );
            }
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                Log.e(TAG, "progress====" );
                // 总大小未知时不回调进度，负值表示失败
                if (totalBytes <= 0) {
                    return;
                }
                // For example, 512 of 1024 bytes gives 50. The 100.0 factor keeps the division in
                // floating point. Anything from 98 up is held at 98, so only completed ever
                // reports 100.
                int progress = (int) (100.0 * soFarBytes / totalBytes);
                progress = progress>=98?98:progress;
                callBack.progress(progress);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {


            }

            @Override
            protected void completed(BaseDownloadTask task) {

                Log.e(TAG, "completed:下载完成==" );
                callBack.progress(100);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                Log.e(TAG, "error: 下载出错:" );
                callBack.progress(-1);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                Log.e(TAG, "warn: 下载异常" );
                callBack.progress(-2);

            }
        }).start();
    }

    /**
     * percent is 0 to 100, or -1 and -2 for error and warn. FileUtils.downloadFile treats any
     * negative value as failure.
     */
    public interface CallBack {
        void progress(int percent);
    }
}
