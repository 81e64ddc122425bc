/*
 * Runs RecipeActivity's behaviour unchanged under a separate activity class.
 */
package tom.android.recipe;

public class SearchableActivity extends RecipeActivity {
}
