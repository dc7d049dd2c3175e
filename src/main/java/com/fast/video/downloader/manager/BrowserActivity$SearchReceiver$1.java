package com.fast.video.downloader.manager;

import android.view.View;

class BrowserActivity$SearchReceiver$1 implements View.OnClickListener {

    final BrowserActivity.SearchReceiver receiver;

    BrowserActivity$SearchReceiver$1(BrowserActivity.SearchReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Opens the video list on the activity that owns the receiver.
     */
    public void onClick(View view) {
        this.receiver.this$0.showVideoList();
    }
}
