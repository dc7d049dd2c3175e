/*
 * Volley image-loader cache backed by an LRU that is bounded by bitmap bytes; getBitmap and
 * putBitmap pass straight through, so a missing key yields null.
 */
package com.fast.video.downloader.manager.helper.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
		private LruCache<String, Bitmap> cache ;
		
	    {
		// The instance initializer builds the LRU before any constructor code runs.
		cache = new BitmapLruCache() ;
	    }

		@Override
		public final Bitmap getBitmap(String key) {
			return cache.get(key);
		}

		@Override
		public final void putBitmap(String key, Bitmap value) {
			cache.put(key, value);
		}
   }
