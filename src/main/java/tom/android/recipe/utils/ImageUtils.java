package tom.android.recipe.utils;

import android.graphics.Bitmap;

public final class ImageUtils {
	/**
	 * Scales the bitmap to the given fraction of its width, keeping its proportions.
	 */
	public static Bitmap scaleDownInWidth(Bitmap bitmap, float percentage, boolean filter){
		int width = Math.round(bitmap.getWidth() * percentage);
		int height = Math.round(bitmap.getHeight() * percentage);
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}
}
