package tom.android.recipe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Waits for the app's threads and tasks, and reads what a screen shows. */
public final class TestSupport {

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The next activity the app started, waiting for it. */
	static Intent nextStarted() throws InterruptedException {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the app at WelcomeActivity and follows it to RecipeActivity with its list loaded. */
	static RecipeActivity startApp() throws InterruptedException {
		return startApp(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
	}

	static RecipeActivity startApp(Intent welcome) throws InterruptedException {
		Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
		Intent next = nextStarted();
		while (!next.getComponent().getClassName().equals(RecipeActivity.class.getName()))
			next = nextStarted();
		RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class, next).setup().get();
		waitFor(() -> list(recipe).getCount() > 0);
		return recipe;
	}

	/** The title of row i of the recipe list. */
	static Object row(Activity activity, int i) {
		return ((Map<?, ?>) list(activity).getItemAtPosition(i)).get("title");
	}

	/** Taps the action bar's home (-1) or its action i. */
	static void tap(Activity activity, int action) {
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.actionbar);
		(action < 0 ? bar.getChildAt(0) : ((ViewGroup) bar.getChildAt(3)).getChildAt(action)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a file into the app's private files. */
	public static void write(String file, byte[] content) throws IOException {
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, Context.MODE_PRIVATE);
		out.write(content);
		out.close();
	}

	/** A zip of the given entries: name, content, name, content... */
	public static byte[] zip(String... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry(entries[i]));
			zip.write(entries[i + 1].getBytes("UTF-8"));
		}
		zip.close();
		return bytes.toByteArray();
	}

	/** Serves each path (with its decoded query) on 127.0.0.1, at "http://127.0.0.1:" + getAddress().getPort(). */
	static HttpServer serve(Map<String, byte[]> files) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			byte[] body = files.get(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.latestlist);
	}

	static String title(Activity activity) {
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.actionbar);
		return ((TextView) bar.getChildAt(1)).getText().toString();
	}
}
