/*
 * Downloads a URL into a directory on a background thread and reports through a listener. get()
 * lazily creates one shared instance that holds a single OkHttpClient. download enqueues a GET
 * request, and OkHttp runs the callback on its own worker thread, so the listener methods run
 * there. On a successful response, the body is streamed into a file named after the last URL path
 * segment. Any existing file of that name is replaced. Progress is reported as a percentage after
 * each chunk, then the saved path is reported. Any error status or exception ends with
 * onDownloadFailed.
 */
package com.valdetra.smartmeter.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    private static DownloadUtil downloadUtil;

    private final OkHttpClient okHttpClient;
    private OutStreamUtil mOutStreamUtil;

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        this.okHttpClient = new OkHttpClient();
        this.mOutStreamUtil = new OutStreamUtil();
    }

    /**
     * @param url                下载连接
     * @param saveDir            储存下载文件的目录
     * @param listener           下载回调
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed( e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                // Each read copies at most 2048 bytes, and each chunk triggers one progress
                // callback.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                if (saveDir == null) return;
                
                String name;
                File file;
                try {
                    // An HTTP error status is reported as "HTTP " plus the code, for example "HTTP
                    // 404". The response is closed before returning.
                    if (!response.isSuccessful()) {
                        listener.onDownloadFailed("HTTP " + response.code());
                        response.close();
                        return;
                    }
                    // Everything after the last "/" becomes the file name. "files/app.apk" gives
                    // "app.apk", and any query string stays in the name.
                    name = getNameFromUrl(url);
                    file = new File(saveDir, name);
                    LogUtil.e("http", "---------要下载存放的文件路径："+file.getAbsolutePath());
                    // Deleting the old file first means the download always starts from an empty
                    // file of that name.
                    if (file.exists()) {
                        boolean del = file.delete();
                        LogUtil.e("http", "---------已经有文件，先删除，删除结果："+del);
                    }
                    boolean create = file.createNewFile();
                    LogUtil.e("http", "---------删除后创建新文件，结果："+create);
                    
                    is = response.body().byteStream();
                    // This is the size from the response, used as the divisor for progress.
                    long total = Objects.requireNonNull(response.body()).contentLength();
                    
                    fos = new FileOutputStream(file);
                    LogUtil.e("http", "----Android10以下-----");
                    
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // For example, 1024 bytes read out of 4096 gives 25.
                        int progress = (int) (sum * 1.0f / total * 100);
                        //下载中
                        listener.onDownloading( progress);
                        fos.flush();
                    }
                    //下载完成
                    listener.onDownloadSuccess( saveDir + "/" + name);
                    LogUtil.e("http", "---------下载完成后，文件路径：" + saveDir + "/" + name+"   sum="+sum);
                } catch (Exception e) {
                    // An HTTP error status is reported as a failure above, before the file is
                    // touched.
                    listener.onDownloadFailed( e.getMessage());
                } finally {
                    // Both streams are closed even after a failure. Errors while closing are
                    // ignored.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }
    
    /**
     * @param url
     * @return 从下载连接中解析出文件名
     */
    public static String getNameFromUrl(String url) {
        // If the string has no "/", lastIndexOf gives -1, so the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Callbacks are made from the download's worker thread.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess(String savePath);
        void onDownloading(int progress);
        void onDownloadFailed(String error);
    }
}
