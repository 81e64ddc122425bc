/*
 * Creates the schema for a new database: three plain tables and a full-text fts3 virtual table. It
 * also makes getWritableDatabase retry until the database opens. onUpgrade is empty, so raising
 * the version leaves the existing tables unchanged.
 */
package tom.android.recipe.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqlLiterHelper extends SQLiteOpenHelper {

	private static String typesSQL = "create table recipetypes (id INT, parent TEXT, child TEXT)";
	private static String favoriteSQL = "create table favorite (id INT, addtime DATATIME)";
	private static String latestSQL = "create table latest (id INT, addtime TEXT)";
	/**
	 * As an fts3 table, its columns can be searched with MATCH queries.
	 */
	private static String recipeVSQL = "create virtual table recipev using fts3(topclass TEXT, name TEXT, material TEXT, method TEXT, image TEXT)";
	

	public SqlLiterHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(typesSQL);
		db.execSQL(favoriteSQL);
		db.execSQL(latestSQL);
		db.execSQL(recipeVSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase rtn = null;
		// The loop retries every 200 ms with no limit. While it waits, it holds this helper's
		// monitor, so other synchronized callers block until an open succeeds.
		while (null == rtn) {
			try {
				rtn = super.getWritableDatabase();
			} catch (Exception e) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		return rtn;
	}

}
