/*
 * Checks that the promotion opens from the list until the game file has been downloaded, and that
 * it opens on the first resume after the first boot. AsyncTasks go to a PausedExecutorService, so
 * downloads run only when the test calls runAll.
 */
package tom.android.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tom.android.recipe.TestSupport.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import tom.android.recipe.tasks.DownloadTask;

/** The promotion screen and the game download. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void thePresentOpensThePromotionUntilTheGameIsDownloaded() throws Exception {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		files.put("/game.apk", new byte[] {1, 2, 3});
		HttpServer server = serve(files);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		RecipeActivity recipe = startApp();
		tap(recipe, 1);
		Intent open = nextStarted();
		PausedExecutorService background = new PausedExecutorService();
		// The executor is overridden before the activity starts, so the download it queues waits
		// instead of running.
		ShadowPausedAsyncTask.overrideExecutor(background);
		PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class, open).setup().get();
		ImageButton image = (ImageButton) promotion.findViewById(R.id.promotion_imagebutton);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(192, shown.getWidth());
		assertEquals(96, shown.getHeight());
		image.performClick();
		assertEquals("请稍候，正在下载...", ShadowToast.getTextOfLatestToast());
		// Clicking the image toasts and queues a download, which is left unrun here.
		assertTrue(background.hasQueuedTasks());
		promotion.findViewById(R.id.promotion_closebutton).performClick();
		assertTrue(promotion.isFinishing());

		// No file named missing.apk is expected to be stored, so DownloadTask's existence check
		// leaves the flag unset.
		new DownloadTask(app).execute(base + "/missing.apk");
		background.runAll();
		assertFalse(PromotionActivity.getGameDownloaded(app));
		new DownloadTask(app).execute(base + "/game.apk");
		background.runAll();
		server.stop(0);
		// The 3 served bytes land in the app's files as game.apk, named after the URL's last
		// segment, and the flag is then set.
		assertEquals(3, app.getFileStreamPath("game.apk").length());
		assertTrue(PromotionActivity.getGameDownloaded(app));
		tap(recipe, 1);
		// Once the game is downloaded, the same tap starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theFirstResumeAfterTheFirstBootOpensThePromotion() throws Exception {
		startApp();
		// The first setup, pause and stop start nothing; the next RecipeActivity's resume starts
		// PromotionActivity.
		Robolectric.buildActivity(RecipeActivity.class).setup().pause().stop();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Robolectric.buildActivity(RecipeActivity.class).setup();
		assertEquals(PromotionActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
