/*
 * Downloads one synthesized audio response to a file on a background thread and reports the
 * outcome through DownloadListener. start() stores the listener and launches DownloadThread. run()
 * fills in a default directory and file name, then derives the final path and a temporary path
 * keyed on the URL's MD5. download() then classifies the response by Content-Type: a JSON body
 * carries a server error code, a non-audio body fails, and audio goes into the temporary file
 * before being renamed to the final path. All callbacks run on the download thread.
 */
package com.youdao.speechsynthesizer.online.other;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.sdk.common.YouDaoLog;
import com.youdao.sdk.common.util.Streams;
import com.youdao.sdk.ydtranslate.EncryptionUtil;
import com.youdao.speechsynthesizer.online.TTSErrorCode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供简单的下载器
 */
public class AudioDownloader {
    Context context;
    private String url;
    private String inputText;

    /**
     * 连接与读取的超时时间
     */
    private int timeout;
    private DownloadThread thread = null;
    private long contentLength;
    public DownloadListener callback;
    //文件扩展名
    private String extension;
    //默认/sdcard/update/
    String saveDir;

    //文件名称，默认为url的md5值
    String fileName;

    /**
     * @param context
     * @param url
     * @param inputText
     * @param timeout        连接与读取的超时时间
     * @param extension
     * @param saveDir
     * @param fileName
     */
    public AudioDownloader(Context context, String url, String inputText, int timeout, String extension, String saveDir, String fileName) {
        this.context = context;
        this.url = url;
        this.inputText = inputText;
        this.timeout = timeout;
        this.extension = extension;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    /**
     * Each call replaces the listener and starts a new thread; no earlier thread is stopped.
     */
    public void start(DownloadListener callback) {
        this.callback = callback;
        thread = new DownloadThread(this.context, this.timeout);
        thread.start();
    }

    /**
     * download线程
     *
     */
    class DownloadThread extends Thread {
        private String tempPath = null;
        private String filePath = null;
        private InputStream inputStream = null;
        public final int timeout;
        private Context context;

        public DownloadThread(Context context, int timeout) {
            this.context = context;
            this.timeout = timeout;
        }

        @Override
        public void run() {

            try {
                // Defaults are written back into the outer fields, so after the first run saveDir
                // and fileName keep the chosen values.
                if (TextUtils.isEmpty(saveDir)) {

                    saveDir = "/sdcard/update/";
                }

                if (TextUtils.isEmpty(fileName)) {
                    // When no name is given, the file is named after the URL's MD5, and the
                    // extension passed in is appended after a dot.
                    fileName = EncryptionUtil.MD5(url);
                }

                //创建目录
                File pathFile = new File(saveDir);
                if (!pathFile.exists())
                    pathFile.mkdirs();

                //文件路径
                filePath = saveDir + fileName + "." + extension;
                //临时文件路径
                tempPath = saveDir + EncryptionUtil.MD5(url) + ".tmp";

                //执行下载
                download(callback);
            } catch (TimeoutException e) {
                // The connect and read timeouts raise java.net.SocketTimeoutException, which is an
                // IOException, not a TimeoutException. Such timeouts, and an InterruptedException
                // from the copy loop, are therefore reported by the second branch as
                // UN_SPECIFIC_ERROR.
                YouDaoLog.e("TimeoutException occured", e);
                if (callback != null)
                    callback.onError(url, TTSErrorCode.HTTP_REQUEST_ERROR.getCode(), inputText);
            } catch (Exception e) {
                YouDaoLog.e("error occured", e);
                if (callback != null)
                    callback.onError(url, TTSErrorCode.UN_SPECIFIC_ERROR.getCode(), inputText);
            }
        }

        /**
         * 将临时文件重命名为目标文件
         */
        private void renameTempFile() {
            // Does nothing when no temporary file exists.
            File file = new File(tempPath);
            if (file.exists())
                file.renameTo(new File(filePath));
        }


        /**
         * @throws IOException
         */
        private void download(DownloadListener listener) throws IOException, InterruptedException, TimeoutException {
            RandomAccessFile out = null;
            // The same timeout, in milliseconds, bounds both connecting and each read.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            int offset = 0;

            //判断文件是否存在，如果存在，则加上rang头，与文件大小
            File file = new File(tempPath);
            int rangeStart = 0;
            if (file.exists()) {
                //获取须要下载的片段
                rangeStart = (int) file.length() - 1024 * 256;
                if (rangeStart < 0)
                    rangeStart = 0;
            }

            //请求从该位置开始的字节
            connection.setRequestProperty("RANGE", "bytes=" + rangeStart + "-");

            // getHeaderField opens the connection, so the Range header has to be set before this
            // line; request properties cannot be changed once connected.
            String contentType = connection.getHeaderField("Content-Type");
            // Only an exact application/json type is parsed for the server's errorCode, which is
            // passed on raw for SpeechHelper to map. A type such as application/json;charset=utf-8
            // contains no audio and is reported as JSON_PARSE_ERROR.
            if ("application/json".equals(contentType)) {
                //转换成string
                BufferedInputStream in = null;
                ByteArrayOutputStream outputStream = null;
                try {
                    in = new BufferedInputStream(connection.getInputStream());
                    outputStream = new ByteArrayOutputStream();
                    Streams.copyContent(in, outputStream);
                    byte[] byteArray = outputStream.toByteArray();
                    String json = new String(byteArray, "UTF-8");
                    JSONObject object = new JSONObject(json);
                    // A JSON body without an errorCode field throws JSONException and is reported
                    // as JSON_PARSE_ERROR.
                    int errcode = object.getInt("errorCode");
                    if (listener != null) {
                        listener.onError(url, errcode, inputText);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError(url, TTSErrorCode.JSON_PARSE_ERROR.getCode(), inputText);
                    }
                } finally {
                    Streams.closeStream(in);
                    Streams.closeStream(outputStream);
                    connection.disconnect();
                }
                return;
            } else if (contentType == null) {
                connection.disconnect();
                listener.onError(url, TTSErrorCode.HTTP_REQUEST_ERROR.getCode(), inputText);
                return;
            } else if (!contentType.contains("audio")) {
                connection.disconnect();
                listener.onError(url, TTSErrorCode.JSON_PARSE_ERROR.getCode(), inputText);
                return;
            }

            //http请求文件
            contentLength = connection.getContentLength();

            // getContentLength gives -1 when the length is unknown. Resuming is taken only
            // together with a 206 status, so in effect it depends on the server answering 206.
            boolean supportRanges = false;
            if (supportsResume(connection) && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                supportRanges = true;
            }

            if (supportRanges) {
                offset = rangeStart;

                // A partial response counts only the remaining bytes, so the start offset is added
                // back to get the whole file size. For example, 20000 bytes from offset 45056 give
                // 65056.
                contentLength = contentLength + rangeStart;
            }

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK &&
                    responseCode != HttpURLConnection.HTTP_PARTIAL) {
                connection.disconnect();
                listener.onError(url, TTSErrorCode.HTTP_REQUEST_ERROR.getCode(), inputText);
                return;
            }

            // A final file of the expected size counts as already downloaded, and success is
            // reported without reading the body.
            File completeFile = new File(filePath);
            //如果文件存在，判断校验文件
            if (completeFile.exists() && completeFile.length() == contentLength) {
                //重命名为文件名
                renameTempFile();
                if (listener != null)
                    listener.onSuccess(url, filePath, inputText);
            } else {
                try {
                    //文件缓存存储
                    out = new RandomAccessFile(tempPath, "rw");

                    //跳到偏移处开始写文件
                    out.seek(offset);

                    //根据缓冲逐步写入文件
                    inputStream = new BufferedInputStream(connection.getInputStream());

                    //进度缓冲数组
                    byte[] buf = new byte[1024 * 4];

                    //先读取部分
                    int size = inputStream.read(buf);

                    //计时器
                    long start = System.currentTimeMillis();

                    // Stops when read reaches end of stream and returns -1. An interrupt of this
                    // thread aborts the copy, and offset tracks the position in the temp file.
                    while (size > 0 && this.isAlive()) {
                        if (interrupted()) {
                            throw new InterruptedException();
                        }

                        offset += size;
                        //写入临时文件
                        out.write(buf, 0, size);

                        size = inputStream.read(buf);
                    }

                    //重命名为文件名
                    renameTempFile();

                    if (listener != null)
                        listener.onSuccess(url, filePath, inputText);
                } finally {
                    if (out != null)
                        out.close();
                    connection.disconnect();
                }
            }
        }

        /**
         * Treats the response as resumable when Accept-Ranges or Content-Range equals bytes,
         * ignoring case, or when the status is 206. A full Content-Range such as bytes 0-99/100
         * fails the exact comparison, so that case relies on the status.
         */
        public boolean supportsResume(HttpURLConnection connection) throws IOException {
            String acceptRanges = connection.getHeaderField("Accept-Ranges");

            String contentRange = connection.getHeaderField("Content-Range");

            return !TextUtils.isEmpty(acceptRanges) && acceptRanges.equalsIgnoreCase("bytes")
                    || !TextUtils.isEmpty(contentRange) && contentRange.equalsIgnoreCase("bytes")
                    || connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
        }
    }

    /**
     * 下载器回调接口
     */
    public interface DownloadListener {

        void onError(String url, int errorCode, String input);

        /**
         * @param filePath 文件存储路径
         */
        void onSuccess(String url, String filePath, String input);
    }
}
