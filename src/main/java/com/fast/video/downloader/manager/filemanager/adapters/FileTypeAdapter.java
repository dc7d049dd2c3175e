/*
 * Displays the files of one type group, passed as path strings, with image and video paths in grid
 * cells and all other paths in titled list rows. It keeps no selection of its own: check marks
 * come from the selectedItems map of the StartTypeAdapter it was given, keyed by path. A check tap
 * sends groupId and the path to the StartTypeAdapter listener and then redraws from that map. A
 * tap on the image launches an ACTION_VIEW intent for the file, and a long press hands the path to
 * the listener.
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

public class FileTypeAdapter extends RecyclerView.Adapter {
    /**
     * Sent with each check tap so the listener receives the group of the path.
     */
    int groupId = 0;
    ArrayList<String> paths;
    StartTypeAdapter startAdapter;
    StartTypeAdapter.OnItemClickListener listener;
    Context context;
    private CoreFileManager fileManager;
    /**
     * 0 and 1 are the view type codes: getItemViewType returns them, and onCreateViewHolder maps 0
     * to the grid cell and any other value to the list row.
     */
    private int gridType = 0;
    private int listType = 1;

    public FileTypeAdapter(int id, ArrayList<String> paths, StartTypeAdapter adapter, StartTypeAdapter.OnItemClickListener listener, Context context) {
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
     * Recomputes the category from the path on every call; DATA_IMAGE and DATA_VIDEO map to the
     * grid type and all other categories to the list type.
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
        // Grid cells always hide the title, so only list rows display the file name.
        if (getItemViewType(position) == gridType) {
            viewHolder.title.setVisibility(View.GONE);
        } else {

            viewHolder.title.setText(file.getName());
            viewHolder.title.setVisibility(View.VISIBLE);
        }
        try {
            String ext = CoreFileManager.getFileExtension(file.getAbsolutePath());

            // Any exception in this block, such as a failed Activity cast for video or image
            // thumbnails, lands in the empty catch and leaves the image untouched, so a recycled
            // holder keeps the previous row's picture.
            String type = Util.getDataCategory(ext);
            switch (type) {
                case "DATA_OTHER":
                    viewHolder.image.setImageResource(R.drawable.ic_new_file);
                    break;
                case "DATA_ZIP":
                    viewHolder.image.setImageResource(R.drawable.ic_zip);
                    break;
                case "DATA_AUDIO":
                    viewHolder.image.setImageBitmap(CoreFileManager.getAlbumArt(file.getAbsolutePath()));
                    break;
                case "DATA_VIDEO":
                    new BitmapWorkerTask(new Container((Activity) context, viewHolder.image), file.getAbsolutePath(), "video").execute(1);
                    break;
                case "DATA_IMAGE":
                    new BitmapWorkerTask(new Container((Activity) context, viewHolder.image), file.getAbsolutePath(), "").execute(0);
                    break;
                case "DATA_DOC":
                    viewHolder.image.setImageResource(R.drawable.ic_image);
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
        // Returning true marks the long press as consumed, so no click follows it.
        viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press opens the file's item menu.
                listener.onItemLongClick(paths.get(position));
                return true;
            }
        });
        // Notifies the listener before reading startAdapter.selectedItems, so the redraw reflects
        // any change the listener made. A selected path is drawn as ic_complete on
        // folder_selection, which differs from the ic_selected look that a bind applies.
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
        // containsKey comes first because get returns null for absent paths and unboxing null
        // throws.
        // Each branch sets both the image and the background, because a recycled holder keeps the
        // ones it showed before.
        if (startAdapter.selectedItems.containsKey(paths.get(position))) {
            if (startAdapter.selectedItems.get(paths.get(position))) {
                viewHolder.check.setImageResource(R.drawable.ic_selected);
                // A zero resource id removes the background, leaving only the selected image.
                viewHolder.check.setBackgroundResource(0);
            } else {
                // False and absent paths differ: false gives the grey circle and absent gives the
                // dark rectangle.
                viewHolder.check.setImageDrawable(null);
                viewHolder.check.setBackgroundResource(R.drawable.ic_circle_grey);

            }
        } else {
            viewHolder.check.setImageDrawable(null);
            viewHolder.check.setBackgroundResource(R.drawable.ic_rectable_dark);
        }

    }

    /**
     * For example, "Song.Mp3" lowers to "song.mp3" and yields "mp3" for the MimeTypeMap lookup,
     * and Locale.ENGLISH keeps the lower-casing independent of the device locale. A name with no
     * dot is looked up whole, since lastIndexOf gives -1 and the substring starts at 0. A null
     * result is replaced by an empty string.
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
     * Both item layouts must provide the text, image, parent and check ids; findViewById yields
     * null for any that is missing.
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
