package it.belneza.pb3.b;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Memory cache of logos, sized in bytes by the cache configuration of its name.
 */
public class LogoCache {

	private final BitmapLruCache memoryCache;

	public LogoCache(Context context, String name) {
		ImageCacheConfig config = new ImageCacheConfig(context, name);
		memoryCache = new BitmapLruCache(this, config.memoryCacheSize);
	}

	public boolean contains(String key) {
		return memoryCache.get(key) != null;
	}

	/**
	 * Returns the cached logo, else the default drawable decoded from the resources.
	 */
	public Bitmap get(String key, Resources res, int defaultId) {
		Bitmap logo = memoryCache.get(key);
		return logo != null ? logo : BitmapFactory.decodeResource(res, defaultId);
	}

	public static int sizeOf(Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
