/*
 * Shows browsing-history rows from HistoryProvider in a one-column RecyclerView and lets the user
 * open or delete each one. A CursorLoader with id 1 is restarted on resume and on view creation,
 * but only while the fragment is attached. Each finished load rebuilds historyList and notifies
 * the adapter. The adapter keeps a reference to that same list, so the fragment's reload and the
 * adapter's row removal both edit one shared collection. Row clicks hand the URL to the hosting
 * BrowserActivity, and delete clicks remove the row from the provider and from the list.
 */
package com.fast.video.downloader.manager.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.video.downloader.manager.AppConfig;
import com.fast.video.downloader.manager.BrowserActivity;
import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.helper.HistoryProvider;
import com.fast.video.downloader.manager.helper.util.Util;
import com.fast.video.downloader.manager.model.History;
import com.fast.video.downloader.manager.view.SpacesItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Built in onCreateView over historyList itself, so rows appear once onLoadFinished fills that
     * list and calls notifyDataSetChanged.
     */
    HistoryFragment.HistoryItemAdapter historyItemAdapter;

    RecyclerView recyclerView;

    /**
     * Handed to the adapter as its items; it is cleared and refilled on each load, and shrunk by
     * the adapter's delete handler.
     */
    ArrayList<History> historyList = new ArrayList<History>();

    View rootView;

    CursorLoader historyLoader;



    /**
     * Tinted once per view creation and given to every row's delete button, so binding a row does
     * not convert the drawable again.
     */
    Bitmap deleteIcon;

    @Override
    public void onResume() {
        super.onResume();
        AppConfig.log("history fragment resumed");
        // Restarting the load on each resume picks up rows written to the provider while this
        // fragment was in the background.
        reloadHistory();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recycler, container, false);

        // Starts the first load; its rows flow into historyList, which the adapter built next
        // reads.
        reloadHistory();

        historyItemAdapter = new HistoryItemAdapter(getActivity(), historyList);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // A span count of 1 lays rows out as a single vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(historyItemAdapter);

        deleteIcon = Util.applyColorFilter(Util.drawableToBitmap(getResources().getDrawable(R.drawable.ic_delete)), Color.parseColor("#689F38"));
        return rootView;
    }

    /**
     * Uses restartLoader rather than initLoader, so an existing loader with id 1 drops its old
     * cursor and queries again. The isAttached check keeps getLoaderManager from being called
     * before onAttach or after onDetach.
     */
    private void reloadHistory() {
        AppConfig.log("history fragment isAttached " + isAttached);
        if (isAttached) {
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    /**
     * True between onAttach and onDetach; reloadHistory reads it to decide whether a loader may be
     * started.
     */
    boolean isAttached = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loop in onLoadFinished reads these three columns by name, so any column it needs
        // must be listed here.
        String[] proj = new String[]{"_id", "title", "url"};
        // Rows come back ordered by _id ascending, and that becomes the list order; for example,
        // ids 3, 1, 2 in the table show as 1, 2, 3.
        historyLoader = new CursorLoader(getActivity(), HistoryProvider.historyUri, proj,
                null, null, "_id");
        return historyLoader;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only loader id 1 rebuilds the list; for any other id the list is left as is, but the
        // adapter is still notified below.
        switch (loader.getId()) {
            case 1:

                cursor.moveToFirst();
                // Moves before the first row so the loop below can place the cursor explicitly at
                // each index from 0 to getCount() - 1.
                cursor.moveToPosition(-1);
                int idCol = cursor.getColumnIndex("_id");
                int titleCol = cursor.getColumnIndex("title");
                int urlCol = cursor.getColumnIndex("url");

                // Each load delivers the full table, so replace the previous rows
                historyList.clear();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    int id = cursor.getInt(idCol);
                    final String title = cursor.getString(titleCol);
                    String url = cursor.getString(urlCol);
                    // Rows with a null title are skipped, so the list can be shorter than the
                    // cursor.
                    if (title != null) {
                        try {
                            History history = new History();
                            history.id = id;
                            history.title = title;
                            history.url = url;
                            historyList.add(history);
                        } catch (Exception e) {
                            AppConfig.log("History Loader exception " + e);
                        }
                    }
                }
                break;
        }
        // Sits outside the switch, so it runs for every finished load and refreshes all visible
        // rows from the rebuilt list.
        historyItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Binds History entries to history_item rows; the list it holds is the fragment's historyList,
     * not a copy.
     */
    public class HistoryItemAdapter extends RecyclerView.Adapter {


        private LayoutInflater inflater;
        private Context context;


        ArrayList<History> items;

        public HistoryItemAdapter(Context ctx, ArrayList<History> list) {

            context = ctx;
            inflater = LayoutInflater.from(ctx);
            items = list;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            History info = items.get(position);
            viewHolder.titleView.setText(info.title);
            viewHolder.urlView.setText(info.url);
            viewHolder.titleView.setSelected(true);
            viewHolder.urlView.setSelected(true);
            viewHolder.deleteButton.setImageBitmap(deleteIcon);

            // Requests a favicon from a public favicon service keyed by the row's url. Picasso
            // loads it asynchronously into the icon view with no callback.
            Picasso.with(context).load("http://www.google.com/s2/favicons?domain_url=" + info.url).into(viewHolder.iconView, null);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.history_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Wires both click handlers once per inflated row. They read the adapter position at click
         * time, so a recycled holder acts on the row it currently shows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout itemLayout;
            private TextView titleView;
            private TextView urlView;
            private ImageView iconView;
            private ImageView deleteButton;

            public ViewHolder(View itemView) {
                super(itemView);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.relative);
                titleView = (TextView) itemView.findViewById(R.id.text_title);
                urlView = (TextView) itemView.findViewById(R.id.text_url);
                iconView = (ImageView) itemView.findViewById(R.id.navigation_icon);
                deleteButton = (ImageView) itemView.findViewById(R.id.delButton);

                itemLayout.setClickable(true);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position = getAdapterPosition();
                        // NO_POSITION is reported while the holder's row is being removed or has
                        // not yet been laid out; a click in that window is ignored instead of
                        // reading a stale index.
                        if (position != RecyclerView.NO_POSITION) {
                            // The host must be a BrowserActivity, because the casts below fail for
                            // any other activity. The URL is loaded first, and then the activity
                            // is told a history item was chosen.
                            History historyData = items.get(position);
                            ((BrowserActivity) getActivity()).loadUrl(historyData.url);
                            ((BrowserActivity) getActivity()).onHistoryItemSelected();
                        }
                    }
                });

                deleteButton.setClickable(true);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            History historyData = items.get(position);
                            // Deletes by the row's database id, passed as a selection argument;
                            // for example, a History with id 12 runs delete with "_id=?" and the
                            // argument "12".
                            if (getActivity().getContentResolver().delete(HistoryProvider.historyUri, "_id=?", new String[]{historyData.id + ""}) >= 0) {
                                // The index is looked up from the object and the same object is
                                // then removed, so notifyItemRemoved gets the position the row
                                // held just before removal.
                                int index = items.indexOf(historyData);
                                items.remove(historyData);
                                notifyItemRemoved(index);

                            }
                        }
                    }
                });
            }
        }
    }
}
