/*
 * Checks the file rules the update jobs rest on. They cover which package list lines name new
 * packs, and how the update log filters both pending URLs and downloaded zips. They also cover how
 * CSV recipe lines are parsed and unquoted, and which zip entries land in the files folder.
 */
package tom.android.recipe.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tom.android.recipe.TestSupport.write;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tom.android.recipe.TestSupport;
import tom.android.recipe.model.RecipeItem;
import tom.android.recipe.utils.ZipFileOper;

/** The rules the update jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFilesOperTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void onlyThisVersionsWellFormedLinesCountAndTheHistoryIsLeftOut() throws Exception {
		// Line one has another version, line two a single colon and line three an extra field, so
		// all three are dropped. Line four names two packs joined by ";".
		write("packagelist.txt", ("0.9::http://h/a/old.zip\n1.0:http://h/a/bad.zip\n1.0::http://h/a/x.zip::y\n"
				+ "1.0::http://h/a/p1.zip;http://h/b/p2.zip\n").getBytes());
		assertEquals(new HashSet<String>(Arrays.asList("http://h/a/p1.zip", "http://h/b/p2.zip")),
				new HashSet<String>(UpdateFilesOper.getNewPacks(ctx)));

		// The log holds file names, and a logged name removes its URL from the new packs.
		UpdateFilesOper.writeUpdateLog(ctx, "p1.zip");
		assertEquals(Arrays.asList("http://h/b/p2.zip"), UpdateFilesOper.getNewPacks(ctx));
		// No zip exists on disk yet, so nothing is pending.
		assertFalse(UpdateFilesOper.foundNotUpdatedZips(ctx));
		write("p1.zip", new byte[1]);
		write("p2.zip", new byte[1]);
		// Pending zips are those present in the files folder and not yet logged.
		assertEquals(Arrays.asList("p2.zip"), UpdateFilesOper.getNotUpdatedZips(ctx));
		UpdateFilesOper.writeUpdateLog(ctx, "p2.zip");
		assertFalse(UpdateFilesOper.foundNotUpdatedZips(ctx));
		assertEquals(Arrays.asList("p1.zip", "p2.zip"), UpdateFilesOper.getUpdateLog(ctx));
	}

	@Test
	public void csvLinesNeedSixFieldsAndLoseTheirQuotes() throws Exception {
		RecipeItem item = UpdateFilesOper.csvLineToRecipe("12,\"汤羹\",\"番茄 汤\",\"番茄\",\"煮\",\"a.jpg\"");
		assertEquals(12, item.id);
		assertEquals("汤羹", item.topclass);
		assertEquals("番茄 汤", item.name);
		assertEquals("a.jpg", item.image);
		// a comma in a field, or a last field left empty, skips the line
		List<RecipeItem> read = UpdateFilesOper.getRecipesFromFile(ctx, new ByteArrayInputStream(
				("13,\"汤羹\",\"番茄, 汤\",\"番茄\",\"煮\",\"a.jpg\"\n14,\"汤羹\",\"汤\",\"番茄\",\"煮\",\n"
						+ "15,\"汤羹\",\"汤\",\"番茄\",\"煮\",\"\"\n").getBytes("UTF-8")));
		assertEquals(1, read.size());
		assertEquals(15, read.get(0).id);

		// A doubled quote inside a quoted value turns into two “ marks. A value not wrapped in
		// quotes gives "", and null stays null.
		assertEquals("a““b", UpdateFilesOper.handleQuotes("\"a\"\"b\""));
		assertEquals("", UpdateFilesOper.handleQuotes("x"));
		assertNull(UpdateFilesOper.handleQuotes(null));
	}

	@Test
	public void unzippingTakesTheAskedEntriesOutOfTheirFolders() throws Exception {
		write("p.zip", TestSupport.zip("a/b/update.csv", "1", "a/readme.txt", "2", "latest.csv", "3"));
		// Entries are matched by their last path segment and written flat into the files folder.
		// readme.txt is not among the asked names, so it is skipped, and no folder is made.
		ZipFileOper.unzipToAppDir(ctx, ctx.getFileStreamPath("p.zip"), UpdateFilesOper.FILES_IN_ZIP);
		assertTrue(new File(ctx.getFilesDir(), "update.csv").exists());
		assertTrue(new File(ctx.getFilesDir(), "latest.csv").exists());
		assertFalse(new File(ctx.getFilesDir(), "readme.txt").exists());
		assertFalse(new File(ctx.getFilesDir(), "a").exists());
	}
}
