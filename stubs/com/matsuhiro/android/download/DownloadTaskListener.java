/*
 * Stand-in for the listener of the com.matsuhiro.android.download engine, which no registry
 * serves. DownloadTask calls it on the main thread.
 */
package com.matsuhiro.android.download;

public interface DownloadTaskListener {
    /** Progress: more bytes are on disk. */
    void onProgress(DownloadTask task);

    /** The request failed or the server answered with a status that isn't success. */
    void onError(DownloadTask task, Throwable error);

    /** The whole file is on disk. */
    void onCompleted(DownloadTask task);

    /** Before the transfer starts. */
    void onPrepared(DownloadTask task);
}
