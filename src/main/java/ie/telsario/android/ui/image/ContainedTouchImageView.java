package ie.telsario.android.ui.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import merlin.search.android.R;

/**
 * This class is an extension of {@link ImageView} that is backed by its own layout resource.
 */
public class ContainedTouchImageView extends ImageView {

	public ContainedTouchImageView(Context context) {
		super(context);
	}

	public ContainedTouchImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * Layout resource that backs this view. Subclasses can override this to supply a different
	 * layout.
	 */
	protected int getLayout() {
		return R.layout.contained_touch_image_view;
	}

}
