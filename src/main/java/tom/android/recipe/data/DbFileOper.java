package tom.android.recipe.data;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import tom.android.recipe.R;

public class DbFileOper {

	public static void getRecipeDbFromRaw(Context ctx) {
		String dbPath = ctx.getDatabasePath(SqliteOper.dbFile).getParent() + "/";
		File dbPathFile = new File(dbPath);
		// A fresh install may lack the databases folder, and FileOutputStream cannot create
		// missing parent directories.
		dbPathFile.mkdirs();
		copyFileFromRaw(ctx, R.raw.recipe, dbPath + SqliteOper.dbFile);
	}
	
	public static boolean isDbFileExists(Context ctx) {
		// The same file that getRecipeDbFromRaw copies to and SqlLiterHelper opens.
		File dbFile = ctx.getDatabasePath(SqliteOper.dbFile);
		if (dbFile.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void copyFileFromRaw(Context ctx, int fileId, String fileName){
		try (InputStream in = ctx.getResources().openRawResource(fileId);
				OutputStream out = new FileOutputStream(fileName)) {
			byte[] buf = new byte[2048];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// A partial copy must not pass for the file, so isDbFileExists asks for a new copy.
			new File(fileName).delete();
		}
	}
	
}
