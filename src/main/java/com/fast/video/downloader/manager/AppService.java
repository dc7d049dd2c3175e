/*
 * Runs downloads as a started Android service. Each start intent carrying the service action
 * becomes a DownloadTask. The task's file name comes from the sanitized title, and its extension
 * is the first entry of Util.getAllExtensions that both the URL and Util.findMatchingExtension's
 * result contain. Tasks run on AsyncTask's thread pool and report back through the shared
 * downloadListener, which turns prepare, progress, completion and error events into status
 * strings. updateTaskStatus and updateItemStatus rewrite the stored JSON record through
 * JsonHelper, broadcast a rebuilt DownloadItem locally and refresh the download notification; the
 * target directory comes from getDownloadDir.
 */
package com.fast.video.downloader.manager;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.fast.video.downloader.manager.down.DownloadItem;
import com.fast.video.downloader.manager.down.JsonHelper;
import com.fast.video.downloader.manager.helper.MyIntents;
import com.fast.video.downloader.manager.helper.util.Util;
import com.matsuhiro.android.download.DownloadTask;
import com.matsuhiro.android.download.DownloadTaskListener;
import com.matsuhiro.android.download.Maps;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppService extends Service {

    /**
     * getDownloadDir reads downloadDirFile only when downloadDirPath is the very same String
     * object that App.getDownloadDirPath returns, so that branch needs downloadDirFile to be
     * non-null.
     */
    static File downloadDirFile;
    static String downloadDirPath;
    static String TAG = "DownloadService";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface; all work arrives through start intents handled by
        // onStartCommand or onStart.
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Requests a collection and then stops the service; tasks already running on the thread
        // pool are not cancelled here.
        System.gc();
        stopSelf();
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        // Older platforms call onStart directly. On newer ones the default onStartCommand would
        // call it, but that method is overridden below without calling super, so each start is
        // handled once.
        super.onStart(intent, startId);
        handleDownloadIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleDownloadIntent(intent);
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which handleDownloadIntent ignores.
        return START_STICKY;
    }

    /**
     * Acts only on non-null intents whose action equals MyIntents.serviceAction. A task starts
     * only when no file of the chosen name exists, but the roughly one-in-three ad broadcast at
     * the end may be sent either way.
     */
    private static void handleDownloadIntent(Intent intent) {

        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(MyIntents.serviceAction)) {

                AppConfig.log("new download intent in service");
                String title, downloadFileNameNoExtension, downloadUrl, downloadFileNameNoExtNoDot;
                long downloadID;
                // Order matters here: the loop below stops at the first entry that matches, so
                // earlier entries win over later ones.
                String[] extensions = Util.getAllExtensions().toArray(new String[0]);

                title = intent.getStringExtra(MyIntents.name);
                downloadUrl = intent.getStringExtra(MyIntents.url);

                String sanitizedFileName = Util.sanitizeFileName(title);
                // getBaseName drops any directory part and only the last extension, so a title
                // such as "a.b.c" still yields "a.b" here.
                downloadFileNameNoExtension = FilenameUtils.getBaseName(sanitizedFileName);

                downloadFileNameNoExtNoDot = downloadFileNameNoExtension;
                String bestMatchingExt = Util.findMatchingExtension(downloadUrl);

                // Matching is by substring, so when several entries appear in the URL, list order
                // decides which one is used.
                for (String extension : extensions) {
                    if (downloadUrl.contains(extension) && bestMatchingExt.contains(extension)) {
                        try {
                            // strip every remaining extension from the base name
                            while (downloadFileNameNoExtNoDot.contains("."))
                                downloadFileNameNoExtNoDot = FilenameUtils.getBaseName(downloadFileNameNoExtNoDot);

                            // getDownloadDir creates the directory when it is missing, so the
                            // existence check below runs against a real folder.
                            File targetFile = new File(getDownloadDir(), downloadFileNameNoExtNoDot + extension);

                            // When a file of this name already exists, nothing is started, so
                            // repeated requests for the same title and extension don't download
                            // twice.
                            if (targetFile.exists() == false) {

                                // The current time in milliseconds serves as the task id and as
                                // its key in Maps.progressDownloadTaskMap.
                                downloadID = System.currentTimeMillis();

                                // The name is passed without its extension and the directory
                                // separately, with the extension, its data category, the shared
                                // listener and a creation timestamp.
                                DownloadTask downloadTask = new DownloadTask(App.context, downloadID, downloadUrl, FilenameUtils.getBaseName(targetFile.getName()),
                                        getDownloadDir().getAbsolutePath(), extension, Util.getDataCategory(extension), downloadListener,
                                        false, System.currentTimeMillis());


                                // The task is registered before it starts executing, so it is
                                // already in the map when it runs.
                                Maps.progressDownloadTaskMap.put(downloadID, downloadTask);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    // From Honeycomb on, plain execute() runs AsyncTasks one at a
                                    // time on a single thread; the thread-pool executor lets
                                    // several downloads proceed together.
                                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    downloadTask.execute();
                                }

                            }
                        } catch (Exception e) {
                            // Failures are only logged; the loop still ends at the break below.
                            AppConfig.logMessage(TAG, "unable to start Download Manager " + e + "url was " + downloadUrl);

                        }
                        // Stops after the first matching extension, whether a task was started,
                        // skipped for an existing file, or failed.
                        break;
                    }
                } // for(String extension: extensions)


                Random random = new Random();
                // nextInt can be negative, and Java's remainder keeps the sign, but any multiple
                // of 3 still gives 0. For example, -9 % 3 == 0, so about one intent in three sends
                // this broadcast.
                if ((random.nextInt()) % 3 == 0) {
                    Intent showIntAdIntent = new Intent(MyIntents.mainAction);
                    showIntAdIntent.putExtra(MyIntents.type, 1891);
                    LocalBroadcastManager.getInstance(App.context).sendBroadcast(showIntAdIntent);
                }

            }
        }
    }

    /**
     * Unless downloadDirPath is the very same String object App returns, a fresh File is built
     * from App's path on every call. Either branch creates the directory with mkdirs when it does
     * not exist.
     */
    private static File getDownloadDir() {
        File downloadDir;
        if (downloadDirPath != App.getDownloadDirPath(App.context.getApplicationContext())) {
            downloadDir = new File(App.getDownloadDirPath(App.context.getApplicationContext()));
            if (downloadDir.exists() == false)
                downloadDir.mkdirs();
        } else {
            if (downloadDirFile.exists() == false)
                downloadDirFile.mkdirs();
            downloadDir = downloadDirFile;
        }
        return downloadDir;
    }

    /**
     * With an existing record for the task id, the stored copy is removed, status, sizes, type and
     * extension are replaced, and the record is saved again. A DownloadItem rebuilt from it is
     * then broadcast with refresh set, plus the error when given, and the notification is
     * refreshed from all items. Without a record, a new one is saved through saveItemValues and
     * nothing is broadcast.
     */
    public static void updateTaskStatus(DownloadTask downloadTask, String status, String error) {

        if (downloadTask != null) {
            try {
                JSONObject downloadInfo = JsonHelper.getItem(downloadTask.id);

                if (downloadInfo != null) {
                    if (downloadInfo.has("_id"))
                        JsonHelper.removeItem(downloadInfo.getLong("_id"));

                    // JSONObject.put replaces an existing key anyway, so each has/remove pair
                    // leaves the same result as put alone.
                    if (downloadInfo.has("data_status"))
                        downloadInfo.remove("data_status");
                    downloadInfo.put("data_status", status);

                    if (downloadInfo.has("data_downloaded"))
                        downloadInfo.remove("data_downloaded");
                    downloadInfo.put("data_downloaded", downloadTask.getDownloadedSize());

                    if (downloadInfo.has("data_total"))
                        downloadInfo.remove("data_total");
                    downloadInfo.put("data_total", downloadTask.totalSize);


                    if (downloadInfo.has("data_type"))
                        downloadInfo.remove("data_type");
                    downloadInfo.put("data_type", downloadTask.dataType);

                    if (downloadInfo.has(".json"))
                        downloadInfo.remove(".json");
                    downloadInfo.put(".json", downloadTask.extension);

                    // Saving happens before the item is rebuilt, so a JSONException during the
                    // rebuild leaves the updated record stored but sends no broadcast.
                    JsonHelper.saveItem(downloadInfo);


                    float progress = 0.0f;
                    if (downloadInfo.has("data_downloaded")) {
                        // Progress is computed only when both sizes are positive, which also
                        // avoids dividing by zero. With 250 of 1000 bytes, 250*100 is computed as
                        // a long, then 25000f/1000 = 25.0, stored as 25.
                        if (downloadInfo.getLong("data_downloaded") > 0 && downloadInfo.getLong("data_total") > 0)
                            progress = (float) (downloadInfo.getLong("data_downloaded") * 100) / downloadInfo.getLong("data_total");
                    }

                    DownloadItem newDownloadItem = new DownloadItem();
                    newDownloadItem.downloadId = downloadInfo.getLong("_id");
                    newDownloadItem.downloadedSize = downloadInfo.getLong("data_downloaded");
                    newDownloadItem.fileName = downloadInfo.getString("dash");
                    newDownloadItem.url = downloadInfo.getString("data_download_url");
                    newDownloadItem.totalSize = downloadInfo.getLong("data_total");
                    newDownloadItem.path = downloadInfo.getString("data_path");
                    newDownloadItem.progress = (int) progress;
                    newDownloadItem.timestamp = downloadInfo.getLong("data_timestamp");
                    newDownloadItem.dataType = downloadInfo.getString("data_type");
                    newDownloadItem.extension = downloadInfo.getString(".json");
                    newDownloadItem.status = status;

                    Intent broadcastIntent = new Intent(MyIntents.downloadAction);
                    broadcastIntent.putExtra(MyIntents.refresh, true);
                    broadcastIntent.putExtra(MyIntents.data, newDownloadItem);
                    // onError passes "" for a throwable without a message, so the error extra is
                    // still present in that case; only null omits it.
                    if (error != null)
                        broadcastIntent.putExtra(MyIntents.error, error);
                    LocalBroadcastManager.getInstance(App.context).sendBroadcast(broadcastIntent);

                    // The notification is built from every stored item, not just this one.
                    App.showDownloadNotification(JsonHelper.getAllItems(), error);

                } else {
                    //need to add a new entry
                    JsonHelper.saveItemValues(downloadTask.id, downloadTask.url, FilenameUtils.getBaseName(downloadTask.file.getName()), downloadTask.extension, downloadTask.dataType, downloadTask.file.getParent(), status, downloadTask.getDownloadedSize(), downloadTask.totalSize);
                }
            } catch (JSONException e) {
                // Fails this update only, for example on a stored field missing while the item is
                // rebuilt; the other records stay.
                AppConfig.logMessage(TAG, "unable to update download " + e);
            }
        }

    }

    /**
     * Mirrors updateTaskStatus, but sizes, type and extension come from the DownloadItem, and the
     * broadcast and notification carry no error.
     */
    public static void updateItemStatus(DownloadItem downloadItem, String status, String error) {

        if (downloadItem != null) {
            try {
                JSONObject downloadInfo = JsonHelper.getItem(downloadItem.downloadId);

                if (downloadInfo != null) {
                    if (downloadInfo.has("_id"))
                        JsonHelper.removeItem(downloadInfo.getLong("_id"));

                    if (downloadInfo.has("data_status"))
                        downloadInfo.remove("data_status");
                    downloadInfo.put("data_status", status);

                    if (downloadInfo.has("data_downloaded"))
                        downloadInfo.remove("data_downloaded");
                    downloadInfo.put("data_downloaded", downloadItem.downloadedSize);

                    if (downloadInfo.has("data_total"))
                        downloadInfo.remove("data_total");
                    downloadInfo.put("data_total", downloadItem.totalSize);


                    if (downloadInfo.has("data_type"))
                        downloadInfo.remove("data_type");
                    downloadInfo.put("data_type", downloadItem.dataType);

                    if (downloadInfo.has(".json"))
                        downloadInfo.remove(".json");
                    downloadInfo.put(".json", downloadItem.extension);

                    JsonHelper.saveItem(downloadInfo);


                    float progress = 0.0f;
                    if (downloadInfo.has("data_downloaded")) {
                        if (downloadInfo.getLong("data_downloaded") > 0 && downloadInfo.getLong("data_total") > 0)
                            progress = (float) (downloadInfo.getLong("data_downloaded") * 100) / downloadInfo.getLong("data_total");
                    }

                    DownloadItem newDownloadItem = new DownloadItem();
                    newDownloadItem.downloadId = downloadInfo.getLong("_id");
                    newDownloadItem.downloadedSize = downloadInfo.getLong("data_downloaded");
                    newDownloadItem.fileName = downloadInfo.getString("dash");
                    newDownloadItem.url = downloadInfo.getString("data_download_url");
                    newDownloadItem.totalSize = downloadInfo.getLong("data_total");
                    newDownloadItem.path = downloadInfo.getString("data_path");
                    newDownloadItem.progress = (int) progress;
                    newDownloadItem.timestamp = downloadInfo.getLong("data_timestamp");
                    newDownloadItem.dataType = downloadInfo.getString("data_type");
                    newDownloadItem.extension = downloadInfo.getString(".json");
                    newDownloadItem.status = status;

                    Intent broadcastIntent = new Intent(MyIntents.downloadAction);
                    broadcastIntent.putExtra(MyIntents.refresh, true);
                    broadcastIntent.putExtra(MyIntents.data, newDownloadItem);
                    LocalBroadcastManager.getInstance(App.context).sendBroadcast(broadcastIntent);

                    App.showDownloadNotification(JsonHelper.getAllItems(), null);

                } else {
                    //need to add a new entry
                    JsonHelper.saveItemValues(downloadItem.downloadId, downloadItem.url, downloadItem.fileName, downloadItem.extension, downloadItem.dataType, downloadItem.path, status, downloadItem.downloadedSize, downloadItem.totalSize);
                }
            } catch (JSONException e) {
                AppConfig.logMessage(TAG, "unable to update download " + e);
            }
        }

    }


    /***********************MediaDownload TASK listener************************/
    public static DownloadTaskListener downloadListener = new DownloadTaskListener() {
        // lastUpdateTimes holds the last status write per task id, while lastUpdateTime is a
        // single field shared by every task this listener serves.
        HashMap<Long, Long> lastUpdateTimes = new HashMap<Long, Long>();
        long lastUpdateTime = System.currentTimeMillis();

        @Override
        public void onError(DownloadTask task, Throwable error) {
            // Defaults to an empty message, so the failed status is written even when the
            // throwable has no message.
            String errorMessage = "";
            if (error != null && error.getMessage() != null)
                errorMessage = error.getMessage();
            if (task != null)
                updateTaskStatus(task, "STATUS_FAILED", errorMessage);

            AppConfig.log("failed " + errorMessage);

        }

        @Override
        public void onProgress(DownloadTask task) {
            // Example: on the first call for a task at t=5000, 5000 is stored for it. A later call
            // loads that time, so a call at 5800 writes nothing, while one at 6100 saves
            // STATUS_IN_PROGRESS and stores 6100 for the task.
            if (task != null) {
                if (lastUpdateTimes.containsKey(task.id))
                    lastUpdateTime = lastUpdateTimes.get(task.id);
                else
                    lastUpdateTimes.put(task.id, System.currentTimeMillis());

                if (System.currentTimeMillis() - lastUpdateTime > 1000) {
                    updateTaskStatus(task, "STATUS_IN_PROGRESS", null);
                    AppConfig.log("progress " + task);
                    lastUpdateTime = System.currentTimeMillis();
                    lastUpdateTimes.put(task.id, lastUpdateTime);
                }
            }
        }

        @Override
        public void onCompleted(DownloadTask task) {
            if (task != null) {
                updateTaskStatus(task, "STATUS_COMPLETED", null);
                AppConfig.log("Completed " + task);
                // Dropping the finished task's entry keeps the map from growing with completed
                // downloads.
                if (lastUpdateTimes.containsKey(task.id))
                    lastUpdateTimes.remove(task.id);
            }

        }

        @Override
        public void onPrepared(DownloadTask task) {
            if (task != null) {
                updateTaskStatus(task, "STATUS_QUEUED", null);
                AppConfig.log("Prepared " + task.id);
            }

            // Sent even when task is null, after the queued status has been stored.
            App.sendUpdateIntent();
        }
    };

}
