/*
 * RecyclerView adapter that shows a list of File objects as cards, each with the file's name, its
 * last-modified time and an icon chosen by file type. onCreateViewHolder inflates the card layout
 * and caches its child views in a ListItemViewHolder. onBindViewHolder fills one card: video files
 * get a background-loaded thumbnail, audio files their album art, images are loaded through
 * ImageLoader, and other files, folders and failures get fixed drawables. It then routes card taps
 * to the listener and draws the selection state from selectedItems over the icon.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class SearchListAdapter extends BaseAdapter {

    /**
     * Receives the adapter position of a tapped card.
     */
    private OnItemClickListener listener;
    /**
     * Selection flags keyed by adapter position; a position with no entry reads as unselected when
     * the row is bound.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Cast to Activity when the video thumbnail Container is built, so it must be an Activity
     * whenever a video file is bound.
     */
    private Context context;
    private CoreFileManager fileManager;

    /**
     * Constructor of the class
     */
    public SearchListAdapter(ArrayList<File> fileList, OnItemClickListener listener, Context context) {
        // Stores a reference to the caller's list, not a copy, so later changes to that list show
        // up in getItemCount and onBindViewHolder once the RecyclerView is notified.
        files = fileList;
        this.listener = listener;
        selectedItems = new SparseBooleanArray();
        this.context = context;
        fileManager = new CoreFileManager();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_manager_item, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ListItemViewHolder listHolder = (ListItemViewHolder) holder;

        File file = files.get(position);

        listHolder.title.setText(file.getName());
        // File.lastModified returns 0 for a file that no longer exists, so such a row shows the
        // epoch time.
        listHolder.date.setText(new Date(file.lastModified()).toString());

        try {
            // The case labels include the leading dot and are case-sensitive, so "clip.MP4" falls
            // through to the default icon; only ".ZIP" has an upper-case entry. A null extension
            // makes the switch throw, which lands in the catch below.
            String extension = CoreFileManager.getFileExtension(file.getAbsolutePath());
            if (file.isFile()) {
                switch (extension) {

                    case ".avi":
                    case ".mpg":
                    case ".3gp":
                    case ".mpeg":
                    case ".wmv":
                    case ".vob":
                    case ".mkv":
                    case ".mp4":
                    case ".webm":
                        // Media previews get a transparent background and zero padding so the
                        // picture fills the icon; generic icons below use 16 px padding.
                        listHolder.icon.setBackgroundResource(android.R.color.transparent);
                        // The thumbnail is loaded off the bind call and set on the icon later
                        // through the Container.
                        new BitmapWorkerTask(
                                new Container((Activity)context,listHolder.icon),file.getAbsolutePath(),"video").
                                execute(1);
                        listHolder.icon.setPadding(0, 0, 0, 0);
                        break;

                    case ".wav":
                    case ".mp3":
                    case ".ogg":
                    case ".aac":
                    case ".m4a":
                    case ".3ga":
                    case ".wma":
                        listHolder.icon.setBackgroundResource(android.R.color.transparent);
                        // Album art is read synchronously while the row binds.
                        listHolder.icon.setImageBitmap(CoreFileManager.getAlbumArt(file.getAbsolutePath()));
                        listHolder.icon.setPadding(0, 0, 0, 0);
                        break;

                    case ".jpeg":
                    case ".png":
                    case ".jpg":
                    case ".gif":
                    case ".bmp":
                    case ".exif":
                    case ".svg":
                    case ".ai":
                        listHolder.icon.setBackgroundResource(android.R.color.transparent);
                        ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(),
                                listHolder.icon);
                        listHolder.icon.setPadding(0, 0, 0, 0);
                        break;

                    case ".zip":
                    case ".rar":
                    case ".ZIP":
                        listHolder.icon.setImageResource(R.drawable.ic_zip);
                        listHolder.icon.setPadding(16, 16, 16, 16);
                        break;

                    case ".h":
                    case ".c":
                    case ".cpp":
                    case ".java":
                    case ".exe":
                    case ".html":
                    case ".doc":
                    case ".docx":
                    case ".txt":
                    case ".log":
                    case ".xls":
                    case ".ppt":
                    case ".pdf":
                        listHolder.icon.setImageResource(R.drawable.ic_new_file);
                        listHolder.icon.setPadding(16, 16, 16, 16);
                        break;

                    default:
                        listHolder.icon.setImageResource(R.drawable.ic_info);
                        listHolder.icon.setPadding(16, 16, 16, 16);
                }
            } else if (file.isDirectory()) {
                listHolder.icon.setImageResource(R.drawable.ic_folder);
                listHolder.icon.setPadding(16, 16, 16, 16);
            } else {
                listHolder.icon.setImageResource(R.drawable.ic_info);
                listHolder.icon.setPadding(16, 16, 16, 16);
            }
        } catch (Exception e) {
            listHolder.icon.setImageResource(R.drawable.ic_info);
            listHolder.icon.setPadding(16, 16, 16, 16);
        }

        // The position is captured when the row is bound, so the reported index is the one this
        // row had at its last bind.
        listHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        listHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so it does not also fire the click.
                return true;
            }
        });

        // Giving the icon its own empty listener makes it clickable, so taps on the icon are
        // consumed there and do not reach the card's click listener.
        listHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Runs after the icon is chosen, so the selection state overrides it. A selected row
        // replaces the icon with a check image, and an unselected row gets the folder background,
        // which replaces the transparent background set for media files above.
        if (selectedItems.get(position, false)) {
            listHolder.icon.setImageResource(R.drawable.ic_complete);
            listHolder.icon.setBackgroundResource(R.drawable.folder_selection);
        } else {
            listHolder.icon.setBackgroundResource(R.drawable.folder);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Looks up the child views once per inflated card so rebinding does not search the view tree
     * again.
     */
    static class ListItemViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView title;
        TextView date;
        ImageView icon;
        RelativeLayout parentLayout;

        public ListItemViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card);
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent);
            date = (TextView) view.findViewById(R.id.date);
        }
    }

    /**
     * Implemented by the screen that owns the list, to react to a tapped position.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
