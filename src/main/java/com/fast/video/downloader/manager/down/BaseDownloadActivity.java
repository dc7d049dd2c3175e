/*
 * Activity base for a list of downloads. items is shown through DownloadsAdapter in a
 * RecyclerView; refreshList fills it from JsonHelper's stored records, and DownloadReceiver
 * patches it from local broadcasts between onResume and onPause. A tap on a completed item opens
 * its file through a chooser. Other taps and long presses open a bottom sheet whose entries are
 * enabled per status through blockedActions. The menu actions stop tasks in
 * Maps.progressDownloadTaskMap, drop stored records, start AppService, or delete files on a
 * background AsyncDelete. initList creates adapter and downloadReceiver, and it has to run before
 * onResume, because refreshList calls into adapter.
 */
package com.fast.video.downloader.manager.down;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.fast.video.downloader.manager.App;
import com.fast.video.downloader.manager.AppConfig;
import com.fast.video.downloader.manager.AppService;
import com.fast.video.downloader.manager.BaseMenuActivity;
import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.helper.MyIntents;
import com.fast.video.downloader.manager.helper.util.Util;
import com.fast.video.downloader.manager.view.SpacesItemDecoration;
import com.matsuhiro.android.download.DownloadTask;
import com.matsuhiro.android.download.Maps;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class BaseDownloadActivity extends BaseMenuActivity implements DownloadsAdapter.ItemClickListener {

    /**
     * Tag for the exception messages logged in toggleDownload and deleteDownloadFile.
     */
    protected final String logTag = "DashboardActivity";
    protected RecyclerView recyclerView;
    protected DownloadsAdapter adapter;
    /**
     * True from onResume to onPause. refreshList and refreshItem only change items while it is
     * true. It starts true, so a call made before the first onResume still takes effect.
     */
    public boolean resumed = true;
    public long refreshCount;
    /**
     * Handed to the adapter in initList. Every change made to it in this class is followed by a
     * notify call on adapter so the rows redraw.
     */
    protected ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
    /**
     * The item the last tap or menu was opened for. The bottom sheet listener reads this field
     * when an entry is picked, rather than capturing the item itself.
     */
    protected DownloadItem selectedItem = null;
    /**
     * Menu entries disabled for selectedItem, by the index the listener checks: 0 redownload, 1
     * send and rename, 2 remove, 3 remove and delete, 4 pause or resume.
     */
    Integer[] blockedActions = null;
    /**
     * Set only after a registration succeeds, so onPause unregisters only a receiver that was
     * actually registered.
     */
    protected boolean receiverRegistered = false;
    /**
     * Tag for the logs written by refreshList and refreshItem.
     */
    String queueTag = "QueueFragment";
    /**
     * Created by initList, registered in onResume and unregistered in onPause, both through
     * setReceiverRegistered.
     */
    DownloadReceiver downloadReceiver;
    /** Runs initList's one-minute refresh; onDestroy removes it. */
    final Handler handler = new Handler();
    /**
     * Deletes one item's file off the UI thread, then drops the item from storage and from items.
     * It must be executed with a DownloadItem[] holding the item, as removeAndDeleteDialog does,
     * because doInBackground casts its parameters to that array type.
     */
    public class AsyncDelete extends AsyncTask {
        /**
         * Set in doInBackground and read in onPostExecute, which runs after it.
         */
        DownloadItem item;

        protected AsyncDelete() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            item = ((DownloadItem[]) params)[0];
            // A running task for the item is stopped before deleteDownloadFile, so the download is
            // not left running against the file being removed.
            if (Maps.progressDownloadTaskMap.containsKey(item.downloadId)) {
                DownloadTask task = Maps.progressDownloadTaskMap.get(item.downloadId);
                if (task != null)
                    task.stopDownload();
            }

            return deleteDownloadFile(item);
        }

        @Override
        protected void onPostExecute(Object result) {

            // The result is deleteDownloadFile's boolean. For an in-progress item it is true only
            // when the file is absent; for other statuses it is whether File.delete succeeded.
            if ((Boolean) result) {
                showDeleteSucceeded(item);
            } else {
                showDeleteFailed(item);
            }
            // Clears App.isBusy, so showItemMenu opens menus again.
            setProgressVisible(BaseDownloadActivity.this, false);
            // The stored record and the list entry are dropped whether or not the file was
            // deleted.
            JsonHelper.removeItem(item.downloadId);
            if (items.contains(item))
                items.remove(item);
            refreshList();
            // Needed because refreshList skips its own redraw while the activity is paused.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            // This also sets App.isBusy, which keeps showItemMenu from opening until
            // onPostExecute clears it.
            setProgressVisible(BaseDownloadActivity.this, true);

        }
    }


    /**
     * Positions past the adapter's count are ignored. A completed item opens its file, any other
     * non-null status opens the item menu, and a null status does nothing.
     */
    @Override
    public void onClick(View view, int position) {

        if (adapter.getItemCount() > position) {
            selectedItem = adapter.getItem(position);

            if (selectedItem.status != null) {
                if (selectedItem.status.equals("STATUS_COMPLETED")) {
                    AppConfig.log("path " + selectedItem.path + " filename " + selectedItem.fileName + selectedItem.extension);
                    // The file name is fileName with extension appended directly, the same way the
                    // other methods here build it.
                    File file = new File(selectedItem.path, selectedItem.fileName + selectedItem.extension);

                    // The MIME type comes from the lowercased extension. One in the audio, video
                    // or image list gets that prefix, so if "mp4" is in the video list it gives
                    // "video/mp4". Anything else falls back to MimeTypeMap, which returns null for
                    // an unknown extension.
                    String ext = Util.getFileExtension(file.getName()).toLowerCase();
                    String mime;
                    if (Util.getAudioExtensions().contains(ext)) {
                        mime = "audio/" + ext;
                    } else if (Util.getVideoExtensions().contains(ext)) {
                        mime = "video/" + ext;
                    } else if (Util.getImageExtensions().contains(ext)) {
                        mime = "image/" + ext;
                    } else {
                        mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                ext.toLowerCase());
                    }
                    // The view intent is wrapped in a chooser titled string_open. When no activity
                    // can take it, the catch shows a short snackbar instead.
                    try {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setDataAndType(Uri.fromFile(file), mime);
                        startActivity(Intent.createChooser(viewIntent, getString(R.string.string_open)));
                    } catch (ActivityNotFoundException e) {
                        Snackbar.make(recyclerView, R.string.string_activity_not_found, Snackbar.LENGTH_SHORT).show();
                    }
                } else {

                    showItemMenu(position);
                }
            }

        }

    }


    /**
     * Unlike a tap, a long press opens the menu for any status, completed items included.
     */
    @Override
    public final void onItemLongClick(int position) {
        showItemMenu(position);
    }

    /**
     * Fills selectedItem and blockedActions from the row's status, then shows the bottom sheet
     * built from R.menu.download_item. Each entry runs only when its index is not blocked.
     */
    private void showItemMenu(int position) {

        // No menu opens while App.isBusy is true, that is, while an AsyncDelete is running.
        if (adapter.getItemCount() > position && !App.isBusy) {
            selectedItem = adapter.getItem(position);

            if (selectedItem.status != null) {
                if (selectedItem.status.equals("STATUS_IN_PROGRESS") || selectedItem
                        .status.equals("STATUS_PAUSED")) {
                    // In progress or paused: only remove and delete (3) and pause or resume (4)
                    // stay enabled.
                    blockedActions = new Integer[]{0, 1, 2};
                } else if (selectedItem.status.equals("STATUS_FAILED")) {
                    // Failed: only redownload (0) and remove (2) stay enabled.
                    blockedActions = new Integer[]{1, 3, 4};
                } else if (selectedItem.status.equals("STATUS_COMPLETED")) {
                    // Completed: every entry except pause or resume.
                    blockedActions = new Integer[]{4};
                } else if (selectedItem.status.equals("STATUS_QUEUED") || selectedItem
                        .status.equals("DATA_STATUS_CONNECTED") || selectedItem.status
                        .equals("DATA_STATUS_RETRY")) {
                    // Queued, connected, retrying and any other status: only remove (2).
                    blockedActions = new Integer[]{0, 1, 3, 4};
                } else {
                    blockedActions = new Integer[]{0, 1, 3, 4};
                }
            }
            // When status is null, blockedActions keeps the value from the previous menu, or stays
            // null, which blocks every entry.
            new BottomSheet.Builder(this).title(selectedItem.fileName).sheet(R.menu
                    .download_item).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the picked menu item's id. A blocked entry, or an id not listed
                    // here, does nothing.
                    switch (which) {
                        case R.id.send:
                            if (blockedActions != null && !Arrays.asList(blockedActions).contains(1)) {
                                shareMediaFile(selectedItem);
                            }
                            break;
                        case R.id.pause_resume:
                            if (blockedActions != null && !Arrays.asList(blockedActions).contains(4)) {
                                // Pauses or resumes the item depending on its status; see
                                // toggleDownload.
                                toggleDownload(selectedItem);
                            }
                            break;
                        case R.id.remove_delete:
                            if (blockedActions != null && !Arrays.asList(blockedActions).contains(3)) {
                                removeAndDeleteDialog(selectedItem);
                            }
                            break;
                        case R.id.remove:
                            if (blockedActions != null && !Arrays.asList(blockedActions).contains(2)) {
                                removeDownloadDialog(selectedItem);
                            }
                            break;
                        case R.id.rename:
                            // Renaming needs the finished file, as sharing does, so it follows the
                            // send entry's gate.
                            if (blockedActions != null && !Arrays.asList(blockedActions).contains(1)) {
                                renameDialog(selectedItem);
                            }
                            break;
                        case R.id.redownload:
                            // Also needs a non-null status. The item is handed to removeDownload,
                            // which stops it, drops its record and sends its url and name to
                            // AppService.
                            if (blockedActions != null && !Arrays.asList(blockedActions).contains(0) && selectedItem.status != null) {
                                if (selectedItem.status.equals("STATUS_FAILED")) {
                                    removeDownload(selectedItem);

                                } else {
                                    removeDownload(selectedItem);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        }
    }


    /**
     * Must run after the content view holding R.id.recycler is set, since it looks that view up.
     * It creates downloadReceiver and adapter, which onResume, refreshList and the menu actions
     * all use.
     */
    public final void initList() {
        downloadReceiver = new DownloadReceiver();
        int orientation = getResources().getConfiguration().orientation;
        refreshCount = 10L;
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A GridLayoutManager with a span count of 1 lays the rows out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets items and this activity as its DownloadsAdapter.ItemClickListener;
        // onClick and onItemLongClick are implemented here.
        adapter = new DownloadsAdapter(items, this.getApplicationContext(), this);
        recyclerView.setAdapter(adapter);
        // The runnable re-posts itself every 60000 ms (one minute), starting one minute after this
        // call, until onDestroy removes it. After onPause it keeps running, but refreshList then
        // adds nothing because resumed is false.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshList();
                handler.postDelayed(this, 60000);

            }
        }, 60000);
    }

    /**
     * The type is picked from dataType, and a dataType matching none of the four leaves it unset.
     * EXTRA_STREAM holds the file's content Uri from the app's FileProvider, with read access
     * granted.
     */
    protected final void shareMediaFile(DownloadItem item) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if ("DATA_VIDEO".equals(item.dataType))
            shareIntent.setType("video/*");
        if ("DATA_AUDIO".equals(item.dataType))
            shareIntent.setType("audio/*");
        if ("DATA_IMAGE".equals(item.dataType))
            shareIntent.setType("image/*");
        if ("DATA_DOC".equals(item.dataType))
            shareIntent.setType("doc/*");
        File file = new File(item.path, item.fileName + item.extension);
        // The authority is the package name plus ".fileprovider", which has to match the provider
        // the app declares. FileProvider.getUriForFile throws IllegalArgumentException for a file
        // outside that provider's configured paths.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.string_share)));

    }


    /**
     * Pauses an in-progress item or resumes a paused one. A null status hands the item to
     * removeDownload, and any other status changes nothing. refreshList runs afterwards in every
     * case.
     */
    protected final void toggleDownload(final DownloadItem item) {

        if (item.status != null) {
            if (item.status.equals("STATUS_IN_PROGRESS")) {
                // The local status is set first, so it reads paused even when no task is found in
                // the map and AppService.updateItemStatus is never called.
                item.status = "STATUS_PAUSED";
                if (Maps.progressDownloadTaskMap.containsKey(item.downloadId)) {
                    DownloadTask downloadTask = Maps.progressDownloadTaskMap.get(item.downloadId);
                    if (downloadTask != null) {
                        downloadTask.stopDownload();
                        AppService.updateItemStatus(item, "STATUS_PAUSED", null);
                    }
                }

            } else if (item.status.equals("STATUS_PAUSED")) {
                try {
                    // A paused item resumes as a fresh DownloadTask built from its fields. The
                    // task reports to AppService.downloadListener and gets the current time as its
                    // last argument.
                    DownloadTask downloadTask = new DownloadTask(App.context, item.downloadId,
                            item.url, item.fileName, item.path, item.extension,
                            item.dataType, AppService.downloadListener, false, System
                            .currentTimeMillis());
                    // The task goes into the map before it starts, so pause, remove and delete can
                    // find and stop it while it runs.
                    Maps.progressDownloadTaskMap.put(item.downloadId, downloadTask);
                    // From Honeycomb on, plain execute runs AsyncTasks one at a time. The thread
                    // pool executor lets this download run alongside others.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        downloadTask.execute();
                } catch (Exception e) {
                    // A failure to create or start the task is only logged, and only when the
                    // exception has a message. The item's status stays paused.
                    if (e.getMessage() != null)
                        AppConfig.logMessage(logTag, "exception download task fragment " + e
                                .getMessage());
                }
            }
        } else {
            removeDownload(item);
        }
        refreshList();
    }


    /**
     * Asks for confirmation. On OK it removes the item from items, stops its task unless the item
     * is completed, and drops its stored record. Unlike removeAndDeleteDialog, it deletes no file
     * itself.
     */
    protected final void removeDownloadDialog(final DownloadItem item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(item.fileName);
        builder.setMessage(getString(R.string.string_confirm));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int position = items.indexOf(item);
                if (items.contains(item))
                    items.remove(item);
                if (!item.status.equals("STATUS_COMPLETED")) {
                    if (Maps.progressDownloadTaskMap.containsKey(item.downloadId)) {
                        DownloadTask task = Maps.progressDownloadTaskMap.get(item
                                .downloadId);
                        if (task != null)
                            task.stopDownload();
                    }
                }
                JsonHelper.removeItem(item.downloadId);
                refreshList();
                adapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        // The dialog is skipped while the activity is finishing, since it cannot be shown on a
        // window that is going away.
        if (!isFinishing())
            builder.show();

    }

    /**
     * Asks for a new base name; RenameClickListener renames the file on disk, keeping its
     * extension.
     */
    protected final void renameDialog(final DownloadItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.rename);
        EditText nameInput = new EditText(this);
        nameInput.setHint(R.string.rename_newName);
        // The field starts with the current base name. The extension is not shown and is kept by
        // the rename.
        nameInput.setText(item.fileName);
        builder.setView(nameInput);
        // The listener gets the activity, the item and the input through its fields, all set
        // before the dialog is shown.
        RenameClickListener renameClickListener = new RenameClickListener();
        renameClickListener.activity = this;
        renameClickListener.item = item;
        renameClickListener.nameInput = nameInput;
        builder.setPositiveButton(android.R.string.ok, renameClickListener);
        builder.setNegativeButton(android.R.string.cancel, new EmptyClickListener());
        if (!isFinishing())
            builder.show();
    }

    /**
     * On OK the item's file is deleted through AsyncDelete, which also drops the item's record and
     * list entry. Cancel does nothing.
     */
    protected final void removeAndDeleteDialog(final DownloadItem item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(item.fileName);
        builder.setMessage(getString(R.string.string_delete_files));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new AsyncDelete().execute(new DownloadItem[]{item});
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        if (!isFinishing())
            builder.show();

    }


    /**
     * Stops the item's task, drops its stored record and starts AppService with type 1002 and the
     * item's url and name.
     */
    protected final void removeDownload(DownloadItem item) {
        if (Maps.progressDownloadTaskMap.containsKey(item.downloadId)) {
            DownloadTask task = Maps.progressDownloadTaskMap.get(item.downloadId);
            if (task != null)
                task.stopDownload();
        }
        JsonHelper.removeItem(item.downloadId);
        Intent serviceIntent = new Intent(this, AppService.class);
        serviceIntent.setAction(MyIntents.serviceAction);
        serviceIntent.putExtra(MyIntents.type, 1002);
        serviceIntent.putExtra(MyIntents.url, item.url);
        serviceIntent.putExtra(MyIntents.name, item.fileName);
        // The data type sent is worked out again by Util.getDataCategory from the file name's
        // extension, not copied from item.dataType.
        serviceIntent.putExtra(MyIntents.dataType, Util.getDataCategory(Util.getFileExtension(item
                .fileName + item.extension)));
        startService(serviceIntent);
        // removeDownload does not take the entry out of items, so this only redraws the current
        // entries.
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the app's store page through a market URI. When no activity handles that URI, it falls
     * back to the web page.
     */
    @Override
    public final void rateApp() {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                    App.context.getPackageName()));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" +
                    App.context.getPackageName()));
            startActivity(rateIntent);
        }
    }

    /**
     * Shares plain text through a chooser, using the share string as both the subject and the
     * chooser title.
     */
    @Override
    public final void shareText(String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, App.context.getResources().getString(R.string.string_share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.string_share)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before refreshList, which would otherwise skip adding stored items. The receiver is
        // registered afterwards.
        resumed = true;

        refreshList();
        setReceiverRegistered(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, refreshList and refreshItem leave items unchanged, and broadcasts stop
        // arriving once the receiver is unregistered.
        resumed = false;
        setReceiverRegistered(false);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every callback and message on this handler, not just one runnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns false for a null status. An in-progress file is not deleted; the result is true only
     * when no file exists there yet. For any other status it is File.delete's result, which is
     * false when the file is missing. With path "/storage/dl", fileName "clip" and extension
     * ".mp4", the file used is "/storage/dl/clip.mp4".
     */
    protected final boolean deleteDownloadFile(DownloadItem item) {
        boolean result = false;
        if (item.status != null) {
            if (item.status.equals("STATUS_IN_PROGRESS")) {

                try {
                    File file = new File(item.path + File.separator + item
                            .fileName + item.extension);
                    if (!file.exists())
                        result = true;
                } catch (NullPointerException e) {
                    if (e.getMessage() != null)
                        AppConfig.logMessage(logTag, " download task cancelled " + e
                                .getMessage());
                }

            } else {
                File file = new File(item.path + File.separator + item
                        .fileName + item.extension);
                result = file.delete();
            }
        }
        return result;
    }

    /**
     * Shows the failure string and the file name in a short snackbar on recyclerView, unless the
     * activity is finishing.
     */
    public final void showDeleteFailed(DownloadItem item) {
        if (!isFinishing())
            Snackbar.make(recyclerView, getString(R.string.string_delete_failed) + " " + item
                    .fileName, Snackbar
                    .LENGTH_SHORT).show();
    }


    /**
     * Works like showDeleteFailed, with the success string.
     */
    public final void showDeleteSucceeded(DownloadItem item) {
        if (!isFinishing())
            Snackbar.make(recyclerView, getString(R.string.string_delete_success) + " " + item
                    .fileName, Snackbar.LENGTH_SHORT).show();
    }


    /**
     * Besides the progress indicator, this sets App.isBusy, which gates showItemMenu. The
     * indicator change always runs on the UI thread.
     */
    public final void setProgressVisible(final Activity context, final boolean visible) {
        App.isBusy = visible;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.setProgressBarIndeterminateVisibility(visible);
            }
        });
    }

    /**
     * Registers downloadReceiver with LocalBroadcastManager for five actions, or unregisters it. A
     * failure while registering is only logged and leaves receiverRegistered false.
     */
    private void setReceiverRegistered(boolean registered) {
        if (registered) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(MyIntents.downloadAction);
                intentFilter.addAction(MyIntents.addWait);
                intentFilter.addAction(MyIntents.removeWait);
                intentFilter.addAction(MyIntents.refresh);
                intentFilter.addAction(MyIntents.downloadToast);
                LocalBroadcastManager.getInstance(App.context).registerReceiver
                        (downloadReceiver, intentFilter);
                AppConfig.log("search Receiver Registered");
                receiverRegistered = true;
            } catch (Exception e) {
                AppConfig.log("exception in registering search receiver");
            }

        } else {
            if (receiverRegistered) {
                receiverRegistered = false;
                LocalBroadcastManager.getInstance(App.context).unregisterReceiver
                        (downloadReceiver);
            }

        }
    }

    /**
     * Each block below checks the action on its own, so one intent is tested against all five
     * actions in turn. LocalBroadcastManager delivers to this receiver on the main thread.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A downloadAction intent counts only when it has a refresh extra. Its data extra,
            // when present, goes to refreshItem, which replaces or inserts the row.
            if (intent != null && intent.getAction().equals(MyIntents.downloadAction) && intent
                    .hasExtra(MyIntents.refresh)) {
                AppConfig.log("intent received in base download to refresh");
                if (intent.hasExtra(MyIntents.data)) {
                    DownloadItem item = intent.getParcelableExtra(MyIntents.data);
                    if (item != null) {
                        if (intent.hasExtra(MyIntents.error)) {
                            String error = intent.getStringExtra(MyIntents.error);
                        }
                        refreshItem(item);
                    }
                } else {
                    AppConfig.log("intent received in base download to refresh no data found");
                }
            }
            if (intent != null && intent.getAction().equals(MyIntents.addWait) && intent
                    .hasExtra(MyIntents.data)) {
                DownloadItem item = intent.getParcelableExtra(MyIntents.data);
                // A waiting item is added only when its url is in neither JsonHelper.readJson's
                // result nor items. This way repeated broadcasts for one url add it only once.
                if (item != null && !JsonHelper.readJson().contains(item.url)) {
                    AppConfig.log("Intent received for ADD_WAIT  " + item.url);
                    if (intent.hasExtra(MyIntents.error)) {
                        String error = intent.getStringExtra(MyIntents.error);
                    }
                    for (DownloadItem each : items) {
                        if (each.url.equals(item.url)) {
                            return;
                        }
                    }
                    if (!items.contains(item)) {
                        refreshItem(item);
                        updateWaitingCount();
                    }
                }
            }

            // items is rebuilt from every stored record that has a status, which drops any entry
            // no longer stored. Equal records are added only once.
            if (intent != null && intent.getAction().equals(MyIntents.removeWait)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        AppConfig.log("remove waiting called");
                        items.clear();
                        for (DownloadItem item : JsonHelper.getAllItems()) {

                            if (item.status != null)
                                if (!items.contains(item)) {

                                    items.add(item);
                                }
                        }
                        adapter.notifyDataSetChanged();

                    }
                });

            }
            if (intent != null && intent.getAction().equals(MyIntents.downloadToast)) {

                Toast.makeText(BaseDownloadActivity.this, R.string.string_new_download_added,
                        Toast.LENGTH_SHORT).show();
            }
            // The refresh action only recounts waiting items and does not touch the list.
            if (intent != null && intent.getAction().equals(MyIntents.refresh)) {
                updateWaitingCount();
            }
        }
    }


    /**
     * Counts items whose status is DATA_STATUS_WAITING and passes the count to App.sendProgress;
     * with three items of which two wait, it sends 2. The methods here only add items with a
     * non-null status, which the equals call relies on.
     */
    public final void updateWaitingCount() {
        int count = 0;
        for (DownloadItem each : items) {
            if (each.status.equals("DATA_STATUS_WAITING"))
                count = count + 1;
        }
        App.sendProgress(count);
    }

    /**
     * Only appends stored items with a status that are missing from items, with in-progress ones
     * at the front.
     * It never removes or updates existing entries; while resumed it redraws the list.
     */
    public final void refreshList() {

        if (resumed) {
            for (DownloadItem item : JsonHelper.getAllItems()) {
                if (item.status != null) {
                    AppConfig.logMessage(queueTag, "adding in refreshList" + item.status);
                }
                if (item.status != null && !items.contains(item)) {
                    // In-progress items go to the front. Stored [A completed, B in progress] added
                    // to an empty list gives [A], then [B, A].
                    if (item.status.equals("STATUS_IN_PROGRESS"))
                        items.add(0, item);
                    else
                        items.add(item);
                }
            }
            adapter.notifyDataSetChanged();
        }

        // The waiting count is sent even while paused, when the list itself is left alone.
        updateWaitingCount();
    }

    /**
     * While resumed, an item equal to one already in items replaces it in place and that row is
     * redrawn. A new waiting item is appended, a new in-progress item goes to the front, and any
     * other new item is appended; each insert is followed by an insert notification at its index.
     * Items with a null status are only logged.
     */
    public final void refreshItem(DownloadItem item) {

        if (resumed) {
            AppConfig.logMessage(queueTag, "refreshItem item " + item);
            if (item != null) {
                if (item.status != null) {
                    AppConfig.log("item was not avail");
                    if (items.contains(item)) {
                        final int index = items.indexOf(item);
                        // Replacing the entry keeps its position, so the row notified at index is
                        // the one that changed.
                        items.set(index, item);
                        AppConfig.logMessage(queueTag, "refreshItem set/updated  ");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppConfig.log("notifyItemChanged called ");
                                adapter.notifyItemChanged(index);
                            }
                        });

                    } else {
                        if (item.status.equals("DATA_STATUS_WAITING")) {
                            items.add(item);
                            final int index = items.indexOf(item);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppConfig.log("notifyItemChanged called ");
                                    adapter.notifyItemInserted(index);
                                }
                            });
                        } else {
                            // For items [A, B], a new in-progress C gives [C, A, B] and
                            // notifyItemInserted(0).
                            if (item.status.equals("STATUS_IN_PROGRESS"))
                                items.add(0, item);
                            else
                                items.add(item);
                            final int index = items.indexOf(item);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppConfig.log("notifyItemChanged called ");
                                    adapter.notifyItemInserted(index);
                                }
                            });
                        }
                    }
                } else {
                    AppConfig.log("Download Frag status was null for" + item);
                }
            }
        }


        // Whether or not the item was used, the whole list is redrawn and the waiting count is
        // resent. runOnUiThread runs the redraw at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfig.log("notifyDataSetChanges called ");
                adapter.notifyDataSetChanged();
            }
        });


        updateWaitingCount();
    }

}
