package com.fast.video.downloader.manager.filemanager.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

/**
 * Common base type for the file manager fragments: what FileBroadCastManager reaches of the
 * fragment it works for.
 */
public abstract class BaseFileMangerFragment extends Fragment {

    public Toolbar toolbar;

    /**
     * Called after FileBroadCastManager made a folder the current one.
     */
    public void onDirectoryOpened() {
    }

    /**
     * Called after each action of FileBroadCastManager, to show its result.
     */
    public void updateViews() {
    }
}
