/*
 * Binds a list of download records to RecyclerView rows. Each row's icon comes from the record's
 * data type, and its status text, colour and progress bar come from its status. Rows show the
 * items list, while the filter searches allItems and replaces items with its result. Row buttons
 * change items in place: delete and download remove the row, and download also asks AppService to
 * fetch the file. Both then report how many DATA_STATUS_WAITING rows remain through
 * App.sendProgress. Clicks and long clicks on the icon or the row pass the adapter position to the
 * ItemClickListener.
 */
package com.fast.video.downloader.manager.down;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fast.video.downloader.manager.App;
import com.fast.video.downloader.manager.AppConfig;
import com.fast.video.downloader.manager.AppService;
import com.fast.video.downloader.manager.PlayerActivity;
import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.helper.MyIntents;
import com.fast.video.downloader.manager.helper.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class DownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Hex strings that Color.parseColor turns into status text colours on each bind.
     */
    private final String blueColor = "#3674F2";
    private final String redColor = "#E50300";
    private final String greenColor = "#00AD21";
    private final String yellowColor = "#F5D900";
    private final String orangeColor = "#F57600";
    /**
     * Created the first time getFilter is called and reused afterwards.
     */
    private Filter filter;
    /**
     * The rows currently shown. Until a non-empty filter runs, this is the same list object as
     * allItems, so button removals also remove entries from the caller's list. After a non-empty
     * filter it is a separate ArrayList.
     */
    public List<DownloadItem> items;
    /** The caller's list, which the filter searches and an empty query gives back. */
    private List<DownloadItem> allItems;
    private Context context;

    private LayoutInflater inflater;

    /**
     * Receives the positions of row and icon clicks. It may be null when no listener was supplied.
     */
    ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onClick(View view, int position);

        void onItemLongClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = inflater.inflate(R.layout.download_item, viewGroup, false);
        return new DownloadsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;

        // The position indexes into items, which may be the filtered list.
        DownloadItem item = items.get(position);

        holder.titleView.setText(item.fileName + item.extension);
        holder.pathView.setText(item.path);

        // Shows downloaded size, a slash, then total size, each formatted by Util.formatFileSize.
        String sizeText = Util.formatFileSize(item.downloadedSize, true);
        sizeText+= '/'+Util.formatFileSize(item.totalSize, true);

        holder.sizeSpeedView.setText(sizeText);

        // These defaults apply when dataType is null or matches none of the six tags. The tags are
        // distinct, so at most one if below changes them.
        int icon = R.drawable.ic_download;
        int bg = R.drawable.white_oval;

        if(item.dataType!=null){

            if(item.dataType.equals("DATA_IMAGE")){
                icon = R.drawable.ic_image;
                bg = R.drawable.pink_oval;
            }

            if(item.dataType.equals("DATA_AUDIO")){
                icon = R.drawable.ic_audio;
                bg = R.drawable.red_oval;
            }

            if(item.dataType.equals("DATA_APK")){
                icon = R.drawable.ic_apk;
                bg = R.drawable.green_oval;
            }

            if(item.dataType.equals("DATA_ZIP")){
                icon = R.drawable.ic_zip;
                bg = R.drawable.blue_oval;
            }

            if(item.dataType.equals("DATA_DOC")){
                icon = R.drawable.ic_new_file;
                bg = R.drawable.drawable_light_blue_oval;
            }

            if(item.dataType.equals("DATA_VIDEO")){
                icon = R.drawable.ic_video;
                bg = R.drawable.yello_oval;
            }
        }

        holder.iconView.setImageResource(icon);
        holder.iconView.setBackgroundResource(bg);

        // When extension is null, extView is cleared so it does not keep the recycled row's text.
        if(item.extension!=null){
            holder.extView.setText(item.extension.toUpperCase());
        }else{
            holder.extView.setText("");
        }
        // Holders are recycled, so all three buttons are hidden first. Only the
        // DATA_STATUS_WAITING branch shows them again.
        holder.downloadButton.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.GONE);
        holder.playButton.setVisibility(View.GONE);
        // When status is null, the status text, icon, frame and progress bar keep whatever the
        // recycled holder last showed.
        if(item.status!=null){

            if(item.status.equals("STATUS_COMPLETED")){
                holder.statusView.setTextColor(Color.parseColor(greenColor));
                if("DATA_VIDEO".equals(item.dataType)){
                    // Decodes a frame from the saved video on every bind. createVideoThumbnail
                    // returns null when the file cannot be read, and setImageBitmap(null) then
                    // leaves the icon empty.
                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(item.path+ File.separator+item.fileName+item.extension, MediaStore.Video.Thumbnails.MICRO_KIND);
                    holder.iconView.setImageBitmap(thumbnail);
                    holder.iconView.setBackgroundResource(R.drawable.white_rect);
                }
                holder.statusFrame.setBackgroundResource(R.drawable.green_oval);
                holder.statusIconView.setImageResource(R.drawable.ic_complete);
                holder.statsView.setVisibility(View.GONE);
                holder.statusView.setText(context.getString(R.string.string_status_completed));
                holder.statusIconView.setVisibility(View.VISIBLE);
            }else if(item.status.equals("STATUS_FAILED")){
                holder.statusView.setTextColor(Color.parseColor(redColor));
                holder.statusView.setText(context.getString(R.string.string_status_failed));
                holder.statusFrame.setBackgroundResource(R.drawable.red_oval);
                holder.statusIconView.setImageResource(R.drawable.ic_error);
                holder.statsView.setVisibility(View.GONE);
                holder.statusFrame.invalidate();
                holder.statusIconView.setVisibility(View.VISIBLE);
            }else if(item.status.equals("DATA_STATUS_ERROR")){
                holder.statusView.setTextColor(Color.parseColor(redColor));
                holder.statusView.setText(context.getString(R.string.string_status_failed));
                holder.statusFrame.setBackgroundResource(R.drawable.red_oval);
                holder.statusIconView.setImageResource(R.drawable.ic_error);
                holder.statsView.setVisibility(View.GONE);
                holder.statusFrame.invalidate();
                holder.statusIconView.setVisibility(View.VISIBLE);

            }
            else if(item.status.equals("STATUS_IN_PROGRESS")){
                holder.statusView.setTextColor(Color.parseColor(blueColor));
                holder.statusView.setText(context.getString(R.string.string_status_progress));
                holder.statusFrame.setBackgroundResource(R.drawable.blue_oval);
                holder.statusFrame.invalidate();
                holder.statsView.setVisibility(View.VISIBLE);
                holder.statsView.setText(item.progress+"%");
                holder.statusIconView.setVisibility(View.GONE);
            }
            else if(item.status.equals("STATUS_PAUSED")){
                holder.statusView.setTextColor(Color.parseColor(orangeColor));
                holder.statusFrame.setBackgroundResource(R.drawable.orange_oval);
                holder.statusIconView.setImageResource(R.drawable.ic_pause);
                holder.statsView.setVisibility(View.GONE);
                holder.statusFrame.invalidate();
                holder.statusIconView.setVisibility(View.VISIBLE);
            }
            else if(item.status.equals("DATA_STATUS_CONNECTED")){
                holder.statusView.setTextColor(Color.parseColor(greenColor));
                holder.statusView.setText(context.getString(R.string.string_status_connected));
                holder.statusFrame.setBackgroundResource(R.drawable.green_oval);
                holder.statusFrame.invalidate();
                holder.statsView.setVisibility(View.GONE);
                holder.statusIconView.setVisibility(View.GONE);
            }

            else if(item.status.equals("DATA_STATUS_WARN")){
                holder.statusView.setTextColor(Color.parseColor(redColor));
                holder.statusView.setText(context.getString(R.string.string_status_warn));
                holder.statusFrame.setBackgroundResource(R.drawable.red_oval);
                holder.statusFrame.invalidate();
                holder.statsView.setVisibility(View.GONE);
                holder.statusIconView.setVisibility(View.GONE);
            }else if(item.status.equals("DATA_STATUS_RETRY")){
                holder.statusView.setTextColor(Color.parseColor(greenColor));
                holder.statusView.setText(context.getString(R.string.string_status_retry));
                holder.statusFrame.setBackgroundResource(R.drawable.green_oval);
                holder.statusFrame.invalidate();
                holder.statsView.setVisibility(View.GONE);
                holder.statusIconView.setVisibility(View.GONE);
            }
            else if(item.status.equals("STATUS_QUEUED")){
                holder.statusView.setTextColor(Color.parseColor(orangeColor));

                holder.statusFrame.setBackgroundResource(R.drawable.orange_oval);
                holder.statusIconView.setImageResource(R.drawable.ic_pause);
                holder.statsView.setVisibility(View.GONE);
                holder.statusFrame.invalidate();
                holder.statusIconView.setVisibility(View.VISIBLE);
            }else if(item.status.equals("DATA_STATUS_WAITING")){
                holder.statusView.setTextColor(Color.parseColor(orangeColor));
                holder.statusFrame.setBackgroundResource(R.drawable.orange_oval);
                holder.statusIconView.setImageResource(R.drawable.ic_pause);
                holder.statsView.setVisibility(View.GONE);
                holder.statusFrame.invalidate();
                holder.statusIconView.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                // Play is offered when ".mp4" appears anywhere in the URL, matching the check the
                // play handler makes.
                if(item.url.contains(".mp4")){
                    holder.playButton.setVisibility(View.VISIBLE);
                }else {
                    holder.playButton.setVisibility(View.GONE);
                }

                holder.statusView.setText(context.getString(R.string.string_status_queued));
            }



            // These run after the if/else chain and set the text for STATUS_PAUSED and
            // STATUS_QUEUED. Those branches do not set it themselves.
            if(item.status.equals("STATUS_PAUSED")){
                holder.statusView.setText(context.getString(R.string.string_status_paused));
            }

            if(item.status.equals("STATUS_QUEUED")){
                holder.statusView.setText(context.getString(R.string.string_status_queued));
            }

            // A progress value of -1 means unknown, so the bar spins. Any other value is used
            // directly: for example, 42 shows a determinate bar at 42.
            if(item.status.equals("STATUS_COMPLETED")){
                holder.progressBar.setVisibility(View.GONE);
            }else{
                if(item.progress==-1){
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setIndeterminate(true);
                }else{
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setIndeterminate(false);
                    holder.progressBar.setProgress(item.progress);
                }
            }
        }

    }

    /**
     * The list passed in becomes both items and allItems, and rows are inflated with the given
     * context.
     */
    public DownloadsAdapter(List<DownloadItem> items, Context context, ItemClickListener itemClickListener) {
        this.context = context;
        this.items = items;
        allItems = items;
        inflater = LayoutInflater.from(this.context);
        this.itemClickListener = itemClickListener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null for a position at or beyond the end of items, instead of throwing.
     */
    public final DownloadItem getItem(int pos) {
        if (items.size() > pos) {
            return items.get(pos);
        } else {
            return null;
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemsFilter();
        }
        return filter;
    }

    /**
     * Matches the caller's items whose fileName starts with the query, ignoring case. An empty
     * query matches them all.
     */
    public class ItemsFilter extends Filter {
        @SuppressLint("DefaultLocale")
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            if (!TextUtils.isEmpty(charSequence)) {
                List<DownloadItem> filteredList = new ArrayList<>();
                for (DownloadItem item : allItems) {
                    if (item.fileName.toUpperCase().startsWith(charSequence.toString().toUpperCase())) {
                        filteredList.add(item);
                    }
                }
                results.values = filteredList;
                results.count = filteredList.size();
            } else {
                results.values = allItems;
                results.count = allItems.size();
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults results) {
            items = (List<DownloadItem>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Listeners are attached once per holder. They read getAdapterPosition at click time, so they
     * act on the row's current position and not the one it had when created.
     */
    class ViewHolder extends RecyclerView.ViewHolder  {
        public RelativeLayout rootLayout;

        public TextView titleView, sizeSpeedView, pathView, extView, statusView, statsView;

        public ProgressBar progressBar;
        public ImageView iconView, deleteButton, playButton, downloadButton, statusIconView;
        public FrameLayout statusFrame;

        public ViewHolder(View v) {
            super(v);
            rootLayout = (RelativeLayout) v.findViewById(R.id.relative);

            titleView = (TextView) v.findViewById(R.id.text_title);

            sizeSpeedView = (TextView) v.findViewById(R.id.size_speed);

            pathView = (TextView) v.findViewById(R.id.path);

            extView = (TextView) v.findViewById(R.id.fileExt);

            statusView = (TextView) v.findViewById(R.id.status);

            progressBar = (ProgressBar) v.findViewById(R.id.progress);

            iconView = (ImageView) v.findViewById(R.id.navigation_icon);

            statusIconView = (ImageView) v.findViewById(R.id.statusIcon);


            statusFrame = (FrameLayout) v.findViewById(R.id.stat);

            statsView = (TextView) v.findViewById(R.id.stats);
            deleteButton = (ImageView) v.findViewById(R.id.delete);
            playButton = (ImageView) v.findViewById(R.id.play);
            downloadButton = (ImageView) v.findViewById(R.id.download);

            deleteButton.setClickable(true);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = getAdapterPosition();
                    // NO_POSITION means the row is being removed or the data changed before the
                    // next layout, so the click is ignored.
                    if(i!=RecyclerView.NO_POSITION) {
                        final DownloadItem item = items.get(i);
                        // indexOf uses DownloadItem.equals, which compares URLs. It finds the
                        // first row with this URL, which is i unless an earlier row shares the
                        // URL. remove(item) removes that same first row.
                        int index = items.indexOf(item);
                        items.remove(item);
                        notifyItemRemoved(index);
                        // Counted after the removal. For example, with three waiting rows and one
                        // deleted, the value reported is 2.
                        int waitingDls = 0;
                        for(DownloadItem downloadItem : items){
                            if(downloadItem.status.equals("DATA_STATUS_WAITING")){
                                waitingDls++;
                            }
                        }
                        App.sendProgress(waitingDls);
                    }
                }
            });
            playButton.setClickable(true);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int i = getAdapterPosition();
                        if(i!=RecyclerView.NO_POSITION) {
                            final DownloadItem item = items.get(i);
                            Intent newIntent;

                            // URLs containing ".mp4" open in the app's own PlayerActivity.
                            // Anything else goes to whichever installed app handles ACTION_VIEW
                            // for the guessed type.
                            if (item.url.contains(".mp4")) {
                                newIntent = new Intent(context, PlayerActivity.class);
                            } else {
                                newIntent = new Intent(Intent.ACTION_VIEW);//ACTION_VIEW allows the user to view a file.
                            }

                            // The intent is started from App.context rather than an Activity,
                            // which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // The type comes from the extension at the end of the URL.
                            // setDataAndType then pairs it with the URL as the intent's data.
                            String mime = Util.getMimeType(FilenameUtils.getExtension(item.url));
                            AppConfig.log("mime was " + mime);

                            newIntent.setDataAndType(Uri.parse(item.url), mime);

                            newIntent.putExtra("com.app.MESSAGE", item.url);

                            App.context.startActivity(newIntent);

                            String ext = Util.getFileExtension(item.url).toLowerCase();
                            String mimeType;
                            if (Util.getAudioExtensions().contains(ext)) {
                                mimeType = "audio/" + ext;
                            } else if (Util.getVideoExtensions().contains(ext)) {
                                mimeType = "video/" + ext;
                            } else if (Util.getImageExtensions().contains(ext)) {
                                mimeType = "image/" + ext;
                            } else {
                                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
                            }
                        }
                    }
                    catch (ActivityNotFoundException e){
                        Toast.makeText(context,"No app found to open this file",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            downloadButton.setClickable(true);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int i = getAdapterPosition();
                    if(i!=RecyclerView.NO_POSITION) {
                        final DownloadItem item = items.get(i);
                        // Asks AppService, through serviceAction with type 1002, to download this
                        // URL under the given name and data type. The row is then removed by
                        // position, so it leaves the waiting list once the request is sent.
                        Intent newIntent = new Intent(App.context, AppService.class);
                        newIntent.setAction(MyIntents.serviceAction);
                        newIntent.putExtra(MyIntents.type, 1002);
                        newIntent.putExtra(MyIntents.url, item.url);
                        newIntent.putExtra(MyIntents.name, item.fileName);
                        newIntent.putExtra(MyIntents.dataType, item.dataType);

                        AppConfig.log("broadcast sent to download " + item.url);
                        App.context.startService(newIntent);
                        items.remove(i);
                        notifyItemRemoved(i);
                        // Same count as the delete handler, taken after the removal so the
                        // reported number excludes this row.
                        int waitingDls = 0;
                        for(DownloadItem downloadItem : items){
                            if(downloadItem.status.equals("DATA_STATUS_WAITING")){
                                waitingDls++;
                            }
                        }
                        App.sendProgress(waitingDls);
                    }

                }
            });

            iconView.setClickable(true);
            // The icon forwards the same click and long-click callbacks as the whole row, so both
            // areas behave the same.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfig.log("itemClicked");
                    int i = getAdapterPosition();
                    if(i!=RecyclerView.NO_POSITION){
                        if (itemClickListener != null) {
                            itemClickListener.onClick(view, i);
                        }
                    }
                }
            });
            iconView.setLongClickable(true);
            iconView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AppConfig.log("item long Clicked");
                    int i = getAdapterPosition();
                    if(i!=RecyclerView.NO_POSITION){
                        itemClickListener.onItemLongClick(i);
                    }
                    // Returning true marks the long press as consumed, so no ordinary click is
                    // also delivered for it.
                    return true;
                }
            });

            rootLayout.setClickable(true);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConfig.log("itemClicked");
                    int i = getAdapterPosition();
                    if(i!=RecyclerView.NO_POSITION){
                        if (itemClickListener != null) {
                            itemClickListener.onClick(view, i);
                        } else {
                            AppConfig.log("itemClickLestener was null");
                        }
                    }
                }
            });
            rootLayout.setLongClickable(true);
            // Checks the listener for null before forwarding the long click, and logs when none is
            // set.
            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AppConfig.log("item long Clicked");
                    int i = getAdapterPosition();
                    if(i!=RecyclerView.NO_POSITION){
                        if (itemClickListener != null) {
                            itemClickListener.onItemLongClick(i);
                        } else {
                            AppConfig.log("itemLongClickLestener was null");
                        }
                    }
                    return true;
                }
            });


        }
    }
}
