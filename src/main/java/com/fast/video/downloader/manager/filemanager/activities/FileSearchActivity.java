/*
 * Searches the file tree for entries whose names contain the "search" intent extra and lists the
 * matches in a one-column RecyclerView. onCreate sets up the toolbar, drawer and views, starts a
 * Facebook native ad load, and runs GetFilesTask. The task walks the tree off the main thread
 * through searchFiles, then on the main thread either swaps in a new foundFiles list and adapter
 * or shows the empty view. A click opens a file in a viewer chosen by its MIME type, or opens a
 * folder in FMActivity. If the Facebook ads fail, one StartApp native ad is inflated into the same
 * ads container.
 */
package com.fast.video.downloader.manager.filemanager.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.fast.video.downloader.manager.AppConfig;
import com.fast.video.downloader.manager.BaseMenuActivity;
import com.fast.video.downloader.manager.R;
import com.fast.video.downloader.manager.filemanager.adapters.SearchListAdapter;
import com.fast.video.downloader.manager.view.SpacesItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class FileSearchActivity extends BaseMenuActivity implements
		NativeAdsManager.Listener {

	/**
	 * Root of the walk; set in onCreate before GetFilesTask is started.
	 */
	String searchRootPath;
	/**
	 * Lets the back handling call finish only once, whether the press comes through onKeyDown or
	 * onBackPressed.
	 */
	boolean exitRequested = false;
	NativeAdsManager nativeAdsManager;
	NativeAdScrollView adScrollView;
	private StartAppNativeAd startAppNativeAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_drawer_search);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayShowHomeEnabled(false);

		// Without write permission the search starts at "/" instead of external storage.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			searchRootPath = "/";
		else
			searchRootPath = Environment.getExternalStorageDirectory()
			.toString();

		initDrawer(this);

		// Asks for up to 4 ads; the outcome arrives in onAdsLoaded or onAdError.
		nativeAdsManager = new NativeAdsManager(this, AppConfig.adUnitIdTwo, 4);
		nativeAdsManager.setListener(this);
		nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);

		// Without the extra the term stays "", and since every name contains "", every non-hidden
		// entry under the root is listed.
		String toSearch = "";
		if (getIntent().hasExtra("search")) {
			toSearch = getIntent().getStringExtra("search");
			ab.setTitle(toSearch);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setIndeterminate(true);
		// A span count of 1 makes the grid a single-column list.
		final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
		recyclerView.setLayoutManager(layoutManager);
		int spacingInPixels = getResources()
				.getDimensionPixelSize(R.dimen.spacing);

		recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// This adapter is not set on recyclerView; onPostExecute builds and attaches a new one
		// when matches exist.
		foundFiles = new ArrayList<>();
		adapter = new SearchListAdapter(foundFiles, itemClickListener,
				FileSearchActivity.this);

		emptyView = (TextView) findViewById(R.id.empty);

		// From API 11 the thread-pool executor lets the walk run alongside other AsyncTasks
		// instead of waiting in the serial queue.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new GetFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[]{toSearch});
		} else {
			new GetFilesTask().execute(new String[]{toSearch});
		}

	}

	@Override
	public void onAdsLoaded() {
		// On a reload the old scroll view is cleared first, so only one is shown.
		if (adScrollView != null)
			((LinearLayout) findViewById(R.id.ads)).removeAllViews();

		adScrollView = new NativeAdScrollView(this, nativeAdsManager,
				NativeAdView.Type.HEIGHT_100);
		((LinearLayout) findViewById(R.id.ads)).addView(adScrollView);

	}

	@Override
	public void onAdError(AdError e) {
		if (e != null && e.getErrorMessage() != null) {
			AppConfig.log("error inloadign fb native " + e.getErrorMessage());
		}

		startAppNativeAd = new StartAppNativeAd(this);
		NativeAdPreferences prefs = new NativeAdPreferences()
				.setAdsNumber(1)
				.setAutoBitmapDownload(false).setPrimaryImageSize(1);
		startAppNativeAd.loadAd(prefs, new AdEventListener() {
			@Override
			public void onFailedToReceiveAd(Ad ad) {
				AppConfig.logMessage("App", "Error while loading Ad");
			}

			@Override
			public void onReceiveAd(Ad ad) {
				final ArrayList<NativeAdDetails> ads = startAppNativeAd
						.getNativeAds();
				for (NativeAdDetails n : ads) {
					AppConfig.logMessage("loaded startapp native ads ", n.toString());
				}
				// Only the first returned ad is shown.
				if (ads.size() > 0) {
					RelativeLayout adView;
					adView = (RelativeLayout) LayoutInflater
							.from(FileSearchActivity.this).inflate(R.layout.startapp, null);

					// Setup AdView here
					ImageView coverImage = (ImageView) adView
							.findViewById(R.id.icon);
					TextView nativeAdTitle = (TextView) adView
							.findViewById(R.id.title);
					TextView nativeAdBody = (TextView) adView
							.findViewById(R.id.desc);

					RatingBar ratingbar = (RatingBar) adView
							.findViewById(R.id.ratingBar);
					ImageLoader.getInstance().displayImage(ads.get(0).getImageUrl(), coverImage);
					nativeAdTitle.setText(ads.get(0).getTitle());
					nativeAdBody.setText(ads.get(0).getDescription());
					nativeAdBody.setSelected(true);
					nativeAdTitle.setSelected(true);
					nativeAdBody.requestFocus();
					nativeAdTitle.requestFocus();
					ratingbar.setRating(ads.get(0).getRating());

					// The impression is reported once, when the view is built.
					ads.get(0).sendImpression(FileSearchActivity.this);
					adView.setClickable(true);

					// report clicks on the ad
					adView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ads.get(0).sendClick(FileSearchActivity.this);
						}
					});

					LinearLayout adContainer = (LinearLayout) findViewById(R.id.ads);
					// Clearing the container lets the StartApp view replace anything shown there
					// before.
					adContainer.removeAllViews();
					adContainer.addView(adView);

				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		if (!exitRequested) {
			exitRequested = true;
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press of a held key; returning true marks
		// the event as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!exitRequested) {
				exitRequested = true;
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Depth-first walk that returns matches in listing order, each directory before its contents.
	 * Matching is a case-sensitive substring test: the term "cat" matches "concat.txt" but not
	 * "Cats.jpg". Hidden entries are never matched, and hidden directories are not entered.
	 */
	private ArrayList<File> searchFiles(File directory, String search) {
		ArrayList<File> result = new ArrayList<>();
		File[] files = directory.listFiles();
		// unreadable directories yield no listing
		if (files == null) {
			return result;
		}
		for (File file : files) {
			if (file.isDirectory() && !file.isHidden()) {
				if (file.getName().contains(search) && !file.isHidden()) {
					result.add(file);
				}
				// Every non-hidden directory is searched, even when its own name does not match.
				result.addAll(searchFiles(file, search));
			} else {
				if (file.getName().contains(search) && !file.isHidden()) {
					result.add(file);
				}
			}
		}
		return result;
	}

	/**
	 * Raw AsyncTask: the String[] given to execute arrives as params itself, because an array
	 * passed to a varargs Object parameter is not wrapped. That is why the cast to String[] holds.
	 */
	class GetFilesTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			String[] inputs = (String[]) params;
			return searchFiles(new File(searchRootPath),
					inputs[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			// Runs on the UI thread. Replacing foundFiles together with the adapter keeps click
			// positions pointing into the list that is on screen.
			ArrayList<File> search = (ArrayList<File>) obj;
			super.onPostExecute(search);
			progressBar.setVisibility(View.GONE);
			if (search.size() > 0) {
				foundFiles = search;
				adapter = new SearchListAdapter(foundFiles, itemClickListener,
						FileSearchActivity.this);
				recyclerView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else
				emptyView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * position indexes foundFiles. Unreadable entries only show a toast; readable files open with
	 * ACTION_VIEW, and directories open in FMActivity through the "path" extra.
	 */
	private SearchListAdapter.OnItemClickListener itemClickListener = new SearchListAdapter.OnItemClickListener() {
		@Override
		public final void onItemClick(int position) {
			File file = foundFiles.get(position);
			if (file.canRead()) {
				if (file.isFile()) {
					MimeTypeMap map = MimeTypeMap.getSingleton();
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);

					// The extension is the text after the last dot, or "" when there is none. An
					// extension that MimeTypeMap does not know gives a null type.
					String ext = FilenameUtils.getExtension(file.getName());
					String type = map.getMimeTypeFromExtension(ext);

					i.setDataAndType(Uri.fromFile(file), type);
					// The flag lets the viewer start in a task of its own.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(FileSearchActivity.this,
								R.string.activity_not_found, Toast.LENGTH_LONG)
						.show();
					}
				} else {
					startActivity(new Intent(FileSearchActivity.this,
							FMActivity.class).putExtra("path",
									file.getAbsolutePath()));
				}
			} else {
				Toast.makeText(FileSearchActivity.this, R.string.no_read_access,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Holds the shown matches; it is replaced as a whole in onPostExecute and never changed in
	 * place.
	 */
	private ArrayList<File> foundFiles;
	SearchListAdapter adapter;

	RecyclerView recyclerView;
	TextView emptyView;
	private Toolbar toolbar;
	ProgressBar progressBar;
}
