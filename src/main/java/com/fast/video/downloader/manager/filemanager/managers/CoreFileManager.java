/*
 * Holds the file browser's state and the plain file operations it needs. pathStack records the
 * folders visited, and its top is read as the current directory. sortOrder, sortField, showHidden
 * and caseSensitive are settings that FileBroadCastManager's listing task reads when it builds a
 * folder view. The static helpers each work on a single path: extension parsing, album art,
 * rename, move and folder creation. copyRecursive and deleteRecursive walk directory trees
 * depth-first by calling themselves on each child.
 */
package com.fast.video.downloader.manager.filemanager.managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.fast.video.downloader.manager.App;
import com.fast.video.downloader.manager.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public class CoreFileManager {

    /**
     * String keys such as FILE_MANAGER_ASC or FILE_MANAGER_NAME, matched by the listing task's
     * switch. Both must be set before a listing runs, since a switch on a null String throws
     * NullPointerException.
     */
    public String sortOrder,sortField;
    public boolean showHidden,caseSensitive;
    /**
     * Visited directories. The top is the current directory, so pushes and pops must stay in step
     * with the folder on screen.
     */
    public Stack<File> pathStack;
    long maxAgeMillis = TimeUnit.DAYS.toMillis(30);

    public CoreFileManager(){

        pathStack = new Stack<>();
    }

    /**
     * Returns the picture embedded in a media file, or the app's ic_audio drawable when there is
     * none. The retriever is released as soon as the bytes are read, before decoding starts.
     */
    public static Bitmap getAlbumArt(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        Bitmap bmp;
        byte[] data = mmr.getEmbeddedPicture();
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (data != null){bmp = BitmapFactory.decodeByteArray(data, 0, data.length);}
        else {bmp = BitmapFactory.decodeResource(App.context.getResources(),R.drawable.ic_audio);}
        return bmp;
    }

    /**
     * Pushes every ancestor of path, root first, so the top becomes path's parent. For
     * /storage/emulated/0 the pushes are /, /storage, /storage/emulated. path must be absolute,
     * because a relative path runs out of parents (null) before it reaches /.
     */
    public final void pushParentPaths(boolean firstPush, File path) {
        File parent = new File(String.valueOf(path));
        List<File> ancestors = new ArrayList<>();
        File root = new File("/");
        while (!parent.equals(root)) {
            parent = parent.getParentFile();
            ancestors.add(parent);
        }
        Collections.reverse(ancestors);
        for (int i = 0; i < ancestors.size(); i++) {
            pathStack.push(ancestors.get(i));
        }
    }

    /**
     * Throws EmptyStackException when nothing has been pushed.
     */
    public final File getCurrentDir(){

        return pathStack.peek();
    }

    public static String getFileExtension(String url) {
        if (url.contains("?")){
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf("."));
            if (ext.contains("%")){
                ext = ext.substring(0, ext.indexOf("%"));
            }if (ext.contains("/")){
                ext = ext.substring(0, ext.indexOf("/"));
            }
            ext = ext.toLowerCase();
            return ext;
        }
    }

    // Copies a file, or a directory with its contents, into targetDir. A read or write error is
    // thrown. Returns false when either side is missing or can't be read or written, the copy
    // would be the source itself, or the new directory can't be created.
    public final boolean copyRecursive(File source,File targetDir) throws IOException {
        if (!source.exists() || !targetDir.exists()) {
            return false;
        }
        File newFile = new File(targetDir + "/" + source.getName());
        // Writing the copy over its own source would empty the file.
        if (newFile.getCanonicalFile().equals(source.getCanonicalFile())) {
            return false;
        }
        if (source.isFile() && source.canRead() && targetDir.isDirectory() && targetDir.canWrite()) {

            BufferedInputStream reader = null;
            BufferedOutputStream writer = null;

            try {
                reader = new BufferedInputStream(new FileInputStream(source));
                writer = new BufferedOutputStream(new FileOutputStream(newFile));

                int next;
                // Copies one byte per call. The buffered streams stop this from reaching the disk
                // on every byte.
                while ((next = reader.read()) != -1){
                    writer.write(next);
                }

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                // Closing the writer also flushes its buffer, so the last bytes reach the file
                // only here.
                if (reader != null) reader.close();
                if (writer != null) writer.close();
            }

        } else if (source.isDirectory() && source.canRead() && targetDir.isDirectory() &&
                targetDir.canExecute()) {
            // Listed before mkdirs, so copying a folder into one of its own subfolders does not
            // also copy the new folder into itself.
            File[] children = source.listFiles();
            // mkdirs is false when the directory already exists, so a same-named folder in
            // targetDir stops the copy.
            if (!newFile.mkdirs()) {
                return false;
            }
            for (File child:children){
                copyRecursive(child,newFile);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * A file is deleted directly. A writable directory is first emptied depth-first, because
     * delete fails on a non-empty directory. A directory without write access is left as it is.
     */
    public final boolean deleteRecursive(File file){
        if (file.isFile()){
            file.delete();
        } else if (file.isDirectory() && file.canWrite()){
            List<File> children = new ArrayList<>(Arrays.asList(file.listFiles()));
            for (File child:children) {
                deleteRecursive(child);
            }
            file.delete();
        } return true;
    }

    /**
     * Renames within the same parent folder. Returns false if file is missing or unreadable, if
     * name is already taken, or if renameTo fails.
     */
    public static boolean renameFile(File file,String name){
        boolean renamed = false;
        if (file.exists() && file.canRead()){
            File newFile = new File(file.getParent(),name);
            if (!newFile.exists()){
                renamed = file.renameTo(newFile);
            }
        }
        return renamed;
    }

    /**
     * Relies on renameTo alone, so no data is copied. Returns renameTo's result, or false when
     * either side is missing.
     */
    public static boolean moveFile(File file,File directory){
        boolean moved = false;
        if (file.exists() && directory.exists()){
            moved = file.renameTo(new File(directory,file.getName()));
        }
        return moved;
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    public final ArrayList<File> sortByName(ArrayList<File> files) {
        if (caseSensitive){
            Collections.sort(files, new Comparator() {
                @Override
                public int compare(Object f1, Object f2) {
                    return ((File) f1).getName().compareTo(((File) f2).getName());
                }
            });
        } else {
            Collections.sort(files, new Comparator() {
                public int compare(Object f1, Object f2) {
                    return ((File) f1).getName().compareToIgnoreCase(((File) f2).getName());
                }
            });
        }
        return files;
    }

    public final ArrayList<File> sortBySize(ArrayList<File> files) {
        Collections.sort(files, new Comparator() {
            public int compare(Object f1, Object f2) {
                // Returns only the sign of the long difference. Casting the difference to int
                // could overflow for files about 2 GB apart in size.
                long diff = ((File) f1).length() - ((File) f2).length();
                if (diff < 0) {return -1;}
                if (diff > 0) {return 1;}
                else {return 0;}
            }
        });
        return files;
    }

    /**
     * Creates one level only. mkdir is false if directory doesn't exist or name is already taken.
     */
    public static boolean makeDirectory(File directory,String name){
        File file = new File(directory, name);
        return file.mkdir();
    }

/**
 * Builds a new list without the names that start with a dot, and leaves the input list unchanged.
 */
public final ArrayList<File> filterHidden(ArrayList<File> files){
    ArrayList<File> newFiles = new ArrayList<>();
    for (File file:files){
        if (!file.getName().startsWith(".")){
            newFiles.add(file);
        }
    }
    return newFiles;
}

}
