/*
 * A bare AppCompatDialog subclass whose protected constructor only passes the given context on.
 */
package com.fast.video.downloader.manager;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;

public class MaterialDialog extends AppCompatDialog {
    protected MaterialDialog(Context context) {
        super(context);
    }
}
