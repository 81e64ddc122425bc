/*
 * Shows a promotion screen with an image button scaled to the window width, which starts a
 * background download from a fixed link when tapped, and a close button that finishes the screen.
 * Two static helpers store and read a "game downloaded" flag in the shared preferences file named
 * by RecipeActivity.PREF_NAME.
 */
package tom.android.recipe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import tom.android.recipe.tasks.DownloadTask;
import tom.android.recipe.utils.ImageUtils;
import tom.android.recipe.utils.UIUtils;

public class PromotionActivity extends Activity {
	private static final String GAME_DOWNLOADED_KEY = "game_downloaded_key";
	private static final String link = "http://apk.hiapk.com/appdown/com.example.game";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion);
		createImageButton();
		ImageButton closeButton = (ImageButton) findViewById(R.id.promotion_closebutton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void createImageButton() {
		ImageButton imgBtn = (ImageButton) findViewById(R.id.promotion_imagebutton);
		Point ws = UIUtils.getWindowSize(getWindowManager());
		// Full width of the promotion image in pixels, used as the cap and as the divisor for the
		// scale fraction.
		int width = 1024;
		float percentage = 0.6f;
		// On a 720 px wide window: round(720 * 0.6) = 432, under the 1024 cap, so the fraction is
		// 432 / 1024 ≈ 0.42.
		int btnWidth = Math.min(Math.round(ws.x * percentage), width);
		float btnWidthPercent = btnWidth/(float)width;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turning off density scaling keeps the decoded bitmap at its resource pixel size, so the
		// width fraction is applied to a known base.
		options.inScaled = false;
		Bitmap resizedImg = ImageUtils.scaleDownInWidth(BitmapFactory.decodeResource(getResources(), R.drawable.promotion, options), btnWidthPercent, true);
		imgBtn.setImageBitmap(resizedImg);
		
		imgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is created per tap, since an AsyncTask instance can only be executed
				// once.
				DownloadTask downloadTask = new DownloadTask(getApplicationContext());
				downloadTask.execute(link);
				Toast.makeText(PromotionActivity.this, "请稍候，正在下载...", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public static void setGameDownloaded(Context context) {
        SharedPreferences settings = context.getSharedPreferences(RecipeActivity.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(GAME_DOWNLOADED_KEY, true);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
	}

	public static boolean getGameDownloaded(Context context) {
		SharedPreferences settings = context.getSharedPreferences(RecipeActivity.PREF_NAME, Context.MODE_PRIVATE);
		// Returns false until setGameDownloaded has been called.
		return settings.getBoolean(GAME_DOWNLOADED_KEY, false);
	}
}
