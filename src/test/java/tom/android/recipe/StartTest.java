package tom.android.recipe;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: also the README's command to start it, printing what the list shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallCopiesTheDatabaseAndListsTheLatestRecipes() throws Exception {
		RecipeActivity recipe = TestSupport.startApp();

		ListView list = TestSupport.list(recipe);
		System.out.println("RecipeActivity: " + TestSupport.title(recipe));
		for (int i = 0; i < list.getCount(); i++)
			System.out.println("  " + ((Map<?, ?>) list.getItemAtPosition(i)).get("title"));
		assertEquals("最新食谱", TestSupport.title(recipe));
		assertEquals(9, list.getCount());
		assertEquals("番茄 炒蛋", ((Map<?, ?>) list.getItemAtPosition(0)).get("title"));
	}
}
