/*
 * Binds a list of string maps to list_row views: getView reuses or inflates a row, fills its title
 * and material texts and passes the thumbnail URL to one shared ImageLoader. setData swaps the
 * list without notifying observers, so callers refresh the view themselves.
 */
package tom.android.recipe.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tom.android.recipe.R;
import tom.android.recipe.model.RecipeItem;

/**
 * One list_row per recipe map; a null list shows no rows.
 */
public class LazyAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	private ArrayList<HashMap<String, String>> data;

	public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> d) {
		inflater = activity.getLayoutInflater();
		// 70 is the loader's target size: a 400-pixel image halves to 200 and then to 100, and
		// stops there because 50 is below 70.
		imageLoader = new ImageLoader(activity, 70);
		data = d;
	}

	public void setData(ArrayList<HashMap<String, String>> d) {
		data = d;
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old image view, but DisplayImage resets it to no_image and
		// retags it, so a late bitmap for the row's old URL is dropped.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.list_row, parent, false);
		HashMap<String, String> recipe = data.get(position);
		((TextView) row.findViewById(R.id.title)).setText(recipe.get(RecipeItem.KEY_TITLE));
		((TextView) row.findViewById(R.id.material)).setText(recipe.get(RecipeItem.KEY_MATERIAL));
		imageLoader.DisplayImage(recipe.get(RecipeItem.KEY_THUMB_URL), (ImageView) row.findViewById(R.id.list_image));
		return row;
	}
}
