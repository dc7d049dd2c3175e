/*
 * Connects the file manager's screen to CoreFileManager. Opening a folder starts a background
 * listing, pushes the folder onto fileManager's pathStack and updates the fragment; opening a file
 * hands it to another app by MIME type. Copy, move, delete and listing each run as a new
 * BackgroundWork task. For changes, that task shows a spinner dialog with each file name, then
 * refreshes the current folder into adapter and calls fragment.updateViews. context, fileManager,
 * adapter and fragment are public fields that must be set before any method is called.
 */
package com.fast.video.downloader.manager.filemanager.managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.fast.video.downloader.manager.App;
import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.filemanager.adapters.BaseAdapter;
import com.fast.video.downloader.manager.filemanager.fragments.BaseFileMangerFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class FileBroadCastManager {

    public Context context;
    public CoreFileManager fileManager;
    public BaseAdapter adapter;
    public BaseFileMangerFragment fragment;

    public final void openFile(File file){

            // An unreadable entry only gets a toast; nothing is opened or pushed.
            if (!file.canRead()){

                Toast.makeText(context,R.string.no_read_access,Toast.LENGTH_SHORT).show();

            } else {

                if (file.isFile()) {
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    String extension = CoreFileManager.getFileExtension(file.getAbsolutePath());
                    // getFileExtension keeps the leading dot, which the MIME lookup does not take,
                    // so it is dropped: .mp4 becomes mp4. An unknown extension leaves type null.
                    String type = extension != null ? mime.getMimeTypeFromExtension(extension.substring(1)) : null;
                    intent.setDataAndType(Uri.fromFile(file), type);
                    // Needed for startActivity when context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context,R.string.activity_not_found,Toast.LENGTH_LONG).show();
                    }
                } else if (file.isDirectory()) {
                    // The listing runs in the background, so the push below happens before the
                    // adapter is filled. By then, refresh already reads this folder as current.
                    populateList(file);
                    if (fragment != null){
                    fragment.toolbar.setTitle(file.getName());
                }
                    fileManager.pathStack.push(file);
                    fragment.onDirectoryOpened();

            }fragment.updateViews();
        }
    }

   /**
    * Re-lists the folder on top of pathStack. Each finished copy, move or delete calls it.
    */
   public final void refresh(){
        populateList(fileManager.getCurrentDir());
    }

    public final void populateList(File path) {
        // An AsyncTask can execute only once, so each call builds a new task.
        new BackgroundWork("FILE_MANAGER_POPULATE_LIST",null,path).execute();
    }

    /**
     * files must not be empty, and context must be an Activity for the cast below. The authority,
     * the package name plus .fileprovider, must match a FileProvider declared for the app, or
     * getUriForFile throws IllegalArgumentException.
     */
    public final void shareFiles(ArrayList<File> files){
        Uri firstUri = FileProvider.getUriForFile(context, App.context.getPackageName()+".fileprovider",  files.get(0));
        // Every URI goes into the ClipData, so the grant flags below cover all of them and not
        // only the one set as the stream.
        ClipData clipData = ClipData.newRawUri(null, firstUri);
        for(int i=1;i<files.size();i++){
            Uri uri = FileProvider.getUriForFile(context, App.context.getPackageName()+".fileprovider",  files.get(i));
            clipData.addItem(new ClipData.Item(uri));
        }
        Intent shareIntent = ShareCompat.IntentBuilder.from((Activity) context)
                .setType("*/*")
                .setStream(firstUri)
                .getIntent();
        // setClipData exists from API 16 onward, one level above ICE_CREAM_SANDWICH_MR1.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            shareIntent.setClipData(clipData);
        }
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(shareIntent);
    }

    public final void copyFiles(ArrayList<File> files, File target){

        new BackgroundWork("FILE_MANAGER_COPY",files, target).execute();
    }

    public final void moveFiles(ArrayList<File> files, File target){

        new BackgroundWork("FILE_MANAGER_MOVE",files, target).execute();
    }

    public final void deleteFiles(ArrayList<File> files){

        new BackgroundWork("FILE_MANAGER_DELETE",files, null).execute();
    }

    /**
     * taskType picks the action. files is null for populate until runTask lists the folder into
     * it, and target is null for delete.
     */
    class BackgroundWork extends AsyncTask {

        private String taskType;
        private ArrayList<File> files;
        private File target;
        /**
         * Created in onPreExecute only for delete, move and copy. It stays null for a listing,
         * which is why the later callbacks touch it only in those cases.
         */
        private ProgressDialog progressDialog;

        public BackgroundWork(String taskType, ArrayList<File> files, File target) {
            this.taskType = taskType;
            this.files = files;
            this.target = target;
        }

        @Override
        protected final void onPreExecute(){
            // Runs on the main thread before doInBackground, so the dialog is showing before any
            // work starts.
            switch (taskType){
                case "FILE_MANAGER_DELETE":
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setTitle(App.context.getResources().getString(R.string.deleting)+" ...");
                    progressDialog.show();
                    break;
                case "FILE_MANAGER_MOVE":
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setTitle(App.context.getResources().getString(R.string.moving)+" ...");
                    progressDialog.show();
                    break;
                case "FILE_MANAGER_COPY":
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setTitle(App.context.getResources().getString(R.string.copying)+" ...");
                    progressDialog.show();
                    break;

                case "FILE_MANAGER_POPULATE_LIST":

                    break;
            }
        } @Override protected  Object doInBackground(Object[] params){

        // Runs off the main thread. The Boolean from runTask becomes onPostExecute's result.
        return runTask();
    } @Override protected  void onProgressUpdate(Object[] values){

        // runTask publishes one String[] holding the current name. With the raw AsyncTask that
        // array arrives as values itself, so prog[0] is the name.
        String[] prog = (String[]) values;
        super.onProgressUpdate(prog);
        switch (taskType){

            case "FILE_MANAGER_DELETE":
                progressDialog.setMessage(App.context.getResources().getString(R.string.deleting)+"  "+prog[0]);
                break;
            case "FILE_MANAGER_MOVE":
                progressDialog.setMessage(App.context.getResources().getString(R.string.moving)+"  "+prog[0]);
                break;
            case "FILE_MANAGER_COPY":
                progressDialog.setMessage(App.context.getResources().getString(R.string.copying)+"  "+prog[0]);
                break;
        }
    } @Override protected  void onPostExecute(Object result){

        // Runs on the main thread. Move and copy choose their toast from the Boolean, while delete
        // always shows the deleted message.
        switch (taskType){

            case "FILE_MANAGER_DELETE":
                progressDialog.dismiss();
                Toast.makeText(context,R.string.deleted,Toast.LENGTH_SHORT).show();
                // refresh starts a new listing task, so the view changes again once that task
                // ends.
                refresh();
                break;

            case "FILE_MANAGER_MOVE":
                progressDialog.dismiss();
                Toast.makeText(context,Boolean.TRUE.equals(result) ? R.string.moved : R.string.move_failed,Toast.LENGTH_SHORT).show();
                refresh();
                break;

            case "FILE_MANAGER_COPY":
                progressDialog.dismiss();
                Toast.makeText(context,Boolean.TRUE.equals(result) ? R.string.copied : R.string.copy_failed,Toast.LENGTH_SHORT).show();
                refresh();
                break;

            case "FILE_MANAGER_POPULATE_LIST":
                // The adapter's list changes only here, on the main thread, from the list that
                // runTask filled.
                adapter.files.clear();
                adapter.files.addAll(files);
                adapter.notifyDataSetChanged();

                break;
        }

        fragment.updateViews();
    } private Boolean runTask(){

        switch (taskType) {

            // target is the folder to list. listFiles must return an array, because a null array
            // makes Arrays.asList throw.
            case "FILE_MANAGER_POPULATE_LIST": {

                // The listing is kept in the task's files; onPostExecute puts it in the adapter
                // on the main thread.
                ArrayList<File> listing = new ArrayList<>(Arrays.asList(target.listFiles()));
                // fileItems and this.files are the same new list, so filling fileItems below fills
                // what onPostExecute later reads.
                ArrayList<File> fileItems = this.files = new ArrayList<>();


                //Hidden Files
                if (!fileManager.showHidden){
                    listing = fileManager.filterHidden(listing);
                }

                //Sort Order, then Sort Field
                switch (fileManager.sortOrder){
                    case "FILE_MANAGER_ASC" :
                        switch (fileManager.sortField){
                            case "FILE_MANAGER_NAME" :
                                listing = fileManager.sortByName(listing);break;
                            case "FILE_MANAGER_SIZE": listing = fileManager.sortBySize(listing);break;
                            default: listing = fileManager.sortByName(listing);
                        }
                        break;
                    // Descending order swaps f1 and f2 inside the comparators instead of reversing
                    // an ascending sort.
                    case "FILE_MANAGER_DESC" :
                        switch (fileManager.sortField){
                            case "FILE_MANAGER_NAME" :
                                if (fileManager.caseSensitive) {
                                    Collections.sort(listing, new Comparator() {
                                        @Override
                                        public int compare(Object f1, Object f2) {
                                            return ((File) f2).getName().compareTo(((File) f1).getName());
                                        }
                                    });
                                } else {
                                    Collections.sort(listing, new Comparator() {
                                        @Override
                                        public int compare(Object f1, Object f2) {
                                            return ((File) f2).getName().compareToIgnoreCase(((File) f1).getName());
                                        }
                                    });
                                }
                                break;
                            case "FILE_MANAGER_SIZE":
                                Collections.sort(listing, new Comparator() {
                                    @Override
                                    public int compare(Object f1, Object f2) {
                                        // As in sortBySize, only the sign of the long difference
                                        // is returned, so large sizes can't overflow an int.
                                        long diff = ((File) f2).length() - ((File) f1).length();
                                        if (diff < 0) {return -1;}
                                        if (diff > 0) {return 1;}
                                        else {return 0;}
                                    }
                                });
                                break;
                            default: listing = fileManager.sortBySize(listing);
                        }
                        break;
                    case "FILE_MANAGER_NONE": break;
                    default: listing = fileManager.sortByName(listing);
                }

                fileItems.addAll(listing);

                break;
            }

            case "FILE_MANAGER_COPY":
                // Stops at the first file that fails to copy. Files copied before it stay in place.
                for (File f : files) {
                    try {
                        // Each name is published before its copy starts, so the dialog shows the
                        // file in progress.
                        publishProgress(new String[]{f.getName()});
                        if (!fileManager.copyRecursive(f, target)) return false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }break;

            case "FILE_MANAGER_MOVE":
                for (File f : files) {
                    try {
                        publishProgress(new String[]{f.getName()});
                        // Stops at the first file that renameTo can't move, for example to another
                        // volume.
                        if (!CoreFileManager.moveFile(f, target)) return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }break;
            case "FILE_MANAGER_DELETE":

                for (File f : files) {
                    try {
                        publishProgress(new String[]{f.getName()});
                        // Only an exception stops the loop and makes the result false.
                        fileManager.deleteRecursive(f);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }break;
        }
    // A listing and any loop that finishes end here. An empty files list counts as success.
    return true;
    }
}
}
