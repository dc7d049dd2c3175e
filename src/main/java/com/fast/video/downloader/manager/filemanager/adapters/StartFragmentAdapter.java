/*
 * Drives a RecyclerView home screen that mixes several kinds of rows in one shared list of
 * Objects: per-category file counts, a storage card, file groups and ad rows. The constructor
 * places a MemoryInfo at index 1 and starts two ad loads. Their callbacks insert the loaded ad
 * objects at indices 3 and 5 once the list is long enough, then notify the view. getItemViewType
 * maps each element's class to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it and wires taps to start FMActivity or FileTypeActivity. Each nested
 * FileGroupAdapter is given this adapter and the click listener.
 */
package com.fast.video.downloader.manager.filemanager.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.fast.video.downloader.manager.AppConfig;
import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.filemanager.activities.FMActivity;
import com.fast.video.downloader.manager.filemanager.activities.FileTypeActivity;
import com.fast.video.downloader.manager.filemanager.managers.CoreFileManager;
import com.fast.video.downloader.manager.helper.MemoryInfo;
import com.fast.video.downloader.manager.helper.MyIntents;
import com.fast.video.downloader.manager.helper.util.Util;
import com.fast.video.downloader.manager.model.Type;
import com.fast.video.downloader.manager.view.CustomTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StartFragmentAdapter extends BaseAdapter implements NativeAdsManager.Listener
{

	private ArrayList<FileGroupAdapter> fileGroupAdapters = new ArrayList<>();
	/**
	 * View type codes returned by getItemViewType and compared in onCreateViewHolder; each code
	 * must stay distinct from the others.
	 */
	private int fileTypeViewType = 0, nativeAdViewType = 1, fileGroupViewType = 2, adsManagerViewType = 3, volumeViewType = 4, startAppViewType = 5;

	/**
	 * Set once the NativeAdsManager entry is at index 3, so a repeated onAdsLoaded does not add a
	 * second strip.
	 */
	private boolean adsLoaded = false;
	boolean startAppAdLoaded = false;
	private boolean pendingFlag = false;

	private boolean detached = false;
	private OnItemClickListener itemClickListener;
	/**
	 * Keys are file paths. toggleSelection either stores true or removes the key, and
	 * clearSelection empties the map.
	 */
	public HashMap<String, Boolean>  selectedItems;

	private Context context;
	private CoreFileManager fileManager;
	/**
	 * The caller's own list, changed in place: the constructor and ad callbacks insert into it, so
	 * the caller sees the added MemoryInfo and ad entries.
	 */
	private ArrayList<Object> items;

	public StartFragmentAdapter (ArrayList<Object> items, OnItemClickListener listener, Context context)
	{

		itemClickListener = listener;
		selectedItems = new HashMap<>();
		this.context = context;
		fileManager = new CoreFileManager();
		this.items = items;

		//App Native Ad
		adsManager = new NativeAdsManager(context, AppConfig.adUnitIdTwo, 4 /* number of ads you need */);
		// The listener is set before loadAds so that onAdsLoaded on this adapter can insert the ad
		// strip. adsLoaded is still false here, so the check only skips a manager that already
		// reports loaded.
		adsManager.setListener(this);

		if(!adsLoaded && !adsManager.isLoaded()){
			adsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
		}

		// Storage figures are read now and placed at index 1. With two or more items, an existing
		// MemoryInfo there is replaced; otherwise one is inserted and the rest shift down. With
		// exactly one item it is appended, and an empty list gets none.
		MemoryInfo info = MemoryInfo.load(context);

		AppConfig.log(info.toString());

		if(this.items.size() > 1) {

			if (!(this.items.get(1) instanceof MemoryInfo)){
				this.items.add(1, info);
			}else {
				this.items.set(1, info);
			}
		}else if(this.items.size() > 0){

			this.items.add(1, info);
		}

		// A single native ad is requested with automatic bitmap download off; when the row is
		// bound, it loads its image itself through ImageLoader.
		startAppAd = new StartAppNativeAd(context);
		startAppAd.loadAd(new NativeAdPreferences().setAdsNumber(1).setAutoBitmapDownload(false).setPrimaryImageSize(1), new AdEventListener()
		{
			@Override
			public void onFailedToReceiveAd(Ad ad)
			{
				AppConfig.logMessage("App", "Error while loading Ad");
			}

			@Override
			public void onReceiveAd(Ad ad)
			{
				// Only inserts when the list is long enough for slot 5 to exist. The flag keeps
				// later callbacks from adding a second entry. The list view is told of the change.
				if(items.size() > 5 && !startAppAdLoaded && ad.isReady()) {
					startAppAdLoaded = true;
					if (!(items.get(5) instanceof Ad)) {
						items.add(5, ad);
						notifyItemInserted(5);
					} else {
						items.set(5, ad);
						notifyItemChanged(5);
					}
				}
			}
		});
	}
	/**
	 * Held as a field so that onAdsLoaded and the bind of the horizontal ad row use the same
	 * manager that the list entry at index 3 refers to.
	 */
	NativeAdsManager adsManager;

	@Override
	public void onAdError(AdError adError)
	{

	}

	/**
	 * Runs when the manager finishes loading. The manager itself, not a single ad, goes into the
	 * list at index 3, and only when at least four items exist; with three or fewer this call adds
	 * nothing.
	 */
	@Override
	public void onAdsLoaded()
	{
		if(this.items.size() > 3 && !adsLoaded && adsManager.isLoaded()) {
			adsLoaded = true;
			// If index 3 already holds a manager, it is replaced and rebound instead of inserted,
			// which keeps a single strip.
			if(!(this.items.get(3) instanceof NativeAdsManager)) {
				this.items.add(3, adsManager);
				notifyItemInserted(3);
			} else {
				this.items.set(3,adsManager);
				notifyItemChanged(3);
			}
		}
	}

	/**
	 * The element's class decides the row: ArrayList gives the count row, MemoryInfo the storage
	 * card, NativeAd and Ad the ad rows, NativeAdsManager the horizontal strip, and anything else
	 * a file group. The checks run in this order, so an object matching two tests takes the first.
	 */
	@Override
	public int getItemViewType(int position){

		return items.get(position) instanceof ArrayList ? fileTypeViewType : (items.get(position) instanceof MemoryInfo ? volumeViewType : (items.get(position) instanceof NativeAd ? nativeAdViewType : items.get(position) instanceof  Ad ? startAppViewType : (items.get(position) instanceof NativeAdsManager ? adsManagerViewType : fileGroupViewType)));
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	/**
	 * Inflates one layout per view type. Any code not matched here, including nativeAdViewType,
	 * gets the file group layout and holder.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{

		RecyclerView.ViewHolder holder;

		if(viewType == fileTypeViewType){

			holder =  new FileTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_type_count_layout, parent, false));

		}else if(viewType == volumeViewType){

			holder =  new VolumeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_manager_device_layout, parent, false));

		}else if(viewType == adsManagerViewType) {

			holder = new HorizontalAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_holder, parent, false));
		} else if(viewType == startAppViewType) {

			holder = new StartAppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.startapp_native,  parent, false));
		}else {

			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_group_layout, parent, false);
			holder = new FileGroupViewHolder(view);
		}
		return holder;
	}

	/**
	 * Dispatches on the holder's class rather than the view type, casting the item at position to
	 * what that holder expects; a list element of another class throws ClassCastException.
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
	{

		if(holder instanceof FileTypeViewHolder){

			// The count row expects eight Integer values in a fixed order: images, audio, video,
			// apks, documents, zips, others, downloads. Each one is unboxed by the int casts
			// below.
			ArrayList<Object> vals = (ArrayList<Object>)items.get(position);


			((FileTypeViewHolder)holder).imageCount.setText("" + vals.get(0));
			// A category gets a click handler only when its count is above zero. Each handler
			// opens FileTypeActivity with its own code in the MyIntents.type extra.
			if(((int)vals.get(0)) > 0) {
				((FileTypeViewHolder) holder).imagesLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(context,FileTypeActivity.class);
						intent.putExtra(MyIntents.type,1001);
						context.startActivity(intent);
					}
				});
			}
			((FileTypeViewHolder) holder).audioCount.setText("" + vals.get(1));
			if(((int)vals.get(1)) > 0) {
				((FileTypeViewHolder) holder).audiosLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(context,FileTypeActivity.class);
						intent.putExtra(MyIntents.type,1002);
						context.startActivity(intent);
					}
				});
			}
			((FileTypeViewHolder) holder).videoCount.setText("" + vals.get(2));
			if(((int)vals.get(2)) > 0) {
				((FileTypeViewHolder) holder).videosLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(context,FileTypeActivity.class);
						intent.putExtra(MyIntents.type,1003);
						context.startActivity(intent);
					}
				});
			}
			((FileTypeViewHolder) holder).apkCount.setText("" + vals.get(3));
			if(((int)vals.get(3)) > 0) {
				((FileTypeViewHolder) holder).apksLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(context,FileTypeActivity.class);
						intent.putExtra(MyIntents.type,1005);
						context.startActivity(intent);
					}
				});
			}
			((FileTypeViewHolder) holder).docCount.setText("" + vals.get(4));
			if(((int)vals.get(4)) > 0) {
				((FileTypeViewHolder) holder).docsLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(context,FileTypeActivity.class);
						intent.putExtra(MyIntents.type,1006);
						context.startActivity(intent);
					}
				});
			}
			((FileTypeViewHolder) holder).zipCount.setText("" + vals.get(5));
			if(((int)vals.get(5)) > 0) {
				((FileTypeViewHolder) holder).zipsLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(context,FileTypeActivity.class);
						intent.putExtra(MyIntents.type,1004);
						context.startActivity(intent);
					}
				});
			}
			((FileTypeViewHolder) holder).otherCount.setText("" + vals.get(6));
			((FileTypeViewHolder) holder).downloadsCount.setText("" + vals.get(7));
			// The others count at index 6 gets no click handler. Downloads opens the file browser
			// at the public Downloads directory instead of a type list.
			if(((int)vals.get(7)) > 0) {
				((FileTypeViewHolder) holder).downloadsLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(context, FMActivity.class);
						intent.putExtra("path",Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
						context.startActivity(intent);
					}
				});
			}
		}else if(holder instanceof VolumeViewHolder){

			final VolumeViewHolder volumeHolder = ((VolumeViewHolder)holder);
			// Both volume rows start hidden, so a volume reporting no size stays hidden even when
			// this holder is reused. A full volume is shown.
			volumeHolder.sdLayout.setVisibility(View.GONE);
			volumeHolder.innerLayout.setVisibility(View.GONE);

			// The inner row is filled from the external fields and the sd row from the internal
			// fields. totalUsed and maxLimit sum only the rows that are shown, for the overall
			// bar.
			final MemoryInfo memInfo = (MemoryInfo)items.get(position);

			AppConfig.log("memInfo " + memInfo);

			long totalUsed = 0, maxLimit = 0;

			if(memInfo.externalTotal > 0){

				volumeHolder.innerLayout.setVisibility(View.VISIBLE);
				volumeHolder.innerInfo.setText(Formatter.formatFileSize(context, memInfo.externalTotal - memInfo.externalFree) + " / " + Util.formatFileSize(memInfo.externalTotal, true));
				totalUsed += memInfo.externalTotal - memInfo.externalFree;
				maxLimit += memInfo.externalTotal;

				volumeHolder.innerProgressBar.setMax(100);

				// At this point totalUsed holds only this volume's used bytes, so this is its own
				// share: externalTotal 200 and externalFree 50 give 150 * 100 / 200 = 75.
				// Multiplying in long before dividing keeps the fraction from truncating to 0.
				int percent = (int)((totalUsed * 100) / memInfo.externalTotal);
				AppConfig.log("internal progress " + percent);
				volumeHolder.innerProgressBar.setProgress(percent);

				volumeHolder.innerLayout.setClickable(true);
				volumeHolder.innerLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(context, FMActivity.class);
						String path = memInfo.externalPath;
						// A trailing separator is added so the path passed to FMActivity always
						// ends in one; a/b becomes a/b/.
						if(!path.endsWith(File.separator))
							path += File.separator;
						AppConfig.log("path " + path);
						intent.putExtra("path", path);
						context.startActivity(intent);
					}
				});
			}

			if(memInfo.internalTotal > 0) {

				volumeHolder.sdLayout.setVisibility(View.VISIBLE);
				volumeHolder.sdInfo.setText(Formatter.formatFileSize(context, memInfo.internalTotal - memInfo.internalFree) + " / " + Util.formatFileSize(memInfo.internalTotal, true));
				totalUsed += memInfo.internalTotal - memInfo.internalFree;
				volumeHolder.sdProgressBar.setMax(100);
				maxLimit += memInfo.internalTotal;

				// Same percentage for this volume: internalTotal 100 and internalFree 40 give 60 *
				// 100 / 100 = 60.
				int percent = (int)((memInfo.internalTotal - memInfo.internalFree) * 100 / memInfo.internalTotal);
				AppConfig.log(" sd progress" + percent);
				volumeHolder.sdProgressBar.setProgress(percent);

				volumeHolder.sdLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(context, FMActivity.class);
						String path = memInfo.internalPath;
						if(!path.endsWith(File.separator))
							path += File.separator;
						AppConfig.log("path " + path);
						intent.putExtra("path", path);
						context.startActivity(intent);
					}
				});
			}

			// The overall bar uses the sums over both shown volumes. With the two examples above,
			// 210 used of 300 gives 210 * 100 / 300 = 70.
			volumeHolder.info.setText(Formatter.formatFileSize(context, totalUsed) + " / " + Util.formatFileSize(maxLimit, true));
			volumeHolder.progress.setMax(100);
			int totalPercent = (int)((totalUsed * 100) / maxLimit);
			AppConfig.log(" total" + totalUsed + " " +  maxLimit);
			AppConfig.log(" total progress " + totalPercent);
			volumeHolder.progress.setProgress(totalPercent);

		}else if(holder instanceof HorizontalAdViewHolder) {

			// The horizontal ad strip is added only after the manager has loaded. Otherwise the
			// card stays empty. A rebound card drops the strip it held before.
			((HorizontalAdViewHolder)holder).card.removeAllViews();
			if(adsManager.isLoaded()) {
				((HorizontalAdViewHolder)holder).card.addView(new NativeAdScrollView(context, adsManager, NativeAdView.Type.HEIGHT_300));
			}
		}else if(holder instanceof StartAppViewHolder){

			final StartAppViewHolder startAppHolder = (StartAppViewHolder) holder;

			// The ad object at this position is read as NativeAdDetails for its image URL, title,
			// description and rating.
			ImageLoader.getInstance().displayImage(((NativeAdDetails)items.get(position)).getImageUrl(), startAppHolder.icon);
			startAppHolder.dialog_title.setText(((NativeAdDetails)items.get(position)).getTitle());
			startAppHolder.desc.setText(((NativeAdDetails)items.get(position)).getDescription());

			// Selecting and focusing the title and description lets marquee-ellipsized text
			// scroll.
			startAppHolder.desc.setSelected(true);
			startAppHolder.dialog_title.setSelected(true);
			startAppHolder.desc.requestFocus();
			startAppHolder.dialog_title.requestFocus();

			// One decimal in the default locale, so a rating of 4.25 shows as 4.3.
			startAppHolder.rating.setText(String.format("%.1f", ((NativeAdDetails)items.get(position)).getRating()));

			((NativeAdDetails)items.get(position)).sendImpression(context);

			// An impression is reported each time this row is bound, and a tap on the card reports
			// a click for the same ad.
			startAppHolder.card.setClickable(true);

			startAppHolder.card.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{


					((NativeAdDetails)items.get(position)).sendClick(context);
				}
			});

		}
		else{

			// A file group row holds a Type whose files list must not be empty: its first file
			// decides the folder shown and opened.
			final Type type = (Type)items.get(position);

			((FileGroupViewHolder)holder).dateText.setText(type.date);

			final File file = new File(type.files.get(0));

			((FileGroupViewHolder)holder).header.setClickable(true);
			// One listener serves the header, the folder name and the action icon, and each opens
			// FMActivity at the parent folder of that first file.
			View.OnClickListener listener = new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(context, FMActivity.class);
					intent.putExtra("path", file.getParentFile().getAbsolutePath());
					context.startActivity(intent);
				}
			};
			((FileGroupViewHolder)holder).header.setOnClickListener(listener);
			((FileGroupViewHolder)holder).folderName.setClickable(true);
			((FileGroupViewHolder)holder).actionIcon.setClickable(true);
			((FileGroupViewHolder)holder).folderName.setOnClickListener(listener);
			((FileGroupViewHolder)holder).actionIcon.setOnClickListener(listener);

			((FileGroupViewHolder)holder).folderName.setText(file.getParentFile().getName());

			// Images and videos get a three-column grid; every other group gets a single column.
			if(type.type.equals("DATA_IMAGE")||type.type.equals("DATA_VIDEO")){

				((FileGroupViewHolder)holder).recycler.setLayoutManager(new GridLayoutManager(context,3));
			}else {

				((FileGroupViewHolder)holder).recycler.setLayoutManager(new GridLayoutManager(context,1));
			}

			((FileGroupViewHolder)holder).recycler.setItemAnimator(new DefaultItemAnimator());

			// A new FileGroupAdapter is made on every bind and given this row's position, the
			// group's files, this adapter and the click listener.
			FileGroupAdapter adapter = new FileGroupAdapter(position,type.files,this, itemClickListener, context);
			((FileGroupViewHolder)holder).recycler.setAdapter(adapter);
		}
	}

	/**
	 * Holder for the per-category count row; its views are looked up by id once, when the holder
	 * is made.
	 */
	static class FileTypeViewHolder extends RecyclerView.ViewHolder {
		CardView card;
		LinearLayout imagesLayout, audiosLayout, videosLayout, apksLayout, zipsLayout, othersLayout, docsLayout, downloadsLayout;
		TextView imageCount, audioCount, videoCount, apkCount, zipCount, otherCount, downloadsCount, docCount;

		public FileTypeViewHolder(View itemView) {
			super(itemView);
			card = (CardView) itemView.findViewById(R.id.card);
			imagesLayout = (LinearLayout) itemView.findViewById(R.id.images_layout);
			audiosLayout = (LinearLayout) itemView.findViewById(R.id.audios_layout);
			videosLayout = (LinearLayout) itemView.findViewById(R.id.videos_layout);
			apksLayout = (LinearLayout) itemView.findViewById(R.id.apks_layout);
			zipsLayout = (LinearLayout) itemView.findViewById(R.id.zips_layout);
			othersLayout = (LinearLayout) itemView.findViewById(R.id.others_layout);
			docsLayout = (LinearLayout) itemView.findViewById(R.id.docs_layout);
			downloadsLayout = (LinearLayout) itemView.findViewById(R.id.downloads_layout);
			imageCount = (TextView) itemView.findViewById(R.id.image_count);
			audioCount = (TextView) itemView.findViewById(R.id.audio_count);
			videoCount = (TextView) itemView.findViewById(R.id.video_count);
			apkCount = (TextView) itemView.findViewById(R.id.apk_count);
			zipCount = (TextView) itemView.findViewById(R.id.zip_count);
			otherCount = (TextView) itemView.findViewById(R.id.other_count);
			downloadsCount = (TextView) itemView.findViewById(R.id.downloads_count);
			docCount = (TextView) itemView.findViewById(R.id.doc_count);
		}
	}

	/**
	 * Holder for a file group: a date, a folder header and a nested RecyclerView for the group's
	 * files.
	 */
	class FileGroupViewHolder extends RecyclerView.ViewHolder
	{
		CardView card;
		TextView dateText;
		ImageView actionIcon;
		TextView folderName;
		RecyclerView recycler;
		RelativeLayout header;

		public FileGroupViewHolder (View itemView)
		{
			super(itemView);

			card = (CardView)itemView.findViewById(R.id.card);
			dateText = (TextView)itemView.findViewById(R.id.dur);
			actionIcon = (ImageView)itemView.findViewById(R.id.action);
			folderName = (TextView)itemView.findViewById(R.id.folder);
			recycler = (RecyclerView)itemView.findViewById(R.id.recycler);
			header = (RelativeLayout)itemView.findViewById(R.id.header);
		}
	}

	/**
	 * Holder for the storage card: an overall bar plus one row each for the inner and sd volumes.
	 */
	class VolumeViewHolder extends RecyclerView.ViewHolder
	{
		CardView card;
		TextView info;
		ImageView actionIcon;
		TextView folderName;
		ProgressBar progress;
		ImageView deviceIcon;
		RelativeLayout innerLayout,sdLayout;
		TextView sdInfo,sdFolder;
		ProgressBar sdProgressBar;
		ImageView sdIcon;

		TextView innerInfo,innerFolder;
		ProgressBar innerProgressBar;
		ImageView innerIcon;

		public VolumeViewHolder (View itemView)
		{
			super(itemView);

			card = (CardView)itemView.findViewById(R.id.card);
			info = (TextView)itemView.findViewById(R.id.info);
			actionIcon = (ImageView)itemView.findViewById(R.id.action);
			folderName = (TextView)itemView.findViewById(R.id.folder);
			progress = (ProgressBar)itemView.findViewById(R.id.progress);
			deviceIcon = (ImageView)itemView.findViewById(R.id.ic_device);

			innerLayout = (RelativeLayout)itemView.findViewById(R.id.inner_layout);
			sdLayout = (RelativeLayout)itemView.findViewById(R.id.sd);

			sdInfo = (TextView)itemView.findViewById(R.id.sd_info);
			sdFolder = (TextView)itemView.findViewById(R.id.sd_folder);
			sdProgressBar = (ProgressBar)itemView.findViewById(R.id.sd_progressBar);
			sdIcon = (ImageView)itemView.findViewById(R.id.ic_sd);

			innerInfo = (TextView)itemView.findViewById(R.id.inner_info);
			innerFolder = (TextView)itemView.findViewById(R.id.inner_folder);
			innerProgressBar = (ProgressBar)itemView.findViewById(R.id.inner_progressBar);
			innerIcon = (ImageView)itemView.findViewById(R.id.ic_inner);
		}
	}

	/**
	 * Holder whose card is emptied and refilled with the scroll strip on each bind.
	 */
	class HorizontalAdViewHolder extends RecyclerView.ViewHolder
	{
		CardView card;

		public HorizontalAdViewHolder (View itemView)
		{
			super(itemView);

			card = (CardView)itemView.findViewById(R.id.card);
		}
	}

	/**
	 * Flips the selection of path: a key mapped to true is removed, and a key mapped to false or
	 * absent is set to true. The list is not refreshed here.
	 */
	public final void toggleSelection (String path)
	{
		if(selectedItems.containsKey(path)){

			if(selectedItems.get(path)){
				selectedItems.remove(path);
			}else{
				selectedItems.put(path, true);
			}
		}else{

			selectedItems.put(path, true);
		}
	}

	/**
	 * Empties the selection and asks the list to rebind every row.
	 */
	public final void clearSelection()
	{
		selectedItems.clear();

		notifyDataSetChanged();
	}

	/**
	 * Handed on unchanged to each FileGroupAdapter: a tap on a file's check mark, and a long press
	 * on a file.
	 */
	public interface OnItemClickListener
	{

		void onItemClick(int position, String path);

		void onItemLongClick(String path);
	}

	/**
	 * The loader created in the constructor; the ad it delivers is put into items by the callback.
	 */
	private StartAppNativeAd startAppAd;

	/**
	 * Its fields are filled by ButterKnife.bind through the generated ViewBinder, which requires
	 * every annotated id to exist in the inflated startapp_native layout.
	 */
	public class StartAppViewHolder extends RecyclerView.ViewHolder {

		@Bind(R.id.card)
		CardView card;
		@Bind(R.id.icon)
		ImageView icon;
		@Bind(R.id.dialog_title)
		CustomTextView dialog_title;
		@Bind(R.id.desc)
		CustomTextView desc;
		@Bind(R.id.cta)
		CustomTextView cta;
		@Bind(R.id.install)
		CardView install;
		@Bind(R.id.ratingBar)
		CustomTextView rating;

		public StartAppViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);

		}
	}
}
