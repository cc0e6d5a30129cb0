/*
 * A ListView that can take a footer from a layout id and, when asked, re-place that footer after
 * layout so it sits in the list's parent when every row fits on screen. The layout id and handler
 * are kept in fields because the footer may be inflated a second time for the parent. The handler
 * is wired to whichever footer copy stays visible.
 */
package ie.telsario.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

public class FullScreenListView extends ListView {

	private int footerId;
	private FooterActionHandler actionHandler;

	public FullScreenListView(Context context) {
		super(context);
	}

	public FullScreenListView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public FullScreenListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Adds a footer inflated from the specified layout id. If sendToBottom is
	 * set and the whole list fits on screen, the footer is moved to the parent
	 * view instead.
	 * 
	 * @param footerId
	 *            layout id
	 */
	public void addFooter(int footerId, boolean sendToBottom, FooterActionHandler actionHandler) {
		this.footerId = footerId;
		this.actionHandler = actionHandler;

		View footer = LayoutInflater.from(getContext()).inflate(footerId, null);
		addFooterView(footer);
		if (sendToBottom) {
			attachToBottom(footer);
		}
	}

	private void attachToBottom(final View footer) {
		// Posted so the check runs after layout, when child positions and heights exist.
		post(new Runnable() {

			@Override
			public void run() {
				int visiblePosition = getLastVisiblePosition();
				View lastChild = getChildAt(visiblePosition);
				// getCount includes the footer, so with 3 rows it is 4, and a last visible
				// position of 3 means the footer is showing. If its bottom, say 500, is within a
				// height of 800, everything fits and the footer moves out.
				if (visiblePosition == getCount() - 1 && lastChild != null && lastChild.getBottom() <= getHeight()) {
					removeFooterView(footer);
					attachToParent();
				} else {
					actionHandler.attachActionHandlers(footer);
				}
			}

		});
	}

	private void attachToParent() {
		ViewParent parent = getParent();
		if (parent instanceof ViewGroup) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			ViewGroup container = (ViewGroup) parent;
			View footer = inflater.inflate(footerId, container, false);
			container.addView(footer);

			actionHandler.attachActionHandlers(footer);
		}
	}

	public interface FooterActionHandler {
		void attachActionHandlers(View view);
	}
}
