/*
 * Slides the options list and its done button in and out. A visible flag ensures show and hide run
 * their animation only on a real state change. A done click calls the current adapter's
 * onDoneClick and then hides the view.
 */
package ie.telsario.android.ui.search.options;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import ie.telsario.android.ui.AnimatedHideable;
import ie.telsario.android.ui.search.options.adapter.SelectOptionAdapter;

import merlin.search.android.R;

public class SearchOptionsView extends LinearLayout implements AnimatedHideable, View.OnClickListener {

	private final Context context;
	private ListView listView;
	private Animation inAnimation;
	private Animation outAnimation;

	/**
	 * Tracked apart from View visibility; setVisible lets a caller sync it after changing
	 * visibility directly.
	 */
	private boolean visible;

	public SearchOptionsView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SearchOptionsView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		this.context = context;
		init();
	}

	public SelectOptionAdapter getAdapter() {
		final ListAdapter adapter = listView.getAdapter();
		// Unwraps the HeaderViewListAdapter the list creates once a footer exists; the result is
		// cast to SelectOptionAdapter.
		return (SelectOptionAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	private void init() {
		View v = LayoutInflater.from(context).inflate(R.layout.search_options_view, this, true);
		listView = (ListView) v.findViewById(R.id.search_options_list);
		View doneBtn = v.findViewById(R.id.search_options_done_btn);
		doneBtn.setOnClickListener(this);
		initAnimations();
	}

	private void initAnimations() {
		inAnimation = AnimationUtils.loadAnimation(context, R.anim.pull_in_from_right);
		outAnimation = AnimationUtils.loadAnimation(context, R.anim.push_out_to_right);
	}

	@Override
	public void show() {
		if (!visible) {
			// Each real show starts at the top of the list.
			listView.setSelection(0);
			startAnimation(inAnimation);
			setVisibility(View.VISIBLE);
			visible = true;
		}
	}

	@Override
	public void hide(boolean animate) {
		hide();
		if (!animate) {
			// Clearing the animation after hide cancels the slide-out, so the view disappears at
			// once.
			clearAnimation();
		}
	}

	private void hide() {
		if (visible) {
			startAnimation(outAnimation);
			setVisibility(View.GONE);
			visible = false;
		}
	}

	@Override
	public void onClick(View view) {
		SelectOptionAdapter adapter = getAdapter();
		if (adapter != null) {
			// With no adapter set, a done click does nothing and the view stays open.
			adapter.onDoneClick();
			hide();
		}
	}

	public void setAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
