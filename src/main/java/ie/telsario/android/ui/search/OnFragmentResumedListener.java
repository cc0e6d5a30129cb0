package ie.telsario.android.ui.search;

/**
 * The host activity is told when a fragment has resumed.
 */
public interface OnFragmentResumedListener {
	/**
	 * Tells the activity we've hit onResume() in the fragment.
	 */
	void onFragmentResumed();	
}
