/*
 * Runs the app under Robolectric to check the update path from end to end. The background service
 * reads a package list from a local HTTP server, downloads the zip it names, and posts a
 * notification whose intent reopens WelcomeActivity with the "update" extra. WelcomeActivity,
 * started with that extra, imports a downloaded pack and records it in the update log, while a
 * truncated pack changes nothing. TestSupport starts the activities, writes private files, builds
 * the zips and serves them.
 */
package tom.android.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tom.android.recipe.TestSupport.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tom.android.recipe.data.OnlineFileOper;
import tom.android.recipe.data.SqliteOper;
import tom.android.recipe.data.UpdateFilesOper;
import tom.android.recipe.service.UpdateNotifyService;
import tom.android.recipe.tasks.ImportDataTask;

/** The update service's check, and applying a pack from its notification. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The pack holds a new recipe 301 and a row reusing id 1 under a new name. It also adds the
	 * subtype 小炒 under 家常 and a new top class 甜品, and makes 301 a latest entry.
	 */
	private static byte[] pack() throws Exception {
		return zip("pack1/update.csv", "301,\"甜品\",\"芒果 布丁\",\"芒果 1个\",\"打泥 冷藏\",\"\"\n"
				+ "1,\"家常菜\",\"改名\",\"\",\"\",\"\"\n",
				"pack1/types.csv", "家常,小炒\n甜品,布丁\n",
				"pack1/latest.csv", "301,3\n");
	}

	@Test
	public void theServiceFetchesNewPacksAndNotifies() throws Exception {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		HttpServer server = serve(files);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Each package list line is "version::url", and 1.0 is the version the app accepts. The
		// static list address is pointed at the local server before the app starts.
		files.put("/u/packagelist.txt", ("1.0::" + base + "/p/pack1.zip\n").getBytes());
		files.put("/p/pack1.zip", pack());
		OnlineFileOper.PACKAGE_LIST_FILE = base + "/u/packagelist.txt";

		startApp();
		// startApp leaves the service start recorded but not run, so the test builds and starts
		// the service itself.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateNotifyService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(UpdateNotifyService.class, start).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls every 200 ms for up to 40 s. A timeout is reported by the assertion below, not
		// here.
		long end = System.currentTimeMillis() + 40000;
		while (shadowOf(nm).size() == 0 && System.currentTimeMillis() < end)
			Thread.sleep(200);
		// Stopping the server before asserting frees its port even when an assertion fails.
		server.stop(0);
		assertEquals(1, shadowOf(nm).size());
		Notification notice = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("发现新的食谱，请更新！", notice.tickerText.toString());
		assertEquals("天天美食", shadowOf(notice).getContentTitle().toString());
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("update", false));
		// The download is kept in private files under the last segment of its URL.
		assertTrue(app.getFileStreamPath("pack1.zip").exists());
	}

	@Test
	public void welcomeAppliesADownloadedPackOnceAndABrokenOneNot() throws Exception {
		// The listed URL is only there to name pack1.zip. The zip itself is written directly, so
		// nothing is fetched.
		write("packagelist.txt", "1.0::http://127.0.0.1/p/pack1.zip\n".getBytes());
		// cut off inside the first entry's data
		write("pack1.zip", Arrays.copyOf(pack(), 60));
		startApp(new Intent(app, WelcomeActivity.class).putExtra("update", true));
		// A broken zip leaves no log entry, and the shipped 13 recipes stay as they were.
		assertTrue(UpdateFilesOper.getUpdateLog(app).isEmpty());
		assertEquals(13, SqliteOper.countRecipes(app));

		write("pack1.zip", pack());
		Intent intent = new Intent(app, WelcomeActivity.class).putExtra("update", true);
		RecipeActivity recipe = startApp(intent);
		// WelcomeActivity removes the extra from this very intent object, so a later restart does
		// not apply the pack again.
		assertFalse(intent.hasExtra("update"));
		assertEquals(11, list(recipe).getCount());
		assertTrue(Arrays.asList(row(recipe, 0), row(recipe, 1)).contains("芒果 布丁"));
		assertEquals("番茄 炒蛋", row(recipe, 10));
		// 小炒 is appended to 家常, and 甜品 is added as a new last top class.
		assertEquals("{家常=[家常菜, 汤羹, 凉菜, 小炒], 菜系=[川菜, 粤菜], 主食=[面食], 甜品=[布丁]}",
				SqliteOper.retriveTypes(app).toString());
		assertEquals(Arrays.asList("pack1.zip"), UpdateFilesOper.getUpdateLog(app));
		String[] left = app.fileList();
		Arrays.sort(left);
		// After the import, the zip and the extracted CSV files are gone, and only the list and
		// the update log file remain.
		assertEquals(Arrays.asList("packagelist.txt", "updatehis"), Arrays.asList(left));
	}

	@Test
	public void importDataCopiesTheSpringDataBesideTheDatabase() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Consumes the activity that WelcomeActivity started itself, so the next one read below
		// comes from the task.
		nextStarted();
		new ImportDataTask(welcome).execute();
		assertEquals(RecipeActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The copy sits in the database's folder and is checked by its exact size in bytes.
		File spring = new File(app.getDatabasePath(SqliteOper.dbFile).getParentFile(), "spring.csv");
		assertEquals(476, spring.length());
	}
}
