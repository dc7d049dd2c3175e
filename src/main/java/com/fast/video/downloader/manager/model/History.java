/*
 * A plain record of one history or bookmark entry, with public fields and no behaviour.
 */
package com.fast.video.downloader.manager.model;

/**
 * One visited page or bookmark: its provider row id, title, URL and the drawable id of its icon.
 */
public class History {
    public int id;
    public String title;
    public String url;
    public int icon;
}
