/*
 * Covers start-up: a fresh install listing the latest recipes, an older or damaged database being
 * rebuilt with its favourites kept, a copy that fails midway, sharing from the welcome screen, and
 * the list sending a missing database back to the welcome screen. The first test also prints the
 * list's title and rows.
 */
package tom.android.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tom.android.recipe.data.DbFileOper;
import tom.android.recipe.data.SqliteOper;

/** The app's start: also the README's command to start it, printing what the list shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void freshInstallCopiesTheDatabaseAndListsTheLatestRecipes() throws Exception {
		RecipeActivity recipe = TestSupport.startApp();

		ListView list = TestSupport.list(recipe);
		System.out.println("RecipeActivity: " + TestSupport.title(recipe));
		// Printing the rows lets a run of this test show what the list screen lists.
		for (int i = 0; i < list.getCount(); i++)
			System.out.println("  " + TestSupport.row(recipe, i));
		assertEquals("最新食谱", TestSupport.title(recipe));
		assertEquals(9, list.getCount());
		assertEquals("番茄 鸡蛋面", TestSupport.row(recipe, 0));
	}

	@Test
	public void aDamagedDatabaseIsRebuiltAndAnOldOneKeepsItsFavourites() throws Exception {
		TestSupport.startApp();
		SqliteOper.insertFavorite(app, 3);
		SqliteOper.deleteItem(app, 1);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("recipe.db").getPath(), null, 0);
		// Version 2 makes the next start treat the database as old: favourite 3 is still shown,
		// and 13 recipes are counted afterwards.
		db.setVersion(2);
		db.close();
		RecipeActivity recipe = TestSupport.startApp();
		assertEquals("我的收藏", TestSupport.title(recipe));
		assertEquals("红烧 肉", TestSupport.row(recipe, 0));
		assertEquals(13, SqliteOper.countRecipes(app));

		db = SQLiteDatabase.openDatabase(app.getDatabasePath("recipe.db").getPath(), null, 0);
		// Dropping mysqlconn damages the database; after the next start checkDbIntegration passes
		// again.
		db.execSQL("drop table mysqlconn");
		db.close();
		TestSupport.startApp();
		assertTrue(SqliteOper.checkDbIntegration(app));

		// The emptied types table is refilled at the next start with 6 types.
		SqliteOper.clearTypes(app);
		TestSupport.startApp();
		assertEquals(6, SqliteOper.countRecipeTypes(app));
	}

	@Test
	public void aCopyThatFailsMidwayLeavesNoDatabase() {
		Context failing = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				Resources real = app.getResources();
				return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new InputStream() {
							private int read;

							public int read() throws IOException {
								// The stream returns 4096 zero bytes and throws on the next read,
								// so the copy fails after partial output and must leave no
								// database file.
								if (read++ == 4096)
									throw new IOException("read fails");
								return 0;
							}
						};
					}
				};
			}
		};
		DbFileOper.getRecipeDbFromRaw(failing);
		assertFalse(DbFileOper.isDbFileExists(app));
	}

	@Test
	public void theWelcomeScreenSharesTheApp() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The welcome screen starts another activity at once; dropping that intent makes the next
		// one read the share wrapper.
		TestSupport.nextStarted();
		TestSupport.tap(welcome, 0);
		Intent share = TestSupport.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("快去下载"));
	}

	@Test
	public void theListSendsABrokenDatabaseBackToWelcome() throws Exception {
		// with no database the list screen's queries create one that lacks mysqlconn
		RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class).setup().get();
		assertEquals(WelcomeActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertTrue(recipe.isFinishing());
	}
}
