/*
 * Supplies screen-based sizes for layouts, choosing tablet or phone values by the isTablet
 * resource flag. Screen metrics are copied into static fields by initDisplayManager from an
 * Activity's default display and are shared by every instance, so it must run before the getters
 * or sizes come back as 0.
 */
package au.com.pelnovan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup.LayoutParams;

import au.com.pelnovan.R;

public class DisplayManager {

	/**
	 * Static, so one call to initDisplayManager serves every DisplayManager instance.
	 */
	private static int height, width, densityDpi;
	private static float scaleDensity;
	private Context context;
	private Resources resources;
	public boolean isTablet;
	
	public DisplayManager (Context context){
		this.context = context;
		resources = context.getResources();
		isTablet = resources.getBoolean(R.bool.isTablet);
	}
	
	// get DisplayMetrics.
		public static void initDisplayManager(Context mContext) {
			Display display;
			display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			height = outMetrics.heightPixels;
			width = outMetrics.widthPixels;
			densityDpi = outMetrics.densityDpi;
			scaleDensity = outMetrics.scaledDensity;
		}
		
		public int getScreenHeight() {
			return height;
		}

		public int getScreenWidth() {
			// On tablets only 75% of the width is reported, for example 1600 becomes 1200, and the
			// getters below build on that value.
			if(isTablet)
				return (int) (width * 0.75);
			else
				return width;
		}
		
		public int getPopupHeight() {
			return (int) (getScreenHeight() * 0.8);
		}
		
		public int getPopupWidth() {
			if(isTablet)
				return resources.getDimensionPixelSize(R.dimen.countdown_width);
			else
				return (int) (getScreenWidth() * 0.9);
		}
		
		public int getNotificationListHeight() {
			return (int) (getScreenHeight() * 0.6);
		}
		
		public int getCountDownHeight(){
			if(isTablet)
				return (int) (getScreenHeight() * 0.7);
			else
				return LayoutParams.MATCH_PARENT;
		}
		
		public int getCountDownWidth(){
			if(isTablet)
				return resources.getDimensionPixelSize(R.dimen.countdown_width);
			else
				return (int) (getScreenWidth() * 0.9);
		}
		
		public int getBehindOffset(){
			if(isTablet)
				return getScreenWidth();
			else
				return resources.getDimensionPixelSize(R.dimen.item_image);
		}
}
