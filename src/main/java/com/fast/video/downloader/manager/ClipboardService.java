/*
 * Watches the system clipboard while started and opens the add screen when copied plain text
 * contains a supported site and is a valid URL. onStartCommand registers the single listener held
 * in clipListener, onDestroy unregisters it, and the listener does the checking and launching on
 * each clipboard change. The service does not accept binding.
 */
package com.fast.video.downloader.manager;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.fast.video.downloader.manager.helper.MyIntents;
import com.fast.video.downloader.manager.helper.util.Util;

import org.apache.commons.io.FilenameUtils;

public class ClipboardService extends Service {
    /**
     * Kept in a field so the same instance can be added and later removed; a new instance would
     * not match in removePrimaryClipChangedListener.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                ClipData clipData = clipboard.getPrimaryClip();
                // Only plain-text clips are read, and only their first item; other MIME types are
                // ignored without logging.
                if (clipData.getDescription().hasMimeType("text/plain")) {
                    try {
                        // Any exception from here on, such as an item with no text, is caught
                        // below and only logged.
                        String text = clipData.getItemAt(0).getText().toString();
                        AppConfig.log("new change detected in clipboard " + text);
                        // Only copied text from a supported site opens the add screen
                        for (String site : Util.getSupportedSites()) {
                            if (text.contains(site)) {
                                AppConfig.log("IT was a valid url 2 " + Util.isValidUrl(text));
                                if (Util.isValidUrl(text)) {
                                    AppConfig.log("IT was a valid url");
                                    Intent intent = new Intent(App.context, AddActivity.class);
                                    // The new-task flag is required when starting an activity from
                                    // outside an activity, as here from a service.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra(MyIntents.url, text);
                                    intent.putExtra(MyIntents.name, FilenameUtils.getName(text));
                                    App.context.startActivity(intent);
                                }
                                // Returns on the first site found even when the URL check failed,
                                // so later sites are never tried for this clip.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        AppConfig.logMessage("AppService", "Exception in  performClipboardCheck " + e.getLocalizedMessage());
                    }

                }
            }
        }
    };

    public ClipboardService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start calls.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
        // stopSelf leads to onDestroy, which removes the clipboard listener.
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Removed first, so a repeated start does not add the listener twice.
        clipboard.removePrimaryClipChangedListener(clipListener);
        clipboard.addPrimaryClipChangedListener(clipListener);
        AppConfig.log("Clipboard manager added");
        // START_STICKY asks the system to restart the service after it is killed; the intent is
        // not read here, so a restart with a null intent still registers the listener.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
        super.onDestroy();
    }

}
