/*
 * Lists recipes from SqliteOper in pages: the latest, the favorites, a type, or a keyword search.
 * showRecipeList resets paging and replaces the list. Scrolling to the end bumps currentPage, and
 * appendMoreRecipes adds the next page until one comes back empty. Each query runs on a new
 * thread, and its result is applied on the main thread through handler, only while its progress
 * dialog is still showing. Tapping a row starts DetailActivity with that row's fields as extras.
 */
package tom.android.recipe.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tom.android.recipe.DetailActivity;
import tom.android.recipe.R;
import tom.android.recipe.data.SqliteOper;
import tom.android.recipe.list.LazyAdapter;
import tom.android.recipe.model.RecipeItem;

public class RecipeListFragment extends Fragment {
	private ArrayList<HashMap<String, String>> recipeList;
	private ListView listView;
	private View mainLayout;
	private LazyAdapter adapter;
	/**
	 * 当前查询的页数
	 */
	private int currentPage = 0;
	/**
	 * Passed with the zero-based currentPage to each SqliteOper listing call; currentPage is reset
	 * to 0 by showRecipeList and incremented before each appendMoreRecipes.
	 */
	private final int PAGE_SIZE = 30;
	private String keyWord = "";
	public boolean searchMode = false;
	/**
	 * Set when a page comes back empty, it stops further scroll loads until showRecipeList clears
	 * it.
	 */
	private boolean noMore = false;
	private Handler handler = new Handler();
	/**
	 * True from the start of appendMoreRecipes until its page is applied, so only one append runs
	 * at a time.
	 */
	private boolean loading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainLayout = inflater.inflate(R.layout.latest_list_fragment, container, false);
		listView = (ListView) mainLayout.findViewById(R.id.latestlist);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int height = view.getHeight();
				int pHeight = mainLayout.getHeight();
				// When the fragment's layout is taller than the list view, scrolling loads
				// nothing.
				if(pHeight > height) {
					return;
				}
				// load the next page once the end of the list is reached
				if(!noMore) {
					// Example: with 30 rows, firstVisibleItem 25 and 5 rows visible gives 30 >=
					// 30, so page 1 is requested.
					if(!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
						currentPage++;
						appendMoreRecipes(keyWord, searchMode);
					}
				}
			}
		});
		return mainLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// recipeList is still unset here; the showRecipeList call below fills the adapter through
		// setData.
		adapter = new LazyAdapter(this.getActivity(), recipeList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListView.OnItemClickListener()
		{
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		    {   
		        Map<String,String> detail = recipeList.get(position);
		        Intent intent = new Intent(getActivity(), DetailActivity.class);
		        // Only id, title, material and thumb_url go to DetailActivity; the row's method is
		        // not passed.
		        intent.putExtra("id", detail.get("id"));
		        intent.putExtra("title", detail.get("title"));
		        intent.putExtra("material", detail.get("material"));
		        intent.putExtra("thumb_url", detail.get("thumb_url"));
		        startActivity(intent);
		        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		    }
		});
		showRecipeList(keyWord, searchMode);
		super.onActivityCreated(savedInstanceState);
	}

	private ArrayList<HashMap<String, String>> getRecipeList(String type) {
		List<RecipeItem> items;
		// A blank type lists the latest recipes, the literal mine lists favorites, and any other
		// value is passed to lookforRecipesForListing.
		if (type == null || type.trim().equals("")) {
			items = SqliteOper.retrieveLatestForListing(this.getActivity(),
					currentPage, PAGE_SIZE);
		} else if (type.equals("mine")) {
			items = SqliteOper.retrieveMyFavorForListing(this.getActivity(), currentPage, PAGE_SIZE);
		} else {
			items = SqliteOper.lookforRecipesForListing(this.getActivity(),
					type, currentPage, PAGE_SIZE);
		}
		return recipeItemToMap(items);
	}

	/**
	 * The keys set here are the ones the click handler and RecipeDetailFragment read;
	 * RecipeItem.topclass is not carried over.
	 */
	private ArrayList<HashMap<String, String>> recipeItemToMap(
			List<RecipeItem> items) {
		ArrayList<HashMap<String, String>> recipeList = new ArrayList<HashMap<String, String>>();

		for (RecipeItem item : items) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", String.valueOf(item.id));
			map.put("title", item.name);
			map.put("material", item.material);
			map.put("method", item.method);
			map.put("thumb_url", item.image);
			recipeList.add(map);
		}

		return recipeList;
	}

	private ArrayList<HashMap<String, String>> matchRecipeList(String keyword) {
		List<RecipeItem> items = SqliteOper.lookforRecipesForListing(
				this.getActivity(), keyword, currentPage, PAGE_SIZE);
		return recipeItemToMap(items);
	}

	public void setKeyWord(String keyword) {
		keyWord = keyword;
	}

	public void showRecipeList(String word, final boolean isSearchMode) {
		// A null word becomes the empty string, which outside search mode selects the latest
		// recipes.
		final String keyWord = word == null ? "" : word;
		setKeyWord(keyWord);
		// Paging state is reset before the query thread starts, so that thread reads page 0.
		currentPage = 0;
		noMore = false;
		loading = false;
		final ProgressDialog dlg = ProgressDialog.show(
				this.getActivity(), null, "正在查询 " + keyWord, true);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final ArrayList<HashMap<String, String>> list = queryRecipes(keyWord, isSearchMode);
				// The count covers the whole query, not just the page, and is shown only when it
				// exceeds 20.
				final int count = SqliteOper.countRecipes(getActivity(), keyWord, isSearchMode);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// If the dialog is no longer showing, the result is dropped and the list
						// keeps its old rows.
						if(dlg.isShowing()) {
							dlg.dismiss();
							recipeList = list;
							adapter.setData(recipeList);
							adapter.notifyDataSetChanged();
							listView.setSelectionFromTop(0, 0);
							if(count > 20) {
								Toast.makeText(getActivity(), count + "条", Toast.LENGTH_SHORT).show();
							}
						}
						
					}
				});
				
			}
		}).start();
	}

	private void appendMoreRecipes(final String keyWord,
			final boolean isSearchMode) {
		final ProgressDialog dlg = ProgressDialog.show(this.getActivity(),
				null, null, true);
		// Set before the thread starts, so onScroll, which keeps firing while this page loads,
		// does not start another.
		loading = true;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final ArrayList<HashMap<String, String>> list = queryRecipes(keyWord, isSearchMode);
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(dlg.isShowing()) {
							dlg.dismiss();
							// An empty page marks the end. currentPage keeps its incremented
							// value, but no further page is requested until showRecipeList resets
							// it.
							if(list.size() == 0) {
								noMore = true;
								Toast.makeText(getActivity(), "最后一页", Toast.LENGTH_SHORT).show();
								loading = false;
							} else {
								recipeList.addAll(list);
								adapter.setData(recipeList);
								adapter.notifyDataSetChanged();
								loading = false;
							}
						}
						
					}
				});
				
			}
		}).start();
		
	}

	private ArrayList<HashMap<String, String>> queryRecipes(String keyWord,
			final boolean isSearchMode) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// In search mode the keyword always goes to lookforRecipesForListing; otherwise
		// getRecipeList first checks for blank or mine.
		if (isSearchMode) {
			list.addAll(matchRecipeList(keyWord));
		} else {
			list.addAll(getRecipeList(keyWord));
		}
		return list;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
