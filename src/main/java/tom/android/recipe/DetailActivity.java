/*
 * Shows one recipe's detail screen: image, materials and method text, with action bar buttons for
 * home, favorite and share, plus a video search button and a banner ad. Title, thumbnail URL and
 * materials come from the launching intent, while the method text is read from SQLite through
 * SqliteOper by the numeric recipe id. Touches on the scroll view go to a gesture detector that
 * closes the screen, toggles the toolbar or copies the recipe. The zoom controls change one shared
 * text size field that both text views use.
 */
package tom.android.recipe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.markupartist.android.widget.ActionBar;

import tom.android.recipe.data.SqliteOper;
import tom.android.recipe.list.ImageLoader;
import tom.android.recipe.utils.NetworkUtils;

public class DetailActivity extends Activity {
	private ActionBar actionBar;
	/**
	 * Current text size in sp for both text views, changed in 2-unit steps by the zoom controls.
	 */
	float size = 18;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStrictMode(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, null, R.drawable.home_icon_s) {
			
			@Override
			public void performAction(View view) {
				finish();
			}
		});
		int favor_icon_id = R.drawable.favorite_add_s;
		String id = getIntent().getStringExtra("id");
		// A missing or non-numeric "id" extra makes Integer.valueOf throw NumberFormatException
		// before any view is filled in.
		final int recipeId = Integer.valueOf(id);
		// The favorite icon is picked once, here, from whether the recipe is already a favorite.
		if (SqliteOper.isFavoriteThere(getApplicationContext(), recipeId)) {
			favor_icon_id = R.drawable.favorite_remove_s;
		}
		actionBar.addAction(new ActionBar.IntentAction(this, null, favor_icon_id) {
			@Override
			public void performAction(View view) {
				// The toast shows whatever message SqliteOper.insertFavorite returns for this
				// recipe id.
				Toast.makeText(getApplicationContext(), SqliteOper.insertFavorite(getApplicationContext(), recipeId), Toast.LENGTH_SHORT).show();
			}
		});
		Intent intent = getIntent();
		final String title = intent.getStringExtra("title");
		actionBar.setTitle(title);
		ImageView image = (ImageView) findViewById(R.id.detailImage);
		ImageLoader loader = new ImageLoader(this, 200);
		String img_file_path = intent.getStringExtra("thumb_url");
		loader.DisplayImage(img_file_path, image);
		final TextView materialText = (TextView) findViewById(R.id.detailMaterial);
		final String mat = intent.getStringExtra("material");
		materialText.setText(mat);
		final TextView methodTextView = (TextView) findViewById(R.id.detailMethod);
		// The method text is not passed in the intent and is loaded from the database instead.
		final String method = SqliteOper.retrieveRecipeMethodById(this, recipeId);
		methodTextView.setText(method);
		// The share intent is built once from the text as loaded here, so the shared content is
		// fixed when the screen opens.
		ActionBar.Action shareAction = new ActionBar.IntentAction(this, createShareIntent(title, mat, method), R.drawable.ic_title_share_default);
		actionBar.addAction(shareAction);
		Button searchVideoButton = (Button) findViewById(R.id.searchVideoButton);
		searchVideoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The related search screen is opened only when a network is available; otherwise
				// a long toast is shown.
				if (!NetworkUtils.isNetworkAvailable(DetailActivity.this)) {
					Toast.makeText(DetailActivity.this, "没有网络连接", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(DetailActivity.this, RelatedSearchActivity.class);
					intent.putExtra(RelatedSearchActivity.KEYWORD, title);
					DetailActivity.this.startActivity(intent);
				}
			}
		});
		final ZoomControls zoomControls = (ZoomControls) findViewById(R.id.zoomControlsInDetail);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.detail_scrollview);
		final FrameLayout toolbarFramelayout = (FrameLayout) findViewById(R.id.toolbarFramelayout);
		// A local class is used so the gesture callbacks can capture the toolbar layout and the
		// recipe text passed to its constructor.
		class LocalOnTouchListener implements View.OnTouchListener {
			public LocalOnTouchListener(final FrameLayout layout, final String mat, final String method) {
				gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						finish();
						// add transition animation
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
						return true;
					}
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// A confirmed single tap flips the toolbar frame between visible and
						// invisible; it is not removed from layout.
						if (layout.getVisibility() != View.VISIBLE) {
							layout.setVisibility(View.VISIBLE);
						} else {
							layout.setVisibility(View.INVISIBLE);
						}
						return true;
					}
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
						boolean result = false;
						// Only a mostly horizontal right swipe counts: e.g. x moving from 100 to
						// 140 (gain 40 > 30) with y moving 10 (< 25) closes the screen, while left
						// swipes or steeper drags return false.
						if(e1 != null && e2 != null && e2.getX() - e1.getX() > 30 && Math.abs(e1.getY() - e2.getY()) < 25) {
							
							finish();
							// add transition animation
							overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							result = true;
						}
						return result;
					}
					@SuppressLint("NewApi")
					@Override
					public void onLongPress(MotionEvent e) {
						String text = mat + "\n" + method;
						// API 11 and later use android.content.ClipboardManager, and older devices
						// use android.text.ClipboardManager; both receive the same
						// materials-plus-method text.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
							clipboard.setText(text);
						} else {
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
							clipboard.setText(text);				
						}
						Toast.makeText(getApplicationContext(), "菜谱已复制", Toast.LENGTH_SHORT).show();
					}
				});
			}
			GestureDetector gestureDetector;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The detector's result decides whether the event is consumed, so unmatched
				// touches still reach the scroll view for scrolling.
				return gestureDetector.onTouchEvent(event);
			}
		}
		scrollView.setOnTouchListener(new LocalOnTouchListener(toolbarFramelayout, mat, method));
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap adds 2 with no upper bound, e.g. 18 becomes 20.
				size +=2;
				materialText.setTextSize(size);
				materialText.requestLayout();
				methodTextView.setTextSize(size);
				methodTextView.requestLayout();
				// Both text views and the scroll view are re-laid out so the scroll range matches
				// the new text height.
				scrollView.requestLayout();
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 10 is the smallest size, so the text stays readable.
				if (size > 10)
					size -=2;
				materialText.setTextSize(size);
				materialText.requestLayout();
				methodTextView.setTextSize(size);
				methodTextView.requestLayout();
				scrollView.requestLayout();				
			}
		});
		showAdmob();
	}
	
	private void setStrictMode(boolean DEVELOPER_MODE) {
	}
	
	
	private void showAdmob() {
	    // Create the adView
	    AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	    // Lookup the LinearLayout that hosts the ad
	    LinearLayout layout = (LinearLayout)findViewById(R.id.admoblayout);
	    // Add the adView to it
	    layout.addView(adView);
	    // Initiate a generic request to load it with an ad
	    adView.loadAd(new AdRequest());
	}

	/**
	 * Builds a plain-text ACTION_SEND with title, materials and method on separate lines, wrapped
	 * in a chooser so the user picks the target app.
	 */
	private Intent createShareIntent(String title, String material, String methods) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n材料: " + material + "\n做法:" + methods);
	    return Intent.createChooser(shareIntent, "Share");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
