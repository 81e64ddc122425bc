/*
 * Drives DetailActivity under Robolectric with one fixed recipe. It checks the shown texts, the
 * favourite toggle, sharing and text zoom, then a restored RecipeActivity's fragment, then touch
 * gestures on the scroll view. Each test calls startApp before any screen is opened, and open()
 * builds a fresh activity from the same extras each time.
 */
package tom.android.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tom.android.recipe.TestSupport.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tom.android.recipe.fragment.RecipeDetailFragment;

/** The recipe screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private DetailActivity open() {
		Intent intent = new Intent(app, DetailActivity.class).putExtra("id", "8")
				.putExtra("title", "麻婆 豆腐").putExtra("material", "豆腐 1块").putExtra("thumb_url", "");
		// setup() takes the activity through create, start and resume, so its views are ready when
		// it returns.
		return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
	}

	private static int favouriteIcon(DetailActivity detail) {
		// The favourite button is found by position: the first child of the action bar's fourth
		// child. Reordering that layout breaks this lookup.
		ViewGroup actions = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.actionbar)).getChildAt(3);
		// getCreatedFromResId gives the drawable resource the icon came from, so it can be
		// compared with favorite_add_s or favorite_remove_s.
		return shadowOf(((ImageButton) actions.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	private static void touch(View view, long time, int action, float x, float y) {
		// Down time and event time are both the given time, so callers space their events by
		// passing later times.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	@Test
	public void showsTheRecipeAndTogglesTheFavouriteSharesAndZooms() throws Exception {
		startApp();
		DetailActivity detail = open();
		assertEquals("麻婆 豆腐", title(detail));
		assertEquals("豆腐 1块", ((TextView) detail.findViewById(R.id.detailMaterial)).getText().toString());
		TextView method = (TextView) detail.findViewById(R.id.detailMethod);
		assertTrue(method.getText().toString().startsWith("豆腐 切块 焯水."));

		assertEquals(R.drawable.favorite_add_s, favouriteIcon(detail));
		tap(detail, 0);
		assertEquals("保存成功.", ShadowToast.getTextOfLatestToast());
		// Reopening shows the remove icon, so the favourite added by the tap was stored and is
		// read back.
		detail = open();
		assertEquals(R.drawable.favorite_remove_s, favouriteIcon(detail));
		tap(detail, 0);
		assertEquals("已移除.", ShadowToast.getTextOfLatestToast());

		tap(detail, 1);
		// The started intent wraps the share intent in EXTRA_INTENT; its text joins the title, the
		// material and the method.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("麻婆 豆腐\n材料: 豆腐 1块\n做法:豆腐 切块(.|\n)*"));

		ViewGroup zoom = (ViewGroup) detail.findViewById(R.id.zoomControlsInDetail);
		// Child 1 zooms in and child 0 zooms out: one step up reaches 20 and two steps down end at
		// 16, so each step is 2 and the start size is 18.
		zoom.getChildAt(1).performClick();
		assertEquals(20, ((TextView) detail.findViewById(R.id.detailMethod)).getTextSize(), 0.01);
		zoom.getChildAt(0).performClick();
		zoom.getChildAt(0).performClick();
		assertEquals(16, ((TextView) detail.findViewById(R.id.detailMaterial)).getTextSize(), 0.01);
	}

	@Test
	public void theRecipeFragmentIsMadeAnewOnARestore() throws Exception {
		startApp();
		Map<String, String> recipe = new HashMap<String, String>();
		recipe.put("title", "麻婆 豆腐");
		ActivityController<RecipeActivity> controller = Robolectric.buildActivity(RecipeActivity.class).setup();
		controller.get().getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, new RecipeDetailFragment(recipe)).commit();
		controller.get().getSupportFragmentManager().executePendingTransactions();
		// recreate destroys and rebuilds the activity, so the title can only be shown by a
		// RecipeDetailFragment made anew with its map.
		controller.recreate();
		assertEquals("麻婆 豆腐", ((TextView) controller.get().findViewById(R.id.detailTitle)).getText().toString());
	}

	@Test
	public void gesturesHideTheToolbarCopyAndClose() throws Exception {
		startApp();
		DetailActivity detail = open();
		View scroll = detail.findViewById(R.id.detail_scrollview);
		View toolbar = detail.findViewById(R.id.toolbarFramelayout);
		long t = SystemClock.uptimeMillis();
		touch(scroll, t, MotionEvent.ACTION_DOWN, 100, 100);
		touch(scroll, t + 50, MotionEvent.ACTION_UP, 100, 100);
		// Idling 400 ms lets any delayed single-tap handling run before the toolbar is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.INVISIBLE, toolbar.getVisibility());

		t = SystemClock.uptimeMillis();
		touch(scroll, t, MotionEvent.ACTION_DOWN, 100, 100);
		// The press is held for a second while the looper runs, so a long press fires and copies
		// the material and method.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(scroll, t + 1000, MotionEvent.ACTION_UP, 100, 100);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getText().toString().startsWith("豆腐 1块\n豆腐 切块"));
		assertEquals("菜谱已复制", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, toolbar.getVisibility());

		t = SystemClock.uptimeMillis();
		touch(scroll, t, MotionEvent.ACTION_DOWN, 100, 100);
		touch(scroll, t + 50, MotionEvent.ACTION_UP, 100, 100);
		// A second down 150 ms after the first makes a double tap, which finishes the screen.
		touch(scroll, t + 150, MotionEvent.ACTION_DOWN, 100, 100);
		assertTrue(detail.isFinishing());

		detail = open();
		scroll = detail.findViewById(R.id.detail_scrollview);
		t = SystemClock.uptimeMillis();
		touch(scroll, t, MotionEvent.ACTION_DOWN, 10, 100);
		// A rightward swipe from x 10 to 200, with y drifting by only 2, also finishes the screen.
		touch(scroll, t + 20, MotionEvent.ACTION_MOVE, 60, 101);
		touch(scroll, t + 40, MotionEvent.ACTION_MOVE, 150, 102);
		touch(scroll, t + 60, MotionEvent.ACTION_UP, 200, 102);
		assertTrue(detail.isFinishing());
	}
}
