/*
 * Lists files found through MediaStore for one category chosen by loaderId, grouped into FileType
 * entries shown in a one-column list. loadFiles restarts the loader, onCreateLoader builds the
 * query for the current loaderId, onLoadFinished copies each row's path into files, and
 * buildFileTypes groups those files into items, which the adapter displays. A tap starts a
 * multi-select ActionMode whose actions go to the FileBroadCastManager. A long press opens an item
 * menu whose choice reaches longPressListener through LongPressDialogListener as an index into
 * files. One static instance is shared, and its loaderId decides what the next load shows.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fast.video.downloader.manager.AppConfig;
import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.filemanager.adapters.StartTypeAdapter;
import com.fast.video.downloader.manager.filemanager.managers.CoreFileManager;
import com.fast.video.downloader.manager.filemanager.managers.FileBroadCastManager;
import com.fast.video.downloader.manager.helper.util.Util;
import com.fast.video.downloader.manager.model.FileType;
import com.fast.video.downloader.manager.model.Type;
import com.fast.video.downloader.manager.view.SpacesItemDecoration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

/**
 * The loader callbacks are raw-typed, so onLoadFinished receives an Object that it casts to
 * Cursor.
 */
public class FileTypeFragment extends BaseFileMangerFragment implements LoaderManager.LoaderCallbacks
{


    /**
     * Starting folder handed to the file manager, set in onCreate to external storage or the root.
     */
    private File currentDir;

    /**
     * Paths from the latest cursor, in cursor order; positions from onItemLongClick are indexes
     * into this list.
     */
    private ArrayList<File> files;
    FileBroadCastManager broadCastManager;
    StartTypeAdapter adapter;
    private ProgressBar progressBar;
    /**
     * False while a selection is being made, and set true again when the ActionMode ends.
     */
    private boolean normalMode;

    private final String keyIsCaseSensitive= "IS_CASE_SENSITIVE";
    private final String keyShowHiddenFiles = "SHOW_HIDDEN_FILES";
    private final String keySortOrder = "SORT_ORDER";
    private final String keySortBy = "SORT_BY";

    /**
     * Backing list for the adapter, cleared and refilled by buildFileTypes; both adapters built in
     * onCreateView share this same list object.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private ArrayList<Type> types  = new ArrayList<>();

    private RecyclerView recyclerView;
    /**
     * Non-null only while a selection is active; the click listener checks it to decide whether to
     * start a new mode.
     */
    private ActionMode actionMode;

    private SharedPreferences prefs;
    /**
     * Chooses the query: 1001 images, 1002 audio, 1003 video, 1004 zip, 1005 apk, 1006 documents,
     * matching the branches in onCreateLoader and onLoadFinished.
     */
    int loaderId = 1001;
    /**
     * Swipe-to-refresh skips loading while this is true; buildFileTypes clears it when a grouping
     * finishes.
     */
    private boolean loadInProgress = false;
    /**
     * Tracks attach state so GetFilesTask only touches the views while the fragment is attached.
     */
    boolean attached = false;

    /**
     * Every tap selects or deselects the item's path, so once one item is tapped the list works as
     * a multi-select.
     */
    private StartTypeAdapter.OnItemClickListener itemClickListener = new StartTypeAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position, String path) {

            normalMode = false;
            if (actionMode != null) {
                adapter.toggleSelection(path);
                // The title shows the selection count, for example three selected paths give "3  "
                // followed by the selected-items text.
                actionMode.setTitle(adapter.selectedItems.size() + "  " + getString(R.string.info_items_selected));
                // if number of selected items is 0 then finish the ActionMode
                if (adapter.selectedItems.size() <= 0) {
                    // Finishing runs onDestroyActionMode, which clears the selection and restores
                    // normalMode.
                    actionMode.finish();
                }
            }
            else {
                // On the first tap the mode is started through the activity, and then the tapped
                // path becomes its first selected item.
                actionMode =  getActivity().startActionMode(actionModeCallback);
                adapter.toggleSelection(path);
                actionMode.setTitle(adapter.selectedItems.size() + "  " + getString(R.string.info_items_selected));
            }

        }

        @Override
        public void onItemLongClick(String path) {
            LongPressDialogListener dialogListener = new LongPressDialogListener();
            dialogListener.listener = longPressListener;
            // File equality compares paths, so this finds the row's index in files, or -1 when the
            // path is not in the list.
            dialogListener.position = files.indexOf(new File(path));
            // The dialog's choice reaches longPressListener through dialogListener, together with
            // this position.
            FileManagerFragment.showItemMenu(getActivity(), dialogListener);
        }

    };

    /**
     * Carries out the long-press menu actions for the file at a position in files, passing that
     * file to broadCastManager.
     */
    private FileTypeFragment.OnLongPressListener longPressListener  = new FileTypeFragment.OnLongPressListener() {


        @Override
        public void onOpen(int position) {
            broadCastManager.openFile(files.get(position));
        }

        @Override
        public void onSend(int position) {
            // The single file is wrapped in a list because share, delete, copy and move all take
            // lists.
            ArrayList<File> sharedFiles = new ArrayList<>();
            sharedFiles.add(files.get(position));
            broadCastManager.shareFiles(sharedFiles);
        }

        @Override
        public void onRemove(int position) {
            ArrayList<File> deletedFiles= new ArrayList<>();
            deletedFiles.add(files.get(position));
            broadCastManager.deleteFiles(deletedFiles);
        }

        @Override
        public void onRename(int position) {
            // Captured as final so the dialog's click handler renames the file that was pressed.
            final File file = files.get(position);

            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            final EditText edittext = new EditText(getActivity());
            edittext.setText(file.getName());

            dialog.setMessage(getString(R.string.rename_newName)).setView(edittext)
                    .setPositiveButton(getString(R.string.rename), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // renameFile reports whether the rename worked; only a success
                            // refreshes the manager's current folder.
                            if (CoreFileManager.renameFile(file, edittext.getText().toString())) {
                                Toast.makeText(getActivity(), getString(R.string.success_rename), Toast.LENGTH_SHORT).show();
                                broadCastManager.populateList(broadCastManager.fileManager.getCurrentDir());
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.error_rename), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null).create().show();
        }

        @Override
        public void onCopy(int position) {
            final ArrayList<File> selectedFiles = new ArrayList<>();
            selectedFiles.add(files.get(position));
            // Fixed to the copy id, so the shared Select handler below copies rather than moves.
            final int action = R.id.copyButton1;
            Toast.makeText(getActivity(), getString(R.string.select_destination),
                    Toast.LENGTH_SHORT).show();
            // Adds the Select and Cancel buttons to the toolbar while the user picks a
            // destination.
            toolbar.inflateMenu(R.menu.copy_move);
            toolbar.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Cancel drops the pending copy by clearing the selection, then swaps the
                    // toolbar back to the main menu.
                    adapter.clearSelection();

                    toolbar.getMenu().clear();
                    toolbar.inflateMenu(R.menu.menu_main);
                }

            });

            toolbar.findViewById(R.id.selectButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // copy/move the selected items
                    File destinationDir = broadCastManager.fileManager.getCurrentDir();
                    if (action == R.id.copyButton1) {
                        broadCastManager.copyFiles(selectedFiles, destinationDir);
                    } else if (action == R.id.moveButton1) {
                        broadCastManager.moveFiles(selectedFiles, destinationDir);
                    }
                    // After the copy or move, the selection is cleared and the main menu restored,
                    // the same as Cancel.
                    adapter.clearSelection();
                    toolbar.getMenu().clear();
                    toolbar.inflateMenu(R.menu.menu_main);
                }
            });
        }

        @Override
        public void onMove(int position) {
            final ArrayList<File> selectedFiles = new ArrayList<>();
            selectedFiles.add(files.get(position));
            // Fixed to the move id, so Select below moves the file.
            final int action = R.id.moveButton1;
            Toast.makeText(getActivity(), getString(R.string.select_destination),
                    Toast.LENGTH_SHORT).show();

            toolbar.inflateMenu(R.menu.copy_move);
            // add the menu with only the Select and Cancel buttons
            toolbar.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    adapter.clearSelection();
                    toolbar.getMenu().clear();
                    toolbar.inflateMenu(R.menu.menu_main);
                }

            });

            // The destination is read when Select is tapped, so browsing to another folder first
            // changes where the file goes.
            toolbar.findViewById(R.id.selectButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // copy/move the selected items
                    File destinationDir = broadCastManager.fileManager.getCurrentDir();
                    if (action == R.id.copyButton1) {
                        broadCastManager.copyFiles(selectedFiles, destinationDir);
                    } else if (action == R.id.moveButton1) {
                        broadCastManager.moveFiles(selectedFiles, destinationDir);
                    }
                    adapter.clearSelection();
                    toolbar.getMenu().clear();
                    toolbar.inflateMenu(R.menu.menu_main);
                }
            });
        }

        @Override
        public int describeContents() {
            // Parcelable is required by OnLongPressListener; this listener has no special
            // contents, so the flags are zero.
            return 0;
        }

        // Leaves the parcel empty; the listener has no fields of its own to write.
        @Override
        public void writeToParcel(Parcel parcel, int flags) {

        }
    };

    /**
     * Handles the action mode started by item clicks. Closing it sets normalMode back and clears
     * actionMode.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback()   {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflates the action menu whose item ids are handled in onActionItemClicked.
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Returning true marks the item as handled. Each action takes the selected files, and
            // the selection ends with the mode.
            boolean handled = false;
            // The list is built before mode.finish because finishing runs onDestroyActionMode,
            // which clears the adapter's selection.
            ArrayList<File> selected = new ArrayList<>();
            for (String path : adapter.selectedItems.keySet()) {
                selected.add(new File(path));
            }
            switch (item.getItemId()) {
                case R.id.shareButton1:
                    broadCastManager.shareFiles(selected);
                    handled = true;
                    break;
                case R.id.deleteButton1:
                    broadCastManager.deleteFiles(selected);
                    handled = true;
                    break;
                case R.id.moveButton1:
                case R.id.copyButton1:
                    // selectDestination receives the item id so it can tell a move from a copy.
                    selectDestination(broadCastManager, selected, item.getItemId());
                    handled = true;
                    break;
            }
            // The mode ends after any item, handled or not, so an unknown item also drops the
            // selection.
            mode.finish();
            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field makes the next tap start a fresh mode.
            actionMode = null;
            adapter.clearSelection();
            normalMode = true;
        }
    };

    SwipeRefreshLayout swipeRefresh;

    /**
     * Each branch matches a loader id from onCreateLoader. It replaces files with the DATA path of
     * every row, regroups them with buildFileTypes and refreshes the adapter. An id with no branch
     * leaves the list as it was.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {


        final Cursor cursor = (Cursor) data;
        // The list is shown and the spinner hidden before the rows are read.
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // images
        if(loader.getId() == 1001){
            files.clear();

            // The loop below seeks each index directly, so the position set here does not affect
            // which rows are read.
            cursor.moveToFirst();
            int count = cursor.getCount();

            // With a closed cursor, files stays empty and the grouping below produces no items.
            if (!cursor.isClosed()) {

                AppConfig.log("cursor size was "  + cursor.getCount());

                cursor.moveToPosition(-1);
                for (int i = 0; i < count; i++){
                        cursor.moveToPosition(i);

                        // DATA holds the file's absolute path.
                        int columnIndexData = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);

                        String path = cursor.getString(columnIndexData);
                        // Each path becomes a File without checking that it exists; buildFileTypes
                        // later skips anything that is not a regular file.
                        files.add(new File(path));
                }
            }


            buildFileTypes();
            adapter.notifyDataSetChanged();


        // videos
        }else if(loader.getId() == 1003){

            files.clear();
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (!cursor.isClosed()) {
                AppConfig.log("cursor size was "  + cursor.getCount());

                cursor.moveToPosition(-1);
                for (int i = 0; i < count; i++){
                        cursor.moveToPosition(i);

                        int columnIndexData = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        // get the video file absolute path
                        String path = cursor.getString(columnIndexData);
                        files.add(new File(path));
                }
            }

            buildFileTypes();
            adapter.notifyDataSetChanged();
        // audio
        }else if(loader.getId() == 1002){

            files.clear();
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (!cursor.isClosed()) {
                AppConfig.log("cursor size was "  + cursor.getCount());

                cursor.moveToPosition(-1);
                for (int i = 0; i < count; i++){
                        cursor.moveToPosition(i);

                        int columnIndexData = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        // get the audio file absolute path
                        String path = cursor.getString(columnIndexData);
                        files.add(new File(path));

                }
            }

            buildFileTypes();
            adapter.notifyDataSetChanged();
        // documents
        }else if(loader.getId() == 1006){

            // Unlike the media branches, files is cleared only inside the open-cursor check, so a
            // closed cursor leaves the previous paths in place.
            cursor.moveToFirst();
            int count = cursor.getCount();
            AppConfig.log("finished loader 3 files count " + count);
            if (!cursor.isClosed()) {
                AppConfig.log("cursor size was "  + cursor.getCount());

                cursor.moveToPosition(-1);

                // The column index is looked up once before the loop, since every row shares it.
                int columnIndexData = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);

                files.clear();

                for (int i = 0; i < count; i++){
                    cursor.moveToPosition(i);
                    // get the file absolute path
                    String path = cursor.getString(columnIndexData);
                    files.add(new File(path));
                }
            }


            buildFileTypes();
            adapter.notifyDataSetChanged();
        }else if(loader.getId() == 1005 || loader.getId() == 1004){

            cursor.moveToFirst();
            int count = cursor.getCount();
            AppConfig.log("finished loader 3 files count " + count);
            if (!cursor.isClosed()) {
                AppConfig.log("cursor size was "  + cursor.getCount());

                cursor.moveToPosition(-1);

                int columnIndexData = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);

                files.clear();

                for (int i = 0; i < count; i++){
                    cursor.moveToPosition(i);
                    // get the file absolute path
                    String path = cursor.getString(columnIndexData);
                    files.add(new File(path));
                }
            }



            buildFileTypes();
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * Leaves files and items untouched, so the last loaded list stays displayed.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void updateViews() {
        // Reloads the current category with the same loaderId.
        loadFiles();
    }


    /**
     * Shared across calls to getInstance and cleared in onDestroy.
     */
    static FileTypeFragment instance;
    /**
     * Root of the inflated layout; loadFiles and buildFileTypes look up the progress bar through
     * it, so both need onCreateView to have run.
     */
    View rootView;


    /**
     * Returns one shared instance, kept until it is destroyed. Each call overwrites its loaderId,
     * so the most recent caller decides which media type the next load shows.
     */
    public static FileTypeFragment getInstance(int loaderId){

        if(instance == null)
            instance = new FileTypeFragment();
        instance.loaderId = loaderId;
        return instance;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String path;
        int storagePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Have permission
        if (storagePermission == PackageManager.PERMISSION_GRANTED)
            path = Environment.getExternalStorageDirectory().toString();
            // No permission: fall back to the root directory
        else
            path = "/";

        // Set before onCreateView, which hands it to the file manager.
        currentDir = new File(path);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.file_manager_fragment_start, container, false);

        // Retaining keeps this instance and its fields across activity recreation.
        setRetainInstance(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        // The toolbar belongs to the host activity; the copy and move handlers later change its
        // menu.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.file_manager);

        // A new empty files list for each view creation, which stays empty until the first load
        // finishes.
        files = new ArrayList<>();
        broadCastManager = new FileBroadCastManager();
        adapter = new StartTypeAdapter(items, itemClickListener,getActivity());
        // The manager lists its current folder into these files after an action; updateViews
        // then reloads this screen.
        adapter.files = new ArrayList<>();
        // Receives the first adapter; the one created below replaces it in the RecyclerView.
        FileManagerFragment.handOn(broadCastManager, this, adapter, currentDir);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // One column makes the grid a vertical list.
        int columns =  1;
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Marks the first load as running, so a swipe before it ends does not start another load.
        loadInProgress = true;

        items.clear();

        // This second adapter wraps the same items list and is the one the click handlers and
        // onLoadFinished now use.
        adapter = new StartTypeAdapter(items, itemClickListener,getActivity());
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        normalMode = true;
        // Starts the query for the current loaderId.
        loadFiles();


        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.swipeColors));
        // setup refresher
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a load runs, a swipe only stops the refresh spinner.
                if (!loadInProgress)
                    loadFiles();
                else
                    swipeRefresh.setRefreshing(false);
            }
        });

        return rootView;
    }

    /**
     * restartLoader drops any earlier results for the id and calls onCreateLoader again, so a
     * changed loaderId takes effect.
     */
    public final void loadFiles(){


        // restart the loader for the selected media type

        AppConfig.log("inside init loader images ");
        // The id passed matches the field onCreateLoader reads, and onLoadFinished branches on the
        // same id.
        getLoaderManager().restartLoader(loaderId, null, this);
        // The null check covers a layout without the progress view.
        if(rootView.findViewById(R.id.progress)!= null) {
            rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the query from the loaderId field rather than the id argument.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {


        CursorLoader cursorLoader = null;
        // images
        if(loaderId == 1001) {
            AppConfig.log("created loader 0");
            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED};

            // The sort column has no direction, which SQLite treats as ascending, so the oldest
            // rows come first.
            cursorLoader = new CursorLoader(getActivity(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null,
                    null,
                    MediaStore.MediaColumns.DATE_MODIFIED);
        // audio
        }else if(loaderId == 1002){

            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Audio.Media._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED};
            AppConfig.log("created loader 1");

            cursorLoader = new CursorLoader(getActivity(),
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    null,
                    null,
                    MediaStore.MediaColumns.DATE_MODIFIED);

        // videos
        }else if(loaderId == 1003){

            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Video.Media._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED};
            AppConfig.log("created loader 2");

            // Videos are ordered by _ID instead of modification date.
            cursorLoader = new CursorLoader(getActivity(),
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    null,
                    null,
                    MediaStore.Video.Media._ID);

        // apk files, and zip files for the archives screen (1004)
        }else if(loaderId == 1005 || loaderId == 1004){


            String[] projection = {MediaStore.Files.FileColumns.DATA,  MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATE_MODIFIED};
            Uri queryUri = MediaStore.Files.getContentUri("external");

            // The "?" is bound to "%.apk" (or "%.zip"), so only names ending in .apk match, for
            // example "setup.apk". Rows also need a media type and a MIME type.
            String selection = "((" + MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?)" +
                    " AND " + "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " NOTNULL)" + " AND " +
                    "(" + MediaStore.Files.FileColumns.MIME_TYPE + " NOTNULL" + " ))";

            AppConfig.log("created loader 3");
            //Selection criteria
            String[] selectionArgs = {loaderId == 1004 ? "%.zip" : "%.apk"};

            cursorLoader = new CursorLoader(
                    getActivity(),
                    queryUri,
                    projection,
                    selection,
                    selectionArgs,
                    MediaStore.Files.FileColumns.DATE_MODIFIED
            );
        // documents
        }else if(loaderId == 1006){
            String[] projectionDocs = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME,  MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATE_MODIFIED};

            Uri queryUri = MediaStore.Files.getContentUri("external");

            // Here the bound pattern filters MEDIA_TYPE rather than the name.
            String selection = "((" + MediaStore.Files.FileColumns.DISPLAY_NAME + " NOTNULL)" +
                    " AND " + "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " LIKE ?)" + " AND " +
                    "(" + MediaStore.Files.FileColumns.MIME_TYPE + " NOTNULL" + " ))";


            AppConfig.log("created loader 3");
            //Selection criteria
            String[] selectionArgs = {"doc%"};

            // The pattern "doc%" matches rows whose MEDIA_TYPE text starts with "doc".
            cursorLoader = new CursorLoader(
                    getActivity(),
                    queryUri,
                    projectionDocs,
                    selection,
                    selectionArgs,
                    MediaStore.Files.FileColumns.DATE_MODIFIED
            );
        }


            // Null when loaderId matches none of the branches.
            return cursorLoader;
    }


    /**
     * Synchronized because it runs both from onLoadFinished and from the background thread of
     * GetFilesTask, and both rebuild the shared items list.
     */
    private synchronized void buildFileTypes(){

        // The format is day-level, so lastModified times within the same day give the same date
        // string.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        ArrayList<FileType> fileTypes = new ArrayList<>();
        AppConfig.log("FileTypeFragment getChronological file and Folders size " + files.size());
        if(files.size() > 0){
            AppConfig.log("FileTypeFragment file  " + formatter.format(new Date(files.get(0).lastModified()) ));

            for(File file: files){
                AppConfig.log("last modified " + file.lastModified());
                try {
                   // getExtension returns the text after the last dot, or an empty string when
                   // there is none; for example, "clip.mp4" gives "mp4".
                   String ext = FilenameUtils.getExtension(file.getName());
                    // Directories and missing paths fail isFile and are skipped.
                    if(file.isFile()) {
                        String result = Util.getDataCategory(ext);
                        // Only the six listed categories are grouped. Any other result for the
                        // extension is dropped.
                        if(result.equals("DATA_VIDEO") || result.equals("DATA_AUDIO") || result.equals("DATA_IMAGE") || result.equals("DATA_DOC") || result.equals("DATA_APK") || result.equals("DATA_ZIP")){
                            FileType fileType = new FileType();
                            fileType.type = result;
                            fileType.duration = file.lastModified();
                            // getParentFile returns null for a path with no parent; the resulting
                            // exception is caught below, and only that file is skipped.
                            fileType.parent = file.getParentFile().getName();

                            fileType.date = formatter.format(new Date(file.lastModified() ));

                            // contains and indexOf use FileType.equals, so grouping depends on the
                            // fields that method compares. A match adds the path to the stored
                            // group; otherwise a new group starts with this file as its first
                            // path.
                            if(!fileTypes.contains(fileType)){
                                AppConfig.log("not contains");
                                ArrayList<String> paths = new ArrayList<>();
                                paths.add(file.getAbsolutePath());
                                fileType.files = paths;
                                fileTypes.add(fileType);
                            }else {
                                AppConfig.log("contains");
                                FileType storedItem  = fileTypes.get(fileTypes.indexOf(fileType));
                                storedItem.id = fileTypes.indexOf(fileType);
                                storedItem.files.add(file.getAbsolutePath());
                                fileTypes.set(fileTypes.indexOf(storedItem), storedItem);
                            }
                        }
                    }
                }catch(Exception e){
                    // An exception for one file skips only that file, and the loop continues with
                    // the next.
                    if(e.getLocalizedMessage() != null)
                        AppConfig.log("FileTypeFragment exception getChronological " + e.getLocalizedMessage());
                }

            }
        }

        // Cleared only after grouping, so the adapter's list is refilled in one pass below.
        items.clear();

        AppConfig.log("FileTypeFragment getChronological " + fileTypes.size());

        // add the groups in reverse order
        for(int position = fileTypes.size() - 1; position >= 0; position--) {
            FileType item = fileTypes.get(position);
            item.id = position;
            AppConfig.log(item.toString());
            items.add(item);
        }

        // Posted to the UI thread because GetFilesTask calls this method from a background thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(rootView.findViewById(R.id.progress)!= null) {
                    rootView.findViewById(R.id.progress).setVisibility(View.GONE);
                }
                swipeRefresh.setRefreshing(false);
            }
        });
        // Lets swipe-to-refresh start loads again.
        loadInProgress = false;
    }



    /**
     * Runs buildFileTypes off the UI thread. The fragment field must be set before execute, and
     * onPostExecute swaps in a fresh adapter only if the fragment is still attached.
     */
    class GetFilesTask extends AsyncTask<Void, Void, Void>{
        FileTypeFragment fragment;

        @Override
        protected Void doInBackground(Void... voids) {

            this.fragment.buildFileTypes();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(this.fragment.attached) {
                // A new adapter over the rebuilt items is set, so the list redraws from scratch.
                this.fragment.adapter = new StartTypeAdapter(this.fragment.items, this.fragment.itemClickListener, this.fragment.getActivity());
                this.fragment.recyclerView.setAdapter(this.fragment.adapter);
                this.fragment.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read by GetFilesTask.onPostExecute before it touches the views.
        this.attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a task finishing after detach leaves the views alone.
        this.attached = false;
    }

    /** The shared instance ends with its screen, so a later screen gets a new fragment. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the current shared instance clears the static field, so destroying an older
        // fragment cannot drop a newer one.
        if (instance == this) instance = null;
    }

    /**
     * Long-press actions, each given the pressed file's index into files; because it extends
     * Parcelable, implementations supply describeContents and writeToParcel.
     */
    public interface OnLongPressListener extends Parcelable {
        void onOpen(int position);
        void onSend(int position);
        void onRemove(int position);
        void onRename(int position);
        void onCopy(int position);
        void onMove(int position);
    }
}
