package tom.android.recipe.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tom.android.recipe.model.RecipeItem;
import tom.android.recipe.model.RecipeType;

/**
 * This is a one service for getting data with sqlite .
 *
 */
public class SqliteOper
{

	//version: data file major version
	public final static int VERSION_CONSTANT = 3;

	//file name
	public static String dbFile = "recipe.db";
	
	public static String[] tables = {"recipetypes", "recipev", "latest", 
		"favorite", "mysqlconn"};

	/**
	 * Only static members, so instances are never made.
	 */
	private SqliteOper()
	{
	}

	/**
	 * <pre>
	 * Store the recipe of type information into database
	 * 
	 * 1. Store one recipe type object list into database.
	 * 2. Data must be list, otherwise this method won't do anything
	 * 3. Do not cover on any data in database
	 * 4. If met the same data, end the method immediately.
	 * </pre>
	 * @param types
	 * @return number of inserted types into database
	 */
	public static int storeTypes(Context ctx, List<RecipeType> types)
	{
		//how many data were inserted into database
		int insertNum = 0;
		try
		{
			if (types == null || types.size() == 0)
			{
				return insertNum;
			}

			SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile,
					VERSION_CONSTANT);
			SQLiteDatabase db = helper.getWritableDatabase();

			// There is no transaction. If one insert throws, the loop stops, the rows already
			// inserted stay, and the method still returns 0.
			for (RecipeType t : types)
			{
				String sql = "insert into recipetypes values(?,?,?)";
				db.execSQL(sql, new Object[] {t.id, t.parent, t.child});
			}

			db.close();

			// This is only reached when every insert succeeded, so the count equals the list size.
			insertNum = types.size();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		return insertNum;
	}

	/**
	 * <pre>
	 * Obtain the recipes number for specific condition
	 * 
	 * 1. key must fill into
	 * 2. get data from database by code directly, provide Ui the number which 
	 * should display and allow the Ui knows which page would load at first
	 * 3. return: an int value.
	 * </pre>
	 * @param keyWord : search text in search mode; otherwise "" for latest,
	 * "mine" for favorites, or a top class name
	 * @param searchMode : whether keyWord is a full text search
	 * @return: number of recipes
	 */
	public static int countRecipes(Context ctx, String keyWord,
			boolean searchMode)
	{
		int number = 0;

		try
		{
			String statement = null;
			String[] args = null;
			// Search mode is checked first, so an empty keyWord in search mode still runs a MATCH
			// count, not the latest count.
			if (searchMode)
			{
				statement = "select count(*) from recipev where recipev MATCH ?";
				// The pattern is wrapped with "*" exactly as in lookforRecipesForListing, so this
				// count matches the rows that listing pages through.
				args = new String[] {"*" + keyWord + "*"};
			}
			else if ("".equals(keyWord))
			{
				statement = "select count(*) from latest";
			}
			else if ("mine".equals(keyWord))
			{
				statement = "select count(*) from favorite";
			}
			else
			{
				statement = "select count(*) from recipev where recipev."
						+ "topclass MATCH ?";
				// String.valueOf turns a null keyWord into the text "null" rather than failing to
				// bind.
				args = new String[] {String.valueOf(keyWord)};
			}

			SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile,
					VERSION_CONSTANT);
			SQLiteDatabase db = helper.getReadableDatabase();
			try
			{
				Cursor cursor = db.rawQuery(statement, args);

				while (cursor.moveToNext())
				{
					number = cursor.getInt(0);
					break;
				}
				cursor.close();
			}
			finally
			{
				db.close();
			}

		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		return number;
	}

	/**
	 * <pre>
	 * Retrieve recipe types from database. Sort by id asc
	 * 
	 * </pre>
	 * @return a map : key=the first level of type, value=children
	 */
	public static Map<String, List<String>> retriveTypes(Context ctx)
	{
		// LinkedHashMap keeps parents in the order they first appear by id, so the first level
		// follows the stored order.
		Map<String, List<String>> types = new LinkedHashMap<String, List<String>>();

		String parent = null;
		String child = null;

		try
		{
			SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile,
					VERSION_CONSTANT);
			SQLiteDatabase db = helper.getReadableDatabase();

			Cursor cursor = db.rawQuery("select parent, child from recipetypes" +
					" order by id", null);

			while (cursor.moveToNext())
			{
				parent = cursor.getString(0);
				child = cursor.getString(1);

				if (!types.containsKey(parent))
				{
					types.put(parent, new ArrayList<String>());
				}

				types.get(parent).add(child);
			}
			cursor.close();

			db.close();

		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		return types;
	}

	/**
	 * <pre>
	 * return a list of latest update recipes
	 * 
	 * This will return a light weight recipe item list, which means the recipe 
	 * items only fill into some necessary data. SO, the size won't consume 
	 * much memory
	 * </pre>
	 * @param ctx
	 * @param page : the page index, starting at 0
	 * @param pageSize : at most how many data one page holds
	 * @return  
	 */
	public static List<RecipeItem> retrieveLatestForListing(Context ctx,
			int page, int pageSize)
	{
		List<RecipeItem> results = new ArrayList<RecipeItem>();
		try
		{
			SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile,
					VERSION_CONSTANT);

			SQLiteDatabase db = helper.getReadableDatabase();

			// LIMIT a,b skips a rows and returns b. For example, page 2 with pageSize 20 gives
			// "limit 40,20", which yields rows 41 to 60.
			String latestSQL = "select r.docid,r.topclass,r.name,r.material," +
					"r.image from recipev r, latest l where r.docid" +
					" =l.id order by l.addtime desc limit " + (page * pageSize)
					+ "," + pageSize;

			Cursor cursor = db.rawQuery(latestSQL, null);
			while (cursor.moveToNext())
			{
				RecipeItem item = new RecipeItem();
				item.id = cursor.getInt(0);
				item.topclass = cursor.getString(1);
				item.name = cursor.getString(2);
				item.material = cursor.getString(3);
				item.image = cursor.getString(4);

				results.add(item);
			}
			cursor.close();

			db.close();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return results;
	}

	/**
	 * Retrieve the latest recipe ids from sqlite
	 * @param ctx : application context
	 * @return
	 */
	public static List<Integer> retrieveLatestIds(Context ctx)
	{
		List<Integer> results = new ArrayList<Integer>();
		try
		{
			SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile,
					VERSION_CONSTANT);

			SQLiteDatabase db = helper.getReadableDatabase();

			// Column 0 of latest is read as the id, and addtime desc puts the newest first.
			String latestSQL = "select * from latest order by addtime desc";

			Cursor cursor = db.rawQuery(latestSQL, null);
			while (cursor.moveToNext())
			{
				results.add(cursor.getInt(0));
			}
			cursor.close();

			db.close();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return results;
	}

	/**
	 * <pre>
	 * 分页获取我的最爱
	 * 
	 * 1. 按添加时间倒序
	 * </pre>
	 * @param ctx
	 * @return 当前页的食谱
	 */
	public static List<RecipeItem> retrieveMyFavorForListing(Context ctx,
			int page, int pageSize)
	{
		List<RecipeItem> results = new ArrayList<RecipeItem>();
		try
		{
			SqlLiterHelper helper = new SqlLiterHelper(ctx.getApplicationContext(),
					dbFile, VERSION_CONSTANT);

			SQLiteDatabase db = helper.getReadableDatabase();

			// Newest favorites come first. Favorites whose recipe row is missing are left out by
			// the join.
			String sql = "select r.docid,r.topclass,r.name,r.material," +
					"r.image from recipev r, favorite f where r.docid" +
					"=f.id order by f.addtime desc limit " + (page * pageSize)
					+ "," + pageSize;

			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext())
			{
				RecipeItem item = new RecipeItem();
				item.id = cursor.getInt(0);
				item.topclass = cursor.getString(1);
				item.name = cursor.getString(2);
				item.material = cursor.getString(3);
				item.image = cursor.getString(4);

				results.add(item);
			}
			cursor.close();
			db.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Retrieve the method of the recipe by given id .
	 * 
	 * @param ctx
	 * @param id : the id of the recipe
	 * @return the method text.
	 */
	public static String retrieveRecipeMethodById(Context ctx, int id)
	{
		String method = "";
		try
		{
			SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile,
					VERSION_CONSTANT);

			SQLiteDatabase db = helper.getReadableDatabase();

			try
			{
				String sql = "select method from recipev where docid=" + id;
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext())
				{
					method = cursor.getString(0);
					break;
				}
				cursor.close();
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
			finally
			{
				db.close();
			}

		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		return method;
	}

	/**
	 * <pre>
	 * 插入或移除某个最爱食谱
	 * 
	 * 1. 不存在时添加, 已存在时移除
	 * 2. id号要准备
	 * </pre>
	 * @param ctx:应用环境
	 * @param recipeid：主键
	 * @return :保存或移除的提示, 出错时返回空串
	 */
	public static String insertFavorite(Context ctx, int recipeid)
	{
		String s = "";

		try
		{
			SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile,
					VERSION_CONSTANT);
			SQLiteDatabase db = helper.getWritableDatabase();

			// The row count decides the action: no row means add, any row means remove. Each call
			// therefore flips the favorite state.
			Cursor cursor = db.rawQuery("select id from favorite where id=" +
					recipeid, null);
			int c = cursor.getCount();
			cursor.close();

			if (c == 0)
			{//不存在
				String sql = "insert into favorite values(" + recipeid
						+ ",datetime('now'))";
				db.execSQL(sql);
				db.close();
				s = "保存成功.";
			}
			else
			{
				//delete
				String sql = "delete from favorite where id=" + recipeid;
				db.execSQL(sql);
				db.close();
				
				s = "已移除.";
			}

		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		// An empty string means the operation failed. Otherwise the caller gets the saved or
		// removed message.
		return s;
	}

	/**
	 * <pre>
	 * 插入本地不存在的最爱数据
	 * 
	 * 1. 已存在的id跳过
	 * 2. 保留给定的添加时间
	 * </pre>
	 * @param array：key为食谱id, value为添加时间
	 */
	public static void insertFavorite(Context ctx, SparseArray<String> array)
	{
		if (array == null || array.size() == 0)
		{
			return;
		}
		int i = 0, c, key;
		String time;

		SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile,
				VERSION_CONSTANT);
		SQLiteDatabase db = helper.getWritableDatabase();
		try
		{
			for (; i < array.size(); i++)
			{
				key = array.keyAt(i);
				time = array.get(key);

				// SparseArray keys are unique, so one call never inserts the same id twice. Only
				// ids already in the table are skipped.
				Cursor cursor = db.rawQuery("select id from favorite where " +
						"id=" + key, null);
				c = cursor.getCount();
				cursor.close();

				if (c == 0)
				{//不存在
					// The given time is bound unchanged, so restored favorites keep their original
					// order.
					String sql = "insert into favorite values(" + key + ",?)";
					db.execSQL(sql, new Object[] {time});
				}
			}

		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.close();
		}
	}

	/**
	 * Delete one item from the recipe table. The endpoint is deleting source recipe 
	 * data, which could be referred by other data table. if we want to use this 
	 * method, it may be accompanied with other delete accessing . Like delete the recipe
	 * data from every table that the id relates to
	 * 
	 * @param ctx
	 * @param id : the id of the recipe
	 */
	public static void deleteItem(Context ctx, int id)
	{
		SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile, VERSION_CONSTANT);
		SQLiteDatabase db = helper.getWritableDatabase();

		try
		{
			// Only recipev is touched. Rows in latest and favorite with this id stay, but they
			// drop out of the joined listings.
			String sql = "delete from recipev where docid=" + id;
			db.execSQL(sql);
		}
		catch (SQLException e){
			e.printStackTrace();
		}
		finally{
			db.close();
		}
	}

	/**
	 * Check if the recipe is a member of favor set
	 * @param ctx
	 * @param recipeid
	 * @return true if it is, or false
	 */
	public static boolean isFavoriteThere(Context ctx, int recipeid)
	{
		SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile,
				VERSION_CONSTANT);
		SQLiteDatabase db = helper.getReadableDatabase();
		boolean exists = false;
		try
		{
			String sql = "select id from favorite where id=" + recipeid;
			Cursor cursor = db.rawQuery(sql, null);

			// Any row at all counts as a favorite.
			exists = cursor.getCount() > 0;
			cursor.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.close();
		}
		return exists;
	}

	/**
	 * <pre>
	 * 本地存储食谱
	 * 
	 * 1. 已存在的食谱跳过
	 * </pre>
	 * @param ctx
	 */
	public static void storeRecipes(Context ctx, List<RecipeItem> recipes)
	{
		SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile, VERSION_CONSTANT);
		SQLiteDatabase db = helper.getWritableDatabase();

		for (RecipeItem recipe : recipes)
		{
			Cursor cursor = db.rawQuery("select docid from recipev where " +
					"recipev.docid=" + recipe.id, null);

			int number = cursor.getCount();

			// Existing docids are skipped, so stored recipes are never overwritten.
			if (number == 0)
			{
				String sql = "insert into recipev(docid,topclass,name,material," +
						"method,image) values(?,?,?,?,?,?)";

				db.execSQL(sql, new Object[] {recipe.id, recipe.topclass,
						recipe.name, recipe.material, recipe.method, recipe.image});
			}
			cursor.close();
		}

		db.close();
	}
	
	/**
	 * Store one recipe data into data table
	 * @param db : the opened database that could be a transaction
	 * @param recipe : the recipe that need to be written into data table
	 */
	public static void storeRecipes(SQLiteDatabase db,  RecipeItem recipe)
	{
		try
		{
			Cursor cursor = db.rawQuery("select docid from recipev where " +
					"docid=" + recipe.id, null);

			int number = cursor.getCount();

			if (number == 0)
			{
				String sql = "insert into recipev(docid,topclass,name," +
						"material,method,image) values(?,?,?,?,?,?)";

				db.execSQL(sql, new Object[] {recipe.id, recipe.topclass,
						recipe.name, recipe.material, recipe.method, recipe.image});
			}
			cursor.close();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * <pre>
	 * 本地存储最新信息
	 * 
	 * 1. 已存在的id跳过
	 * 2. 以当前时间作为添加时间
	 * </pre>
	 * @param id
	 */
	public static void storeLatest(SQLiteDatabase db, int id)
	{
		try
		{
			// An id already in latest keeps its original addtime and is not moved to the top.
			Cursor cursor = db.rawQuery("select id from latest where " +
					"latest.id=" + id, null);

			int number = cursor.getCount();

			if (number == 0)
			{
				// Every id in one batch gets the current second, so ids stored together can share
				// the same addtime.
				String sql = "insert into latest values(" + id
						+ ",strftime('%Y-%m-%d %H:%M:%S','now'))";
				db.execSQL(sql);
			}
			cursor.close();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * Store all data in the ids data table
	 * @param db : opened database that could be a transaction
	 * @param ids : all recipe ids that are latest list
	 */
	public static void storeLatest(SQLiteDatabase db, List<Integer> ids)
	{
		// A null list stores nothing. The database stays open for the caller.
		if(ids != null)
		{
			for(int id : ids)
			{
				storeLatest(db, id);
			}
		}
	}

	/**
	 * Store all recipe type into database
	 * @param ctx
	 * @param typeMap: key is parent, value is the child types
	 */
	public static void storeTypes(Context ctx, Map<String, List<String>> typeMap)
	{
		try
		{
			if (typeMap != null)
			{
				// max(id) always returns exactly one row, even on an empty table. New ids continue
				// after it: with a max of 12 and two new children, they get 13 and 14.
				int maxId = 0;
				
				SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile,
						VERSION_CONSTANT);
				SQLiteDatabase db = helper.getReadableDatabase();
				Cursor cursor = db.rawQuery("select max(id) from recipetypes", 
						null);
				while(cursor.moveToNext())
				{
					maxId = cursor.getInt(0);
				}
				cursor.close();
				db.close();
				
				// This is read through a separate open, after the connection above is closed, so
				// the existing children reflect the current table.
				Map<String, List<String>> existing = retriveTypes(ctx);
				List<RecipeType> newTypes = new ArrayList<RecipeType>();
				for (String c1 : typeMap.keySet())
				{
					List<String> c1Children = typeMap.get(c1);
					List<String> types = new ArrayList<String>();
					
					if(c1Children != null)
					{
						types.addAll(c1Children);
					}
					
					List<String> existingc1Children = existing.get(c1);
					if(existingc1Children != null)
					{
						//get difference
						types.removeAll(existingc1Children);
					}
					
					for(String c2 : types)
					{
						RecipeType type = new RecipeType();
						type.id = ++maxId;
						type.parent = c1;
						type.child = c2;
						
						newTypes.add(type);
					}
				}
				
				// Ids are assigned here, before any insert. If this call fails part way, the ids
				// already taken are gone and the next run restarts from the new max.
				SqliteOper.storeTypes(ctx, newTypes);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * <pre>
	 * 读取本地存储数据
	 * 
	 * 1. 读取本地存储的分页信息
	 * </pre>
	 * @param ctx
	 * @param type
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static List<RecipeItem> retrieveRecipesForListing(Context ctx, 
			String type, int page, int pagesize)
	{
		List<RecipeItem> results = new ArrayList<RecipeItem>();

		try
		{
			SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile,
					VERSION_CONSTANT);
			SQLiteDatabase db = helper.getReadableDatabase();

			// Type pages are ordered by docid descending, with the same offset arithmetic as the
			// other listings.
			String sql = "select r.docid,r.topclass,r.name,r.material," +
					"r.image from recipev r where r.topclass MATCH ?"
					+ " order by docid desc limit " + (page * pagesize) + "," + 
					pagesize;

			Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(type)});
			while (cursor.moveToNext())
			{
				RecipeItem item = new RecipeItem();
				item.id = cursor.getInt(0);
				item.topclass = cursor.getString(1);
				item.name = cursor.getString(2);
				item.material = cursor.getString(3);
				item.image = cursor.getString(4);

				results.add(item);
			}
			cursor.close();

			db.close();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		return results;
	}

	/**
	 * <pre>
	 * 搜索相关数据
	 * 
	 * 1. 搜索
	 * </pre>
	 * @param ctx
	 * @param match
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static List<RecipeItem> lookforRecipesForListing(Context ctx, 
			String match, int page, int pageSize)
	{
		List<RecipeItem> results = new ArrayList<RecipeItem>();
		try
		{
			SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile,
					VERSION_CONSTANT);

			SQLiteDatabase db = helper.getReadableDatabase();

			// There is no ORDER BY here, so page order is whatever the full-text query returns.
			String sql = "select r.docid,r.topclass,r.name,r.material," +
					"r.image from recipev r where recipev MATCH ?"
					+ " limit " + (page * pageSize) + "," + pageSize;

			try
			{
				Cursor cursor = db.rawQuery(sql, new String[] {"*" + match + "*"});
				while (cursor.moveToNext())
				{
					RecipeItem item = new RecipeItem();
					item.id = cursor.getInt(0);
					item.topclass = cursor.getString(1);
					item.name = cursor.getString(2);
					item.material = cursor.getString(3);
					item.image = cursor.getString(4);

					results.add(item);
				}
				cursor.close();
			}
			finally
			{
				db.close();
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}

		return results;
	}

	/**
	 * Count the database recipes number
	 * 
	 * @param ctx : application context 
	 * @return total number of recipes in the database
	 */
	public static int countRecipes(Context ctx)
	{
		int number = 0;
		try
		{
			SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile,
					VERSION_CONSTANT);
			SQLiteDatabase db = helper.getReadableDatabase();

			Cursor cursor = db.rawQuery("select count(*) from recipev", null);

			while (cursor.moveToNext())
			{
				number = cursor.getInt(0);
				break;
			}
			cursor.close();

			db.close();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return number;
	}
	
	/**
	 * Count the recipe types number from database
	 * @param ctx
	 * @return number of types
	 */
	public static int countRecipeTypes(Context ctx)
	{
		int number = 0;
		try
		{
			SQLiteDatabase db = getReadDbByPath(ctx);
			
			if(db == null)
			{
				return number;
			}
			
			Cursor cursor = db.rawQuery("select count(*) from recipetypes", null);
			
			while(cursor.moveToNext())
			{
				number = cursor.getInt(0);
				break;
			}
			
			cursor.close();
			db.close();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return number;
	}
	
	/**
	 * <pre>
	 * 清空某个数据表
	 * 
	 * 1. 清空
	 * </pre>
	 * @param tableName
	 */
	public static void clearTable(Context ctx, String tableName)
	{
		try
		{
			SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile, 
					VERSION_CONSTANT);
			SQLiteDatabase db = helper.getWritableDatabase();

			// The table name is joined into the SQL text, so it must be one of the fixed names in
			// tables.
			db.execSQL("delete from " + tableName);

			db.close();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Empty the recipetypes table in the database
	 * 
	 * @param ctx application context
	 */
	public static void clearTypes(Context ctx)
	{
		clearTable(ctx, "recipetypes");
	}

	/**
	 * Empty the recipev table in the database
	 * 
	 * @param ctx application context
	 */
	public static void clearRecipes(Context ctx)
	{
		clearTable(ctx, "recipev");
	}

	/**
	 * Empty the latest table in the database
	 * 
	 * @param ctx application context
	 */
	public static void clearLatest(Context ctx)
	{
		clearTable(ctx, "latest");
	}

	/**
	 * 
	 * This method gets the connection string stored in the local database,
	 * which could be customed by user.
	 * 
	 * <pre>
	 * 1. 通过读取本地数据表, 获取网络连接的字符串
	 * </pre>
	 * @param ctx : application context
	 */
	public static String getMysqlConn(Context ctx)
	{
		String conn = "";
		try
		{
			SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile, 
					VERSION_CONSTANT);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from mysqlconn", null);

			while (cursor.moveToNext())
			{
				// Only the first column of the first row is read. The result is "" when the table
				// is empty.
				conn = cursor.getString(0);
				break;
			}
			cursor.close();
			db.close();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * <pre>
	 * 保存网络地址
	 * 
	 * 1. 保存网络地址
	 * </pre>
	 * @param ctx
	 * @param conn
	 */
	public static void updateMysqlConn(Context ctx, String conn)
	{
		try
		{
			SqlLiterHelper helper = new SqlLiterHelper(ctx, dbFile, 
					VERSION_CONSTANT);
			SQLiteDatabase db = helper.getWritableDatabase();
			// There is no WHERE clause, so every row is set. If the table is empty, nothing is
			// stored.
			db.execSQL("update mysqlconn set conn=?", new Object[] {conn});
			db.close();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Check if the all tables that are defined exist in the database. Only 
	 * the database tables are all existed can the method return true. This would
	 * help the application to know if it need to prepare the data. 
	 * 
	 * @param ctx : the application context
	 * @return true if all tables exist . Or false
	 */
	public static boolean checkDbIntegration(Context ctx)
	{
		List<String> tableList = new ArrayList<String>(
				Arrays.asList(SqliteOper.tables));
		try
		{
			SQLiteDatabase db = getReadDbByPath(ctx);
			if(db == null)
			{
				return false;
			}
			
			List<String> havingTables = new ArrayList<String>();
			
			try
			{
				// sqlite_master also lists indexes and triggers. Extra names are harmless because
				// only the missing required tables matter.
				Cursor cursor = db.rawQuery("select name from sqlite_master", null);
				while(cursor.moveToNext())
				{
					String tableName = cursor.getString(0);
					// Names are lower-cased before comparing, so this only matches because every
					// entry in tables is lower case.
					havingTables.add(tableName.toLowerCase());
				}
				cursor.close();
			}
			finally
			{
				db.close();
			}
			
			// Whatever is left is the set of required tables that were not found. If an exception
			// happens first, the full list stays and the result is false.
			tableList.removeAll(havingTables);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		if(tableList.size() == 0)
		{//success, there is no unexist table
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 
	 * <pre>
	 * 以只读方式打开本地数据库文件
	 * 
	 * 1. 打开失败时返回null
	 * </pre>
	 * @param ctx
	 * @return
	 */
	public static SQLiteDatabase getReadDbByPath(Context ctx)
	{
		SQLiteDatabase database = null;
		
		try
		{
			// The same file as dbFile. Opening it read-only fails when the
			// file is missing, and null is returned, so countRecipeTypes reports 0 and
			// checkDbIntegration reports false instead of throwing.
			String path = ctx.getDatabasePath(dbFile).getPath();
			
			database = SQLiteDatabase.openDatabase(path, null, 
					SQLiteDatabase.OPEN_READONLY);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return database;
	}
	
	/**
	 * Retrieve all my favors from database
	 * @param db : database to be read
	 * @return
	 */
	public static SparseArray<String> retrieveAllMyFavors(SQLiteDatabase db)
	{
		SparseArray<String> array = new SparseArray<String>();
		
		try
		{
			// select * is read positionally: column 0 is the id and column 1 is the add time. This
			// is the same shape insertFavorite(Context, SparseArray) takes back.
			Cursor cursor = db.rawQuery("select * from favorite", null);
			
			while(cursor.moveToNext())
			{
				array.append(cursor.getInt(0), cursor.getString(1));
			}
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// db belongs to the caller and is not closed here. On error, the entries read so far are
		// returned.
		return array;
	}
}
