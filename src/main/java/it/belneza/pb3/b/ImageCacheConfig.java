/*
 * Holds image cache settings; the constructor replaces the default memory cache size with one
 * eighth of the device's per-app memory class.
 */
package it.belneza.pb3.b;

import android.app.ActivityManager;
import android.content.Context;

public class ImageCacheConfig {

    public int memoryCacheSize = 1024 * 1024 * 2;

    public long diskCacheSize = 1024 * 1024 * 20;

    public boolean diskCacheEnabled = true;

    public boolean memoryCacheEnabled = true;

    public boolean logging = false;

    public String cacheName;

    public String diskCachePrefix = "cache_";

    public int memoryClassMb = 0;


    public ImageCacheConfig(Context context, String cacheName) {
        this.cacheName = cacheName;

        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        memoryClassMb = mgr.getMemoryClass();
        // The division happens first: a 64 MB class gives 8 MB, while a class below 8 MB gives 0.
        memoryCacheSize = memoryClassMb / 8 * 1024 * 1024;
    }

}
