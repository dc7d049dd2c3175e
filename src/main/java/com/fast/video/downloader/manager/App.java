/*
 * Sets up process-wide static state when the application starts, then offers static helpers that
 * the rest of the app calls through that state. onCreate fills in the context, preferences,
 * handler, private data file handles and notification objects, starts the background services and
 * configures the image loader, then empties the cache directory. sendWaitingIntent turns a URL
 * into a waiting DownloadItem and broadcasts it locally, while the other senders broadcast
 * refresh, progress and toast actions. showDownloadNotification summarises download statuses in
 * one notification. Every helper reads the static context, so onCreate must have run first.
 */
package com.fast.video.downloader.manager;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.fast.video.downloader.manager.down.DownloadItem;
import com.fast.video.downloader.manager.helper.MyIntents;
import com.fast.video.downloader.manager.helper.PreferenceManager;
import com.fast.video.downloader.manager.helper.util.Util;
import com.fast.video.downloader.manager.model.Item;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class App extends Application {

    public static boolean isBusy = false;


    public static SharedPreferences preferences;
    public static Context context;
    public static File dataFile = null;
    public static File dataFileBackup = null;
    public static File trackFile = null;
    public static File sentFile = null;
    public static File fileManagerFile = null;
    public static NotificationManager notificationManager;
    /**
     * Replaced by a fresh builder on every showDownloadNotification call, so settings from an
     * earlier call never carry over.
     */
    public static NotificationCompat.Builder notificationBuilder;
    public static final ArrayList<Item> items = new ArrayList<Item>();
    public static Handler handler;
    static String downloadDirPath;
    /**
     * getDownloadDir reuses this cached File instead of building one from the configured path.
     */
    static File downloadDirFile;


    /*
     * Clears the app's cache directory.
     */
    private void clearCache(final Context context) {
        // Any failure is swallowed so that clearing the cache can never stop application startup.
        try {
            deleteRecursive(context.getCacheDir());

        } catch (final Exception ignored) {
        }
    }

    /**
     * Deletes depth-first: children go before their parent, because File.delete only removes an
     * empty directory. For a cache holding a/b.txt it deletes b.txt, then a, then the cache
     * directory itself. It returns false for null or for a path that is neither a file nor a
     * directory.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {

                // Stops at the first child that cannot be deleted, leaving the remaining children
                // and this directory in place.
                if (deleteRecursive(new File(fileOrDirectory, children[i])) == false) {
                    return false;
                }

            }
            return fileOrDirectory.delete();
        }


        return fileOrDirectory != null && fileOrDirectory.isFile() && fileOrDirectory.delete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the try block, so crash reporting is active even if the setup below throws;
        // AppConfig.debug sets its debuggable flag.
        Fabric.with(new Fabric.Builder(this).kits(new Crashlytics(), new Answers()).debuggable(AppConfig.debug).build());


        try {


            // Assigned first because the static helpers and later steps depend on it.
            context = getApplicationContext();
            preferences = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
            // onCreate runs on the main thread, so this Handler posts to the main looper.
            handler = new Handler();
            Util.createThumbnailDirectories();
            // Only File handles are made here; getDir creates the private directory if needed, but
            // the files themselves are not created.
            dataFile = new File(context.getDir("json", MODE_PRIVATE), "data_filename");
            dataFileBackup = new File(context.getDir("json", MODE_PRIVATE), "data_filename_backup");
            fileManagerFile = new File(context.getDir("file_manager", MODE_PRIVATE), "filemanager_filename");
            trackFile = new File(context.getDir("trackjson", MODE_PRIVATE), "track_filename");
            sentFile = new File(context.getDir("sentjson", MODE_PRIVATE), "sent_filename");
            notificationBuilder = new NotificationCompat.Builder(context);
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // AppService is started on every launch, while ClipboardService starts only when the
            // clipboard preference is on.
            getApplicationContext().startService(new Intent(getApplicationContext(), AppService.class));
            AppConfig.log("Clipboard service started" + PreferenceManager.getInstance().isCheckClipboard());
            if (PreferenceManager.getInstance().isCheckClipboard()) {
                AppConfig.log("Clipboard service started");
                startService(new Intent(context, ClipboardService.class));
            }
            // LIFO ordering loads the most recently requested images first, and disk cache names
            // are MD5 hashes of the image URIs.
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPriority(3).diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build());

        } catch (Exception exception) {
            // An exception skips every remaining setup step, leaving the later static fields null,
            // and the app keeps running.
            AppConfig.log("App exception " + exception);

        }
        // Outside the try, so the cache is cleared even when setup failed.
        clearCache(getApplicationContext());
    }


    /**
     * Returns null until onCreate has assigned the context.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Returns the download directory, creating it if necessary.
     *
     * @return Download directory
     */
    private static File getDownloadDir() {


        File dir;

        // Builds a new File from the configured path unless downloadDirPath is the very same
        // String object; the else branch reuses downloadDirFile.
        if (downloadDirPath != getDownloadDirPath(context.getApplicationContext())) {
            dir = new File(getDownloadDirPath(context.getApplicationContext()));
            if (!dir.exists()) {

                // mkdirs also creates any missing parent directories.
                dir.mkdirs();
            }

        } else {
            if (!downloadDirFile.exists()) {
                downloadDirFile.mkdirs();
            }
            dir = downloadDirFile;
        }
        return dir;
    }

    /**
     * Returns the DOWNLOAD_DIR preference when set; otherwise it returns the app-name folder,
     * ending in a separator, under the public Downloads directory, or under the external storage
     * root before API 8. Creating the directory is a side effect of asking for it.
     */
    public static String getDownloadDirPath(Context mContext) {

        String path = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            path = PrefsHelper.getInstance().getString("DOWNLOAD_DIR", Environment.getExternalStorageDirectory().getPath() + File.separator + mContext.getString(R.string.string_app_name) + File.separator);

        } else {
            path = PrefsHelper.getInstance().getString("DOWNLOAD_DIR", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + mContext.getString(R.string.string_app_name) + File.separator);
        }
        // A failure here is only logged, and the path is still returned.
        try {
            File file = new File(path);
            if (!file.exists())
                file.mkdirs();

        } catch (Exception e) {
            AppConfig.log("exception in creating download dir" + e);
        }

        return path;
    }

    /**
     * Counts the five STATUS_ statuses and ignores the DATA_STATUS_ ones and unknown values. It
     * joins the non-zero counts in a fixed order: progress, paused, queued, failed, completed. It
     * always posts under id 1, so each call replaces the previous notification. A non-null bigText
     * selects the expanded BigTextStyle for the summary instead of plain content text.
     */
    public static void showDownloadNotification(ArrayList<DownloadItem> downloadItems, String bigText) {

        notificationBuilder = new NotificationCompat.Builder(context);
        Intent intent = new Intent(context, StartActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context, and SINGLE_TOP with
        // CLEAR_TOP reuses an existing StartActivity rather than stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("downloads", true);
        // PendingIntent that will start a new foreground activity, restoring any existing activity in its place.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        String statusText = "";
        int completedCount = 0;
        int failedCount = 0;
        int queuedCount = 0;
        int pausedCount = 0;
        int inProgressCount = 0;
        // An exception stops the loop, but the counts gathered so far are still used.
        try {
            for (DownloadItem item : downloadItems) {
                String status = item.status;
                AppConfig.log("notificationHelper status was " + status);
                if (status != null) {


                    switch (status) {
                        case "STATUS_FAILED":
                            failedCount++;
                            break;
                        case "STATUS_IN_PROGRESS":
                            inProgressCount++;
                            break;
                        case "DATA_STATUS_BLOCK_COMPLETE":

                            break;
                        case "DATA_STATUS_CONNECTED":

                            break;
                        case "STATUS_QUEUED":
                            queuedCount++;
                            break;
                        case "STATUS_PAUSED":
                            pausedCount++;
                            break;
                        case "DATA_STATUS_RETRY":

                            break;
                        case "DATA_STATUS_WARN":

                            break;
                        case "STATUS_COMPLETED":
                            completedCount++;
                            break;
                    }
                } else {
                    AppConfig.log("notificationHelper status was null");
                }
            }
        } catch (Exception e) {

        }

        // Each part starts with a space, so two in progress and one failed give " 2 <progress> 1
        // <failed>", with a leading space.
        if (inProgressCount > 0) {
            statusText = statusText + " " + inProgressCount + " " + context.getString(R.string.string_status_progress);
        }
        if (pausedCount > 0) {
            statusText = statusText + " " + pausedCount + " " + context.getString(R.string.string_status_paused);
        }
        if (queuedCount > 0) {
            statusText = statusText + " " + queuedCount + " " + context.getString(R.string.string_status_queued);
        }
        if (failedCount > 0) {
            statusText = statusText + " " + failedCount + " " + context.getString(R.string.string_status_failed);
        }
        if (completedCount > 0) {
            statusText = statusText + " " + completedCount + " " + context.getString(R.string.string_status_completed);
        }
        AppConfig.log("notificationHelper status before notification " + statusText);
        // Uses the dedicated status icon on Lollipop and later, and the launcher icon on earlier
        // versions.
        notificationBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_stat_download : R.drawable.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setColor(context.getResources().getColor(R.color.primary_dark)).setContentTitle(context.getString(R.string.string_app_name)).setContentIntent(contentIntent);

        // Both branches set the same text; they differ only in that the idle branch also shows a
        // full progress bar.
        if (inProgressCount > 0) {
            if (bigText != null) {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(statusText));
            } else {
                notificationBuilder.setContentText(statusText);
            }
            notificationBuilder.setOngoing(false);
            notificationManager.notify(1, notificationBuilder.build());

        } else {
            if (bigText != null) {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(statusText));
            } else {
                notificationBuilder.setContentText(statusText);
            }
            // With nothing in progress, the bar is shown full (100 of 100).
            notificationBuilder.setProgress(100, 100, false).setOngoing(false);
            notificationManager.notify(1, notificationBuilder.build());


        }
    }

    /**
     * Picks the first category whose extension list matches, checking image, audio, video,
     * document, archive, then torrent. A match is any substring of the URL, host and query
     * included, and within a category the last matching extension wins. A URL that matches nothing
     * produces no broadcast.
     */
    public static void sendWaitingIntent(String url, String fileName, long maxBytes) {

            AppConfig.log("sendWaitingIntent received for  " + url);
            // A null name falls back to the last path segment of the URL, without its extension,
            // which is added below.
            if (fileName == null) {
                fileName = FilenameUtils.getBaseName(url);
            }
            ArrayList<String> imageExtensions = Util.getImageExtensions();
            ArrayList<String> audioExtensions = Util.getAudioExtensions();
            ArrayList<String> videoExtensions = Util.getVideoExtensions();
            ArrayList<String> documentExtensions = Util.getDocumentExtensions();
            ArrayList<String> archiveExtensions = Util.getArchiveExtensions();
            ArrayList<String> torrentExtensions = Util.getTorrentExtensions();
            AppConfig.log("sendWaitingIntent filename was " + fileName);
            String type = "";
            String extension = "";

            for (String ext : imageExtensions) {
                if (url.contains(ext)) {
                    type = "DATA_IMAGE";
                    extension = ext;
                }
            }
            // Later categories are searched only while no earlier category has matched.
            if (type.equals("")) {
                for (String ext : audioExtensions) {
                    if (url.contains(ext)) {
                        type = "DATA_AUDIO";
                        extension = ext;
                    }
                }
            }
            if (type.equals("")) {
                for (String ext : videoExtensions) {
                    if (url.contains(ext)) {
                        type = "DATA_VIDEO";
                        extension = ext;
                    }
                }
            }
            if (type.equals("")) {
                for (String ext : documentExtensions) {
                    if (url.contains(ext)) {
                        type = "DATA_DOC";
                        extension = ext;
                    }
                }
            }
            if (type.equals("")) {
                for (String ext : archiveExtensions) {
                    if (url.contains(ext)) {
                        type = "DATA_ZIP";
                        extension = ext;
                    }
                }
            }
            if (type.equals("")) {
                for (String ext : torrentExtensions) {
                    if (url.contains(ext)) {
                        type = "DATA_OTHER";
                        extension = ext;
                    }
                }
            }
            if (!type.equals("")) {
                //then it is file URL so send data is add wait
                try {


                    DownloadItem item = new DownloadItem();
                    // The id and the timestamp both come from the clock but are read separately.
                    item.downloadId = System.currentTimeMillis();
                    item.dataType = type;
                    item.extension = extension;
                    item.fileName = fileName;
                    // The extension is appended as is, so if the video list holds ".mp4", the name
                    // "clip" becomes clip.mp4 in the download directory.
                    String fName = getDownloadDir().getCanonicalPath() + File.separator + fileName + extension;
                    File f = new File(fName);

                    // On a clash, one timestamped name such as clip_<millis>.mp4 is used; that new
                    // name is not checked again.
                    if (f.exists()) {
                        fName = getDownloadDir().getCanonicalPath() + File.separator + fileName + "_" + System.currentTimeMillis() + extension;
                    }
                    item.path = fName;

                    item.progress = 0;
                    item.status = "DATA_STATUS_WAITING";
                    item.url = url;
                    item.timestamp = System.currentTimeMillis();
                    // A maxBytes of zero means the size is unknown, so totalSize keeps its
                    // default.
                    if (maxBytes != 0) {
                        item.totalSize = maxBytes;
                    }

                    // Sent through LocalBroadcastManager, so only receivers inside this process
                    // get the item.
                    Intent in = new Intent(MyIntents.addWait);
                    in.putExtra(MyIntents.data, item);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(in);
                    AppConfig.log("sendWaitingIntent ADD_WAIT Called for " + url);

                } catch (Exception e) {
                    AppConfig.log("Excepton " + e);
                }
            }


    }

    /**
     * Sends removeWait before refresh, so listeners drop waiting items before the list reloads.
     */
    public static void removeWaiting() {
        AppConfig.log("remove wait called");
        Intent i = new Intent(MyIntents.removeWait);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        refreshList();
    }

    public static void refreshList() {
        AppConfig.log("refresh called");
        Intent i = new Intent(MyIntents.refresh);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);

    }

    /**
     * Tags the main action with type code 1004 and carries the progress value in the count extra.
     */
    public static void sendProgress(int progress) {
        Intent in = new Intent(MyIntents.mainAction);
        in.putExtra(MyIntents.type, 1004);
        in.putExtra(MyIntents.count, progress);
        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
    }

    /**
     * Sends the toast action with no extras.
     */
    public static void sendUpdateIntent() {

        Intent intent = new Intent(MyIntents.downloadToast);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
