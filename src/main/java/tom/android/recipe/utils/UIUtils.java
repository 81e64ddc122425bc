/*
 * Gets the default display's size in pixels from a WindowManager and returns it in a new Point.
 */
package tom.android.recipe.utils;

import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public final class UIUtils {
	public static Point getWindowSize(WindowManager winMgr){
		Display display = winMgr.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		return size;
	}
	
	
}
