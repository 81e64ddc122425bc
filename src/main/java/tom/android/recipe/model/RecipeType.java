/*
 * Plain data holder pairing an integer id with two strings, parent and child.
 */
package tom.android.recipe.model;

public class RecipeType{
	public int id;
	
	public String parent;
	public String child;
}
