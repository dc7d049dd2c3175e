/*
 * Abstract RecyclerView adapter base that adds a public, mutable list of files for subclasses.
 */
package com.fast.video.downloader.manager.filemanager.adapters;

import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<File> files;
}
