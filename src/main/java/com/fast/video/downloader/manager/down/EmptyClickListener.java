/*
 * Dialog button listener that does nothing, used for renameDialog's cancel button.
 */
package com.fast.video.downloader.manager.down;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener{
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
