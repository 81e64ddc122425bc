package tom.android.recipe.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import tom.android.recipe.R;
import tom.android.recipe.list.ImageLoader;

/**
 * Shows one recipe from a map that is held by reference, not copied; a copy in the arguments
 * serves only a restore.
 */
public class RecipeDetailFragment extends Fragment {

	Map<String,String> recipe;
	
	/**
	 * The form the system calls when it makes the fragment anew on a restore; the recipe then
	 * comes from the arguments.
	 */
	public RecipeDetailFragment() {
	}
	
	/**
	 * Reads the keys title, thumb_url, material and method, which are the keys
	 * RecipeListFragment.recipeItemToMap fills.
	 */
	public RecipeDetailFragment(Map<String,String> map) {
		recipe = map;
		Bundle args = new Bundle();
		args.putSerializable("recipe", new HashMap<String,String>(map));
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    if (recipe == null)
	        recipe = (Map<String,String>) getArguments().getSerializable("recipe");
	    // Inflate the layout for this fragment
	    View view = inflater.inflate(R.layout.recipe_detail_fragment, container, false);
	    
	    TextView title = (TextView) view.findViewById(R.id.detailTitle);
	    title.setText(recipe.get("title"));
	    
	    ImageView image = (ImageView) view.findViewById(R.id.detailImage);
	    ImageLoader loader = new ImageLoader(getActivity(), 70);
	    loader.DisplayImage(recipe.get("thumb_url"), image);
	    
	    TextView material = (TextView) view.findViewById(R.id.detailMaterial);
	    material.setText(recipe.get("material"));
	    
	    TextView method = (TextView) view.findViewById(R.id.detailMethod);
	    method.setText(recipe.get("method"));
	    
	    return view;
	}

}
