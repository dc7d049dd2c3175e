package com.fast.video.downloader.manager;

import android.content.DialogInterface;

class BrowserActivity$8 implements DialogInterface.OnClickListener {

    BrowserActivity activity;

    /**
     * The dialog is cancelled before confirming. activity must be assigned before any click.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.onDialogConfirmed();
    }
}
