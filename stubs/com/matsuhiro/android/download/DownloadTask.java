/*
 * Stand-in for the DownloadTask of the com.matsuhiro.android.download engine, which no registry
 * serves. A small HTTP downloader: it fetches the url into dirPath/baseName+extension with
 * HttpURLConnection, following redirects, and takes the total from Content-Length. stopDownload()
 * pauses it, keeping the partial file and calling back no more. A new task for the same file
 * resumes with a Range request and appends; if the server ignores the Range, the file restarts.
 * A body shorter than its Content-Length ends in the listener's error call.
 * The listener is called on the main thread.
 */
package com.matsuhiro.android.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Void, Throwable> {

    /** The target file. */
    public final File file;
    /** The extension, with its dot. */
    public final String extension;
    /** The data type (DATA_VIDEO, ...). */
    public final String dataType;
    /** The url. */
    public final String url;
    /** Total bytes of the file, 0 until known, -1 when the server doesn't say. */
    public volatile long totalSize;
    /** The download id. */
    public final long id;

    private final DownloadTaskListener listener;
    private volatile boolean stopped;

    /** The boolean and the last long are taken as the callers pass them, and not used. */
    public DownloadTask(Context context, long id, String url, String baseName, String dirPath, String extension,
                        String dataType, DownloadTaskListener listener, boolean unused, long unusedTime) {
        this.file = new File(dirPath, baseName + extension);
        this.extension = extension;
        this.dataType = dataType;
        this.url = url;
        this.id = id;
        this.listener = listener;
    }

    /** Bytes on disk so far. */
    public long getDownloadedSize() {
        return file.length();
    }

    /** Pauses: the transfer stops, the partial file stays and no callback follows. */
    public void stopDownload() {
        stopped = true;
        cancel(false);
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onPrepared(this);
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            long existing = file.exists() ? file.length() : 0;
            URL address = new URL(url);
            for (int redirects = 0; ; redirects++) {
                connection = (HttpURLConnection) address.openConnection();
                connection.setInstanceFollowRedirects(false);
                if (existing > 0) connection.setRequestProperty("Range", "bytes=" + existing + "-");
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (code >= 300 && code < 400 && location != null && redirects < 10) {
                    address = new URL(address, location);
                    connection.disconnect();
                    continue;
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
                    return new IOException("HTTP " + code + " " + connection.getResponseMessage());
                // 206 continues the file; 200 means the server sent it whole, so it starts over.
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                long length = connection.getContentLengthLong();
                totalSize = length < 0 ? -1 : (append ? existing : 0) + length;
                file.getParentFile().mkdirs();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file, append);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1 && !stopped) {
                        out.write(buffer, 0, read);
                        publishProgress();
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (totalSize < 0 && !stopped) totalSize = file.length();
                // a body cut short of its Content-Length is a failure, not a finished file
                if (!stopped && file.length() < totalSize) return new IOException("closed at " + file.length() + " of " + totalSize + " bytes");
                return null;
            }
        } catch (IOException ex) {
            return ex;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        if (!isCancelled() && listener != null) listener.onProgress(this);
    }

    @Override
    protected void onPostExecute(Throwable error) {
        if (listener == null) return;
        if (error == null) listener.onCompleted(this);
        else listener.onError(this, error);
    }

    @Override
    public String toString() {
        return "DownloadTask{" + id + ", " + url + " -> " + file + "}";
    }
}
