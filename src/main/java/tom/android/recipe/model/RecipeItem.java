/*
 * Plain data holder for one recipe: public fields and string key constants, where KEY_TITLE and
 * KEY_THUMB_URL differ from the field names they sit beside.
 */
package tom.android.recipe.model;

public class RecipeItem{
	public int id;
	public String name;
	public String material;
	public String method;
	public String topclass;
	public String image;
	 
	public static final String KEY_ID="id";
	public static final String KEY_MATERIAL="material";
	public static final String KEY_METHOD="method";
	public static final String KEY_TITLE="title";
	public static final String KEY_THUMB_URL="thumb_url";
	public static final String KEY_TOPCLASS="topclass";
}
