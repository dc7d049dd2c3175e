package com.fast.video.downloader.manager.helper.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * LRU cache whose size is measured in bytes rather than entry count; it holds up to an eighth of
 * the heap.
 */
class BitmapLruCache extends LruCache<String, Bitmap> {
			
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}

			protected BitmapLruCache() {super((int) (Runtime.getRuntime().maxMemory() / 8));}
	}
