/*
 * Shows one group of files, given as path strings, with image and video files in thumbnail grid
 * cells and everything else in titled list rows. Selection is not stored here: each row reads the
 * selectedItems map of the StartFragmentAdapter passed in, keyed by path. A check tap reports the
 * group id and path to the listener, then redraws from that map. Tapping the image opens the file
 * in another app through an ACTION_VIEW intent typed by getMimeType, and a long press passes the
 * path to the listener.
 */
package com.fast.video.downloader.manager.filemanager.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.filemanager.managers.CoreFileManager;
import com.fast.video.downloader.manager.helper.util.BitmapWorkerTask;
import com.fast.video.downloader.manager.helper.util.Container;
import com.fast.video.downloader.manager.helper.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FileGroupAdapter extends RecyclerView.Adapter {
    /**
     * Passed back with each check tap, identifying this group to the listener.
     */
    int groupId = 0;
    ArrayList<String> paths;
    StartFragmentAdapter startAdapter;
    StartFragmentAdapter.OnItemClickListener listener;
    Context context;
    private CoreFileManager fileManager;
    /**
     * These are the view type codes returned by getItemViewType: 0 picks the grid cell layout and
     * 1 the list row layout.
     */
    private int gridType = 0;
    private int listType = 1;

    public FileGroupAdapter(int id, ArrayList<String> paths, StartFragmentAdapter adapter, StartFragmentAdapter.OnItemClickListener listener, Context context) {
        this.paths = paths;
        this.listener = listener;
        startAdapter = adapter;
        this.context = context;
        fileManager = new CoreFileManager();
        groupId = id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == gridType) {
            itemView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.file_grid_item, parent, false);
        } else {
            itemView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.file_list_item, parent, false);
        }
        return new ListItemViewHolder(itemView);
    }

    /**
     * Recomputes the category from the path's extension on every call. Only DATA_IMAGE and
     * DATA_VIDEO give the grid type, and any other category gives the list type.
     */
    @Override
    public int getItemViewType(int position) {
        String type = Util.getDataCategory(CoreFileManager.getFileExtension(paths.get(position)));
        if (type.equals("DATA_IMAGE") || type.equals("DATA_VIDEO"))
            return gridType;
        else return listType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ListItemViewHolder viewHolder = (ListItemViewHolder) holder;
        final File file = new File(paths.get(position));
        // Grid cells hide their title except at position 8; that cell's text is never set here, so
        // it shows whatever the grid layout's text view already holds.
        if (getItemViewType(position) == gridType) {
            if (position == 8) {
                viewHolder.title.setVisibility(View.VISIBLE);
            } else {
                viewHolder.title.setVisibility(View.GONE);
            }
        } else {
            viewHolder.title.setText(file.getName());
            viewHolder.title.setVisibility(View.VISIBLE);
        }
        try {
            String ext = CoreFileManager.getFileExtension(file.getAbsolutePath());


            // Any exception in this block lands in the empty catch and leaves the image unchanged,
            // so a recycled holder keeps the previous row's picture.
            String type = Util.getDataCategory(ext);
            switch (type) {
                case "DATA_DOC":
                    viewHolder.image.setImageResource(R.drawable.ic_image);
                    break;
                case "DATA_ZIP":
                    viewHolder.image.setImageResource(R.drawable.ic_zip);
                    break;
                case "DATA_AUDIO":
                    viewHolder.image.setImageBitmap(CoreFileManager.getAlbumArt(file.getAbsolutePath()));
                    break;
                case "DATA_VIDEO":
                    // The cast requires context to be an Activity. Otherwise it throws into the
                    // catch below.
                    new BitmapWorkerTask(new Container((Activity) context, viewHolder.image), file.getAbsolutePath(), "video").execute(1);

                    break;
                case "DATA_IMAGE":
                    new BitmapWorkerTask(new Container((Activity) context, viewHolder.image), file.getAbsolutePath(), "").execute(0);
                    break;
                case "DATA_OTHER":
                    viewHolder.image.setImageResource(R.drawable.ic_new_file);
                    break;
                default:
                    viewHolder.image.setImageResource(R.drawable.ic_info);
            }

        } catch (Exception e) {

        }
        viewHolder.image.setClickable(true);
        viewHolder.image.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent myIntent = new Intent();
                        myIntent.setAction(Intent.ACTION_VIEW);
                        String type = getMimeType(file.getName());
                        Uri fileUri = Uri.fromFile(file);
                        myIntent.setDataAndType(fileUri, type);
                        try {
                            context.startActivity(myIntent);

                        } catch (Exception e) {
                            Snackbar.make(((Activity) context).findViewById(R.id.recycler), R.string.activity_not_found, Snackbar.LENGTH_SHORT).show();
                        }

                    }
                }
        );
        viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press opens the file's item menu.
                listener.onItemLongClick(paths.get(position));
                return true;
            }
        });
        // The listener runs first, so the lookup below sees any change it made to the map for this
        // path. A selected path is then drawn as ic_complete on folder_selection, unlike the
        // ic_selected image with no background that a later bind draws.
        viewHolder.check.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        listener.onItemClick(groupId, paths.get(position));
                        if (startAdapter.selectedItems.containsKey(paths.get(position))) {
                            if (startAdapter.selectedItems.get(paths.get(position))) {
                                viewHolder.check.setImageResource(R.drawable.ic_complete);
                                viewHolder.check.setBackgroundResource(R.drawable.folder_selection);
                            } else {
                                viewHolder.check.setImageResource(R.drawable.ic_rectable_dark);
                                viewHolder.check.setBackgroundResource(R.drawable.ic_rectable_dark);
                            }
                        } else {
                            viewHolder.check.setImageResource(R.drawable.ic_rectable_dark);
                            viewHolder.check.setBackgroundResource(R.drawable.ic_rectable_dark);
                        }
                    }
                }
        );
        // containsKey is checked before get because get returns null for a missing path, and
        // unboxing null would throw.
        // Each branch sets both the image and the background, because a recycled holder keeps the
        // ones it showed before.
        if (startAdapter.selectedItems.containsKey(paths.get(position))) {
            if (startAdapter.selectedItems.get(paths.get(position))) {
                // Resource id 0 means no background, so the selected mark shows without the circle
                // or rectangle.
                viewHolder.check.setImageResource(R.drawable.ic_selected);
                viewHolder.check.setBackgroundResource(0);
            } else {
                // A path mapped to false shows the grey circle, while a path absent from the map
                // shows the dark rectangle, so false and absent look different.
                viewHolder.check.setImageDrawable(null);
                viewHolder.check.setBackgroundResource(R.drawable.ic_circle_grey);

            }
        } else {
            viewHolder.check.setImageDrawable(null);
            viewHolder.check.setBackgroundResource(R.drawable.ic_rectable_dark);
        }

    }

    /**
     * Lower-cases with Locale.ENGLISH so the result does not depend on the device language, then
     * takes the text after the last dot: "Clip.MP4" gives "mp4". With no dot, lastIndexOf returns
     * -1, the substring starts at 0, and the whole name is looked up. An unknown extension yields
     * an empty string rather than null.
     */
    public static String getMimeType(String fileName) {

        String type = null;
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String extension = fileName.toLowerCase(Locale.ENGLISH);
        extension = extension.substring(extension.lastIndexOf(".") + 1);
        type = mime.getMimeTypeFromExtension(extension);
        if (type == null) {
            type = "";
        }
        return type;

    }

    @Override
    public int getItemCount() {
        return paths.size();
    }


    /**
     * Serves both the grid and list layouts, which must each supply the ids looked up here;
     * findViewById returns null for any they lack.
     */
    static class ListItemViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView image;
        ImageView check;
        RelativeLayout parent;

        public ListItemViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.text);
            image = itemView.findViewById(R.id.image);
            parent = itemView.findViewById(R.id.parent);
            check = itemView.findViewById(R.id.check);
        }
    }


}
