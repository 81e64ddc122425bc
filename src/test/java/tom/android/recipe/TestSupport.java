package tom.android.recipe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Waits for the app's threads and tasks, and reads what a screen shows. */
final class TestSupport {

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
		Robolectric.buildActivity(WelcomeActivity.class).setup();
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

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.latestlist);
	}

	static String title(Activity activity) {
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.actionbar);
		return ((TextView) bar.getChildAt(1)).getText().toString();
	}
}
