/*
 * Handles OK in renameDialog. It renames the item's file within item.path to the typed base name,
 * keeping its extension. It then updates the item, its stored record and the media store,
 * refreshes the activity's list and hides the keyboard. All three fields must be set before the
 * click, as renameDialog does.
 */
package com.fast.video.downloader.manager.down;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fast.video.downloader.manager.AppConfig;
import com.fast.video.downloader.manager.helper.util.Util;

import java.io.File;

class RenameClickListener implements DialogInterface.OnClickListener{
    /**
     * All three are assigned by renameDialog right after construction.
     */
    BaseDownloadActivity activity;
    DownloadItem item;
    TextView nameInput;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is used exactly as typed, with no trimming.
        String name = nameInput.getText().toString();
        File source = new File(item.path, item.fileName+ item.extension);
        File target = new File(item.path, name+ item.extension);
        // With the name unchanged, nothing is renamed.
        if (!item.fileName.equals(name)) {
            // item.fileName, its stored record and the media store change only when renameTo
            // succeeds. An existing file of the new name is kept, and the failure is only logged.
            if (!target.exists() && source.renameTo(target)) {
                item.fileName = name;
                // The record is saved again with the new name and every other field as it was.
                JsonHelper.saveItemValues(item.downloadId, item.url, item.fileName, item.extension, item.dataType, item.path, item.status, item.downloadedSize, item.totalSize);
                //delete old media entry
                String mediaContentUri = Util.getMediaContentUri(source, activity
                        .getContentResolver
                                ());
                Util.deleteFromMediaStore(activity, mediaContentUri);
                //add new media entry
                Util.scanMediaFiles(activity, new String[]{target
                        .getAbsolutePath()}, new String[]{"*/*"});
                activity.refreshList();
            } else {
                AppConfig.logMessage("DashboardActivity", "'" + source.getName()
                        + "' ic_file not renamed ");
            }
        }
        // The keyboard is hidden in every case, including an unchanged name or a failed rename.
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

    }
}
