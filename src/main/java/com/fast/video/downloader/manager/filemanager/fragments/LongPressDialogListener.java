/*
 * Forwards a choice from the long-press item menu to an OnLongPressListener, passing the stored
 * position of the pressed file.
 */
package com.fast.video.downloader.manager.filemanager.fragments;

import android.content.DialogInterface;

import com.fast.video.downloader.manager.R;

/**
 * Both fields must be set before the dialog is shown; onItemLongClick assigns them.
 */
class LongPressDialogListener implements DialogInterface.OnClickListener{

    FileTypeFragment.OnLongPressListener listener;
    int position;

    @Override
    public void onClick(DialogInterface dialogInterface, int selectedItem) {

        // selectedItem is compared with menu item ids, and any other value does nothing.
        switch (selectedItem){

            case R.id.open:
                listener.onOpen(position);
                break;

            case R.id.send:
                listener.onSend(position);
                break;

            case R.id.remove:
                listener.onRemove(position);
                break;

            case R.id.rename:
                listener.onRename(position);
                break;

            case R.id.copy:
                listener.onCopy(position);
                break;

            case R.id.move:
                listener.onMove(position);
                break;
        }
    }
}
