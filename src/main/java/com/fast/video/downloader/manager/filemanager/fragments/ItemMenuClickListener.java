/*
 * Forwards a choice from the long-press item menu to one OnLongPressListener action for a single
 * position. The caller sets listener and position before the menu is shown, and every action
 * receives that same position.
 */
package com.fast.video.downloader.manager.filemanager.fragments;

import android.content.DialogInterface;

import com.fast.video.downloader.manager.R;

class ItemMenuClickListener implements DialogInterface.OnClickListener {
    StartFileManagerFragment.OnLongPressListener listener;
    int position;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is matched against the menu's item ids, and any other value is ignored.
        switch (which) {

            case R.id.send:
                listener.sendItem(position);
                break;
            case R.id.remove:
                listener.removeItem(position);
                break;
            case R.id.open:
                listener.openItem(position);
                break;
            case R.id.rename:
                listener.renameItem(position);
                break;
            case R.id.copy:
                listener.copyItem(position);
                break;
            case R.id.move:
                listener.moveItem(position);
                break;
            default:
                break;
        }

    }
}
