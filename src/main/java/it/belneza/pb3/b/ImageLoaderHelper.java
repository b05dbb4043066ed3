package it.belneza.pb3.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.d.a.b.f_2;
import com.d.a.b.h;
import com.d.a.b.i;

import it.belneza.widgets.R;

import java.util.Locale;

/**
 * Process-wide instance holding the logo caches and display options.
 */
public class ImageLoaderHelper {

	private static ImageLoaderHelper instance = null;
	private LogoCache smallLogoCache;
	private LogoCache bigLogoCache;
	private Context context;
	private d_2 displayOptions;
	
	private ImageLoaderHelper(Context context) {
		
		// Uses the application context so the instance holds no activity.
		this.context = context.getApplicationContext();
		this.smallLogoCache = new LogoCache(this.context, "loghi");
		this.bigLogoCache = new LogoCache(this.context, "loghi_grandi");
		this.displayOptions = new e_2().a(true).b(false).a();  		
	}
	
	public static ImageLoaderHelper getInstance(Context context) {
		
		if (instance == null) {
			// The image loader is configured once, before the first use
			h config = new i(context.getApplicationContext())
			    .a(3)
			    .b(3)
			    .a(new com.d.a.a.b.a.c())
			    .a()
			    .b();
	
			// The loader is configured before the first instance exists, once per process.
			f_2.a().a(config);		
			instance = new ImageLoaderHelper(context);
		}
		
		return instance;
	}
   
	public Bitmap getSmallLogo(String logoId) {

		logoId = logoId.toLowerCase(Locale.getDefault());
	    Bitmap res = null;

	    if (smallLogoCache.contains(logoId)) {
	    	res = smallLogoCache.get(logoId, context.getResources(), R.drawable.ba_generic);
	    } else {
	    	// A null result means the asset could not be loaded, so the generic drawable is used.
	    	res = f_2.a().a("assets://logo_" + logoId + "_small.png", displayOptions);	    	
	    	if (res == null) {
	    		res = BitmapFactory.decodeResource(context.getResources(), R.drawable.ba_generic);
	    	}
	    }
	    
	    return res;
	}
	
	public void loadBigLogo(String logoId, ImageView img) {
				
		logoId = logoId.toLowerCase(Locale.getDefault());
		// Big logos go straight to the view through the loader, not through bigLogoCache.
		f_2.a().a("assets://logo_" + logoId + "_big.png", img, displayOptions);	    	
	}
	
}
