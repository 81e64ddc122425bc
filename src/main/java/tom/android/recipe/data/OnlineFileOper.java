/*
 * Downloads a file over http or https into app-private storage, and reads stored files back as
 * lines. fetchAndStore writes to the name plus ".tmp" and renames it only after the copy
 * completes, so a download cut off partway never takes the final name. getUpdatePackList runs this
 * for PACKAGE_LIST_FILE. Errors are printed and swallowed, so a failed fetch leaves any earlier
 * file in place.
 */
package tom.android.recipe.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import tom.android.recipe.list.Utils;

public class OnlineFileOper {

	private static int READ_TIMEOUT = 60 * 1000;
	private static int CONN_TIMEOUT = 15 * 1000;
	public static String PACKAGE_LIST_FILE = "https://files.example/u/packagelist.txt";
	
	public static void fetchAndStore(Context ctx, String onlineUrl){
		try{
			InputStream is = null;
			URL url = new URL(onlineUrl);
			// The stored name is the text after the last slash; for example, "a/b/list.txt" gives
			// "list.txt".
			String filename = onlineUrl.substring(onlineUrl
					.lastIndexOf("/") + 1);
			// The scheme check is case-sensitive. Any other prefix leaves is null, and nothing is
			// written.
			if (onlineUrl.startsWith("http:")) {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(CONN_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setInstanceFollowRedirects(true);
				is = conn.getInputStream();
			} else if (onlineUrl.startsWith("https:")) {
				HttpsURLConnection conn = (HttpsURLConnection) url
						.openConnection();
				conn.setConnectTimeout(CONN_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setInstanceFollowRedirects(true);
				is = conn.getInputStream();
			}
			if (null != is) {
				try (InputStream in = is;
						OutputStream os = ctx.openFileOutput(filename+".tmp",
						Context.MODE_PRIVATE)) {// save file
					Utils.CopyStream(in, os);
				}
				ctx
						.getFileStreamPath(filename + ".tmp")
						.renameTo(ctx.getFileStreamPath(filename));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void getUpdatePackList(Context ctx){
		fetchAndStore(ctx, PACKAGE_LIST_FILE);
	}
	
	/**
	 * Returns the lines without their terminators. A missing or unreadable file yields whatever
	 * was read before the error, which is empty if it fails at open.
	 */
	public static List<String> fetchFileContent(Context ctx, String file){
		List<String> rtn = new ArrayList<String>();
		try (InputStream is = ctx.openFileInput(file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(
					is))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				rtn.add(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return rtn;
	}
	
}
