/*
 * Base screen describing a dealer. It reads the dealer, advert id and flags from its arguments,
 * then fills in name, address and profile text, hiding each view whose data is blank, and leaves
 * the services layout to subclasses. It also sets the action bar so that save or remove is offered
 * only when the advert id is non-blank and the screen is not opened from a comparison, depending
 * on whether the advert is already in the garage.
 */
package ie.telsario.android.ui.fpa.aboutthisdealer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.service.garage.GarageService;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;

import java.util.List;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractAboutThisDealerFragment extends BaseFragment {

    protected Dealer dealer;
    private GarageService garageService;
    private String advertId;
    private boolean fromFPA;
    private boolean fromCompare;

    private ActionBarConfiguration actionBarConfiguration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required, since a null bundle throws here; the dealer must be present too,
        // because onViewCreated reads it without a check.
        Bundle arguments = getArguments();
        dealer = (Dealer) arguments.getSerializable("keyDealer");
        advertId = arguments.getString("AdvertId");
        garageService = getApplication().getGarageService();
        // True only for a non-blank advert id; a missing or whitespace-only id gives false, which
        // turns both save and remove off.
        fromFPA = StringUtils.isNotBlank(advertId);
        fromCompare = arguments.getBoolean("keyFromCompare", false);

        // A saved configuration takes precedence over the argument copy, so flag changes made by
        // getActionBarConfiguration survive recreation.
        if (savedInstanceState != null) {
            actionBarConfiguration = (ActionBarConfiguration) savedInstanceState.getSerializable("ActionBarConfigKey");
        }
        else {
            actionBarConfiguration = (ActionBarConfiguration) arguments.getSerializable("ActionBarConfigKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_this_dealer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (StringUtils.isNotBlank(dealer.getName())) {
            setTextOnView(R.id.dealer_name, dealer.getName());
        }
        else {
            setVisibility(R.id.dealer_name, View.GONE);
        }

        if (dealer.isAddressDisplayable()) {
            setTextOnView(R.id.dealer_address, formatAddress());
        }
        else {
            setVisibility(R.id.dealer_address, View.GONE);
        }

        if (StringUtils.isNotBlank(dealer.getDealerProfile())) {
            setTextOnView(R.id.dealer_profile, dealer.getDealerProfile());
        }
        else {
            setVisibility(R.id.dealer_profile, View.GONE);
        }

        List<String> services = dealer.getDealerServices();
        if (services != null && !services.isEmpty()) {
            formatServices(services);
        }
        else {
            // Only the title is hidden when there are no services, and formatServices is only ever
            // called with a non-empty list.
            setVisibility(R.id.services_offered_title, View.GONE);
        }
    }

    protected abstract void formatServices(List<String> services);

    /**
     * Joins the non-blank address lines, town, county and postcode with newlines. Example:
     * address1 "Main St" and town "Cork", with the rest blank, gives "Main St\nCork\n"; only the
     * postcode is appended without a trailing newline.
     */
    private String formatAddress() {

        StringBuilder builder = new StringBuilder();

        if (StringUtils.isNotBlank(dealer.getAddress1())) {
            builder.append(dealer.getAddress1());
            builder.append("\n");
        }
        if (StringUtils.isNotBlank(dealer.getAddress2())) {
            builder.append(dealer.getAddress2());
            builder.append("\n");
        }
        if (StringUtils.isNotBlank(dealer.getTown())) {
            builder.append(dealer.getTown());
            builder.append("\n");
        }
        if (StringUtils.isNotBlank(dealer.getCounty())) {
            builder.append(dealer.getCounty());
            builder.append("\n");
        }
        if (StringUtils.isNotBlank(dealer.getPostcode())) {
            builder.append(dealer.getPostcode());
        }

        return builder.toString();
    }

    private boolean isSaved() {
        return (garageService != null && advertId != null && garageService.isAdvertSaved(advertId));
    }

    @Override
    public ActionBarConfiguration getActionBarConfiguration() {
        // The flags are recomputed on each call from the current garage state. Example: with an
        // advert id, not from compare and already saved, remove is on and save is off; from
        // compare, both are off.
        if (actionBarConfiguration != null) {
            boolean saved = isSaved();
            actionBarConfiguration.removeEnabled = !fromCompare && fromFPA && saved;
            actionBarConfiguration.saveEnabled = !fromCompare && fromFPA && !saved;
        }
        return actionBarConfiguration;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ActionBarConfigKey", actionBarConfiguration);
    }

}
