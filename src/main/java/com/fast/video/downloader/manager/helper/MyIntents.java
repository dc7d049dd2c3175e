/*
 * Holds twenty public static strings whose values are their field names in upper snake case, e.g.
 * openHistory is "OPEN_HISTORY", giving components one shared spelling for each key.
 */
package com.fast.video.downloader.manager.helper;

public class MyIntents {

    public static String mainAction = "MAIN_ACTION",
        downloadAction = "DOWNLOAD_ACTION",
        serviceAction = "SERVICE_ACTION",
        showAd = "SHOW_AD",
        downloadToast = "DOWNLOAD_TOAST",
        type = "TYPE",
        id = "ID",
        url = "URL",
        name = "NAME",
        refresh = "REFRESH",
        dataType = "DATA_TYPE",
        data = "DATA",
        error = "ERROR",
        size = "SIZE",
        count = "COUNT",
        addWait = "ADD_WAIT",
        removeWait = "REMOVE_WAIT",
        openHistory = "OPEN_HISTORY",
        openBookmarks = "OPEN_BOOKMARKS",
        openSettings = "OPEN_SETTINGS";
}
