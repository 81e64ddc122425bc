/*
 * Prepares the recipe database, then hands over to RecipeActivity through a chain of steps.
 * onCreate starts UpdateNotifyService and calls checkDb, which runs InitDataTask when the database
 * is missing, outdated, inconsistent or empty. Otherwise it goes straight to checkDbFinished,
 * which dismisses the loading dialog and calls checkUpdate. checkUpdate runs UpdateDataTask only
 * when the intent carries a true "update" extra, and then the chain reaches checkUpdateFinished
 * and showList. When a task is started, the chain resumes only when the matching public finished
 * method is called. dlg is shared by both steps, and each step replaces it with a new dialog.
 */
package tom.android.recipe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.markupartist.android.widget.ActionBar;

import tom.android.recipe.data.DbFileOper;
import tom.android.recipe.data.SqliteOper;
import tom.android.recipe.service.UpdateNotifyService;
import tom.android.recipe.tasks.InitDataTask;
import tom.android.recipe.tasks.UpdateDataTask;

public class WelcomeActivity extends Activity {
	
	public ProgressDialog dlg;
	/**
	 * Set only by checkDb; it starts false and nothing in this class resets it.
	 */
	public boolean dbNeedsUpdate;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, UpdateNotifyService.class));
        // checkDb runs before setContentView. On the path with no work, the whole chain completes
        // inside this call, up to finish() and starting RecipeActivity, and the layout is still
        // set afterwards.
        checkDb();
        setContentView(R.layout.recipe);
        setActionBar();
    }
	/**
	 * The home and search actions do nothing here; only the share action starts anything.
	 */
	private void setActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, null, R.drawable.list_icon) {
                @Override
                public void performAction(View view) {
                }
        });
        
        actionBar.setTitle("天天美食~十万家常菜谱");
        
        ActionBar.Action shareAction = new ActionBar.IntentAction(this, RecipeActivity.createShareIntent(), R.drawable.ic_title_share_default);
        actionBar.addAction(shareAction);
        
        ActionBar.Action searchAction = new ActionBar.IntentAction(this, null, R.drawable.ic_menu_search) {
            @Override
            public void performAction(View view) {
            }
        };
        actionBar.addAction(searchAction);
	}
	/**
	 * finish() only marks the activity to close, so the following lines still run and
	 * RecipeActivity is started.
	 */
	public void showList() {
		finish();
        Intent intent = new Intent(getApplicationContext(), RecipeActivity.class);
        startActivity(intent);
	}
    @Override
    protected void onResume() {
    	showAdmob();
    	super.onResume();
    }
    private AdView adView = null;
    private void showAdmob() {
    	// The banner is added once; later resumes only request a new ad.
    	if ( adView == null ) {
    		adView = new AdView(this, AdSize.BANNER, RecipeActivity.MY_AD_UNIT_ID );
    		LinearLayout layout = (LinearLayout)findViewById(R.id.admoblayout);
    		layout.addView(adView);
    	}
    	AdRequest request = new AdRequest();
    	adView.loadAd(request);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
    private void checkDb() {
    	dlg = ProgressDialog.show(this, null, "正在加载数据...", true );
    	//check if the db needs update
    	SQLiteDatabase db = SqliteOper.getReadDbByPath( this );
    	if ( db != null ) {
    		int version = db.getVersion();
    		db.close();
    		// A database version below VERSION_CONSTANT forces a rebuild, the same as a missing,
    		// inconsistent or empty database.
    		if ( version < SqliteOper.VERSION_CONSTANT )
    			dbNeedsUpdate = true;
    	}
    	if ( !DbFileOper.isDbFileExists(this) ||
    		 dbNeedsUpdate ||
    		 !SqliteOper.checkDbIntegration(this) ||
    		 (SqliteOper.countRecipeTypes(this) == 0 ) ) { 
	    	(new InitDataTask( this )).execute();
    	}
    	else {
    		checkDbFinished();
    	}
    }
    public void checkDbFinished() {
    	if ( dlg!=null && dlg.isShowing() ) {
    		dlg.setMessage("加载完成.");
    		dlg.dismiss();
    	}
    	checkUpdate();
    }
    private void checkUpdate() {
    	dlg = ProgressDialog.show(this, null, "正在检查菜谱更新...", true );
    	Intent cmd = getIntent();
    	boolean update = cmd.getBooleanExtra("update", false);
    	if ( update ) {
    		// Removing the extra means a later checkUpdate on the same intent skips the update.
    		cmd.removeExtra("update");
    		(new UpdateDataTask( this )).execute();
    	}
    	else {
    		checkUpdateFinished();
    	}
    }
    public void checkUpdateFinished() {
    	if ( dlg!=null && dlg.isShowing() ) {
    		dlg.setMessage("完成.");
    		dlg.dismiss();
    	}
    	showList();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dlg is kept through stop, so the finished callbacks dismiss it even after the user
		// left; one still showing here is dismissed so its window does not outlive the activity.
		if ( dlg!=null && dlg.isShowing() )
			dlg.dismiss();
	}

}
