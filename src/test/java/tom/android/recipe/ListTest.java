/*
 * Exercises RecipeActivity and SearchableActivity: which list opens at start, paging while
 * scrolling, switching by sidebar category, keeping the keyword across a restart, the search
 * wiring and the options menu. Tests that change the database call startApp again afterwards, so
 * the second start reads what was written.
 */
package tom.android.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tom.android.recipe.TestSupport.*;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import tom.android.recipe.data.SqlLiterHelper;
import tom.android.recipe.data.SqliteOper;
import tom.android.recipe.model.RecipeItem;

/** The list screen: latest and favourites, paging, the sidebar, keyword memory, search and menu. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void aStoredFavouriteOpensTheFavouritesAndARowOpensTheRecipe() throws Exception {
		startApp();
		// Storing favourite 8 before the second start makes the list open on the favourites
		// instead of the latest recipes.
		SqliteOper.insertFavorite(app, 8);
		RecipeActivity recipe = startApp();

		assertEquals("我的收藏", title(recipe));
		assertEquals(1, list(recipe).getCount());
		// Clicking row 0 starts DetailActivity with that row's id, title, material and thumbnail
		// URL as string extras.
		list(recipe).performItemClick(null, 0, 0);
		Intent detail = nextStarted();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("8", detail.getStringExtra("id"));
		assertEquals("麻婆 豆腐", detail.getStringExtra("title"));
		assertTrue(detail.getStringExtra("material").startsWith("豆腐 1块"));
		assertEquals("", detail.getStringExtra("thumb_url"));
	}

	@Test
	public void scrollingToTheEndLoadsPagesOf30UntilAnEmptyOne() throws Exception {
		startApp();
		List<RecipeItem> more = new ArrayList<RecipeItem>();
		List<Integer> ids = new ArrayList<Integer>();
		// The 26 ids from 200 to 225 join the 9 latest recipes, which makes 35 in all; the first
		// page holds 30 and the toast reports the total.
		for (int id = 200; id < 226; id++) {
			RecipeItem item = new RecipeItem();
			item.id = id;
			item.name = "菜 " + id;
			more.add(item);
			ids.add(id);
		}
		SqliteOper.storeRecipes(app, more);
		SQLiteDatabase db = new SqlLiterHelper(app, SqliteOper.dbFile, 3).getWritableDatabase();
		SqliteOper.storeLatest(db, ids);
		db.close();
		RecipeActivity recipe = startApp();
		ListView list = list(recipe);
		assertEquals(30, list.getCount());
		assertEquals("35条", ShadowToast.getTextOfLatestToast());

		// Selecting the last loaded row fetches the next page with the remaining 5; selecting the
		// new last row then gets an empty page, the last-page toast and no change in the count.
		list.setSelection(29);
		waitFor(() -> list.getCount() == 35);
		assertEquals("番茄 炒蛋", row(recipe, 34));
		list.setSelection(34);
		waitFor(() -> "最后一页".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(35, list.getCount());
	}

	@Test
	public void theSidebarListsCategoriesAndSwitchesTheList() throws Exception {
		RecipeActivity recipe = startApp();
		// Tap index -1 opens the sidebar here, as isOpening confirms.
		tap(recipe, -1);
		assertTrue(recipe.mLayout.isOpening());
		ExpandableListView categories = recipe.expandList;
		assertEquals(3, categories.getExpandableListAdapter().getGroupCount());
		assertEquals("{name=菜系}", categories.getExpandableListAdapter().getGroup(1).toString());
		categories.expandGroup(1);
		// With group 1 expanded, flat position 2 is that group's first child (group 0 sits at 0
		// and group 1 at 1). Choosing it loads its two recipes and closes the sidebar.
		categories.performItemClick(null, 2, 0);
		waitFor(() -> list(recipe).getCount() == 2);
		assertEquals("川菜", title(recipe));
		assertEquals("麻婆 豆腐", row(recipe, 0));
		assertFalse(recipe.mLayout.isOpening());

		tap(recipe, -1);
		recipe.findViewById(R.id.myFavorBtn).performClick();
		// The favourites list is empty in this data, while the latest list holds 9.
		waitFor(() -> list(recipe).getCount() == 0);
		assertEquals("我的收藏", title(recipe));
		tap(recipe, -1);
		recipe.findViewById(R.id.latestBtn).performClick();
		waitFor(() -> list(recipe).getCount() == 9);
		assertEquals("最新食谱", title(recipe));

		tap(recipe, -1);
		// A down on the content while the sidebar is open closes the sidebar.
		recipe.mLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		assertFalse(recipe.mLayout.isOpening());
		tap(recipe, -1);
		// The first back only closes the open sidebar; the second back finishes.
		recipe.onBackPressed();
		assertFalse(recipe.mLayout.isOpening());
		assertFalse(recipe.isFinishing());
		recipe.onBackPressed();
		assertTrue(recipe.isFinishing());
	}

	@Test
	public void theKeywordIsSavedOnPauseAndShownAtTheNextStart() throws Exception {
		startApp();
		ActivityController<RecipeActivity> controller = Robolectric.buildActivity(RecipeActivity.class).setup();
		RecipeActivity recipe = controller.get();
		recipe.expandList.expandGroup(1);
		// Flat position 3 picks the second child of group 1; the keyword is saved on pause, so the
		// next start opens on that category with its two recipes.
		recipe.expandList.performItemClick(null, 3, 0);
		controller.pause().stop().destroy();

		recipe = startApp();
		assertEquals("粤菜", title(recipe));
		assertEquals(2, list(recipe).getCount());
	}

	@Test
	public void searchGoesToSearchableActivityWhichListsTheMatches() throws Exception {
		RecipeActivity recipe = startApp();
		tap(recipe, 2);
		PackageManager pm = app.getPackageManager();
		// The manifest meta-data names SearchableActivity as the default searchable, and a
		// package-scoped ACTION_SEARCH resolves to it.
		assertEquals(".SearchableActivity", pm.getActivityInfo(recipe.getComponentName(),
				PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable"));
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName());
		assertEquals(SearchableActivity.class.getName(), pm.resolveActivity(search, 0).activityInfo.name);

		search.putExtra(SearchManager.QUERY, "番茄");
		SearchableActivity found = Robolectric.buildActivity(SearchableActivity.class, search).setup().get();
		// The activity searches the QUERY extra, shows it as the title and lists the two matches.
		waitFor(() -> list(found).getCount() == 2);
		assertEquals("番茄", title(found));
		assertEquals("番茄 鸡蛋面", row(found, 1));
	}

	@Test
	public void theContactItemMailsUs() throws Exception {
		RecipeActivity recipe = startApp();
		RoboMenu menu = new RoboMenu(recipe);
		recipe.onCreateOptionsMenu(menu);
		assertEquals("联系我们", menu.getItem(0).getTitle());
		recipe.onOptionsItemSelected(menu.getItem(0));
		// The first menu item starts an ACTION_SENDTO intent with a mailto address.
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
	}
}
