/*
 * Stand-in for the outside ActionBar widget library, which no registry serves: a small working
 * bar built in code, with only the members this app calls.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ActionBar extends LinearLayout {

	private final ImageButton home;
	private final TextView title;
	private final ProgressBar progress;
	private final LinearLayout actions;

	/**
	 * This stub builds its views in code, whereas the library's ActionBar inflates them from its
	 * own layout resource.
	 */
	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
		home = new ImageButton(context);
		home.setVisibility(GONE);
		addView(home);
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setPadding(12, 0, 12, 0);
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(INVISIBLE);
		addView(progress);
		actions = new LinearLayout(context);
		addView(actions);
	}

	public void setHomeAction(Action action) {
		bind(home, action);
		home.setVisibility(VISIBLE);
	}

	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	public void addAction(Action action) {
		ImageButton button = new ImageButton(getContext());
		bind(button, action);
		actions.addView(button);
	}

	public void setProgressBarVisibility(int visibility) {
		progress.setVisibility(visibility);
	}

	private static void bind(ImageButton button, final Action action) {
		button.setImageResource(action.getDrawable());
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.rgb(0x54, 0x6E, 0x7A)));
		background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		button.setBackground(background);
		button.setPadding(8, 8, 8, 8);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				action.performAction(view);
			}
		});
	}

	public interface Action {
		int getDrawable();

		void performAction(View view);
	}

	/** An action that starts its intent when tapped. */
	public static class IntentAction implements Action {
		private final Context context;
		private final Intent intent;
		private final int drawable;

		public IntentAction(Context context, Intent intent, int drawable) {
			this.context = context;
			this.intent = intent;
			this.drawable = drawable;
		}

		public int getDrawable() {
			return drawable;
		}

		/**
		 * This stub skips a null intent and catches nothing, whereas the library's IntentAction
		 * catches a missing activity and shows a short toast.
		 */
		public void performAction(View view) {
			if (intent != null) {
				context.startActivity(intent);
			}
		}
	}
}
