/*
 * Applies downloaded update zips on a background thread while holding the shared init lock. Each
 * pack not yet applied is extracted from the files folder. Its recipes, categories and latest ids
 * are then stored in a writable database. The pack is then logged as updated and its extracted
 * files are deleted. An exception in one pack is logged and the loop moves on. That pack's log
 * entry and cleanup are skipped.
 */
package tom.android.recipe.tasks;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import tom.android.recipe.WelcomeActivity;
import tom.android.recipe.data.SqlLiterHelper;
import tom.android.recipe.data.SqliteOper;
import tom.android.recipe.data.UpdateFilesOper;
import tom.android.recipe.model.RecipeItem;
import tom.android.recipe.utils.ZipFileOper;

public class UpdateDataTask extends AsyncTask<Void, String, Integer>{
	WelcomeActivity context;
	ProgressDialog dlg;

	@Override
	protected void onPreExecute() {
		dlg = context.dlg;
		dlg.setMessage("正在更新...");
	}

	public UpdateDataTask(WelcomeActivity ctx){
		context = ctx;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		synchronized(InitDataTask.getInitLock()){
			publishProgress("整个过程大约需要1分钟时间，正在解压缩文件");
			List<String> not_update_zips = UpdateFilesOper.getNotUpdatedZips(context);
			File mFile;
			for(String zipPack:not_update_zips){
				// Zip packs are looked up by name in the app's private files folder.
				mFile= new File(context.getFilesDir()+"/"+zipPack);
				try{
					ZipFileOper.unzipToAppDir(context, mFile, UpdateFilesOper.FILES_IN_ZIP);
					// A new helper and database handle are opened for each pack.
					SqlLiterHelper helper = new SqlLiterHelper(context,SqliteOper.dbFile,SqliteOper.VERSION_CONSTANT);
					SQLiteDatabase db = helper.getWritableDatabase();
					try{
						storeIntoDb(db);
					}finally{
						// Closed even when storing throws, before the exception reaches the outer
						// catch.
						db.close();
					}

					// Reached only when both extraction and storage finished without an exception.
					UpdateFilesOper.writeUpdateLog(context, zipPack);
					UpdateFilesOper.deleteFilesAfterUpdate(context);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// Published once the loop ends, even if some packs failed.
			publishProgress("更新成功");
		}

		return null;
	}
	
	private void storeIntoDb(SQLiteDatabase db) throws IOException{
		// Each of the three extracted files is optional: a missing one gives null and its section
		// is skipped.
		InputStream in = getFileIn(UpdateFilesOper.UPDATE_FILE_NAME);
		String line;
		RecipeItem item;
		BufferedReader reader;
		if(in!=null){
			reader=new BufferedReader(new InputStreamReader(in));
			// One transaction for all recipe lines. A bad line is logged and skipped. A read error
			// rolls back every recipe from this file and is thrown before categories and the latest
			// list are stored, so the pack is not logged as updated.
			db.beginTransaction();
			try{
				while((line=reader.readLine())!=null){
					try{
						item = UpdateFilesOper.csvLineToRecipe(line);
						// Each line is parsed into an item and stored, then its name is shown as
						// progress.
						SqliteOper.storeRecipes(db, item);
						publishProgress(item.name);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				db.setTransactionSuccessful();
			}catch(IOException e){
				e.printStackTrace();
				publishProgress("文件读写失败");
				throw e;
			}finally{
				db.endTransaction();
				reader.close();
			}
		}
		in = getFileIn(UpdateFilesOper.TYPES_FILE_NAME);
		if(in!=null){
			publishProgress("写入新的分类");
			Map<String,List<String>> categories = UpdateFilesOper.getRecipeTypesFromFile(in);
			in.close();
			// Passes the task's context rather than the open db handle.
			SqliteOper.storeTypes(context, categories);}
		in = getFileIn(UpdateFilesOper.LATEST_FILE_NAME);
		if(in!=null){
			publishProgress("更新最新食谱");
			List<Integer> latest = UpdateFilesOper.getLatestIdsFromFile(in);
			in.close();
			// Uses the same db handle, which the caller still holds open.
			SqliteOper.storeLatest(db, latest);
		}
	}
	/**
	 * Returns null after logging when the file cannot be opened, for any reason.
	 */
	private InputStream getFileIn(String file){
		InputStream in = null;
		try{
			in = context.openFileInput(file);
		}catch(Exception e){
			e.printStackTrace();
		}
		return in;
	}

	@Override
	protected void onProgressUpdate(String... values){
		// Only the first published string is shown.
		dlg.setMessage(values[0]);
	}
	
	@Override
	protected void onPostExecute(Integer result){
		// Returns control to the activity whether or not every pack applied.
		context.checkUpdateFinished();
	}
}
