package tom.android.recipe.tasks;

import android.content.Context;
import android.os.AsyncTask;

import tom.android.recipe.PromotionActivity;
import tom.android.recipe.data.OnlineFileOper;

/**
 * Downloads the given URL into the app's files and, once the file is there, records the game as
 * downloaded.
 */
public class DownloadTask extends AsyncTask<String, Void, Void> {
	private Context context;

	public DownloadTask(Context ctx) {
		context = ctx;
	}

	@Override
	protected Void doInBackground(String... urls) {
		String url = urls[0];
		OnlineFileOper.fetchAndStore(context, url);
		// fetchAndStore names the file after the text behind the last '/'
		if (context.getFileStreamPath(url.substring(url.lastIndexOf("/") + 1)).exists()) {
			PromotionActivity.setGameDownloaded(context);
		}
		return null;
	}
}
