/*
 * Lists one folder at a time in a one-column grid, filled by a FileBroadCastManager that owns a
 * CoreFileManager with a stack of folders; the top of that stack is the folder shown. onCreateView
 * builds the adapter and hands it to the manager, onResume reloads the list, and goUp pops the
 * stack for the activity's back button. A long press shows the item menu, whose choices land in
 * longPressListener and act on the one file pressed.
 */
package com.fast.video.downloader.manager.filemanager.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.filemanager.adapters.BaseAdapter;
import com.fast.video.downloader.manager.filemanager.adapters.DisplayFragmentAdapter;
import com.fast.video.downloader.manager.filemanager.managers.CoreFileManager;
import com.fast.video.downloader.manager.filemanager.managers.FileBroadCastManager;
import com.fast.video.downloader.manager.view.SpacesItemDecoration;

import java.io.File;
import java.util.ArrayList;

/**
 * The folder browser: lists one folder with DisplayFragmentAdapter. A tap opens a file or goes into
 * a folder, back goes up a folder, and a long press opens the item menu.
 */
public class FileManagerFragment extends BaseFileMangerFragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Created empty in onCreateView. Its files list is what every position in the callbacks below
     * indexes.
     */
    DisplayFragmentAdapter adapter;
    /**
     * Owns the CoreFileManager and its path stack. It is made anew in each onCreateView, so the
     * stack restarts from the path argument.
     */
    FileBroadCastManager broadCastManager;

    /**
     * path is the folder shown first.
     */
    public static FileManagerFragment newInstance(String path) {
        // The path goes into the arguments, which the system keeps when it recreates the fragment.
        FileManagerFragment fragment = new FileManagerFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives manager what it works with: the list settings of FMPrefsActivity, the start folder
     * with its parents beneath it on the path stack, the adapter it fills and the fragment it
     * updates.
     */
    static void handOn(FileBroadCastManager manager, BaseFileMangerFragment fragment, BaseAdapter adapter, File directory) {
        CoreFileManager fileManager = new CoreFileManager();
        applySettings(fileManager, fragment.getActivity());
        // Parents go on first, so the start folder pushed next is on top and getCurrentDir returns
        // it. With the parents beneath, goUp can climb above the start folder.
        fileManager.pushParentPaths(true, directory);
        fileManager.pathStack.push(directory);
        // The activity serves as the manager's context, so handOn must run while the fragment is
        // attached.
        manager.context = fragment.getActivity();
        manager.fileManager = fileManager;
        manager.adapter = adapter;
        manager.fragment = fragment;
    }

    /**
     * The keys and values are those of R.xml.preference_common.
     */
    static void applySettings(CoreFileManager fileManager, Context context) {
        // When a key was never saved, the defaults given here apply, so a fresh install still gets
        // a full set of settings.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        fileManager.sortOrder = prefs.getString("SORT_ORDER", "FILE_MANAGER_ASC");
        fileManager.sortField = prefs.getString("SORT_BY", "FILE_MANAGER_NAME");
        fileManager.showHidden = prefs.getBoolean("SHOW_HIDDEN_FILES", false);
        fileManager.caseSensitive = prefs.getBoolean("IS_CASE_SENSITIVE", false);
    }

    /**
     * Shows the item menu (R.menu.file_item_menu) and passes the chosen item's id to listener as
     * which.
     */
    static void showItemMenu(Context context, final DialogInterface.OnClickListener listener) {
        // A MenuBuilder is inflated only to read the titles and ids of the menu resource. The menu
        // itself is never shown; the dialog lists its titles in menu order.
        final Menu menu = new MenuBuilder(context);
        new MenuInflater(context).inflate(R.menu.file_item_menu, menu);
        CharSequence[] titles = new CharSequence[menu.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = menu.getItem(i).getTitle();
        }
        new AlertDialog.Builder(context).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Turns the row index into the menu item id, so listener can switch on ids without
                // knowing the menu order.
                listener.onClick(dialog, menu.getItem(which).getItemId());
            }
        }).show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.file_manager_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        adapter = new DisplayFragmentAdapter(new ArrayList<File>(), itemClickListener, getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.spacing)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The path argument must be set, as newInstance does; a null path throws in the File
        // constructor.
        File directory = new File(getArguments().getString("path"));
        broadCastManager = new FileBroadCastManager();
        // Runs after the adapter exists, since the manager keeps a reference to it.
        handOn(broadCastManager, this, adapter, directory);
        return rootView;
    }

    /**
     * Lists the current folder, also on coming back from the settings, whose changes it follows.
     * The title is set here, after the activity has put its own title on the toolbar.
     */
    @Override
    public void onResume() {
        super.onResume();
        toolbar.setTitle(broadCastManager.fileManager.getCurrentDir().getName());
        // Settings are applied before refresh, so a sort or hidden-files change made in
        // FMPrefsActivity shows in the new listing.
        applySettings(broadCastManager.fileManager, getActivity());
        broadCastManager.refresh();
    }

    @Override
    public void onDirectoryOpened() {
        // Selection is kept by position, which means nothing in another folder.
        adapter.clearSelection();
        // A newly opened folder starts at its first entry rather than at the old scroll offset.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void updateViews() {
        // The empty text shows exactly when the adapter holds no files.
        emptyView.setVisibility(adapter.files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Goes up to the parent folder. Returns false at the top of the path stack or when the parent
     * can't be read, so the screen may close instead.
     */
    public boolean goUp() {
        // A stack of one means the bottom folder is shown and there is no parent to go to.
        if (broadCastManager.fileManager.pathStack.size() < 2) {
            return false;
        }
        // Popping first makes getCurrentDir return the parent. If the parent can't be read, the
        // popped folder is pushed back and the stack is left as it was.
        File current = broadCastManager.fileManager.pathStack.pop();
        File parent = broadCastManager.fileManager.getCurrentDir();
        if (!parent.canRead()) {
            broadCastManager.fileManager.pathStack.push(current);
            return false;
        }
        toolbar.setTitle(parent.getName());
        broadCastManager.populateList(parent);
        // Clears the selection and scrolls to the top, as when entering a folder.
        onDirectoryOpened();
        return true;
    }

    private DisplayFragmentAdapter.OnItemClickListener itemClickListener = new DisplayFragmentAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Files and folders both go to openFile, which opens the file or enters the folder.
            broadCastManager.openFile(adapter.files.get(position));
        }

        @Override
        public void onItemCheck(int position) {
            // Selection here is by position in the listed folder, unlike the path-keyed selection
            // of the category screen.
            adapter.toggleSelection(position);
        }

        @Override
        public void onItemLongClick(int position) {
            // A new listener for each long press carries the position, so the menu choice acts on
            // the file that was pressed.
            ItemMenuClickListener menuListener = new ItemMenuClickListener();
            menuListener.listener = longPressListener;
            menuListener.position = position;
            showItemMenu(getActivity(), menuListener);
        }
    };

    /**
     * Positions index the adapter's files, the folder as listed.
     */
    private StartFileManagerFragment.OnLongPressListener longPressListener = new StartFileManagerFragment.OnLongPressListener() {
        @Override
        public void openItem(int position) {
            broadCastManager.openFile(adapter.files.get(position));
        }

        @Override
        public void sendItem(int position) {
            // Share, delete, copy and move take lists. selectOne wraps only the pressed file, so
            // these menu actions ignore any checked selection.
            broadCastManager.shareFiles(selectOne(position));
        }

        @Override
        public void removeItem(int position) {
            broadCastManager.deleteFiles(selectOne(position));
        }

        @Override
        public void renameItem(int position) {
            // The file is captured when the dialog opens, so a relisting before OK still renames
            // the file that was pressed.
            final File file = adapter.files.get(position);
            final EditText input = new EditText(getActivity());
            input.setText(file.getName());
            new AlertDialog.Builder(getActivity()).setMessage(R.string.rename_newName).setView(input)
                    .setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The result is shown as a toast. The list is reloaded only on
                            // success, so a failed rename leaves it unchanged.
                            if (CoreFileManager.renameFile(file, input.getText().toString())) {
                                Toast.makeText(getActivity(), R.string.success_rename, Toast.LENGTH_SHORT).show();
                                broadCastManager.refresh();
                            } else {
                                Toast.makeText(getActivity(), R.string.error_rename, Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).create().show();
        }

        @Override
        public void copyItem(int position) {
            // Copy and move differ only in the button id passed to selectDestination.
            selectDestination(broadCastManager, selectOne(position), R.id.copyButton1);
        }

        @Override
        public void moveItem(int position) {
            selectDestination(broadCastManager, selectOne(position), R.id.moveButton1);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public int describeContents() {
            return 0;
        }
    };

    /**
     * Returns a new one-element list. For example, position 2 gives a list holding only files[2].
     */
    private ArrayList<File> selectOne(int position) {
        ArrayList<File> selected = new ArrayList<>();
        selected.add(adapter.files.get(position));
        return selected;
    }
}
