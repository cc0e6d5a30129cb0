/*
 * Lists the entries of a menu, each paired with the Android string resource id used as its label;
 * getLabelResourceId returns that id, and values() and ordinal() follow the declaration order
 * shown here.
 */
package ie.telsario.android.ui.fpa.view;

import merlin.search.android.R;

public enum FPAMenuItem {
    DESCRIPTION(R.string.view_description),
    ABOUT_THIS_DEALER(R.string.about_this_dealer),
    TECH_SPECS(R.string.fpa_link_tech_spec),
    DEALERSHIP_CARS(R.string.fpa_link_dealership_cars),
    DEALERSHIP_BIKES(R.string.fpa_link_dealership_bikes),
    DEALERSHIP_VANS(R.string.fpa_link_dealership_vans),
    OWNER_REVIEWS(R.string.fpa_link_owner_reviews),
    EXPERT_REVIEW(R.string.fpa_link_expert_review),
    PRIVATE_FINANCE(R.string.calculate_finance_on_car),
    REPORT_BAD_AD(R.string.fpa_link_report_this_advert);

    private final int labelResourceId;

    FPAMenuItem(int labelResourceId) {
        this.labelResourceId = labelResourceId;
    }

    public int getLabelResourceId() {
        return labelResourceId;
    }
}
