/*
 * Shows web search results for the KEYWORD extra in a WebView. Each page is fetched on a
 * background thread and loaded into the WebView as data, instead of letting the WebView navigate.
 * onCreate starts one CategoryThread for the keyword search, and the WebViewClient then turns each
 * tapped link into either a new keyword search or a RecipeThread for that URL. Both threads show
 * the action-bar progress bar, download with a plain HTTP GET and pass the HTML through
 * HandleOnlineSearch.handleXiachufang. They post the result to the main thread through the shared
 * handler, and any failure goes to showLoadFailed.
 */
package tom.android.recipe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.markupartist.android.widget.ActionBar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import tom.android.recipe.utils.HandleOnlineSearch;

public class RelatedSearchActivity extends Activity {
	private WebView webView;
	/**
	 * Created in onCreate on the main thread, so every Runnable the worker threads post runs
	 * there, where views may be touched.
	 */
	private Handler handler;
	private ActionBar actionBar;
	public static final String KEYWORD = "KEYWORD";
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_show);
        this.actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setHomeAction(new ActionBar.IntentAction(this, null, R.drawable.home_icon_s) {
            @Override
            public void performAction(View view) {
            	finish();
            }
    	});
        final String keyWord = getIntent().getStringExtra(KEYWORD);
        actionBar.setTitle(keyWord);
        webView = (WebView) findViewById(R.id.search_view);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true); 
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled( true );
        // Returning true stops the WebView from loading any link itself. A link without "recipe"
        // in it reruns the keyword search; a recipe link, or a null url, is fetched by
        // RecipeThread.
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url){
        		if ( url != null && !url.contains("recipe") ) {
                    (new CategoryThread(HandleOnlineSearch.baseSearchURL + "?keyword="+Uri.encode(keyWord))).start();
        		} else {
        			(new RecipeThread(url)).start();
        		}
        		return true;
        	}
        });
        
        // Must be set before the first thread starts, because that thread posts to it at once.
        handler = new Handler();
        (new CategoryThread(HandleOnlineSearch.baseSearchURL + "?keyword="+Uri.encode(keyWord))).start();
        
        showAdmob();
    }
	/**
	 * Adds a new banner on every call; onCreate calls it once.
	 */
	private void showAdmob() {
    	//show admob above the list view
        AdView adView = new AdView(this, AdSize.BANNER, RecipeActivity.MY_AD_UNIT_ID );
        LinearLayout layout = (LinearLayout)findViewById(R.id.admoblayout);
        layout.addView(adView);
        AdRequest request = new AdRequest();
        adView.loadAd(request);
    }
	class CategoryThread extends Thread {
		public CategoryThread(String u){ url=u; }
		private String url;
		public void run(){
			
			try {
				
				handler.post( new Runnable() {
					public void run() {
						actionBar.setProgressBarVisibility(View.VISIBLE);
					}
				} );
				HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet(url);
                HttpContext localContext = new BasicHttpContext();
                HttpResponse response = httpclient.execute(request, localContext);
 
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                // BasicResponseHandler throws for status codes of 300 and above, so an error
                // response ends in showLoadFailed instead of being shown.
                String html = responseHandler.handleResponse(response);
                
                final String page = HandleOnlineSearch.handleXiachufang( html );
                handler.post( new Runnable() {
					public void run() {
						// Loaded inside the posted Runnable because WebView may only be used on
						// the main thread.
						webView.loadDataWithBaseURL("", page, "text/html", "UTF-8","");
		        		actionBar.setProgressBarVisibility(View.INVISIBLE);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				showLoadFailed();
			}
		}
	}
	class RecipeThread extends Thread {
		private String url;
		public RecipeThread(String url) {
			this.url = url;
		}
		public void run() {
			try {
				handler.post( new Runnable() {
					public void run() {
						actionBar.setProgressBarVisibility(View.VISIBLE);
					}
				} );
				HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet(url);
                HttpContext localContext = new BasicHttpContext();
                HttpResponse response = httpclient.execute(request, localContext);
 
                BasicResponseHandler responseHandler = new BasicResponseHandler();
                String html = responseHandler.handleResponse(response);
                final String page = HandleOnlineSearch.handleXiachufang( html );
                handler.post( new Runnable() {
					public void run() {
						webView.loadDataWithBaseURL("", page, "text/html", "UTF-8","");
		        		actionBar.setProgressBarVisibility(View.INVISIBLE);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				showLoadFailed();
			}
		}
	}
	/**
	 * A failed fetch hides the progress bar and says so; the page shown stays.
	 */
	private void showLoadFailed() {
		handler.post( new Runnable() {
			public void run() {
				actionBar.setProgressBarVisibility(View.INVISIBLE);
				Toast.makeText(RelatedSearchActivity.this, "加载失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	//handles back key press to go back in history
	public void onBackPressed() {
		// Back is taken by the WebView only while it has focus and history to return to; otherwise
		// the activity closes as usual.
		if(webView.isFocused() && webView.canGoBack())
			webView.goBack();       
		else
	        super.onBackPressed();
	}
}
