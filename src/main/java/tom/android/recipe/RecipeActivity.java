/*
 * Runs the main recipe list screen, where a sliding sidebar of buttons and recipe categories
 * drives a RecipeListFragment and the action bar title follows the chosen list. The choice is held
 * in currentKeyword: an empty string means the newest recipes, "mine" means favourites, and any
 * other value is a category or search query. It is read from shared preferences in onCreate and
 * written back in onPause and on every seventh resume. onResume sends the user to WelcomeActivity
 * when the recipe database is missing, inconsistent or has no recipe types. Banner and
 * interstitial ads, an analytics session and a promotion screen hang off lifecycle callbacks, and
 * a stored first-boot flag keeps the interstitial and promotion back until the first onStop.
 */
package tom.android.recipe;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.markupartist.android.widget.ActionBar;

import tom.android.recipe.adapter.GetSimpleAdapters;
import tom.android.recipe.data.DbFileOper;
import tom.android.recipe.data.SqliteOper;
import tom.android.recipe.fragment.RecipeListFragment;
import tom.android.recipe.utils.NetworkUtils;
import tom.android.recipe.widget.AnimationLayout;

public class RecipeActivity extends FragmentActivity implements AnimationLayout.Listener {
	//ui related
	protected AnimationLayout mLayout;
	public RecipeListFragment recipeListFragment;
	private ActionBar actionBar;
	//data
	private String currentKeyword = "";
	//admob related
	private InterstitialAd interstitialAd;
	public static final String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
	/**
	 * Boolean preference that reads true until storeFirstBoot writes false, which onStop does at
	 * the end of the first run.
	 */
	public static final String FIRST_BOOT_PREF_ID = "first_boot";
	//flurry app id
	private final static String FLURRY_APP_ID = "YOUR_FLURRY_APP_ID";
	//myexpand related
	public ExpandableListView expandList;
	/**
	 * Counts onResume calls on this instance; zero marks the first resume, and each multiple of
	 * seven triggers a keyword save and a new interstitial request.
	 */
	private int resumeCount = 0;
	/**
	 * Requests a fresh interstitial and shows it only once it arrives and the first-boot flag is
	 * already cleared, so nothing pops up during the first run; onCreate, every seventh resume and
	 * the promotion action call it.
	 */
	private void loadAdmobInterstitial() {
		AdRequest adRequest = new AdRequest();
		interstitialAd.loadAd(adRequest);
		//set adlistener
		interstitialAd.setAdListener(new AdListener() {
			public void onDismissScreen(Ad arg0) {	}
			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) { }
			public void onLeaveApplication(Ad arg0) { }
			public void onPresentScreen(Ad arg0) { }
			public void onReceiveAd(Ad r) {
				if( (r == interstitialAd) && !isFirstBoot() ) {
					storeFirstBoot();
					interstitialAd.show();
				}
			}
		});
	}
	private AdView adView = null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views exist so that updateKeywordOnCreate can choose which list to open.
        currentKeyword = getSharedPreferences(PREF_NAME, MODE_PRIVATE).getString(TYPE_PREF_ID, "");
        setContentView(R.layout.recipe);
        // setActionBar must run before createSubParts, because updateKeywordOnCreate sets the
        // title on actionBar, which would still be null otherwise.
        setActionBar();
        createSubParts();
        interstitialAd = new InterstitialAd(this, ADMOB_INTERSTITIAL_ID);
        loadAdmobInterstitial();
    }
	public static final String PREF_NAME = "recipe_activity_pref";
	public static final String TYPE_PREF_ID = "type_pref";
	private void storeCurrentKeyword() {
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(TYPE_PREF_ID, currentKeyword);
		editor.commit();
	}
	private void storeFirstBoot() {
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(FIRST_BOOT_PREF_ID, false);
		editor.commit();
	}
	private Boolean isFirstBoot() {
		SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		return settings.getBoolean(FIRST_BOOT_PREF_ID, true);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Started here, not in onCreate, so the session that onStop ends starts again on return.
		FlurryAgent.onStartSession(this, FLURRY_APP_ID);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Ends the first run, so later resumes may open the promotion and received interstitials
		// may be shown.
		if ( isFirstBoot() )
			storeFirstBoot();
	}
	@Override
	protected void onPause() {
		storeCurrentKeyword();
		super.onPause();
	}
	/**
	 * Builds the sidebar and the fragment; each sidebar choice reloads the fragment list, sets the
	 * title, records currentKeyword and closes the sidebar, so the saved keyword matches what is
	 * shown.
	 */
	private void createSubParts() {
        mLayout = (AnimationLayout) findViewById(R.id.animation_layout);
        mLayout.setListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        recipeListFragment = new RecipeListFragment();
        // Runs before the transaction adds the fragment, so its keyword and search mode are
        // already set when it is committed.
        updateKeywordOnCreate();
        
        fragmentTransaction.add(R.id.fragment_container, recipeListFragment);
        fragmentTransaction.commit();

        // deal with the latest button click
        Button latestBtn = (Button) findViewById(R.id.latestBtn);
        latestBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//refresh the recipe list
				recipeListFragment.showRecipeList("", false);
				actionBar.setTitle("最新食谱");
				currentKeyword = "";
				mLayout.closeSidebar();
			}
        });
        // deal with my favor button click
        Button myFavorBtn = (Button) findViewById(R.id.myFavorBtn);
        myFavorBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//refresh the recipe list
				recipeListFragment.showRecipeList("mine", false);
				actionBar.setTitle("我的收藏");
				currentKeyword = "mine";
				mLayout.closeSidebar();
			}
        });
        //deal with the expandable list
        expandList = (ExpandableListView) findViewById(R.id.expandablelist);
        expandList.setGroupIndicator(null);
        SimpleExpandableListAdapter listAdapter = 
        	GetSimpleAdapters.getRecipeClassesAdapter(this);
        expandList.setAdapter( listAdapter );
        expandList.setOnChildClickListener( new ExpandableListView.OnChildClickListener() {
        	public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
        		// Maps the group and child positions to a type name; the fragment then lists that
        		// type and the title and keyword follow it.
        		String type = GetSimpleAdapters.getTypeName(groupPosition,
        				childPosition);
        		//refresh the recipe list
        		recipeListFragment.showRecipeList(type, false);
        		mLayout.closeSidebar();
        		if ( type == "" ) {
        			actionBar.setTitle("最新食谱");
        			currentKeyword = "";
        		}
        		else {
        			actionBar.setTitle(type);
        			currentKeyword = type;
        		}
				return true;
        	}
        });
	}
	/**
	 * Picks the starting list in three cases. A search intent uses its query and turns on
	 * searchMode. Otherwise a stored keyword other than empty or "mine" reopens that category.
	 * Otherwise favourites are shown if any exist, else the newest recipes. For example, a stored
	 * "mine" with zero favourites ends with currentKeyword "" and the default title.
	 */
	private void updateKeywordOnCreate() {
		//see if called from search dialog within activity,
        //if yes, update the keyword and mark flags
        Intent intent = getIntent();
        if ( Intent.ACTION_SEARCH.equals( intent.getAction() )) {
        	String query = intent.getStringExtra( SearchManager.QUERY );
        	recipeListFragment.setKeyWord( query );
        	recipeListFragment.searchMode = true;
        	actionBar.setTitle( query );
        	currentKeyword = query;
        } else if ( !"".equals( currentKeyword ) &&
        			!"mine".equals( currentKeyword ) ) {
        	//now we are in a specific category of recipes
        	//either clicked at the sidebar list or list item
        	recipeListFragment.setKeyWord( currentKeyword );
        	actionBar.setTitle( currentKeyword );
        } else {	//no specific category of recipes is selected(default)
        	int fav = SqliteOper.countRecipes(this, 
        			"mine", false);
        	currentKeyword = fav > 0 ? "mine" : "";
        	recipeListFragment.setKeyWord( currentKeyword );
        	actionBar.setTitle( currentKeyword == "" ? "最新食谱" : "我的收藏" );
        }
	}
	/**
	 * The home icon toggles the sidebar, then the related-search, promotion and search actions are
	 * added in that order.
	 */
	private void setActionBar() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, null, R.drawable.list_icon) {
                @Override
                public void performAction(View view) {
                    mLayout.toggleSidebar();
                }
        });
        
        actionBar.setTitle("最新食谱");
        
        ActionBar.Action relatedAction = new ActionBar.IntentAction(this, null, R.drawable.hyperlink_internet_search) {
                @Override
            public void performAction(View view) {
        		if ( !NetworkUtils.isNetworkAvailable(RecipeActivity.this) ) {
        			Toast.makeText(RecipeActivity.this, "没有网络连接", 
        					Toast.LENGTH_LONG).show();
        		} else {
	        		Intent intent = new Intent(RecipeActivity.this, RelatedSearchActivity.class);
	        		// The search term is currentKeyword or, in the listed cases, a fixed default.
	        		// The result is written back to currentKeyword, so onPause saves it as well,
	        		// and it gets a suffix before going into the KEYWORD extra.
	        		currentKeyword = ( currentKeyword == "" || 
	        						   currentKeyword == "最新" ||
	        						   currentKeyword == "mine" ) ?
	        		"家常菜" : currentKeyword;
	               	intent.putExtra(RelatedSearchActivity.KEYWORD, 
	               					currentKeyword + " 食谱" );
	                startActivity(intent);
        		}
                }
        };
        actionBar.addAction(relatedAction);
        
        createRevmobAction();
        
        ActionBar.Action searchAction = new ActionBar.IntentAction(this, null, R.drawable.ic_menu_search) {
            @Override
            public void performAction(View view) {
            	RecipeActivity.this.onSearchRequested();
            }
        };
        actionBar.addAction(searchAction);
	}
	/**
	 * Until PromotionActivity reports the game downloaded, this action opens that screen; after
	 * that it requests another interstitial, which is shown on arrival once the first run is over.
	 */
	private void createRevmobAction() {
		ActionBar.Action revmobAction = new ActionBar.IntentAction(this, null, R.drawable.present) {
            @Override
            public void performAction(View view) {
            	if ( !PromotionActivity.getGameDownloaded( getApplicationContext() ) ) {
                	Intent intent = new Intent(getApplicationContext(), PromotionActivity.class);
            		startActivity(intent);
            	}
            	else {
            		loadAdmobInterstitial();
            	}
            }
        };
        actionBar.addAction(revmobAction);
	}
	public void onClickContentButton(View v) {
        mLayout.toggleSidebar();
    }

    /**
     * Back closes an open sidebar first; with the sidebar closed the activity finishes.
     */
    public void onBackPressed() {
        if (mLayout.isOpening()) {
            mLayout.closeSidebar();
        } else {
        	finish();
        }
    }

    public void onSidebarOpened() {
    }

    public void onSidebarClosed() {
    }

    public boolean onContentTouchedWhenOpening() {
        mLayout.closeSidebar();
        return true;
    }

    /**
     * Static and used by WelcomeActivity's share action; wraps a plain-text ACTION_SEND intent in
     * a chooser.
     */
    static Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "快去下载安卓上的食谱大全-天天美食~十万家常菜谱吧!");
        return Intent.createChooser(intent, "Share");
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0,0,0,"联系我们");
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Item 0, the only item added, starts a mail compose intent; every selection still goes on
    	// to the superclass.
    	switch( item.getItemId() ) {
    	case 0:
    		//contact us by mail
    		Uri uri = Uri.parse("mailto:feedback@mail.example");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(it);
    	}
		return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onResume() {
    	// The banner loads before the database check, so it is requested even when this resume
    	// leads on to WelcomeActivity.
    	showAdmob();
    	// Any of these conditions hands control to WelcomeActivity, whose checkDb rebuilds the
    	// data, and closes this screen.
    	if ( !DbFileOper.isDbFileExists(this) ||
    		 !SqliteOper.checkDbIntegration(this) ||
    		 ( SqliteOper.countRecipeTypes(this) == 0 ) ) {
			Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
    		startActivity(intent);
    		finish();
    	}
    	else if ( resumeCount == 0 ){
    		// Only on the first resume of this instance, and only after the first run has ended,
    		// is the promotion opened while its game is not downloaded.
    		if ( ( !PromotionActivity.getGameDownloaded( this ) ) && ( !isFirstBoot() ) ) {
    			Intent intent = new Intent(getApplicationContext(), PromotionActivity.class);
        		startActivity(intent);
    		}
    	}
    	// Counted on every path, including the redirect. For example, the seventh resume makes
    	// resumeCount 7, and 7 % 7 is 0, so the keyword is saved and an interstitial requested;
    	// the same happens again at 14, 21 and so on.
    	resumeCount++;
    	if( ( resumeCount % 7 ) == 0 ) {
    		storeCurrentKeyword();
    		loadAdmobInterstitial();
    	}
    	super.onResume();
    }
    /**
     * The banner view is created and added to the layout once per instance; each call then
     * requests a new ad into it.
     */
    private void showAdmob() {
        //show admob below the action bar
        if ( adView == null ) {
        	adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID );
        	LinearLayout layout = (LinearLayout)findViewById(R.id.admoblayout);
        	layout.addView(adView);
        }
        AdRequest request = new AdRequest();
        adView.loadAd(request);
	}
	public static final String MY_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
	/**
	 * Ignores calls made while actionBar is still null, before setActionBar has run.
	 */
	public void setActionBarTitle( String title ) {
		if ( actionBar != null)
			actionBar.setTitle(title);
	}
}
