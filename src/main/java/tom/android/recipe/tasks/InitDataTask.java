/*
 * Rebuilds the recipe database from the bundled raw file on a background thread while keeping the
 * user's favorites. When dbNeedsUpdate is set, favorites are read from the old database before the
 * copy and reinserted after it, then the flag is cleared. All of this runs under the static
 * initializingLock, which the update tasks and the notification service also take through
 * getInitLock, so their database work never overlaps.
 */
package tom.android.recipe.tasks;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.SparseArray;

import tom.android.recipe.WelcomeActivity;
import tom.android.recipe.data.DbFileOper;
import tom.android.recipe.data.SqliteOper;

public class InitDataTask extends AsyncTask<Void,String,Integer>{
	WelcomeActivity context;
	ProgressDialog dlg;
	
	/**
	 * Shared monitor that the tasks and the service synchronize on.
	 */
	public static Object initializingLock = new Object();
	
	public InitDataTask(WelcomeActivity ctx){
		context = ctx;
	}
	@Override
	protected void onPreExecute(){
		dlg = context.dlg;
		dlg.setMessage("正在初始化您的食谱数据,共计36216条...");
	}
	@Override
	protected Integer doInBackground(Void... params) {
		synchronized(initializingLock){
			// Stays null when no update is needed or the old database cannot be opened, and is
			// passed to insertFavorite as null.
			SparseArray<String> myFavor = null;
			if(context.dbNeedsUpdate){//数据库需要重新复制
				SQLiteDatabase db = SqliteOper.getReadDbByPath(context);
				if (null!=db) {
					myFavor = SqliteOper.retrieveAllMyFavors(db);
					db.close();
				}}
			
			try{
				// A failed copy is tried exactly once more, and a second failure is only logged.
				DbFileOper.getRecipeDbFromRaw(context);}
			catch(Exception e){
				e.printStackTrace();
				try{
					DbFileOper.getRecipeDbFromRaw(context);}//if thrown, try again
				catch(Exception e2){
					e2.printStackTrace();
					}//say nothing after failing twice
			}
			SqliteOper.insertFavorite(context,myFavor);
			// Cleared even if both copies failed.
			context.dbNeedsUpdate = false;
			
		}//end initLock
		return 0;
	}
	/**
	 * Waits while another thread holds the lock, then returns it for the caller to synchronize on.
	 */
	public static Object getInitLock(){
		synchronized(initializingLock){
			return initializingLock;
		}
	}
	@Override
	protected void onProgressUpdate(String... values){
		dlg.setMessage(values[0]);
	}
	
	@Override
	protected void onPostExecute(Integer result){
		// Lets the activity go on once the database is ready.
		context.checkDbFinished();
	}
}
