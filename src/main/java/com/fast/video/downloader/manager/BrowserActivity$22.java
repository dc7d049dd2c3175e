package com.fast.video.downloader.manager;

import android.support.v4.app.ActivityCompat;
import android.view.View;

class BrowserActivity$22 implements View.OnClickListener {

    final BrowserActivity activity;

    BrowserActivity$22(BrowserActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // The result comes back with request code 1, so the permission result handler must check
        // for 1.
        ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
    }
}
