/*
 * Builds the file manager's start screen: a first row of per-category counts, followed by groups
 * of recent files sorted by category, age and parent folder. Attaching runs four MediaStore cursor
 * loaders. The image, audio and video loaders set their counts, while the files loader fills files
 * and starts GetFilesTask, which groups the files off the main thread and passes them to
 * showChronologicalList and a new adapter. The loading flag is set in startLoaders and cleared at
 * the end of showChronologicalList, so no second refresh starts while one is running. Clicks
 * select items in an action mode and long presses open a per-item menu; both send their files to
 * FileBroadCastManager.
 */
package com.fast.video.downloader.manager.filemanager.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.fast.video.downloader.manager.AppConfig;
import com.fast.video.downloader.manager.PrefsHelper;
import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.filemanager.adapters.StartFragmentAdapter;
import com.fast.video.downloader.manager.filemanager.managers.CoreFileManager;
import com.fast.video.downloader.manager.filemanager.managers.FileBroadCastManager;
import com.fast.video.downloader.manager.helper.util.Util;
import com.fast.video.downloader.manager.model.Type;
import com.fast.video.downloader.manager.view.SpacesItemDecoration;
import com.ocpsoft.pretty.time.PrettyTime;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;

/**
 * Also acts as the LoaderManager callback for its own cursor loaders, which it tells apart by id.
 * Ids 0 to 3 query the external volume and 10 to 13 the internal one.
 */
public class StartFileManagerFragment extends BaseFileMangerFragment implements LoaderManager.LoaderCallbacks {
    View rootView;
    private RecyclerView recyclerView;
    private File currentDirectory;
    /**
     * Paths from the last files-loader run, newest first. Long-press positions index into this
     * list, and buildChronologicalList reads it.
     */
    private ArrayList<File> files;
    private final String keyCaseSensitive = "IS_CASE_SENSITIVE";
    private final String keyShowHiddenFiles = "SHOW_HIDDEN_FILES";
    private final String keySortOrder = "SORT_ORDER";
    private final String keySortBy = "SORT_BY";
    /**
     * Adapter data as refreshAdapter and showChronologicalList build it: index 0 holds the counts
     * list and the entries after it are Type groups.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Saved groups from FileJsonHelper, merged without duplicates by Type.equals. Because of
     * setRetainInstance, they persist while the views are recreated.
     */
    private ArrayList<Type> types = new ArrayList<>();

    /**
     * Images, audios and videos come from loaders 0 to 2 or from the saved prefs. Docs, apks, zips
     * and other are recounted from zero by each buildChronologicalList run.
     */
    int docsCount = 0, audiosCount = 0
            , imagesCount = 0, videosCount = 0
            , zipsCount = 0, apksCount = 0, otherCount = 0;
    /**
     * Eight entries in the order images, audios, videos, apks, docs, zips, other, Downloads. The
     * same list object sits at items index 0, so clearing and refilling it changes the shown row
     * in place.
     */
    ArrayList<Integer> counts = new ArrayList<>();
    /**
     * True from startLoaders until showChronologicalList finishes. While it is true, updateViews
     * and pull-to-refresh do not start another load.
     */
    private boolean loading = false;
    private SharedPreferences prefs;

    FileBroadCastManager broadCastManager;
    StartFragmentAdapter adapter;
    /**
     * True between onAttach and onDetach. GetFilesTask touches views only while it is true.
     */
    private boolean attached = false;
    private boolean normalMode;
    /**
     * Non-null only while the selection mode is open; onDestroyActionMode resets it to null.
     */
    private ActionMode actionMode;


    private StartFragmentAdapter.OnItemClickListener itemClickListener = new StartFragmentAdapter.OnItemClickListener() {
        // The first click starts a selection mode holding that path. Later clicks toggle paths,
        // and the title shows the count, for example 2 followed by the selected-items text.
        // Deselecting the last path finishes the mode, which clears the selection through
        // onDestroyActionMode.
        @Override
        public void onItemClick(int position, String path) {
            normalMode = false;
            if (actionMode != null) {
                adapter.toggleSelection(path);
                actionMode.setTitle(adapter.selectedItems.size() + "  " + getString(R.string.info_items_selected));
                if (adapter.selectedItems.size() > 0) {
                    return;
                }
                actionMode.finish();
                return;
            }

            actionMode = getActivity().startActionMode(actionModeCallback);
            adapter.toggleSelection(path);
            actionMode.setTitle(adapter.selectedItems.size() + "  " + getString(R.string.info_items_selected));
        }

        // The position is the index of a File equal to this path in files, so the long-press
        // actions below act on that same list entry.
        @Override
        public void onItemLongClick(String path) {
            ItemMenuClickListener menuListener = new ItemMenuClickListener();
            menuListener.listener = longPressListener;
            menuListener.position = files.indexOf(new File(path));
            FileManagerFragment.showItemMenu(getActivity(), menuListener);
        }
    };
    /**
     * Drives the multi-select mode. Each menu action applies to all selected paths at once, and
     * ending the mode clears the adapter's selection.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            return true;
        }

        // Returning false tells the framework the menu was not changed.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = false;
            int itemId = item.getItemId();
            // The paths are copied into Files before the mode ends, because onDestroyActionMode
            // clears the adapter's selection map.
            ArrayList<File> selected = new ArrayList<>();
            for (String path : adapter.selectedItems.keySet()) {
                selected.add(new File(path));
            }
            if (itemId == R.id.shareButton1) {
                broadCastManager.shareFiles(selected);
                handled = true;
            } else if (itemId == R.id.deleteButton1) {
                broadCastManager.deleteFiles(selected);
                handled = true;
            } else if (itemId == R.id.moveButton1 || itemId == R.id.copyButton1) {
                // Copy and move only record the files and the chosen action here. They run later,
                // when a destination is picked from the toolbar.
                selectDestination(selected, itemId);
                handled = true;
            }
            // The files are taken, so the selection ends with the mode.
            mode.finish();
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the mode ends, including after any action above. The next item click
            // then starts a fresh mode.
            actionMode = null;
            adapter.clearSelection();
            normalMode = true;
        }
    };
    /**
     * Single-file versions of the selection actions. Each wraps files.get(position) in a one-entry
     * list so the same FileBroadCastManager calls serve one file or many. Parcelable comes from
     * OnLongPressListener, and this instance writes nothing to a parcel.
     */
    private OnLongPressListener longPressListener = new OnLongPressListener() {
        @Override
        public void openItem(int position) {
            broadCastManager.openFile(files.get(position));
        }

        @Override
        public void sendItem(int position) {
            ArrayList<File> selected = new ArrayList<>();
            selected.add(files.get(position));
            broadCastManager.shareFiles(selected);
        }

        @Override
        public void removeItem(int position) {
            ArrayList<File> selected = new ArrayList<>();
            selected.add(files.get(position));
            broadCastManager.deleteFiles(selected);
        }

        @Override
        public void renameItem(int position) {
            showRenameDialog(files.get(position));
        }

        @Override
        public void copyItem(int position) {
            ArrayList<File> selected = new ArrayList<>();
            selected.add(files.get(position));
            selectDestination(selected, R.id.copyButton1);
        }

        @Override
        public void moveItem(int position) {
            ArrayList<File> selected = new ArrayList<>();
            selected.add(files.get(position));
            selectDestination(selected, R.id.moveButton1);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public int describeContents() {
            return 0;
        }
    };
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Each query reports through here. Ids 0 to 2 and 10 to 12 take only the row count of their
     * cursor, save it in PrefsHelper for the next refreshAdapter, and redraw the counts row. Ids 3
     * and 13 rebuild files and start the grouping task.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor result = (Cursor) data;
        if (loader.getId() == 0 || loader.getId() == 10) {
            result.moveToFirst();

            imagesCount = result.getCount();
            PrefsHelper.getInstance().putInt("images", imagesCount);
            AppConfig.log("finished loader 0 images count " + imagesCount);
            updateCountsOnUi();
        } else if (loader.getId() == 1 || loader.getId() == 11) {
            result.moveToFirst();

            audiosCount = result.getCount();
            PrefsHelper.getInstance().putInt("audios", audiosCount);
            AppConfig.log("finished loader 1 audios count " + audiosCount);
            updateCountsOnUi();
        } else if (loader.getId() == 2 || loader.getId() == 12) {
            result.moveToFirst();

            videosCount = result.getCount();
            PrefsHelper.getInstance().putInt("videos", videosCount);
            AppConfig.log("finished loader 2 videos count " + videosCount);
            updateCountsOnUi();
        } else if (loader.getId() == 3 || loader.getId() == 13) {
            result.moveToFirst();
            final int fileCount = result.getCount();
            AppConfig.log("finished loader 3 files count " + fileCount);
            if (!result.isClosed()) {
                AppConfig.log("cursor size was " + result.getCount());
                // Position -1 lies before the first row; the loop then moves to each row by index,
                // from 0 to fileCount minus 1.
                result.moveToPosition(-1);
                int dataColumn = result.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                // The list is rebuilt from scratch on every load from the DATA column, one File
                // per row, into a new list, so a GetFilesTask still reading the old one is left
                // alone. The cursor stays open: the loader owns it and may deliver it again.
                ArrayList<File> loaded = new ArrayList<>();
                for (int i = 0; i < fileCount; i++) {
                    result.moveToPosition(i);

                    String path = result.getString(dataColumn);
                    loaded.add(new File(path));
                }
                files = loaded;
            }
            // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
            // executor. The thread pool keeps this task from waiting behind unrelated tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new GetFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new GetFilesTask().execute();
            }

        }


    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.file_manager_fragment_start, container, false);
        // Keeps this fragment instance, with files, types and counts, across activity recreation,
        // so only the views are rebuilt.
        setRetainInstance(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.file_manager);
        files = new ArrayList<>();
        broadCastManager = new FileBroadCastManager();
        // refreshAdapter below builds and attaches a new adapter, so this first instance is the
        // one handOn passes to the manager.
        adapter = new StartFragmentAdapter(items, itemClickListener, getActivity());
        // The manager lists its current folder into these files after an action; updateViews
        // then reloads this screen.
        adapter.files = new ArrayList<>();
        // currentDirectory is already set here, because onCreate runs before onCreateView.
        FileManagerFragment.handOn(broadCastManager, this, adapter, currentDirectory);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        // Saved counts and groups fill the list straight away, before any loader delivers results.
        refreshAdapter();
        normalMode = true;
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeColors));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a load is running the pull is ignored and the spinner stopped; loading is
                // cleared only at the end of showChronologicalList.
                if (!loading) {
                    startLoaders();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        return rootView;
    }

    /**
     * Fills the screen from saved state before the loaders report. Counts come from PrefsHelper,
     * defaulting to 0 when a key is absent, while zips and other keep their current field values.
     * Groups from FileJsonHelper are merged into types, skipping any already present by
     * Type.equals. A new adapter over items is then attached.
     */
    private void refreshAdapter() {
        imagesCount = PrefsHelper.getInstance().getInt("images", 0);
        videosCount = PrefsHelper.getInstance().getInt("videos", 0);
        audiosCount = PrefsHelper.getInstance().getInt("audios", 0);
        docsCount = PrefsHelper.getInstance().getInt("docs", 0);
        apksCount = PrefsHelper.getInstance().getInt("apks", 0);
        ArrayList<Type> typeArrayList = FileJsonHelper.loadTypes();
        for (Type type : typeArrayList) {
            if (!types.contains(type)) {
                types.add(type);
            }

        }
        counts.clear();
        counts.add(imagesCount);
        counts.add(audiosCount);
        counts.add(videosCount);
        counts.add(apksCount);
        counts.add(docsCount);
        counts.add(zipsCount);
        counts.add(otherCount);
        // The last count is the number of entries listed in the public Downloads folder. It is 0
        // when the folder is missing or listFiles returns null.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File[] downloadFiles = downloads.listFiles();
        if (downloads.exists() && downloadFiles != null) {
            counts.add(downloadFiles.length);
        } else counts.add(0);
        items.clear();
        items.add(counts);
        AppConfig.log("Types goInit " + typeArrayList.size());
        items.addAll(types);

        adapter = new StartFragmentAdapter(items, itemClickListener, getActivity());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    public StartFileManagerFragment() {
        super();
    }

    /**
     * Reloads the screen after file changes. The call is ignored while a load is running.
     */
    @Override
    public void updateViews() {
        if (!loading) {
            startLoaders();
        }
    }

    /**
     * Asks for a new name, prefilled with the current one. On success the manager relists its
     * current folder; on failure only an error toast is shown. Cancel just closes the dialog.
     */
    private void showRenameDialog(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText input = new EditText(getActivity());
        input.setText(file.getName());
        builder.setMessage(getString(R.string.rename_newName)).setView(input)
                .setPositiveButton(getString(R.string.rename), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (CoreFileManager.renameFile(file, input.getText().toString())) {
                            Toast.makeText(getActivity(), getString(R.string.success_rename), Toast.LENGTH_SHORT).show();
                            broadCastManager.populateList(broadCastManager.fileManager.getCurrentDir());
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.error_rename), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).create().show();
    }

    // Shows the copy/move toolbar menu and runs the action on the chosen destination
    private void selectDestination(final ArrayList<File> selected, final int action) {
        // The selected list is captured by both listeners, so it outlives the action mode. Both
        // buttons clear the selection and swap the toolbar back to the main menu.
        Toast.makeText(getActivity(), getString(R.string.select_destination), Toast.LENGTH_SHORT).show();
        toolbar.inflateMenu(R.menu.copy_move);
        toolbar.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.clearSelection();
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_main);
            }
        });
        toolbar.findViewById(R.id.selectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The destination is the manager's current folder at the moment Select is tapped,
                // so the user browses to it first.
                File destination = broadCastManager.fileManager.getCurrentDir();
                if (action == R.id.copyButton1) {
                    broadCastManager.copyFiles(selected, destination);
                } else if (action == R.id.moveButton1) {
                    broadCastManager.moveFiles(selected, destination);
                }
                adapter.clearSelection();
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_main);
            }
        });
    }

    /**
     * Picks the starting folder before the view exists: the external storage root when write
     * permission is granted, otherwise "/".
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path;

        final String rootStorageDir = Environment.getExternalStorageDirectory()
                .toString();

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            path = "/";
        } else {
            path = rootStorageDir;
        }

        currentDirectory = new File(path);


    }


    /**
     * Restarts ids 0 to 3, so each call drops any earlier cursor for those ids and queries again.
     * Results may arrive in any order through onLoadFinished. loading is set first so overlapping
     * refreshes are refused.
     */
    public final void startLoaders() {
        loading = true;
        AppConfig.log("inside init loader images ");
        getLoaderManager().restartLoader(0, null, this);

        getLoaderManager().restartLoader(1, null, this);
        getLoaderManager().restartLoader(2, null, this);
        getLoaderManager().restartLoader(3, null, this);


    }


    /**
     * Actions the long-press menu runs on a position in files. Because it extends Parcelable,
     * implementations must also supply writeToParcel and describeContents.
     */
    public interface OnLongPressListener extends Parcelable {
        void openItem(int position);

        void sendItem(int position);

        void removeItem(int position);

        void renameItem(int position);

        void copyItem(int position);

        void moveItem(int position);


    }


    /**
     * Builds one query per id for images, audio, video or all files. Ids 0 to 3 use the external
     * volume and 10 to 13 the internal one; any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case 0:
            case 10: {
                AppConfig.log("created loader 0");

                String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
                Uri uri;
                if (id == 0) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    cursorLoader = new CursorLoader(
                            getActivity(),   // Parent activity context
                            uri,        // Table to query
                            projection,     // Projection to return
                            null,            // No selection clause
                            null,            // No selection arguments
                            MediaStore.Images.Media._ID             // Default sort order
                    );
                } else {
                    uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                    cursorLoader = new CursorLoader(
                            getActivity(),   // Parent activity context
                            uri,        // Table to query
                            projection,     // Projection to return
                            null,            // No selection clause
                            null,            // No selection arguments
                            MediaStore.Images.Media._ID             // Default sort order
                    );
                }
                break;
            }
            case 1:
            case 11:
                AppConfig.log("created loader 1");

                // projection and uri are declared in this case but stay in scope for the cases
                // below. They are unassigned when those cases are entered directly, so each later
                // case assigns them before use.
                String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME};

                Uri uri;
                if (id == 1) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    cursorLoader = new CursorLoader(
                            getActivity(),   // Parent activity context
                            uri,        // Table to query
                            projection,     // Projection to return
                            null,            // No selection clause
                            null,            // No selection arguments
                            MediaStore.Audio.Media._ID             // Default sort order
                    );
                } else {
                    uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                    cursorLoader = new CursorLoader(
                            getActivity(),   // Parent activity context
                            uri,        // Table to query
                            projection,     // Projection to return
                            null,            // No selection clause
                            null,            // No selection arguments
                            MediaStore.Audio.Media._ID             // Default sort order
                    );
                }
                break;
            case 2:
            case 12:
                projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME};
                AppConfig.log("created loader 2");


                if (id == 2) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    cursorLoader = new CursorLoader(
                            getActivity(),   // Parent activity context
                            uri,        // Table to query
                            projection,     // Projection to return
                            null,            // No selection clause
                            null,            // No selection arguments
                            MediaStore.Video.Media._ID             // Default sort order
                    );
                } else {
                    uri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                    cursorLoader = new CursorLoader(
                            getActivity(),   // Parent activity context
                            uri,        // Table to query
                            projection,     // Projection to return
                            null,            // No selection clause
                            null,            // No selection arguments
                            MediaStore.Video.Media._ID             // Default sort order
                    );
                }
                break;
            case 3:
            case 13:

                projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns.DATE_MODIFIED};
                if (id == 3) {
                    uri = MediaStore.Files.getContentUri("external");
                } else {
                    uri = MediaStore.Files.getContentUri("internal");
                }

                // TimeUnit gives 1,296,000,000 here. The query keeps rows that have a name, media
                // type and MIME type and whose DATE_MODIFIED is greater than this number, newest
                // first.
                long fifteenDays = TimeUnit.DAYS.toMillis(15);
                AppConfig.log("last duration " + fifteenDays);

                String selection = "((" + MediaStore.Files.FileColumns.DISPLAY_NAME + " NOTNULL) AND (" +
                        MediaStore.Files.FileColumns.MEDIA_TYPE + " NOTNULL) AND (" +
                        MediaStore.Files.FileColumns.MIME_TYPE + " NOTNULL ) AND (" +
                        MediaStore.Files.FileColumns.DATE_MODIFIED + " > " + fifteenDays + "))";
                AppConfig.log("created loader 3");

                cursorLoader = new CursorLoader(
                        getActivity(),   // Parent activity context
                        uri,        // Table to query
                        projection,     // Projection to return
                        selection,
                        null,            // No selection arguments
                        MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC"             // Sort order
                );

                return cursorLoader;


        }

        return cursorLoader;
    }

    /**
     * Nothing to release, since no cursor reference is kept once onLoadFinished has copied the
     * paths.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }


    /**
     * Replaces the counts row on the UI thread and redraws only position 0. When items is empty
     * nothing is added, so the row appears only after refreshAdapter or showChronologicalList
     * fills items.
     */
    private void updateCountsOnUi() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                counts.clear();
                counts.add(imagesCount);
                counts.add(audiosCount);
                counts.add(videosCount);
                counts.add(apksCount);
                counts.add(docsCount);
                counts.add(zipsCount);
                counts.add(otherCount);
                File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File[] downloadFiles = downloads.listFiles();
                if (downloads.exists() && downloadFiles != null) {
                    counts.add(downloadFiles.length);
                } else counts.add(0);
                if (items.size() > 0) {
                    if (items.get(0) instanceof ArrayList) {
                        items.set(0, counts);

                    } else {
                        items.add(counts);
                    }
                }


                adapter.notifyItemChanged(0);

            }
        });


    }

    /**
     * Runs buildChronologicalList on a background thread, then applies the result on the main
     * thread. Views are rebuilt only if the fragment is still attached; otherwise items and counts
     * are updated without touching views.
     */
    class GetFilesTask extends AsyncTask<Void, Void, ArrayList<Type>> {


        @Override
        protected ArrayList<Type> doInBackground(Void... params) {
            return buildChronologicalList();
        }

        @Override
        protected void onPostExecute(ArrayList<Type> archiveItems) {
            super.onPostExecute(archiveItems);
            // The shown lists change here, on the main thread.
            showChronologicalList(archiveItems);
            if (attached) {
                // A new adapter over items redraws every row, and the spinner stops, which ends a
                // pull-to-refresh.
                adapter = new StartFragmentAdapter(items, itemClickListener, getActivity());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Sorts files into groups by category and age, off the main thread. synchronized serialises
     * overlapping runs started by repeated loads.
     */
    private synchronized ArrayList<Type> buildChronologicalList() {
        ArrayList<Type> archiveItems = new ArrayList<>();
        // Image, audio and video counts are left untouched here, since the loaders own them.
        docsCount = apksCount = zipsCount = otherCount = 0;
        AppConfig.log("geChronological fileandFolders size " + files.size());
        if (files.size() > 0) {
            // Age windows in ascending order: 15 and 30 minutes, 1 to 22 hours, then 2 to 14 days,
            // 37 in all. A file joins the first window larger than its age. Files 14 days old or
            // more match no window, so they are counted but not grouped.
            long fifteenMinutes = TimeUnit.MINUTES.toMillis(15);
            long thirtyMinutes = TimeUnit.MINUTES.toMillis(30);
            ArrayList<Long> durations = new ArrayList<>();
            durations.add(fifteenMinutes);
            durations.add(thirtyMinutes);
            for (int i = 1; i < 23; i++) {
                durations.add(TimeUnit.HOURS.toMillis(i));
            }
            for (int i = 2; i < 15; i++) {
                durations.add(TimeUnit.DAYS.toMillis(i));
            }
            PrettyTime prettyTime = new PrettyTime(Locale.getDefault());

            for (File file : files) {

                try {
                    String ext = FilenameUtils.getExtension(file.getName());
                    // Directories are skipped, neither counted nor grouped.
                    if (file.isFile()) {
                        String type = Util.getDataCategory(ext);
                        if (type.equals(".apk")) {
                            AppConfig.log(file.getAbsolutePath() + "type " + type);
                        }
                        switch (type) {
                            case "DATA_DOC":


                                docsCount++;
                                break;
                            case "DATA_APK":


                                apksCount++;
                                break;
                            case "DATA_ZIP":


                                zipsCount++;
                                break;
                            case "DATA_IMAGE":
                            case "DATA_AUDIO":
                            case "DATA_VIDEO":
                                // Counted by loaders 0 to 2.
                                break;
                            default:


                                otherCount++;
                                break;

                        }
                        // Only image, audio, video and document files are grouped; APKs, archives
                        // and other files are only counted.
                        if (!(type.equals("DATA_VIDEO") || type.equals("DATA_AUDIO") ||
                                type.equals("DATA_IMAGE") || type.equals("DATA_DOC"))) {
                            continue;
                        }
                        // For example, a file modified 40 minutes ago fails the 15 and 30 minute
                        // windows and lands in the 1 hour window. Its group's duration is one
                        // hour, and its date is PrettyTime's text for one hour ago.
                        for (Long duration : durations) {
                            if ((System.currentTimeMillis() - file.lastModified()) < duration) {

                                Type group = new Type();
                                group.type = type;

                                group.duration = duration;
                                group.parent = file.getParentFile().getName();
                                group.date = prettyTime.format(new Date(System.currentTimeMillis() - duration));
                                // A new group starts with this path. When an equal group already
                                // exists, the path is appended until the group holds 9, so the
                                // 10th and later matching files are counted but not listed.
                                if (!archiveItems.contains(group)) {
                                    ArrayList<String> filesPath = new ArrayList<>();
                                    filesPath.add(file.getAbsolutePath());
                                    group.files = filesPath;
                                    archiveItems.add(group);

                                } else {
                                    Type typeFromList = archiveItems.get(archiveItems.indexOf(group));
                                    typeFromList.id = archiveItems.indexOf(group);
                                    if (typeFromList.files.size() < 9) {
                                        typeFromList.files.add(file.getAbsolutePath());
                                        archiveItems.set(archiveItems.indexOf(typeFromList), typeFromList);
                                    }
                                }

                                // Stops at the first matching window, so each file joins at most
                                // one group.
                                break;
                            }
                        }
                    }


                } catch (Exception e) {
                    // A failing file, such as one whose getParentFile() is null, is logged and
                    // skipped, and the remaining files are still processed.
                    if (e.getLocalizedMessage() != null)
                        AppConfig.log("exception getChronological " + e.getLocalizedMessage());
                }


            }
        }
        return archiveItems;
    }

    /** Refreshes the counts row and the saved groups from buildChronologicalList's groups. */
    private void showChronologicalList(ArrayList<Type> archiveItems) {
        // Refilled in place, so item 0 shows these numbers whichever branch below runs.
        counts.clear();
        counts.add(imagesCount);
        counts.add(audiosCount);
        counts.add(videosCount);
        counts.add(apksCount);
        counts.add(docsCount);
        counts.add(zipsCount);
        counts.add(otherCount);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File[] downloadFiles = downloads.listFiles();
        if (downloads.exists() && downloadFiles != null) {
            counts.add(downloadFiles.length);
        } else counts.add(0);
        // Sorting uses Type's own ordering, so the position-by-position comparison below sees
        // groups in the order they were saved.
        Collections.sort(archiveItems);
        AppConfig.log("Types getChronological " + archiveItems.size());

        // Saved groups are cleared and rewritten with ids 0..n-1 only when they differ from this
        // run's in number, category, age, folder or files. When they match, the saved and shown
        // groups stay as they were and only the counts row is replaced.
        ArrayList<Type> savedTypes = FileJsonHelper.loadTypes();
        boolean changed = savedTypes.size() != archiveItems.size();
        for (int i = 0; !changed && i < savedTypes.size(); i++) {
            // Each position is compared by Type.equals and by its path list, and the loop stops at
            // the first difference.
            changed = !savedTypes.get(i).equals(archiveItems.get(i)) || !savedTypes.get(i).files.equals(archiveItems.get(i).files);
        }
        if (changed) {

            FileJsonHelper.clear();
            for (int i = 0; i < archiveItems.size(); i++) {
                Type type = archiveItems.get(i);
                type.id = i;
                FileJsonHelper.saveType(type);
            }
            // The shown groups are replaced only in this branch, with the counts row first.
            items.clear();
            items.add(counts);
            items.addAll(archiveItems);

        } else {

            if (items.size() > 0) {
                if (items.get(0) instanceof ArrayList) {
                    items.set(0, counts);
                } else items.add(counts);
            }
        }


        // Cleared last, on the main thread, so the next updateViews or pull-to-refresh can start a
        // load.
        loading = false;


    }


    /**
     * Loading begins as soon as the fragment attaches, and attached tells GetFilesTask that it may
     * touch views.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
        startLoaders();
    }

    /**
     * After detach, a finishing GetFilesTask still updates items and the saved groups but leaves
     * views alone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }
}
