/*
 * Checks SqliteOper's static data calls, plus a few from UpdateFilesOper and OnlineFileOper,
 * against the database shipped in the raw resources. The expected counts, names and type maps are
 * facts of that shipped data. The tests call these methods directly, with no activity involved.
 */
package tom.android.recipe.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tom.android.recipe.R;
import tom.android.recipe.model.RecipeItem;

/** The data calls on the shipped database. */
@RunWith(RobolectricTestRunner.class)
public class SqliteOperTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Copying before each test makes every test start from the shipped data, even though the tests
	 * add favourites, store types, delete rows and clear tables.
	 */
	@Before
	public void copyTheShippedDatabase() {
		DbFileOper.getRecipeDbFromRaw(ctx);
	}

	private static List<String> names(List<RecipeItem> items) {
		List<String> names = new ArrayList<String>();
		for (RecipeItem item : items)
			names.add(item.name);
		return names;
	}

	@Test
	public void countsAndPagesFollowTheKeyword() {
		// The keyword picks what is counted. "" gives 9, and "mine" counts favourites (0 here, 1
		// after an insert). A type name such as 家常菜 counts its recipes. With the flag set, 番茄
		// matches recipe names (2); without it, 番茄 is taken as a type and matches none.
		assertEquals(9, SqliteOper.countRecipes(ctx, "", false));
		assertEquals(0, SqliteOper.countRecipes(ctx, "mine", false));
		assertEquals(3, SqliteOper.countRecipes(ctx, "家常菜", false));
		assertEquals(2, SqliteOper.countRecipes(ctx, "番茄", true));
		assertEquals(0, SqliteOper.countRecipes(ctx, "番茄", false));
		// The one-argument count covers all 13 recipes, more than the 9 counted for "".
		assertEquals(13, SqliteOper.countRecipes(ctx));

		assertEquals(Arrays.asList("番茄 鸡蛋面", "葱油 拌面", "白切 鸡", "宫保 鸡丁"),
				names(SqliteOper.retrieveLatestForListing(ctx, 0, 4)));
		assertEquals(Arrays.asList("番茄 炒蛋"), names(SqliteOper.retrieveLatestForListing(ctx, 2, 4)));
		assertEquals(Arrays.asList("宫保 鸡丁", "麻婆 豆腐"), names(SqliteOper.retrieveRecipesForListing(ctx, "川菜", 0, 30)));
		assertEquals(Arrays.asList("青椒 土豆丝"), names(SqliteOper.lookforRecipesForListing(ctx, "土豆", 0, 30)));
		// Latest ids come newest first.
		assertEquals(Arrays.asList(13, 12, 10), SqliteOper.retrieveLatestIds(ctx).subList(0, 3));
		assertEquals("{家常=[家常菜, 汤羹, 凉菜], 菜系=[川菜, 粤菜], 主食=[面食]}", SqliteOper.retriveTypes(ctx).toString());
	}

	@Test
	public void aFavouriteTogglesAndRestoredOnesKeepTheirTimes() {
		// insertFavorite on one id toggles it: the first call saves and the second removes, each
		// returning its message.
		assertEquals("保存成功.", SqliteOper.insertFavorite(ctx, 5));
		assertTrue(SqliteOper.isFavoriteThere(ctx, 5));
		assertEquals(1, SqliteOper.countRecipes(ctx, "mine", false));
		assertEquals("已移除.", SqliteOper.insertFavorite(ctx, 5));
		assertFalse(SqliteOper.isFavoriteThere(ctx, 5));

		SqliteOper.insertFavorite(ctx, 4);
		// Maps recipe id to the time the favourite was saved. The array overload restores
		// favourites with those times.
		SparseArray<String> old = new SparseArray<String>();
		old.put(3, "2012-01-01 00:00:00");
		old.put(4, "2011-01-01 00:00:00");
		SqliteOper.insertFavorite(ctx, old);
		// Only two entries result, so restoring id 4, which is already a favourite, does not add a
		// second row.
		assertEquals(Arrays.asList("紫菜 蛋花汤", "红烧 肉"), names(SqliteOper.retrieveMyFavorForListing(ctx, 0, 30)));
		// The caller owns this handle and closes it.
		android.database.sqlite.SQLiteDatabase db = SqliteOper.getReadDbByPath(ctx);
		assertEquals("2012-01-01 00:00:00", SqliteOper.retrieveAllMyFavors(db).get(3));
		db.close();
	}

	@Test
	public void newCategoriesTakeIdsAfterTheHighest() {
		Map<String, List<String>> types = new LinkedHashMap<String, List<String>>();
		types.put("家常", Arrays.asList("家常菜", "小炒"));
		types.put("甜品", Arrays.asList("蛋糕"));
		// Existing subtypes such as 家常菜 are skipped, new ones are appended to their top class, and
		// a new top class goes last.
		SqliteOper.storeTypes(ctx, types);
		assertEquals("{家常=[家常菜, 汤羹, 凉菜, 小炒], 菜系=[川菜, 粤菜], 主食=[面食], 甜品=[蛋糕]}",
				SqliteOper.retriveTypes(ctx).toString());
		// 8 is the 6 shipped subtypes plus 小炒 and 蛋糕.
		assertEquals(8, SqliteOper.countRecipeTypes(ctx));
	}

	@Test
	public void theRemainingDataCallsWorkOnTheShippedSchema() throws Exception {
		// The connection string is stored in the database and can be rewritten.
		assertEquals("localhost:3306/recipe", SqliteOper.getMysqlConn(ctx));
		SqliteOper.updateMysqlConn(ctx, "localhost:3307/recipe");
		assertEquals("localhost:3307/recipe", SqliteOper.getMysqlConn(ctx));

		List<RecipeItem> items = UpdateFilesOper.getRecipesFromFile(ctx, ctx.getResources().openRawResource(R.raw.spring));
		assertEquals(3, items.size());
		assertEquals("鱼香 肉丝", items.get(0).name);
		// Giving the second recipe id 1 makes it collide with an existing one. Storing then gives
		// 13 + 3 − 1 = 15, so the row is replaced rather than added.
		items.get(1).id = 1;
		SqliteOper.storeRecipes(ctx, items);
		assertEquals(15, SqliteOper.countRecipes(ctx));
		assertEquals("番茄 炒蛋", SqliteOper.lookforRecipesForListing(ctx, "炒蛋", 0, 30).get(0).name);
		assertTrue(SqliteOper.retrieveRecipeMethodById(ctx, 101).startsWith("肉丝 上浆"));
		SqliteOper.deleteItem(ctx, 101);
		assertEquals(14, SqliteOper.countRecipes(ctx));

		SqliteOper.clearLatest(ctx);
		assertTrue(SqliteOper.retrieveLatestIds(ctx).isEmpty());
		SqliteOper.clearRecipes(ctx);
		assertEquals(0, SqliteOper.countRecipes(ctx));
		SqliteOper.clearTypes(ctx);
		assertEquals(0, SqliteOper.countRecipeTypes(ctx));

		FileOutputStream out = ctx.openFileOutput("lines", Context.MODE_PRIVATE);
		out.write("a\nb\n".getBytes());
		out.close();
		// fetchFileContent reads a private file line by line, and a missing file gives an empty
		// list, not an exception.
		assertEquals(Arrays.asList("a", "b"), OnlineFileOper.fetchFileContent(ctx, "lines"));
		assertTrue(OnlineFileOper.fetchFileContent(ctx, "missing").isEmpty());
	}
}
