package com.fast.video.downloader.manager.filemanager.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.filemanager.managers.FileBroadCastManager;

import java.io.File;
import java.util.ArrayList;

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

    /**
     * The user goes to the destination folder, then picks Select on the toolbar; the files are
     * copied or moved into the manager's current folder then.
     */
    void selectDestination(final FileBroadCastManager manager, final ArrayList<File> selected, final int action) {
        Toast.makeText(getActivity(), R.string.select_destination, Toast.LENGTH_SHORT).show();
        toolbar.inflateMenu(R.menu.copy_move);
        toolbar.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_main);
            }
        });
        toolbar.findViewById(R.id.selectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File destination = manager.fileManager.getCurrentDir();
                if (action == R.id.copyButton1) {
                    manager.copyFiles(selected, destination);
                } else {
                    manager.moveFiles(selected, destination);
                }
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_main);
            }
        });
    }
}
