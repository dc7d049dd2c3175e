package com.fast.video.downloader.manager.model;

/**
 * An entry of App.items, the app-wide list that App keeps for its screens to share.
 */
public class Item {
}
