/*
 * Draws a category screen as cards, one per FileType group, each holding its own RecyclerView of
 * files. The nested FileTypeAdapter is given this adapter and the listener, so taps on files reach
 * the fragment. Selection is a map from file path to true, toggled by path, so a mark belongs to
 * the file rather than to a card position.
 */
package com.fast.video.downloader.manager.filemanager.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.filemanager.activities.FMActivity;
import com.fast.video.downloader.manager.model.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter of FileTypeFragment: one card per FileType group, a header with the day and the folder,
 * and the group's files in a nested FileTypeAdapter. Selection is kept here, keyed by path.
 */
public class StartTypeAdapter extends BaseAdapter {

	/**
	 * Holds FileType objects only; onBindViewHolder casts each entry.
	 */
	private ArrayList<Object> items;
	private OnItemClickListener itemClickListener;
	private Context context;
	/**
	 * A path is present only while selected. The value is always true, so containsKey is the test.
	 */
	public HashMap<String, Boolean> selectedItems;

	public StartTypeAdapter(ArrayList<Object> items, OnItemClickListener listener, Context context) {
		this.items = items;
		itemClickListener = listener;
		this.context = context;
		selectedItems = new HashMap<>();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FileGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_group_layout, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		FileGroupViewHolder holder = (FileGroupViewHolder) viewHolder;
		FileType fileType = (FileType) items.get(position);
		// Needs at least one file in the group. A group shares one folder, so the first file's
		// parent names it.
		final File folder = new File(fileType.files.get(0)).getParentFile();

		holder.dateText.setText(fileType.date);
		holder.folderName.setText(folder.getName());
		// The header opens the group's folder in the folder browser.
		holder.header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.startActivity(new Intent(context, FMActivity.class).putExtra("path", folder.getAbsolutePath()));
			}
		});

		// Images and videos are laid out three per row, everything else one per row.
		int columns = fileType.type.equals("DATA_IMAGE") || fileType.type.equals("DATA_VIDEO") ? 3 : 1;
		holder.recycler.setLayoutManager(new GridLayoutManager(context, columns));
		holder.recycler.setItemAnimator(new DefaultItemAnimator());
		// Each bind builds a new layout manager and nested adapter, so a recycled card never keeps
		// the previous group's files.
		holder.recycler.setAdapter(new FileTypeAdapter(position, fileType.files, this, itemClickListener, context));
	}

	/**
	 * An absent path is added as selected, a selected one is removed. Rows are not redrawn.
	 */
	public final void toggleSelection(String path) {
		// Example: toggling "/a.mp4" twice leaves the map as it was. Callers must redraw the rows
		// to show the change.
		if (selectedItems.containsKey(path)) {
			selectedItems.remove(path);
		} else {
			selectedItems.put(path, true);
		}
	}

	/**
	 * Empties the selection and redraws every group so the marks disappear.
	 */
	public final void clearSelection() {
		selectedItems.clear();
		// A full redraw is needed because marks may sit in any card's nested list.
		notifyDataSetChanged();
	}

	/**
	 * Handed on to each FileTypeAdapter: a tap on a file's check mark, and a long press on a file.
	 */
	public interface OnItemClickListener {
		void onItemClick(int position, String path);

		void onItemLongClick(String path);
	}

	/**
	 * Views of one card: the date and folder header, and the nested list of files.
	 */
	static class FileGroupViewHolder extends RecyclerView.ViewHolder {
		TextView dateText;
		TextView folderName;
		RecyclerView recycler;
		RelativeLayout header;

		FileGroupViewHolder(View itemView) {
			super(itemView);
			dateText = (TextView) itemView.findViewById(R.id.dur);
			folderName = (TextView) itemView.findViewById(R.id.folder);
			recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
			header = (RelativeLayout) itemView.findViewById(R.id.header);
		}
	}
}
