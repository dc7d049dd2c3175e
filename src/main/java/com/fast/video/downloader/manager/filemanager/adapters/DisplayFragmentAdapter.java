/*
 * Binds a list of File objects to cards in a list or grid layout and picks each card's icon from
 * its extension. Audio files get a bitmap set directly, and video and image files are handed to a
 * BitmapWorkerTask. The inherited files list is indexed by adapter position, and the selection is
 * a SparseBooleanArray keyed by those same positions. Taps, long presses and check taps report
 * only the position to an OnItemClickListener. toggleSelection and clearSelection notify the rows
 * they change, so onBindViewHolder redraws their check marks, and getSelectedFiles turns the
 * selected positions back into files.
 */
package com.fast.video.downloader.manager.filemanager.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.filemanager.managers.CoreFileManager;
import com.fast.video.downloader.manager.helper.util.BitmapWorkerTask;
import com.fast.video.downloader.manager.helper.util.Container;
import com.fast.video.downloader.manager.helper.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DisplayFragmentAdapter extends BaseAdapter {

    /**
     * 0 inflates the list layout and any other value inflates the grid layout. It is read only
     * when a holder is created, so a change reaches only holders inflated afterwards.
     */
    public int viewMode = 0;
    /**
     * Holds the selected positions; only true entries are stored, since toggleSelection deletes a
     * key instead of storing false.
     */
    public SparseBooleanArray selectedItems;
    /**
     * Uses the default pattern for the default locale and is reused for every row's last-modified
     * time.
     */
    SimpleDateFormat dateFormat;
    private OnItemClickListener listener;
    private CoreFileManager fileManager;
    private Context context;


    /**
     * getItemViewType is not overridden, so viewType is always 0 here and viewMode alone picks the
     * layout; both layouts share ListItemViewHolder and so need the same view ids.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        ListItemViewHolder listItemViewHolder;
        if (viewMode == 0) {
            itemView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.file_manager_item, parent, false);


            listItemViewHolder = new ListItemViewHolder(itemView);
        } else {

            itemView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.file_manager_grid_item, parent, false);

            listItemViewHolder = new ListItemViewHolder(itemView);

        }
        return listItemViewHolder;
    }


    public DisplayFragmentAdapter(ArrayList<File> files, OnItemClickListener listener, Context context) {
        this.files = files;
        this.listener = listener;
        selectedItems = new SparseBooleanArray();
        this.context = context;
        fileManager = new CoreFileManager();
        dateFormat = new SimpleDateFormat();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ListItemViewHolder viewHolder = (ListItemViewHolder) holder;
        File file = files.get(position);
        viewHolder.title.setText(file.getName());
        // Shows the size, then " | ", then the last-modified time. For a path that does not exist,
        // java.io.File reports 0 for both length and time.
        viewHolder.date.setText(Util.formatFileSize(file.length(), true) + " | " + dateFormat.format(new Date(file.lastModified())));

        try {
            // The case labels include the leading dot and compare case-sensitively, so a type icon
            // appears only when ext equals one of them exactly; ".ZIP" is the only upper-case
            // label. A null ext makes the switch throw NullPointerException, which the catch turns
            // into the info icon.
            String ext = CoreFileManager.getFileExtension(file.getAbsolutePath());
            if (file.isFile()) {
                switch (ext) {
                    case ".h":
                    case ".c":
                    case ".cpp":
                    case ".java":
                    case ".html":
                    case ".txt":
                    case ".pdf":
                    case ".doc":
                    case ".docx":
                    case ".xls":
                    case ".ppt":
                    case ".exe":
                    case ".log":
                        // Drawable icons get the folder background and 16px padding, while
                        // thumbnail branches use no padding and a transparent background. Every
                        // branch sets both, because a recycled holder keeps whatever the previous
                        // row set.
                        viewHolder.icon.setImageResource(R.drawable.ic_new_file);
                        viewHolder.icon.setBackgroundResource(R.drawable.folder);
                        viewHolder.icon.setPadding(16, 16, 16, 16);
                        break;
                    case ".rar":
                    case ".zip":
                    case ".ZIP":
                        viewHolder.icon.setImageResource(R.drawable.ic_zip);
                        viewHolder.icon.setBackgroundResource(R.drawable.folder);
                        viewHolder.icon.setPadding(16, 16, 16, 16);
                        break;
                    case ".mp3":
                    case ".3ga":
                    case ".m4a":
                    case ".aac":
                    case ".ogg":
                    case ".wav":
                    case ".wma":
                        viewHolder.icon.setPadding(0, 0, 0, 0);
                        viewHolder.icon.setBackgroundResource(android.R.color.transparent);
                        viewHolder.icon.setImageBitmap(CoreFileManager.getAlbumArt(file.getAbsolutePath()));

                        break;
                    case ".mp4":
                    case ".3gp":
                    case ".mkv":
                    case ".wmv":
                    case ".mpeg":
                    case ".mpg":
                    case ".webm":
                    case ".avi":
                    case ".vob":
                        viewHolder.icon.setPadding(0, 0, 0, 0);
                        viewHolder.icon.setBackgroundResource(android.R.color.transparent);
                        // The cast throws ClassCastException when context is not an Activity, and
                        // the catch then shows the info icon. The task gets the path, the tag
                        // "video" and argument 1, while image files use an empty tag and 0.
                        new BitmapWorkerTask(new Container((Activity) context, viewHolder.icon), file.getAbsolutePath(), "video").execute(1);
                        break;
                    case ".gif":
                    case ".png":
                    case ".jpg":
                    case ".jpeg":
                    case ".bmp":
                    case ".ai":
                    case ".svg":
                    case ".exif":
                        viewHolder.icon.setPadding(0, 0, 0, 0);
                        viewHolder.icon.setBackgroundResource(android.R.color.transparent);
                        new BitmapWorkerTask(new Container((Activity) context, viewHolder.icon), file.getAbsolutePath(), "").execute(0);
                        break;
                    default:
                        viewHolder.icon.setImageResource(R.drawable.ic_info);
                        viewHolder.icon.setBackgroundResource(R.drawable.folder);
                        viewHolder.icon.setPadding(16, 16, 16, 16);
                        break;

                }
            } else {
                if (file.isDirectory()) {
                    viewHolder.icon.setImageResource(R.drawable.ic_folder);
                    viewHolder.icon.setBackgroundResource(R.drawable.folder);
                    viewHolder.icon.setPadding(16, 16, 16, 16);
                } else {
                    // Reached when the entry is neither a file nor a directory, for example a path
                    // that no longer exists, because both checks return false then.
                    viewHolder.icon.setImageResource(R.drawable.ic_info);
                    viewHolder.icon.setBackgroundResource(R.drawable.folder);
                    viewHolder.icon.setPadding(16, 16, 16, 16);
                }
            }

        } catch (Exception e) {
            viewHolder.icon.setImageResource(R.drawable.ic_info);
            viewHolder.icon.setBackgroundResource(R.drawable.folder);
            viewHolder.icon.setPadding(16, 16, 16, 16);
        }

        // The listeners capture the position passed to this bind, so if rows move without a rebind
        // they report the old position.
        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onItemClick(position);
            }
        });
        viewHolder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                listener.onItemLongClick(position);
                return true;
            }
        });
        viewHolder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemCheck(position);
            }
        });
        // Both branches set the image because the holder may come from a row in the other state;
        // bringToFront keeps the check drawn above the other views in its parent.
        if (selectedItems.get(position, false)) {
            viewHolder.check.setImageResource(R.drawable.ic_selected);
            viewHolder.check.bringToFront();

        } else {
            viewHolder.check.setImageResource(R.drawable.ic_circle_grey);
            viewHolder.check.bringToFront();
        }
    }


    @Override
    public int getItemCount() {
        return files.size();
    }


    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemCheck(int position);

        void onItemLongClick(int position);
    }

    /**
     * Flips one position. Toggling 3 on an empty set stores 3→true, and toggling 3 again deletes
     * it. notifyItemChanged makes RecyclerView rebind that row so its check mark matches.
     */
    public final void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Removes each selected position and notifies it individually, so only rows that were selected
     * get redrawn.
     */
    public final void clearSelection() {
        // Walk backwards so deleting keys does not skip entries
        for (int i = selectedItems.size() - 1; i >= 0; i--) {

            int position = selectedItems.keyAt(i);
            selectedItems.delete(position);
            notifyItemChanged(position);
        }
    }

    /**
     * SparseBooleanArray keeps its keys in ascending order, so selecting 5 and then 2 yields
     * files.get(2) followed by files.get(5). Every stored position must still be a valid index
     * into files, or get throws IndexOutOfBoundsException.
     */
    public final ArrayList<File> getSelectedFiles() {
        ArrayList<File> selectedFiles = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            selectedFiles.add(files.get(selectedItems.keyAt(i)));
        }
        return selectedFiles;
    }

    /**
     * Looks up its views once when the holder is created; findViewById returns null for any id the
     * inflated layout lacks.
     */
    static class ListItemViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView date;
        ImageView icon;
        ImageView check;
        CardView card;
        RelativeLayout parent;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            parent = itemView.findViewById(R.id.parent);
            date = itemView.findViewById(R.id.date);
            check = itemView.findViewById(R.id.check);
        }
    }


}
