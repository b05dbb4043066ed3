/*
 * Lazily created singleton that sets up the Universal Image Loader once and loads station logos
 * from the app's assets. Small logos are loaded synchronously and returned as bitmaps, falling
 * back to a generic drawable; big logos are displayed asynchronously into an ImageView. The shared
 * display options cache decoded images in memory and not on disk.
 */
package it.belneza.pb3.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.belneza.widgets.R;

import java.util.Locale;

public class ImageLoaderHelper {

	private static ImageLoaderHelper instance = null;
	private LogoCache smallLogoCache;
	private LogoCache bigLogoCache;
	private Context context;
	private DisplayImageOptions displayOptions;
	
	private ImageLoaderHelper(Context context) {
		
		this.context = context.getApplicationContext();
		this.smallLogoCache = new LogoCache(this.context, "loghi");
		this.bigLogoCache = new LogoCache(this.context, "loghi_grandi");
		this.displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).build();  		
	}
	
	/**
	 * Only the first call configures the loader and builds the instance; later calls ignore their
	 * context argument.
	 */
	public static ImageLoaderHelper getInstance(Context context) {
		
		if (instance == null) {
			// The image loader is configured once, before the first use
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
			    .threadPoolSize(3)
			    .threadPriority(3)
			    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
			    .denyCacheImageMultipleSizesInMemory()
			    .build();
	
			ImageLoader.getInstance().init(config);		
			instance = new ImageLoaderHelper(context);
		}
		
		return instance;
	}
   
	public Bitmap getSmallLogo(String logoId) {

		// Lowercasing makes ABC and abc resolve to the same asset, for example logo_abc_small.png.
		logoId = logoId.toLowerCase(Locale.getDefault());
	    Bitmap res = null;

	    if (smallLogoCache.contains(logoId)) {
	    	res = smallLogoCache.get(logoId, context.getResources(), R.drawable.ba_generic);
	    } else {
	    	res = ImageLoader.getInstance().loadImageSync("assets://logo_" + logoId + "_small.png", displayOptions);	    	
	    	// When the asset cannot be loaded the result is null, so the generic logo is decoded
	    	// instead.
	    	if (res == null) {
	    		res = BitmapFactory.decodeResource(context.getResources(), R.drawable.ba_generic);
	    	}
	    }
	    
	    return res;
	}
	
	public void loadBigLogo(String logoId, ImageView img) {
				
		logoId = logoId.toLowerCase(Locale.getDefault());
		ImageLoader.getInstance().displayImage("assets://logo_" + logoId + "_big.png", img, displayOptions);	    	
	}
	
}
