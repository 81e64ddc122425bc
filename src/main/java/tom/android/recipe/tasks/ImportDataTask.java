/*
 * A background task that, while holding InitDataTask's shared lock, copies the raw "spring"
 * resource to spring.csv in the folder holding the app database. It reports through the
 * WelcomeActivity's progress dialog and calls checkUpdateFinished when done.
 */
package tom.android.recipe.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import tom.android.recipe.R;
import tom.android.recipe.WelcomeActivity;
import tom.android.recipe.data.DbFileOper;
import tom.android.recipe.data.SqliteOper;

public class ImportDataTask extends AsyncTask<Void,String,Integer>{

	WelcomeActivity context;
	ProgressDialog dlg;
	
	@Override
	protected void onPreExecute(){
		// Reuses the activity's dialog, so that dialog must exist before execute is called.
		dlg = context.dlg;
		dlg.setMessage("正在更新...");
	}
	
	public ImportDataTask(WelcomeActivity ctx){
		context = ctx;
	}
	
	@Override
	protected void onProgressUpdate(String... values){
		dlg.setMessage(values[0]);
	}
	
	@Override
	protected void onPostExecute(Integer result){
		context.checkUpdateFinished();
	}
	@Override
	protected Integer doInBackground(Void... params) {
		synchronized(InitDataTask.getInitLock()){
			// The parent folder of the database path, with a trailing slash added.
			String toDbFile = context.getDatabasePath(SqliteOper.dbFile).getParent()+"/";
			DbFileOper.copyFileFromRaw(context, R.raw.spring, toDbFile+"spring.csv");
			// Returns null, so onPostExecute gets a null result, which it does not read.
			return null;
			}
		
		//到此程序结束，此处未将spring.csv中的数据写入数据库
	}

}
