/*
 * Builds a two-level expandable list from the map that SqliteOper.retriveTypes returns, with one
 * group per key and one child row per listed value, each bound through the key "name". The child
 * lists are kept in a static field so that getTypeName can later turn a group and child position
 * back into that child's text. Each new adapter replaces the lists it reads.
 */
package tom.android.recipe.adapter;

import android.content.Context;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tom.android.recipe.R;
import tom.android.recipe.data.SqliteOper;

public final class GetSimpleAdapters {

	private static List<List<Map<String,String>>> childDataRef = null;
	
	public static SimpleExpandableListAdapter getRecipeClassesAdapter(Context theContext){
		Map<String, List<String>> theMap = SqliteOper.retriveTypes(theContext);	// topclass, childrenlist
		
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
 
		// Groups follow the map's key order, and childData is filled in the same pass. That keeps
		// group index i paired with child list i.
		for (String parent : theMap.keySet()) {
			Map<String, String> curGroupMap = new HashMap<String, String>();
			groupData.add(curGroupMap);
			curGroupMap.put("name", parent);
 
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			for (String child : theMap.get(parent)) {	// children classes
				Map<String, String> curChildMap = new HashMap<String, String>();
				children.add(curChildMap);
				curChildMap.put("name", child);
			}
			childData.add(children);
		}
		// Until the first call, getTypeName returns ""; after it, positions resolve against this
		// latest adapter's data.
		childDataRef = childData;
		return new SimpleExpandableListAdapter(
				theContext, groupData, R.layout.groups,
				new String[] { "name" }, new int[] { R.id.group }, childData,
				R.layout.children, new String[] { "name" },
				new int[] { R.id.child });
	}
  
	/**
	 * Positions outside the stored lists throw IndexOutOfBoundsException from List.get.
	 */
	public static String getTypeName(int groupPos, int childPos){
		if(null!=childDataRef)
			return childDataRef.get(groupPos).get(childPos).get("name");
		else
			return "";
	}
}
