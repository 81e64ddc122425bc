/*
 * Serves fixed response bodies from a local HttpServer and points HandleOnlineSearch's static base
 * URLs at it before each test. The tests check the related-search screen and its link following,
 * the no-network toast, page rewriting, and image loading with downscaling. The server is stopped
 * after each test, but the static URLs keep whatever value was last assigned.
 */
package tom.android.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tom.android.recipe.TestSupport.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import tom.android.recipe.data.SqliteOper;
import tom.android.recipe.model.RecipeItem;
import tom.android.recipe.utils.HandleOnlineSearch;

/** Online search from the list and the recipe screen, served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Keys look like request paths with their queries, and each value is the body returned; tests
	 * fill the map before anything is requested.
	 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		server = TestSupport.serve(files);
		HandleOnlineSearch.baseURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		HandleOnlineSearch.baseSearchURL = HandleOnlineSearch.baseURL + "search/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static String shown(WebView web) {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		// Returns null until the web view has loaded any data, which the waits below poll for.
		return page == null ? null : page.data;
	}

	@Test
	public void theListSearchesOnlineForItsKeywordAndLinksAreFollowed() throws Exception {
		files.put("/search/?keyword=家常菜 食谱", "<a href=\"recipe/1/\">下厨房 番茄</a>".getBytes("UTF-8"));
		files.put("/recipe/1/", "<p>番茄 做法</p><a href=\"x\">更多</a>".getBytes("UTF-8"));
		RecipeActivity recipe = startApp();
		tap(recipe, 0);
		Intent intent = nextStarted();
		// With no category chosen the keyword is the default one; the next test shows a chosen
		// category's name taking its place.
		assertEquals("家常菜 食谱", intent.getStringExtra(RelatedSearchActivity.KEYWORD));

		RelatedSearchActivity search = Robolectric.buildActivity(RelatedSearchActivity.class, intent).setup().get();
		assertEquals("家常菜 食谱", title(search));
		WebView web = (WebView) search.findViewById(R.id.search_view);
		waitFor(() -> shown(web) != null);
		// The fetched page is rewritten: the relative link gains the base URL and the site's name
		// is replaced.
		assertEquals("<a href=\"" + HandleOnlineSearch.baseURL + "recipe/1/\">家常菜谱 番茄</a>", shown(web));

		// Following a link is done by calling the client's shouldOverrideUrlLoading; the app then
		// fetches that page and shows it with a back link appended.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HandleOnlineSearch.baseURL + "recipe/1/");
		waitFor(() -> shown(web).startsWith("<p>番茄 做法</p>"));
		assertTrue(shown(web).endsWith(">返回</a>"));
		// the host's WebView keeps no history of pages loaded as data and takes no focus, so back
		// finishes here
		search.onBackPressed();
		assertTrue(search.isFinishing());
	}

	@Test
	public void theRecipeScreenSearchesItsTitleAndNothingIsSearchedWithoutANetwork() throws Exception {
		RecipeActivity recipe = startApp();
		recipe.expandList.expandGroup(1);
		recipe.expandList.performItemClick(null, 2, 0);
		tap(recipe, 0);
		// A chosen category changes the list screen's keyword, while DetailActivity searches with
		// the recipe's title.
		assertEquals("川菜 食谱", nextStarted().getStringExtra(RelatedSearchActivity.KEYWORD));
		Intent open = new Intent(app, DetailActivity.class).putExtra("id", "8").putExtra("title", "麻婆 豆腐");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
		detail.findViewById(R.id.searchVideoButton).performClick();
		Intent search = nextStarted();
		assertEquals(RelatedSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("麻婆 豆腐", search.getStringExtra(RelatedSearchActivity.KEYWORD));

		// With no active network, the detail button and the list tap both show the no-network
		// toast and start nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		detail.findViewById(R.id.searchVideoButton).performClick();
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
		// Resetting the toasts makes the next check see only the list's own toast.
		ShadowToast.reset();
		tap(recipe, 0);
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void fetchedPagesLoseTheLogoAndLoadMoreAndTheirLinksPointAtTheSite() {
		HandleOnlineSearch.baseURL = "http://b/";
		// The absolute image source and the form action become empty, the load-more link becomes a
		// back link to the base URL, the relative link gains the base, and a null page yields an
		// empty string.
		assertEquals("<img src=\"\"><a href=\"http://b/\">返回</a>\n<a href=\"http://b/r/1\">家常菜谱</a><form action=\"\">",
				HandleOnlineSearch.handleXiachufang("<img src=\"http://s.x/logo.png\"><a href=\"javascript:add_more()\">更多</a>\n"
						+ "<a href=\"r/1\">下厨房</a><form action=\"http://s.x/s.php\">"));
		assertEquals("", HandleOnlineSearch.handleXiachufang(null));
	}

	private static int shownImage(ImageView view) {
		Drawable drawable = view.getDrawable();
		// Gives 0 while the view still shows no_image, and otherwise the decoded bitmap's width.
		return shadowOf(drawable).getCreatedFromResId() == R.drawable.no_image ? 0
				: ((BitmapDrawable) drawable).getBitmap().getWidth();
	}

	@Test
	public void imagesLoadScaledDownAndAFailureLeavesNoImage() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 400 by 400 PNG is served: the list row's loader targets 70, so it halves twice to 100,
		// and the detail screen's image arrives at 200.
		ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", png);
		files.put("/i.png", png.toByteArray());
		startApp();
		RecipeItem item = new RecipeItem();
		item.id = 400;
		item.name = "图 菜";
		item.image = HandleOnlineSearch.baseURL + "i.png";
		SqliteOper.storeRecipes(app, Arrays.asList(item));
		// As the only favourite, recipe 400 becomes the single row the list opens on.
		SqliteOper.insertFavorite(app, 400);
		RecipeActivity recipe = startApp();
		waitFor(() -> list(recipe).getChildCount() == 1);
		ImageView row = (ImageView) list(recipe).getChildAt(0).findViewById(R.id.list_image);
		waitFor(() -> shownImage(row) == 100);

		Intent open = new Intent(app, DetailActivity.class).putExtra("id", "400").putExtra("thumb_url", item.image);
		ImageView image = (ImageView) Robolectric.buildActivity(DetailActivity.class, open).setup().get()
				.findViewById(R.id.detailImage);
		waitFor(() -> shownImage(image) == 200);

		open.putExtra("thumb_url", HandleOnlineSearch.baseURL + "missing.png");
		ImageView missing = (ImageView) Robolectric.buildActivity(DetailActivity.class, open).setup().get()
				.findViewById(R.id.detailImage);
		// The missing path brings no image, so after waiting and draining the main looper the view
		// must still show no_image.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, shownImage(missing));
	}
}
