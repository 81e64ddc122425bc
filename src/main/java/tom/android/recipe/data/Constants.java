/*
 * Holds one shared integer constant, LATEST_INDEX_START, set to 900000.
 */
package tom.android.recipe.data;

public interface Constants {

	final int LATEST_INDEX_START = 900000;

}
