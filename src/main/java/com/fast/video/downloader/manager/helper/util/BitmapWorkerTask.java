/*
 * Loads a thumbnail off the UI thread and shows it in an ImageView. Video files go through the
 * platform thumbnail utilities, and anything else is decoded as a subsampled image. doInBackground
 * returns the Bitmap, or null, and onPostExecute sets it only when the container and its view
 * still exist.
 */
package com.fast.video.downloader.manager.helper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask {
	
	/**
	 * onPostExecute reads the container through this reference and does nothing once it has been
	 * cleared.
	 */
	private final WeakReference<Container> containerRef;
	private String filePath = "";
	private String mediaType = "";
	private Container container = null;


	@Override
	protected Object doInBackground(Object... params) {

		// Only the exact string "video" takes the thumbnail path; every other type is decoded as
		// an image file.
		if (mediaType.equals("video")) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
			} else {
				return MediaStore.Video.Thumbnails.getThumbnail(container.activity.getContentResolver(), container.imageView.getId(),
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
			}
		} else {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image dimensions into options, so the sample size can
			// be chosen before any pixels are allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			options.inSampleSize = calculateInSampleSize(options, 64, 64);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(filePath, options);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap) result;
		// A failed decode returns null, which leaves the view unchanged.
		if (containerRef != null && bitmap != null) {
			final Container container = containerRef.get();
			if (container != null && container.imageView != null) {
				container.imageView.setImageBitmap(bitmap);
			}
		}
	}

	public BitmapWorkerTask(Container container, String filePath, String mediaType) {
		containerRef = new WeakReference<Container>(container);
		this.filePath = filePath;
		this.mediaType = mediaType;
		this.container = container;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Doubles the factor while both halved sides still exceed 64 after dividing by it. For
		// 1000x800: halves 500x400 give factors 2, 4 and 8, then 62 stops the loop, so the decode
		// is about 125x100.
		if (height > 64 || width > 64) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > 64
				&& (halfWidth / inSampleSize) > 64) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

}
