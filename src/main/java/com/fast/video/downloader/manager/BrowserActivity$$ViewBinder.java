/*
 * Connects each view field of a BrowserActivity to its view in a layout by resource ID, and clears
 * those fields again. bind looks up each ID in source through the Finder, casts the found view to
 * the type of the target field and stores it on the target. unbind sets the same fields back to
 * null. bind must run once the layout holding these IDs exists, and after unbind the target's
 * fields hold no views until bind runs again.
 */
package com.fast.video.downloader.manager;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Generic over T so the same binder fills the inherited fields of BrowserActivity subclasses such
 * as IncogActivity in the same way.
 */
public class BrowserActivity$$ViewBinder<T extends BrowserActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is only searched for the IDs and is passed to the Finder unchanged; target only
   * receives the results.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // One local is reused for every lookup, and each value is read only by the cast on the line
    // after it.
    View view;
    // findRequiredView throws instead of returning null when the ID is absent, with the quoted
    // description naming the field, so a layout missing any of these IDs fails at the first
    // missing one in this order.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // castView converts the view to the declared type of target.toolbar; a layout element of an
    // incompatible type makes it throw with the same field description.
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // The description always uses the Java field name, not the ID, so an error for R.id.progress
    // reports 'progressView'.
    view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.progress, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.toolbar_base, "field 'toolbarLayout'");
    target.toolbarLayout = finder.castView(view, R.id.toolbar_base, "field 'toolbarLayout'");
    view = finder.findRequiredView(source, R.id.browser_frame, "field 'container'");
    target.container = finder.castView(view, R.id.browser_frame, "field 'container'");
    view = finder.findRequiredView(source, R.id.browser_ui, "field 'ui'");
    target.ui = finder.castView(view, R.id.browser_ui, "field 'ui'");
    view = finder.findRequiredView(source, R.id.tabs_list, "field 'tabs_list'");
    target.tabs_list = finder.castView(view, R.id.tabs_list, "field 'tabs_list'");
    view = finder.findRequiredView(source, R.id.image_add_tab, "field 'btnAddTab'");
    target.btnAddTab = finder.castView(view, R.id.image_add_tab, "field 'btnAddTab'");
    view = finder.findRequiredView(source, R.id.add_tab, "field 'addBar'");
    target.addBar = finder.castView(view, R.id.add_tab, "field 'addBar'");
    view = finder.findRequiredView(source, R.id.button_add_tab, "field 'btnNewTab'");
    target.btnNewTab = finder.castView(view, R.id.button_add_tab, "field 'btnNewTab'");
    view = finder.findRequiredView(source, R.id.button_incognito, "field 'btnIncognito'");
    target.btnIncognito = finder.castView(view, R.id.button_incognito, "field 'btnIncognito'");
    view = finder.findRequiredView(source, R.id.button_full_screen, "field 'btnFullScreen'");
    target.btnFullScreen = finder.castView(view, R.id.button_full_screen, "field 'btnFullScreen'");
    view = finder.findRequiredView(source, R.id.button_history, "field 'btnHistory'");
    target.btnHistory = finder.castView(view, R.id.button_history, "field 'btnHistory'");
    view = finder.findRequiredView(source, R.id.overflow_row_1, "field 'row1'");
    target.row1 = finder.castView(view, R.id.overflow_row_1, "field 'row1'");
    view = finder.findRequiredView(source, R.id.button_bookmarks, "field 'btnBookmarks'");
    target.btnBookmarks = finder.castView(view, R.id.button_bookmarks, "field 'btnBookmarks'");
    view = finder.findRequiredView(source, R.id.button_downloads, "field 'btnDownloads'");
    target.btnDownloads = finder.castView(view, R.id.button_downloads, "field 'btnDownloads'");
    view = finder.findRequiredView(source, R.id.button_settings, "field 'btnSettings'");
    target.btnSettings = finder.castView(view, R.id.button_settings, "field 'btnSettings'");
    view = finder.findRequiredView(source, R.id.button_exit, "field 'btnExit'");
    target.btnExit = finder.castView(view, R.id.button_exit, "field 'btnExit'");
    view = finder.findRequiredView(source, R.id.overflow_row_2, "field 'row2'");
    target.row2 = finder.castView(view, R.id.overflow_row_2, "field 'row2'");
    view = finder.findRequiredView(source, R.id.overflow_host, "field 'layoutOverflow'");
    target.layoutOverflow = finder.castView(view, R.id.overflow_host, "field 'layoutOverflow'");
    view = finder.findRequiredView(source, R.id.button_tabs, "field 'btnTabs'");
    target.btnTabs = finder.castView(view, R.id.button_tabs, "field 'btnTabs'");
    view = finder.findRequiredView(source, R.id.button_overflow, "field 'btnOverflow'");
    target.btnOverflow = finder.castView(view, R.id.button_overflow, "field 'btnOverflow'");
    view = finder.findRequiredView(source, R.id.lower_control_bar, "field 'lowerControlBar'");
    target.lowerControlBar = finder.castView(view, R.id.lower_control_bar, "field 'lowerControlBar'");
    // drawer is bound further down, and IncogActivity.closeBrowser calls closeDrawers on that
    // field, so that call relies on this bind having run.
    view = finder.findRequiredView(source, R.id.navigationView, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.navigationView, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.navigationViewRight, "field 'navigationViewRight'");
    target.navigationViewRight = finder.castView(view, R.id.navigationViewRight, "field 'navigationViewRight'");
    view = finder.findRequiredView(source, R.id.browser_drawer, "field 'drawer'");
    target.drawer = finder.castView(view, R.id.browser_drawer, "field 'drawer'");
    // Here and in the next pairs the field name differs from the ID: data comes from
    // tab_host_relative, button_download from frame_download and fab from fab_text. Renaming
    // either side means editing both the ID argument and the description.
    view = finder.findRequiredView(source, R.id.tab_host_relative, "field 'data'");
    target.data = finder.castView(view, R.id.tab_host_relative, "field 'data'");
    view = finder.findRequiredView(source, R.id.frame_download, "field 'button_download'");
    target.button_download = finder.castView(view, R.id.frame_download, "field 'button_download'");
    view = finder.findRequiredView(source, R.id.download_button, "field 'download_button'");
    target.download_button = finder.castView(view, R.id.download_button, "field 'download_button'");
    view = finder.findRequiredView(source, R.id.fab_text, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab_text, "field 'fab'");
    view = finder.findRequiredView(source, R.id.downloads_relative, "field 'download_relative'");
    target.download_relative = finder.castView(view, R.id.downloads_relative, "field 'download_relative'");
  }

  /**
   * Clears exactly the fields bind set, in the same order; a field added to bind needs a matching
   * line here or the target keeps a reference to the old view.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.progressView = null;
    target.toolbarLayout = null;
    target.container = null;
    target.ui = null;
    target.tabs_list = null;
    target.btnAddTab = null;
    target.addBar = null;
    target.btnNewTab = null;
    target.btnIncognito = null;
    target.btnFullScreen = null;
    target.btnHistory = null;
    target.row1 = null;
    target.btnBookmarks = null;
    target.btnDownloads = null;
    target.btnSettings = null;
    target.btnExit = null;
    target.row2 = null;
    target.layoutOverflow = null;
    target.btnTabs = null;
    target.btnOverflow = null;
    target.lowerControlBar = null;
    target.navigationView = null;
    target.navigationViewRight = null;
    target.drawer = null;
    target.data = null;
    target.button_download = null;
    target.download_button = null;
    target.fab = null;
    // After this last field, any use of these fields before the next bind finds null.
    target.download_relative = null;
  }
}
