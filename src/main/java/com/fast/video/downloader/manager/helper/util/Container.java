/*
 * Pairs an activity with an image view so a thumbnail task can carry both as one value.
 */
package com.fast.video.downloader.manager.helper.util;

import android.app.Activity;
import android.widget.ImageView;

public class Container {
	public Activity activity = null;
	public ImageView imageView = null;

	public Container(Activity activity, ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}
}
