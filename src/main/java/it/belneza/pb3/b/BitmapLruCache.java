package it.belneza.pb3.b;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {

	final LogoCache shCache;

	/**
	 * maxSize is a total in the units of LogoCache.sizeOf, not an entry count.
	 */
	BitmapLruCache(LogoCache cache, int maxSize) {
		super(maxSize);
		this.shCache = cache;
	}

	// Each entry is weighed by the size of its bitmap
	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return LogoCache.sizeOf(bitmap);
	}
}
