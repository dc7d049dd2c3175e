/*
 * Runs a tabbed browser screen in which each tab is an FVDMWebView kept in tabs, and only
 * currentView sits in container. Every navigation call (loadUrl, goBack, reload, find) therefore
 * goes to that one view. The tabs list, overflow, history/bookmarks (data) and downloads panels
 * all go through showPanel, which keeps at most one visible. Settings live in the right drawer and
 * are pushed to every tab through initializeSettings. Video finding fetches the page with Jsoup on
 * an io thread and hands the result back on the main looper through mainThread. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, updates the found-items badge
 * and loads interstitials.
 */
package com.fast.video.downloader.manager;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fast.video.downloader.manager.down.BaseDownloadActivity;
import com.fast.video.downloader.manager.fragments.HistoryFragment;
import com.fast.video.downloader.manager.helper.BookmarkProvider;
import com.fast.video.downloader.manager.helper.HistoryProvider;
import com.fast.video.downloader.manager.helper.MyIntents;
import com.fast.video.downloader.manager.helper.PreferenceManager;
import com.fast.video.downloader.manager.helper.util.Util;
import com.fast.video.downloader.manager.model.History;
import com.fast.video.downloader.manager.webview.FVDMWebView;
import com.fast.video.downloader.manager.webview.WebController;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import butterknife.ButterKnife;
import org.jsoup.Jsoup;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The browser: tabs of FVDMWebView in container, the address bar with its suggestions, the
 * overflow panel, the history, bookmarks and downloads panels, the drawer and the settings drawer.
 * StartActivity and IncogActivity are its two kinds.
 */
public class BrowserActivity extends BaseDownloadActivity implements View.OnClickListener, WebController {

    // Bound by BrowserActivity$$ViewBinder.
    Toolbar toolbar;
    ProgressBar progressView;
    LinearLayout toolbarLayout;
    FrameLayout container;
    RelativeLayout ui;
    LinearLayout tabs_list;
    ImageView btnAddTab;
    LinearLayout addBar;
    TextView btnNewTab;
    TextView btnIncognito;
    TextView btnFullScreen;
    TextView btnHistory;
    LinearLayout row1;
    TextView btnBookmarks;
    TextView btnDownloads;
    TextView btnSettings;
    TextView btnExit;
    LinearLayout row2;
    LinearLayout layoutOverflow;
    TextView btnTabs;
    TextView btnOverflow;
    LinearLayout lowerControlBar;
    NavigationView navigationView;
    NavigationView navigationViewRight;
    DrawerLayout drawer;
    RelativeLayout data;
    FrameLayout button_download;
    ImageView download_button;
    TextView fab;
    RelativeLayout download_relative;

    /** The open tabs, in the order they were opened. */
    public final ArrayList<FVDMWebView> tabs = new ArrayList<FVDMWebView>();
    /** The tab shown in container. */
    public FVDMWebView currentView;
    /**
     * Assigned in onCreate, but most reads in this class go through PreferenceManager's static
     * methods instead.
     */
    public PreferenceManager preferences;
    /**
     * Created by findVideos and set back to null by VideosFoundAction or FindFailedAction when the
     * search ends, so null means no search dialog is pending.
     */
    public ProgressDialog progressDialog;
    /** Set once an interstitial has been shown, so no other one shows. */
    boolean adSuppressed;
    /** True while an interstitial is on the screen. */
    private boolean adShowing;
    /**
     * Created in onCreate; SearchReceiver loads interstitials on it.
     */
    StartAppAd startAppAd;

    private AutoCompleteTextView addressBar;
    private LinearLayout tabRows;
    private SearchReceiver searchReceiver;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Runs rx results on the main thread. */
    private final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posting rather than running inline means each result waits its turn on the main
            // looper, even when it is delivered from the main thread.
            mainHandler.post(command);
        }
    };

    /**
     * Order matters here. ButterKnife.bind must run before any bound view is touched.
     * initAddressBar and the tabRows lookup must both come before initializeTabs, because showTab
     * writes to addressBar and refreshTabRows fills tabRows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        ButterKnife.bind(this);
        preferences = PreferenceManager.getInstance();
        startAppAd = new StartAppAd(this);

        initDrawer(this);
        // The address bar stands in the toolbar in place of the title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initList();
        initAddressBar();
        initSettings();
        tabRows = (LinearLayout) findViewById(R.id.tabs_rows);
        // Every one of these buttons routes to onClick below, which switches on the view id.
        for (View button : new View[]{btnTabs, btnOverflow, btnAddTab, btnNewTab, btnIncognito,
                btnFullScreen, btnHistory, btnBookmarks, btnDownloads, btnSettings, btnExit, download_button}) {
            button.setOnClickListener(this);
        }

        searchReceiver = new SearchReceiver(this);
        // Only broadcasts sent through this app's LocalBroadcastManager with MyIntents.mainAction
        // reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(searchReceiver, new IntentFilter(MyIntents.mainAction));

        initializeTabs();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy means no broadcast reaches the receiver once the
        // activity is going away.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
        super.onDestroy();
    }

    // ----- tabs -----

    /** Opens one tab on the home page. */
    public synchronized void initializeTabs() {
        addTab(null, true);
    }

    /**
     * Reopens the tabs that StartActivity.onPause stored under fadm_memory while the restore
     * setting is on, or one home tab when none are stored.
     */
    public void restoreTabs() {
        // Only the first stored URL becomes the current tab, because tabs.isEmpty() is true only
        // for it; later URLs open in the background. For example, three stored URLs give three
        // tabs with the first one shown. Empty pieces are skipped.
        if (PreferenceManager.isRestoreClosed()) {
            for (String url : Util.splitBySeparator(PreferenceManager.getMemory())) {
                if (url.length() > 0) {
                    addTab(url, tabs.isEmpty());
                }
            }
        }
        // Covers the setting being off, nothing stored, or only empty pieces stored.
        if (tabs.isEmpty()) {
            addTab(null, true);
        }
    }

    /** Opens a tab on url, or on the home page for null; show makes it the current tab. */
    public synchronized FVDMWebView addTab(String url, boolean show) {
        // The tab is listed, and shown if asked, before its load starts, so the rows and the
        // address bar first reflect a tab with no page yet.
        FVDMWebView tab = createTab(show);
        tab.loadUrl(url == null ? PreferenceManager.getHomePage() : url);
        return tab;
    }

    /** A new tab that has loaded nothing yet. */
    public FVDMWebView createTab(boolean show) {
        FVDMWebView tab = new FVDMWebView(this);
        tabs.add(tab);
        // Either branch rebuilds the tab rows, since showTab does that as its last step.
        if (show) {
            showTab(tab);
        } else {
            refreshTabRows();
        }
        return tab;
    }

    /**
     * container holds one view at a time, so the previous tab is detached but stays in tabs with
     * its page state. setText with false skips the suggestion filter, so switching tabs pops no
     * drop-down. Open panels are closed so the tab is visible.
     */
    private void showTab(FVDMWebView tab) {
        currentView = tab;
        container.removeAllViews();
        container.addView(tab, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addressBar.setText(tab.getUrl(), false);
        showPanel(null);
        refreshTabRows();
    }

    /** Closing the last tab closes the browser instead, so the browser always has a tab. */
    private void closeTab(FVDMWebView tab) {
        if (tabs.size() == 1) {
            closeActivity();
            return;
        }
        // The tab is removed before the next one is chosen, so it can't be picked, and the newest
        // remaining tab becomes current. For example, closing current B in [A, B, C] leaves [A, C]
        // and shows C.
        tabs.remove(tab);
        if (tab == currentView) {
            showTab(tabs.get(tabs.size() - 1));
        } else {
            refreshTabRows();
        }
        // destroy runs last, after showTab has detached the view from container or when it was
        // never there.
        tab.destroy();
    }

    /**
     * Rebuilt from scratch on every change, with one inflated row per tab in tabs order. Each
     * row's handlers hold their own tab through the final loop variable. Titles are read at
     * rebuild time, so a new title only appears on the next refresh, such as updatePage.
     */
    private void refreshTabRows() {
        tabRows.removeAllViews();
        for (final FVDMWebView tab : tabs) {
            View row = getLayoutInflater().inflate(R.layout.tab_item, tabRows, false);
            ((TextView) row.findViewById(R.id.text_title)).setText(tab.getTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
            row.findViewById(R.id.tab_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeTab(tab);
                }
            });
            tabRows.addView(row);
        }
    }

    /** Opens the incognito browser; inside it, the start only reaches its onNewIntent. */
    public synchronized void openNewIncognitoTab() {
        startActivity(new Intent(this, IncogActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /** Incognito pages stay out of history. */
    public boolean isIncognito() {
        return false;
    }

    // ----- address bar and pages -----

    private void initAddressBar() {
        // Typing filters through SuggestionsAdapter, picking a row goes through
        // SuggestionClickListener, and the keyboard's action key navigates to the typed text.
        addressBar = (AutoCompleteTextView) findViewById(R.id.address_bar);
        addressBar.setAdapter(new SuggestionsAdapter(this));
        addressBar.setOnItemClickListener(new SuggestionClickListener(this, addressBar));
        addressBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, whatever its actionId, counts as go; returning true consumes
                // it.
                navigateTo(addressBar.getText().toString());
                addressBar.dismissDropDown();
                currentView.requestFocus();
                return true;
            }
        });
    }

    /** Loads a URL as it is; other words are searched with the search URL. */
    public void navigateTo(String text) {
        // Only the trimmed text is checked and loaded. For example, "cats and dogs" fails
        // isValidUrl and becomes getSearchUrl() followed by "cats%20and%20dogs" from Uri.encode.
        String query = text.trim();
        loadUrl(Util.isValidUrl(query) ? query : PreferenceManager.getSearchUrl() + Uri.encode(query));
    }

    @Override
    public void loadUrl(String url) {
        // Panels close so the load is seen; addTab bypasses this method and loads its own tab
        // directly.
        showPanel(null);
        currentView.loadUrl(url);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setPageProgress(int progress) {
        // Values below 100 keep the bar visible, and 100 hides it. INVISIBLE rather than GONE
        // keeps its layout space.
        progressView.setProgress(progress);
        progressView.setVisibility(progress < 100 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setUrlLoading(String url, boolean inProgress) {
        // false keeps the URL from triggering the suggestion drop-down.
        addressBar.setText(url, false);
        progressView.setVisibility(inProgress ? View.VISIBLE : View.INVISIBLE);
    }

    /** A page of the current tab has finished: the address bar and the tab rows show it. */
    public void updatePage(String title, String url) {
        // title is not used here, because refreshTabRows reads titles straight from the tabs.
        setUrlLoading(url, false);
        refreshTabRows();
    }

    /** The base browser keeps no history; StartActivity adds each page to HistoryProvider. */
    public void updateHistory(String title, String url) {
    }

    @Override
    public void showDownloadMessage(String itemName, String size) {
        // The snackbar sits on lowerControlBar, and name and size are joined with one space, e.g.
        // "clip.mp4 12 MB".
        Snackbar.make(lowerControlBar, itemName + " " + size, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public boolean canGoBack() {
        // These WebController calls all act on currentView only, never on background tabs.
        return currentView.canGoBack();
    }

    @Override
    public void goBack() {
        currentView.goBack();
    }

    @Override
    public void goForward() {
        currentView.goForward();
    }

    @Override
    public void reload() {
        currentView.reload();
    }

    @Override
    public void stopLoading() {
        currentView.stopLoading();
    }

    /** The find-in-page dialog's words (FindInPageListener). */
    static void findOnPage(BrowserActivity activity, String text) {
        // Highlights matches in the current tab only.
        activity.currentView.findAllAsync(text);
    }

    // ----- panels -----

    /**
     * Shows one of the panels over the page and hides the others; null hides them all. Returns
     * whether a panel other than the one shown was open.
     */
    private boolean showPanel(View panel) {
        boolean closed = false;
        for (View each : new View[]{data, download_relative, tabs_list, layoutOverflow}) {
            // closed is worked out before any visibility changes, so it reflects the state on
            // entry. For example, with layoutOverflow open, showPanel(null) returns true and
            // showPanel(layoutOverflow) returns false.
            closed |= each != panel && each.getVisibility() == View.VISIBLE;
            each.setVisibility(each == panel ? View.VISIBLE : View.GONE);
        }
        return closed;
    }

    private void togglePanel(View panel) {
        // A visible panel closes; a hidden one opens and closes whatever other panel was open.
        showPanel(panel.getVisibility() == View.VISIBLE ? null : panel);
    }

    /** The current tab on the home page. */
    public void showHome() {
        loadUrl(PreferenceManager.getHomePage());
    }

    public void showDownloads() {
        // The list is reloaded and redrawn before the panel shows.
        refreshList();
        adapter.notifyDataSetChanged();
        showPanel(download_relative);
    }

    /** The found videos are waiting rows of the downloads list. */
    public void showVideoList() {
        showDownloads();
    }

    public void showHistory() {
        // Clearing data first drops any bookmark rows that showBookmarks put there. commitNow
        // attaches HistoryFragment synchronously, so it is in place before the panel becomes
        // visible.
        data.removeAllViews();
        getSupportFragmentManager().beginTransaction().replace(R.id.tab_host_relative, new HistoryFragment()).commitNow();
        showPanel(data);
    }

    /** HistoryFragment has loaded the picked page into the current tab. */
    public void onHistoryItemSelected() {
        showPanel(null);
    }

    public void showBookmarks() {
        // A history fragment in tab_host_relative is removed first, so the fragment manager keeps
        // no view that data.removeAllViews is about to detach.
        Fragment history = getSupportFragmentManager().findFragmentById(R.id.tab_host_relative);
        if (history != null) {
            getSupportFragmentManager().beginTransaction().remove(history).commitNow();
        }
        data.removeAllViews();
        ScrollView scroll = new ScrollView(this);
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        data.addView(scroll);
        // Rows are built all at once inside a ScrollView, one per bookmark. The shared
        // history_item layout's delete button is hidden, so bookmarks can't be removed from this
        // list.
        for (final History bookmark : BookmarkProvider.DatabaseHelper.getInstance(this).getBookmarks()) {
            View row = getLayoutInflater().inflate(R.layout.history_item, rows, false);
            ((TextView) row.findViewById(R.id.text_title)).setText(bookmark.title);
            ((TextView) row.findViewById(R.id.text_url)).setText(bookmark.url);
            ((ImageView) row.findViewById(R.id.navigation_icon)).setImageResource(bookmark.icon);
            row.findViewById(R.id.delButton).setVisibility(View.GONE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // loadUrl also closes the bookmarks panel.
                    loadUrl(bookmark.url);
                }
            });
            rows.addView(row);
        }
        showPanel(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_tabs:
                // Rows are rebuilt before the list opens, so titles are current.
                refreshTabRows();
                togglePanel(tabs_list);
                break;
            case R.id.button_overflow:
                togglePanel(layoutOverflow);
                break;
            case R.id.image_add_tab:
            // Both add-tab controls open a home-page tab and show it.
            case R.id.button_add_tab:
                addTab(null, true);
                break;
            case R.id.button_incognito:
                showPanel(null);
                openNewIncognitoTab();
                break;
            case R.id.button_full_screen: {
                // The overflow stays open, so a second press brings the bars back; so does Back.
                int visibility = toolbarLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                toolbarLayout.setVisibility(visibility);
                lowerControlBar.setVisibility(visibility);
                break;
            }
            case R.id.button_history:
                showHistory();
                break;
            case R.id.button_bookmarks:
                showBookmarks();
                break;
            case R.id.button_downloads:
                showDownloads();
                break;
            case R.id.button_settings:
                showPanel(null);
                drawer.openDrawer(GravityCompat.END);
                break;
            // Only the dialog's OK exits, through ExitConfirmListener. Its activity field is set
            // right after construction, before any click can reach it.
            case R.id.button_exit: {
                showPanel(null);
                ExitConfirmListener confirm = new ExitConfirmListener();
                confirm.activity = this;
                new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setMessage(R.string.browser_exit_confirm)
                        .setNegativeButton(android.R.string.cancel, new CancelClickListener())
                        .setPositiveButton(android.R.string.ok, confirm).show();
                break;
            }
            case R.id.download_button:
                findVideos();
                break;
            default:
                // Any other id goes to BaseDownloadActivity's handler.
                super.onClick(v);
        }
    }

    /** Looks for the videos of the current page off the main thread; VideosFoundAction lists what it finds. */
    private void findVideos() {
        // FVDMWebView's static pageUrl is set to the current tab's URL before the fetch, and that
        // URL is what gets fetched. Both outcomes arrive on the main looper through mainThread,
        // where they dismiss this dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.browser_finding_videos));
        progressDialog.show();
        FVDMWebView.pageUrl = currentView.getUrl();
        Observable.create(new FetchVideosOnSubscribe(this, FVDMWebView.pageUrl))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(mainThread))
                .subscribe(new VideosFoundAction(this), new FindFailedAction(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_reload:
                reload();
                return true;
            case R.id.action_forward:
                goForward();
                return true;
            case R.id.action_find:
            // Find and search open the same find-in-page dialog; its cancel button passes null and
            // just dismisses.
            case R.id.action_search: {
                EditText words = new EditText(this);
                new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle(R.string.browser_find_in_page)
                        .setView(words)
                        .setPositiveButton(android.R.string.ok, new FindInPageListener(this, words))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return true;
            }
            case R.id.action_share:
                shareText(currentView.getUrl());
                return true;
            case R.id.action_settings:
                drawer.openDrawer(GravityCompat.END);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Each press undoes only the first thing found, in this order: full screen, an open
        // drawer, an open panel, page history, and finally the activity.
        if (toolbarLayout.getVisibility() != View.VISIBLE) {
            // full screen is left first
            toolbarLayout.setVisibility(View.VISIBLE);
            lowerControlBar.setVisibility(View.VISIBLE);
        } else if (drawer.isDrawerOpen(GravityCompat.START) || drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawers();
        } else if (showPanel(null)) {
            // a panel was closed
        } else if (currentView.canGoBack()) {
            currentView.goBack();
        } else {
            closeActivity();
        }
    }

    public void closeActivity() {
        // Back and closing the last tab end here, without the clearing of history and cookies that
        // closeBrowser does on exit.
        finish();
    }

    /** The exit dialog's OK (ExitConfirmListener). */
    public void onDialogConfirmed() {
        closeBrowser();
    }

    /** Clears history and cookies where the settings say so, then finishes. */
    public void closeBrowser() {
        if (PreferenceManager.isClearHistoryOnExit()) {
            // No selection is passed, asking the provider for all rows; each tab's back/forward
            // list is cleared as well.
            getContentResolver().delete(HistoryProvider.historyUri, null, null);
            for (FVDMWebView tab : tabs) {
                tab.clearHistory();
            }
        }
        if (PreferenceManager.isClearCookiesOnExit()) {
            // Removes cookies for every site, not just those of open tabs.
            CookieManager.getInstance().removeAllCookie();
        }
        finish();
    }

    // ----- intents -----

    /** A VIEW intent's URL opens in a new tab; the extras open their panels. */
    public void handleNewIntent(Intent intent) {
        // The checks are independent, so one intent can open a tab and several panels. Each later
        // panel call replaces the earlier one; for example, downloads plus history ends on
        // history.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
            addTab(intent.getDataString(), true);
        }
        if (intent.getBooleanExtra("downloads", false)) {
            showDownloads();
        }
        if (intent.getBooleanExtra(MyIntents.openHistory, false)) {
            showHistory();
        }
        if (intent.getBooleanExtra(MyIntents.openBookmarks, false)) {
            showBookmarks();
        }
        if (intent.getBooleanExtra(MyIntents.openSettings, false)) {
            drawer.openDrawer(GravityCompat.END);
        }
    }

    public void checkStoragePermission() {
        // Nothing happens when the permission is already granted. Otherwise an indefinite snackbar
        // stays until its OK asks for the permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(lowerControlBar, R.string.string_permission_storage_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new StoragePermissionListener(this)).show();
        }
    }

    // ----- settings drawer -----

    /**
     * Each item of navigationViewRight is a setting: its id's name is the PreferenceManager key it
     * stores, and its check box shows the value.
     */
    private void initSettings() {
        navigationViewRight.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The new value inverts the stored setting, not the check box, so the box is
                // brought back in line if it had drifted.
                boolean on = !isSettingOn(item.getItemId());
                // The key is the item id's resource entry name, e.g. fadm_blockimages for
                // R.id.fadm_blockimages. Ids and stored keys must match, so that isSettingOn reads
                // back what is written here.
                PreferenceManager.setBoolean(getResources().getResourceEntryName(item.getItemId()), on);
                ((CheckBox) item.getActionView()).setChecked(on);
                // Clipboard checking is the only setting with a side effect beyond the tabs: its
                // service starts or stops at once.
                if (item.getItemId() == R.id.fadm_checkclipboard) {
                    Intent clipboard = new Intent(BrowserActivity.this, ClipboardService.class);
                    if (on) {
                        startService(clipboard);
                    } else {
                        stopService(clipboard);
                    }
                }
                // Every tab rereads the settings, not just the current one.
                for (FVDMWebView tab : tabs) {
                    tab.initializeSettings();
                }
                // Returning false leaves the item unselected, so the drawer shows no highlight.
                return false;
            }
        });
    }

    /** Another browser screen may have changed the settings: the boxes and the tabs take them again. */
    @Override
    public void onResume() {
        super.onResume();
        Menu menu = navigationViewRight.getMenu();
        // Every menu item's action view must be a CheckBox, for this cast and for the one in
        // initSettings.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            ((CheckBox) item.getActionView()).setChecked(isSettingOn(item.getItemId()));
        }
        for (FVDMWebView tab : tabs) {
            tab.initializeSettings();
        }
    }

    /**
     * Ids without a case read as off, so a new settings item needs a case here as well as an id
     * that names its key.
     */
    private static boolean isSettingOn(int id) {
        switch (id) {
            case R.id.fadm_restoreclosed:
                return PreferenceManager.isRestoreClosed();
            case R.id.fadm_checkclipboard:
                return PreferenceManager.isCheckClipboard();
            case R.id.fadm_clearHistoryExit:
                return PreferenceManager.isClearHistoryOnExit();
            case R.id.fadm_clearCookiesExit:
                return PreferenceManager.isClearCookiesOnExit();
            case R.id.fadm_blockimages:
                return PreferenceManager.isBlockImages();
            case R.id.fadm_cache:
                return PreferenceManager.isCacheEnabled();
            case R.id.fadm_thirdParty:
                return PreferenceManager.isThirdParty();
            case R.id.fadm_location:
                return PreferenceManager.isLocation();
            case R.id.fadm_passwords:
                return PreferenceManager.isPasswords();
            case R.id.fadm_wideviewport:
                return PreferenceManager.isWideViewport();
            case R.id.fadm_overviewmode:
                return PreferenceManager.isOverviewMode();
            case R.id.fadm_textreflow:
                return PreferenceManager.isTextReflow();
            case R.id.fadm_newwindows:
                return PreferenceManager.isNewWindows();
        }
        return false;
    }

    // ----- ads -----

    /** No interstitial while one is showing or while the browser is not in front. */
    public boolean shouldHideAds() {
        return adShowing || !resumed;
    }

    static void setAdSuppressed(BrowserActivity activity, boolean suppressed) {
        activity.adSuppressed = suppressed;
    }

    /**
     * adShowing is private, so this static setter is how other classes change it.
     */
    static void setAdShowing(BrowserActivity activity, boolean showing) {
        activity.adShowing = showing;
    }

    /**
     * MyIntents.mainAction broadcasts: type 1004 carries the count of found items for the badge,
     * type 1891 asks for an interstitial.
     */
    public static class SearchReceiver extends BroadcastReceiver {
        final BrowserActivity activity;

        SearchReceiver(BrowserActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type reads as 0 and matches neither branch, so such broadcasts are
            // ignored.
            int type = intent.getIntExtra(MyIntents.type, 0);
            if (type == 1004) {
                // A missing count reads as 0, which hides the badge. A count of 3, for example,
                // shows "3" on fab and a long snackbar whose action opens the video list.
                int count = intent.getIntExtra(MyIntents.count, 0);
                activity.fab.setText(String.valueOf(count));
                activity.fab.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                if (count > 0) {
                    Snackbar.make(activity.lowerControlBar, activity.getString(R.string.browser_videos_found, count), Snackbar.LENGTH_LONG)
                            .setAction(R.string.browser_show, new ShowVideosListener(this)).show();
                }
            } else if (type == 1891) {
                // The load listener is given the activity, not the receiver.
                activity.startAppAd.loadAd(new InterstitialLoadListener(activity));
            }
        }

        static class ShowVideosListener implements View.OnClickListener {

            final BrowserActivity.SearchReceiver receiver;

            ShowVideosListener(BrowserActivity.SearchReceiver receiver) {
                this.receiver = receiver;
            }

            /**
             * Opens the video list on the activity that owns the receiver.
             */
            public void onClick(View view) {
                this.receiver.activity.showVideoList();
            }
        }
    }

    /**
     * The address bar's drop-down: a row that searches the typed words, then the matching history
     * (HistoryProvider) and bookmarks (BookmarkProvider).
     */
    static class SuggestionsAdapter extends BaseAdapter implements Filterable {
        private final BrowserActivity activity;
        /**
         * Replaced whole by publishResults and read by getCount, getItem and getView.
         */
        private List<History> suggestions = new ArrayList<History>();

        SuggestionsAdapter(BrowserActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public History getItem(int position) {
            return suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are refilled in place; new ones are inflated without attaching to
            // parent.
            View row = convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.suggestion_item, parent, false);
            History suggestion = suggestions.get(position);
            ((TextView) row.findViewById(R.id.text_title)).setText(suggestion.title);
            ((TextView) row.findViewById(R.id.text_url)).setText(suggestion.url);
            ((ImageView) row.findViewById(R.id.navigation_icon)).setImageResource(suggestion.icon);
            return row;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // A null constraint returns results with null values, which publishResults
                    // treats as keeping the current list.
                    if (constraint == null) {
                        return results;
                    }
                    String words = constraint.toString();
                    List<History> found = new ArrayList<History>();
                    // The first row is always a search entry: its title is the typed words and its
                    // url is the string_suggestion text. SuggestionClickListener uses that text to
                    // recognise the row.
                    History search = new History();
                    search.title = words;
                    search.url = activity.getString(R.string.string_suggestion);
                    found.add(search);
                    // performFiltering runs on the Filter's worker thread, so these database reads
                    // don't block typing.
                    found.addAll(HistoryProvider.DatabaseHelper.getInstance(activity).searchHistory(words));
                    // Bookmarks match on title or URL regardless of case; for example, "NEWS"
                    // matches a bookmark titled "Daily news".
                    String lower = words.toLowerCase();
                    for (History bookmark : BookmarkProvider.DatabaseHelper.getInstance(activity).getBookmarks()) {
                        if (bookmark.title.toLowerCase().contains(lower) || bookmark.url.toLowerCase().contains(lower)) {
                            found.add(bookmark);
                        }
                    }
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results.values != null) {
                        suggestions = (List<History>) results.values;
                    }
                    // The adapter is notified even when the list was kept.
                    notifyDataSetChanged();
                }

                /** The typed words stay in the bar; SuggestionClickListener puts a picked URL there. */
                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((History) resultValue).title;
                }
            };
        }
    }

    static class CancelClickListener implements DialogInterface.OnClickListener {
        /**
         * This button only cancels the dialog and takes no further action.
         */
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    static class ExitConfirmListener implements DialogInterface.OnClickListener {

        BrowserActivity activity;

        /**
         * The dialog is cancelled before confirming. activity must be assigned before any click.
         */
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            this.activity.onDialogConfirmed();
        }
    }

    static class FindInPageListener implements DialogInterface.OnClickListener {
        final BrowserActivity activity;
        final EditText editText;

        FindInPageListener(BrowserActivity activity, EditText editText) {
            this.activity = activity;
            this.editText = editText;
        }

        public void onClick(DialogInterface dialog, int which) {
            String text = this.editText.getText().toString();
            // Empty input is ignored. Text is passed untrimmed, so input that is only whitespace still
            // goes through.
            if(text.length() > 0) {
                BrowserActivity.findOnPage(this.activity, text);
            }

        }
    }

    static class SuggestionClickListener implements AdapterView.OnItemClickListener {
        final BrowserActivity activity;
        final AutoCompleteTextView autoCompleteTextView;

        SuggestionClickListener(BrowserActivity activity, AutoCompleteTextView autoCompleteTextView) {
            this.activity = activity;
            this.autoCompleteTextView = autoCompleteTextView;
        }

        /**
         * A row whose URL text starts with the suggestion string is a search suggestion. For those rows
         * the title is navigated to, and the address field is left as typed.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The row's own text views are read rather than getItem(position).
                String text = ((TextView)view.findViewById(R.id.text_url)).getText().toString();
                if(text.startsWith(this.activity.getString(R.string.string_suggestion))) {
                    text = ((TextView)view.findViewById(R.id.text_title)).getText().toString();
                } else {
                    // For a history or bookmark row, the URL replaces the typed words in the bar
                    // before loading.
                    this.autoCompleteTextView.setText(text);
                }

                this.activity.navigateTo(text);
                ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.autoCompleteTextView.getWindowToken(), 0);
                if(this.activity.currentView != null) {
                    this.activity.currentView.requestFocus();
                }
            } catch (NullPointerException e) {
            }

        }
    }

    static class VideosFoundAction implements Action1<ArrayList<FVDMWebView.Item>> {
        final BrowserActivity activity;

        VideosFoundAction(BrowserActivity activity) {
            this.activity = activity;
        }

        /**
         * On success the progress dialog is cancelled and cleared, so a later result finds nothing to
         * cancel.
         */
        public void call(ArrayList<FVDMWebView.Item> list) {
            if(this.activity.progressDialog != null) {
                if(this.activity.progressDialog.isShowing()) {
                    this.activity.progressDialog.cancel();
                }

                this.activity.progressDialog = null;
            }

            if(list != null) {
                if(list.size() > 0) {
                    App.removeWaiting();
                    // Appends to the shared list, so earlier entries stay. A null or empty result only
                    // shows a toast.
                    FVDMWebView.videoList.addAll(list);
                    // The merged list is refreshed before the downloads panel shows it.
                    FVDMWebView.refreshVideoList();
                    this.activity.showVideoList();
                    return;
                }

                Toast.makeText(this.activity, R.string.no_vid_found, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.activity, R.string.no_vid_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    static class FindFailedAction implements Action1<Throwable> {
        final BrowserActivity activity;

        FindFailedAction(BrowserActivity activity) {
            this.activity = activity;
        }

        /**
         * On failure, e.g. a network error, the trace is printed, the progress dialog is cancelled and
         * cleared as on success, and a toast tells the user.
         */
        public void call(Throwable error) {
            error.printStackTrace();
            if(this.activity.progressDialog != null) {
                if(this.activity.progressDialog.isShowing()) {
                    this.activity.progressDialog.cancel();
                }

                this.activity.progressDialog = null;
            }

            Toast.makeText(this.activity, R.string.browser_find_failed, Toast.LENGTH_SHORT).show();
        }
    }

    static class FetchVideosOnSubscribe implements Observable.OnSubscribe<ArrayList<FVDMWebView.Item>> {
        final BrowserActivity activity;
        final String url;

        FetchVideosOnSubscribe(BrowserActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        /**
         * Runs on the io scheduler as a blocking Jsoup GET of url, whose body
         * FVDMWebView.parseVideos turns into items. It ends with exactly one onNext and then
         * onCompleted, or onError with any exception, which FindFailedAction reports.
         */
        public void call(Subscriber<? super ArrayList<FVDMWebView.Item>> subscriber) {
            try {
                // ignoreContentType keeps Jsoup from rejecting non-HTML responses.
                subscriber.onNext(FVDMWebView.parseVideos(Jsoup.connect(this.url).ignoreContentType(true).execute().body()));
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }

        }
    }

    static class StoragePermissionListener implements View.OnClickListener {

        final BrowserActivity activity;

        StoragePermissionListener(BrowserActivity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            // The result comes back with request code 1, so the permission result handler must check
            // for 1.
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
