package com.fast.video.downloader.manager.filemanager.fragments;

import android.support.v4.app.Fragment;

/**
 * Common base type for the file manager fragments; adds no behaviour.
 */
public abstract class BaseFileMangerFragment extends Fragment {
}
