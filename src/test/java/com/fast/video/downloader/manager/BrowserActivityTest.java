/*
 * Exercises the browser screen under Robolectric through its two entry classes, StartActivity and
 * IncogActivity, with no real network or drawing. Helpers build an activity through resume and
 * expose the current tab's ShadowWebView. That lets a test read the last URL handed to loadUrl or
 * fire the tab's client callbacks by hand. Other helpers run the main looper for work that
 * background threads or posted tasks finish later. Each test clicks views or menu items, or sends
 * intents and broadcasts, then checks visibility, tab lists, stored preferences and started
 * activities or services.
 */
package com.fast.video.downloader.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fast.video.downloader.manager.fragments.HistoryFragment;
import com.fast.video.downloader.manager.helper.HistoryProvider;
import com.fast.video.downloader.manager.helper.MyIntents;
import com.fast.video.downloader.manager.helper.PreferenceManager;
import com.fast.video.downloader.manager.webview.FVDMWebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The browser screen, through StartActivity and IncogActivity as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    static <T extends BrowserActivity> ActivityController<T> build(Class<T> type, Intent intent) {
        // A null intent becomes an explicit one for the class itself; setup then runs create,
        // start, post-create and resume and makes the window visible.
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), type);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    static <T extends BrowserActivity> T start(Class<T> type) {
        return build(type, null).get();
    }

    static ShadowWebView tab(BrowserActivity activity) {
        // The cast makes the call pick the WebView overload of shadowOf.
        return shadowOf((android.webkit.WebView) activity.currentView);
    }

    static String loaded(BrowserActivity activity) {
        // Robolectric loads nothing, so this is the last URL given to loadUrl, not a page that
        // actually loaded.
        return tab(activity).getLastLoadedUrl();
    }

    /** Idles the main looper until the condition holds, for work that background threads post. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of running the main looper and sleeping 20 ms, about four seconds of
        // wall time.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails here with a clear assertion.
        assertTrue(condition.call());
    }

    static void idle() {
        // Runs the main-looper tasks due within the next two seconds of Robolectric's clock,
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Robolectric draws nothing, so the drawer's slide is stepped here. */
    static boolean settingsOpen(BrowserActivity browser) {
        idle();
        // computeScroll advances the drawer's scroller; the idles around it run the posted open
        // request and the callbacks that follow. END is the side where the settings drawer sits.
        browser.drawer.computeScroll();
        idle();
        return browser.drawer.isDrawerOpen(GravityCompat.END);
    }

    static boolean shown(View view) {
        // Only the view's own flag is checked, not its parents', unlike isShown.
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void startOpensAHomeTabAndStartActivityReopensTheTabsItStored() {
        // The controller is kept so this screen can be paused later, which stores its tabs.
        ActivityController<StartActivity> first = build(StartActivity.class, null);
        StartActivity browser = first.get();
        assertEquals(1, browser.tabs.size());
        assertEquals(PreferenceManager.getHomePage(), loaded(browser));
        // The container shows the current tab as its first child.
        assertSame(browser.currentView, browser.container.getChildAt(0));

        // A second tab, whose URL the next screen must bring back.
        browser.addTab("http://localhost/b", false);
        first.pause();
        // A fresh StartActivity reads back both tabs in their order.
        StartActivity again = start(StartActivity.class);
        assertEquals(2, again.tabs.size());
        assertEquals("http://localhost/b", again.tabs.get(1).getUrl());

        // IncogActivity restores nothing and opens a single tab.
        assertEquals(1, start(IncogActivity.class).tabs.size());
    }

    @Test
    public void addressBarLoadsUrlsSearchesWordsAndSuggestsHistory() throws Exception {
        StartActivity browser = start(StartActivity.class);
        // A URL is loaded as given, while words become the search URL with spaces percent-encoded:
        // "funny cats" gives the prefix plus "funny%20cats".
        browser.navigateTo("http://localhost/page");
        assertEquals("http://localhost/page", loaded(browser));
        browser.navigateTo("funny cats");
        assertEquals(PreferenceManager.getSearchUrl() + "funny%20cats", loaded(browser));

        // the suggestions read the history that the provider holds
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("url", "http://localhost/cats");
        row.put("title", "Cats");
        // Written through the content provider, so the address bar's suggestions read it like any
        // stored visit.
        browser.getContentResolver().insert(HistoryProvider.historyUri, row);
        AutoCompleteTextView bar = (AutoCompleteTextView) browser.findViewById(R.id.address_bar);
        final ListAdapter suggestions = bar.getAdapter();
        ((Filterable) suggestions).getFilter().filter("cat");
        idleUntil(() -> suggestions.getCount() == 2);

        View search = suggestions.getView(0, null, browser.container);
        assertTrue(((TextView) search.findViewById(R.id.text_url)).getText().toString()
                .startsWith(browser.getString(R.string.string_suggestion)));
        // Choosing the search suggestion searches for the typed text.
        bar.getOnItemClickListener().onItemClick(null, search, 0, 0);
        assertEquals(PreferenceManager.getSearchUrl() + "cat", loaded(browser));

        bar.getOnItemClickListener().onItemClick(null, suggestions.getView(1, null, browser.container), 1, 1);
        // Choosing the history row loads its URL and writes it into the bar.
        assertEquals("http://localhost/cats", loaded(browser));
        assertEquals("http://localhost/cats", bar.getText().toString());
    }

    @Test
    public void tabsAreAddedPickedAndClosedAndTheLastClosesTheBrowser() {
        StartActivity browser = start(StartActivity.class);
        // The tabs button shows the list; adding a tab hides it again and makes the new tab
        // current.
        browser.btnTabs.performClick();
        assertTrue(shown(browser.tabs_list));
        browser.btnAddTab.performClick();
        assertFalse(shown(browser.tabs_list));
        assertEquals(2, browser.tabs.size());
        assertSame(browser.tabs.get(1), browser.currentView);

        browser.btnTabs.performClick();
        LinearLayout rows = (LinearLayout) browser.findViewById(R.id.tabs_rows);
        assertEquals(2, rows.getChildCount());
        // Picking the first row makes tab 0 current and puts it in the container.
        rows.getChildAt(0).performClick();
        assertSame(browser.tabs.get(0), browser.currentView);
        assertSame(browser.currentView, browser.container.getChildAt(0));

        FVDMWebView second = browser.tabs.get(1);
        // Closing the current tab makes the remaining one current; closing the last tab moves the
        // task to the back.
        rows.getChildAt(0).findViewById(R.id.tab_close).performClick();
        assertEquals(1, browser.tabs.size());
        assertSame(second, browser.currentView);
        rows.getChildAt(0).findViewById(R.id.tab_close).performClick();
        assertTrue(shadowOf(browser).isTaskMovedToBack());

        IncogActivity incognito = start(IncogActivity.class);
        // In incognito the new-tab button adds a tab to the same screen.
        incognito.btnNewTab.performClick();
        assertEquals(2, incognito.tabs.size());
    }

    @Test
    public void incognitoButtonOpensIncogActivityWhichAddsItsOwnTabs() {
        StartActivity browser = start(StartActivity.class);
        // From the normal browser, the incognito button starts IncogActivity.
        browser.btnIncognito.performClick();
        Intent started = shadowOf(browser).getNextStartedActivity();
        assertEquals(IncogActivity.class.getName(), started.getComponent().getClassName());

        IncogActivity incognito = build(IncogActivity.class, started).get();
        assertTrue(incognito.isIncognito());
        // In incognito the same button adds a tab and also starts IncogActivity again.
        incognito.btnIncognito.performClick();
        assertEquals(2, incognito.tabs.size());
        assertEquals(IncogActivity.class.getName(), shadowOf(incognito).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageEventsReachTheBarsAndBackWalksPanelsPagesThenCloses() {
        IncogActivity browser = start(IncogActivity.class);
        FVDMWebView view = browser.currentView;
        // Callbacks are fired by hand on the tab's own clients, as Robolectric runs no pages; the
        // progress bar takes the value and shows itself.
        tab(browser).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, browser.progressView.getProgress());
        assertTrue(shown(browser.progressView));
        // This tab is current, so the started URL goes into the address bar at once.
        tab(browser).getWebViewClient().onPageStarted(view, "http://localhost/p", null);
        assertEquals("http://localhost/p",
                ((TextView) browser.findViewById(R.id.address_bar)).getText().toString());

        // A plain http URL stays in the web view.
        assertFalse(tab(browser).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost/p"));
        // An intent: URL is taken over, and the activity started carries a market search URI for
        // the package the intent names.
        assertTrue(tab(browser).getWebViewClient().shouldOverrideUrlLoading(view,
                "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertEquals(Uri.parse("market://search?q=pname:com.example.scanner"),
                shadowOf(browser).getNextStartedActivity().getData());
        // with no store app either, the page goes on without a crash
        shadowOf(browser.getApplication()).checkActivities(true);
        // checkActivities makes startActivity fail when nothing resolves, and the URL then goes
        // back to the web view.
        assertFalse(tab(browser).getWebViewClient().shouldOverrideUrlLoading(view,
                "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));

        browser.btnOverflow.performClick();
        tab(browser).setCanGoBack(true);
        // With the overflow panel open, Back closes it and leaves the page history alone.
        browser.onBackPressed();
        assertFalse(shown(browser.layoutOverflow));
        assertEquals(0, tab(browser).getGoBackInvocations());
        // With history, Back goes back once.
        browser.onBackPressed();
        assertEquals(1, tab(browser).getGoBackInvocations());
        tab(browser).setCanGoBack(false);
        // With no history left, Back finishes the screen.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    /** A page that cannot be read closes the progress dialog and says so. */
    @Test
    public void findVideosOnAPageThatFailsClosesTheDialogAndTellsTheUser() throws Exception {
        StartActivity browser = start(StartActivity.class);
        // Nothing is expected to listen on port 1, so reading the page fails.
        browser.navigateTo("http://localhost:1/closed");
        browser.findViewById(R.id.download_button).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is closed from work posted back to the main thread, so the looper runs until
        // it is gone.
        idleUntil(() -> !dialog.isShowing());
        assertEquals(browser.getString(R.string.browser_find_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overflowButtonsActAndExitClearsHistoryThenFinishes() {
        // Set before start so the new screen reads it; the exit below then clears history.
        PreferenceManager.setBoolean("fadm_clearHistoryExit", true);
        StartActivity browser = start(StartActivity.class);
        browser.btnOverflow.performClick();
        assertTrue(shown(browser.layoutOverflow));
        browser.btnOverflow.performClick();
        assertFalse(shown(browser.layoutOverflow));

        browser.btnFullScreen.performClick();
        // Full screen hides both the toolbar and the lower control bar, and a second click shows
        // them again.
        assertFalse(shown(browser.toolbarLayout) || shown(browser.lowerControlBar));
        browser.btnFullScreen.performClick();
        assertTrue(shown(browser.toolbarLayout) && shown(browser.lowerControlBar));
        // Back leaves full screen first
        browser.btnFullScreen.performClick();
        browser.onBackPressed();
        assertTrue(shown(browser.toolbarLayout) && shown(browser.lowerControlBar));

        browser.btnDownloads.performClick();
        assertTrue(shown(browser.download_relative));
        // The history panel replaces the downloads panel rather than stacking on it.
        browser.btnHistory.performClick();
        assertTrue(shown(browser.data));
        assertFalse(shown(browser.download_relative));
        browser.btnSettings.performClick();
        assertTrue(settingsOpen(browser));

        // A visit to clear, so the count below really drops to zero.
        browser.updateHistory("Page", "http://localhost/p");
        browser.btnExit.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the exit dialog clears history and finishes; idle lets the clearing complete.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(browser.isFinishing());
        assertEquals(0, HistoryBookmarksTest.historyCount(browser));
    }

    @Test
    public void settingsDrawerStoresEachSettingAndAppliesIt() {
        ActivityController<StartActivity> first = build(StartActivity.class, null);
        StartActivity browser = first.get();
        // The checkbox is the menu item's action view, and the clipboard check is on by default.
        CheckBox clipboard = (CheckBox) browser.navigationViewRight.getMenu().findItem(R.id.fadm_checkclipboard).getActionView();
        assertTrue(clipboard.isChecked());
        // Toggling stores false, unchecks the box and stops ClipboardService.
        browser.navigationViewRight.getMenu().performIdentifierAction(R.id.fadm_checkclipboard, 0);
        assertFalse(PreferenceManager.isCheckClipboard());
        assertFalse(clipboard.isChecked());
        assertEquals(ClipboardService.class.getName(),
                shadowOf(browser).getNextStoppedService().getComponent().getClassName());

        // The image setting reaches the current tab's settings at once.
        browser.navigationViewRight.getMenu().performIdentifierAction(R.id.fadm_blockimages, 0);
        assertTrue(browser.currentView.getSettings().getBlockNetworkImage());

        ActivityController<StartActivity> controller = build(StartActivity.class, null);
        // Restoring closed tabs from a second screen leaves the stored tab memory empty once that
        // screen pauses.
        controller.get().navigationViewRight.getMenu().performIdentifierAction(R.id.fadm_restoreclosed, 0);
        controller.pause();
        assertEquals("", PreferenceManager.getMemory());

        // a change made in another browser screen shows when this one is back in front
        first.pause();
        // Another screen turns image blocking back off while the first is paused.
        start(IncogActivity.class).navigationViewRight.getMenu().performIdentifierAction(R.id.fadm_blockimages, 0);
        // On resume the first screen rereads the settings into its checkboxes and its tabs.
        first.resume();
        assertFalse(((CheckBox) browser.navigationViewRight.getMenu().findItem(R.id.fadm_blockimages).getActionView()).isChecked());
        assertFalse(browser.currentView.getSettings().getBlockNetworkImage());
    }

    @Test
    public void intentsOpenATabOrTheirPanels() {
        ActivityController<StartActivity> controller = build(StartActivity.class, null);
        StartActivity browser = controller.get();
        Intent intent = new Intent(browser, StartActivity.class);
        // newIntent reuses the running screen, and each extra opens its own panel.
        controller.newIntent(new Intent(intent).putExtra("downloads", true));
        assertTrue(shown(browser.download_relative));
        controller.newIntent(new Intent(intent).putExtra(MyIntents.openHistory, true));
        assertTrue(shown(browser.data));
        // The history panel holds a HistoryFragment in tab_host_relative.
        assertTrue(browser.getSupportFragmentManager().findFragmentById(R.id.tab_host_relative) instanceof HistoryFragment);
        controller.newIntent(new Intent(intent).putExtra(MyIntents.openSettings, true));
        assertTrue(settingsOpen(browser));
        // A view intent with an http URL opens a second tab and loads the URL there.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/v")));
        assertEquals(2, browser.tabs.size());
        assertEquals("http://localhost/v", loaded(browser));
    }

    @Test
    public void drawerHeaderAndItemsWork() {
        StartActivity browser = start(StartActivity.class);
        View header = browser.navigationView.getHeaderView(0);
        assertEquals(browser.getString(R.string.string_app_name),
                ((TextView) header.findViewById(R.id.app)).getText().toString());
        // The version line starts with the word Version.
        assertTrue(((TextView) header.findViewById(R.id.ver)).getText().toString().startsWith("Version"));

        browser.navigationView.getMenu().performIdentifierAction(R.id.download, 0);
        assertTrue(shown(browser.download_relative));
        // Moving elsewhere first makes the home item's load the one asserted, not the start-up
        // load.
        browser.navigateTo("http://localhost/elsewhere");
        browser.navigationView.getMenu().performIdentifierAction(R.id.home, 0);
        assertEquals(PreferenceManager.getHomePage(), loaded(browser));
        // The add item starts AddActivity.
        browser.navigationView.getMenu().performIdentifierAction(R.id.add, 0);
        assertEquals(AddActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storagePermissionSnackbarAsksWithRequestCodeOne() {
        IncogActivity browser = start(IncogActivity.class);
        browser.checkStoragePermission();
        // idle lets the snackbar appear before its action is clicked.
        idle();
        browser.findViewById(R.id.snackbar_action).performClick();
        // The permission request carries request code 1.
        assertEquals(1, shadowOf(browser).getLastRequestedPermission().requestCode);
    }

    @Test
    public void optionsMenuReloadsGoesForwardAndFindsInPage() {
        IncogActivity browser = start(IncogActivity.class);
        shadowOf(browser).clickMenuItem(R.id.action_reload);
        // The reload item reloads the current tab once.
        assertEquals(1, tab(browser).getReloadInvocations());
        tab(browser).pushEntryToHistory("http://localhost/1");
        tab(browser).pushEntryToHistory("http://localhost/2");
        // Two entries and then one step back, so forward must land on the second.
        browser.currentView.goBack();
        shadowOf(browser).clickMenuItem(R.id.action_forward);
        assertEquals("http://localhost/2", browser.currentView.getUrl());

        shadowOf(browser).clickMenuItem(R.id.action_find);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The find dialog's text field is found by type, by searching the dialog's views.
        EditText words = find(dialog.getWindow().getDecorView(), EditText.class);
        words.setText("video");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming runs the search and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    private static <V extends View> V find(View view, Class<V> type) {
        // The view itself counts; the first match in depth-first order wins, and null means none
        // was found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchReceiverShowsTheCountAndAnInterstitialOnlyWhenAllowed() {
        StartActivity browser = start(StartActivity.class);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(browser);
        // Type 1004 with a count of 3 sets the floating button's text to 3 and shows it, along
        // with a snackbar whose action opens downloads.
        broadcasts.sendBroadcast(new Intent(MyIntents.mainAction).putExtra(MyIntents.type, 1004).putExtra(MyIntents.count, 3));
        idle();
        assertEquals("3", browser.fab.getText().toString());
        assertTrue(shown(browser.fab));
        browser.findViewById(R.id.snackbar_action).performClick();
        assertTrue(shown(browser.download_relative));

        // Type 1891 does not set adSuppressed.
        broadcasts.sendBroadcast(new Intent(MyIntents.mainAction).putExtra(MyIntents.type, 1891));
        idle();
        assertFalse(browser.adSuppressed); // the stand-in has no ad

        InterstitialLoadListener ads = new InterstitialLoadListener(browser);
        // Receiving an ad marks ads as suppressed and makes shouldHideAds true.
        ads.onReceiveAd(null);
        assertTrue(browser.adSuppressed);
        assertTrue(browser.shouldHideAds());
        // Hiding the shown ad makes shouldHideAds false again.
        new InterstitialDisplayListener(ads).adHidden(null);
        assertFalse(browser.shouldHideAds());
    }
}
