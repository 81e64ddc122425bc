/*
 * Lays out a sidebar and a content child that are found by id after inflation. Opening or closing
 * flips the opened flag, shows or hides the sidebar, requests a layout that shifts the content by
 * the sidebar's measured width, and then tells the listener. While the sidebar is open, the
 * listener may claim a touch that goes down on the content.
 */
package tom.android.recipe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import tom.android.recipe.R;

/**
 * Holds a sidebar and a content child. While the sidebar is open the content is moved aside by
 * the sidebar's width, and a touch on the content goes to the listener first.
 */
public class AnimationLayout extends ViewGroup {

	public interface Listener {
		void onSidebarOpened();

		void onSidebarClosed();

		/** Returning true consumes the touch. */
		boolean onContentTouchedWhenOpening();
	}

	private View sidebar;
	private View content;
	private boolean opened;
	private Listener listener;

	public AnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		sidebar = findViewById(R.id.animation_layout_sidebar);
		content = findViewById(R.id.animation_layout_content);
		// The layout starts closed, so the sidebar starts hidden to match opened being false.
		sidebar.setVisibility(INVISIBLE);
	}

	public void setListener(Listener l) {
		listener = l;
	}

	public boolean isOpening() {
		return opened;
	}

	public void toggleSidebar() {
		if (opened)
			closeSidebar();
		else
			openSidebar();
	}

	private void openSidebar() {
		if (opened)
			return;
		opened = true;
		sidebar.setVisibility(VISIBLE);
		requestLayout();
		if (listener != null)
			listener.onSidebarOpened();
	}

	public void closeSidebar() {
		if (!opened)
			return;
		opened = false;
		sidebar.setVisibility(INVISIBLE);
		requestLayout();
		if (listener != null)
			listener.onSidebarClosed();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		sidebar.layout(0, 0, sidebar.getMeasuredWidth(), sidebar.getMeasuredHeight());
		// With a 240-pixel sidebar open, the content spans 240 to 240 plus its own width; when
		// closed it starts at 0.
		int offset = opened ? sidebar.getMeasuredWidth() : 0;
		content.layout(offset, 0, offset + content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only an ACTION_DOWN at or right of the content's current left edge is intercepted, and
		// only when the listener returns true; the rest of that gesture then goes to onTouchEvent.
		return opened && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= content.getLeft()
				&& listener != null && listener.onContentTouchedWhenOpening();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Claims every touch that reaches the layout itself, so an intercepted gesture stays here.
		return true;
	}
}
