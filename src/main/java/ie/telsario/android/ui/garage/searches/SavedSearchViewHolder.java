/*
 * Caches one row's child views so they are found once, when the row is inflated, and reused on
 * every bind. SavedSearchRowBinder fills all six fields through the setters and stores the holder
 * as the row view's tag; the adapter reads it back from that tag. Each field stays null until its
 * setter runs, and bind expects all of them to be set.
 */
package ie.telsario.android.ui.garage.searches;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ie.telsario.android.ui.widget.buttons.ATToggleButton;

public class SavedSearchViewHolder {

	private TextView searchName;
	private TextView searchCriteria;
	private ImageView selectedImg;
	private ATToggleButton alertsToggle;
	private TextView alertsText;
	/**
	 * Typed as a plain View because only its visibility is changed, and it is stored without a
	 * cast.
	 */
	private View newCarsNotificationIcon;

	public TextView getSearchName() {
		return searchName;
	}

	public void setSearchName(TextView searchName) {
		this.searchName = searchName;
	}

	public TextView getSearchCriteria() {
		return searchCriteria;
	}

	public void setSearchCriteria(TextView searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	public ImageView getSelectedImg() {
		return selectedImg;
	}

	public void setSelectedImg(ImageView selectedImg) {
		this.selectedImg = selectedImg;
	}

	public ATToggleButton getAlertsToggle() {
		return alertsToggle;
	}

	public void setAlertsToggle(ATToggleButton alertsToggle) {
		this.alertsToggle = alertsToggle;
	}

	public TextView getAlertsText() {
		return alertsText;
	}

	public void setAlertsText(TextView alertsText) {
		this.alertsText = alertsText;
	}

	public View getNewCarsNotificationIcon() {
		return newCarsNotificationIcon;
	}

	public void setNewCarsNotificationIcon(View newCarsNotificationIcon) {
		this.newCarsNotificationIcon = newCarsNotificationIcon;
	}
}
