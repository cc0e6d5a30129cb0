/*
 * Shows the basic vehicle details for a registration plate and lets the user start a paid vehicle
 * check. On resume it asks the event bus for the price and, when nothing is loaded yet, for any
 * saved report for the plate. The saved-report reply either requests the basic check or opens a
 * dialog offering to view the existing report. Replies arrive through onEvent, which fills price,
 * basicCheck and savedReport and then redraws the content and the button text. The state field
 * records whether the buy button is idle, purchasing or downloading; it is saved and restored with
 * the loaded data, so the screen comes back the same after recreation.
 */
package ie.telsario.android.ui.vpc;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.vpc.BasicCheck;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.dialog.ATDialogFactory;
import ie.telsario.android.util.FragmentHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class VehicleCheckBasicCheckFragment extends BaseFragment {

    private BasicCheck basicCheck;
    private VpcReport savedReport;
    private String price;
    private String regPlate;

    /**
     * Null until a button method first runs, and again after onDestroy; setupButton and
     * setButtonText both treat null the same as NONE.
     */
    private State state;

    /**
     * NONE means the buy button is enabled. PURCHASING is set by disableBuyButton and DOWNLOADING
     * by markButtonAsDownloading. Each button method writes the field before touching the view, so
     * the state is recorded even when no view exists yet.
     */
    private enum State {
        NONE,
        PURCHASING,
        DOWNLOADING
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_vpc_basic_check, container, false);

        // make the links clickable.
        getTextView(R.id.termsAndPrivacyPolicyText, rootView).setMovementMethod(LinkMovementMethod.getInstance());
        // The plate comes from the host activity's intent extra "Reg". onActivityCreated may
        // replace it with a saved value, and it keeps this intent value when the bundle has no
        // entry.
        AppCompatActivity currentActivity = (AppCompatActivity) getActivity();
        if (currentActivity != null) {
            regPlate = currentActivity.getIntent().getStringExtra("Reg");
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            return;
        }
        // These keys must match the ones read back in onActivityCreated; a renamed key silently
        // restores null.
        outState.putSerializable("keyVpcReport", this.savedReport);
        outState.putSerializable("vpcBasicCheck", this.basicCheck);
        outState.putSerializable("keyVpcState", this.state);
        outState.putString("keyVpcPrice", this.price);
        outState.putString("Reg", this.regPlate);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            this.savedReport = (VpcReport) savedInstanceState.getSerializable("keyVpcReport");
            this.basicCheck = (BasicCheck) savedInstanceState.getSerializable("vpcBasicCheck");
            this.state = (State) savedInstanceState.getSerializable("keyVpcState");
            this.price = savedInstanceState.getString("keyVpcPrice");
            // The default argument keeps the plate read from the intent when the saved bundle has
            // no "Reg" entry.
            this.regPlate = savedInstanceState.getString("Reg", this.regPlate);
        }
        // Content is drawn first, then the button is restored. The button methods overwrite state,
        // so setupButton is what reapplies the restored state to the new view.
        setupContent(this.getView());
        setupButton();
    }

    /**
     * Maps the restored state to the matching button method. Each method writes that same state
     * back, so reapplying it changes nothing. A null state and NONE both end in enableBuyButton.
     */
    private void setupButton(){
        if (state != null) {
            switch (state) {
                case PURCHASING:
                    disableBuyButton();
                    break;
                case DOWNLOADING:
                    markButtonAsDownloading();
                    break;
                case NONE:
                    // same as default
                default:
                    enableBuyButton();
            }
        }else{
            enableBuyButton();
        }
    }

    /**
     * With a basic check loaded, fills make, model, colour and engine size, wires both click
     * listeners, hides the search spinner and shows the details. Otherwise it shows the spinner
     * and hides the details until RETRIEVED_VPC_BASIC_CHECK calls this method again.
     */
    private void setupContent(View rootView) {
        if (rootView != null) {
            final View performSearchSpinner = rootView.findViewById(R.id.searchPerformSpinner);
            final View vpcMoreInfoView = rootView.findViewById(R.id.vpc_more_info_view);
            if (basicCheck != null) {
                getTextView(R.id.make, rootView).setText(this.basicCheck.getMake());
                getTextView(R.id.model, rootView).setText(this.basicCheck.getModel());
                getTextView(R.id.colour, rootView).setText(this.basicCheck.getColour());
                getTextView(R.id.engine_size, rootView).setText(this.basicCheck.getEngineSizeText());

                // add click.
                rootView.findViewById(R.id.vpcStartButton).setOnClickListener(startCheckListener);
                rootView.findViewById(R.id.whats_in_the_check).setOnClickListener(checkListListener);

                performSearchSpinner.setVisibility(View.GONE);
                vpcMoreInfoView.setVisibility(View.VISIBLE);
            } else {
                performSearchSpinner.setVisibility(View.VISIBLE);
                vpcMoreInfoView.setVisibility(View.GONE);
            }
        }
    }

    private TextView getTextView(int id, View parent) {
        return (TextView) parent.findViewById(id);
    }

    /**
     * Sets PURCHASING, labels the button as purchasing and disables it, so it cannot be tapped
     * again while the check starts.
     */
    private void disableBuyButton() {
        state = State.PURCHASING;
        View parent = getView();
        if (parent != null) {
            final Button button = (Button) parent.findViewById(R.id.vpcStartButton);
            button.setText(R.string.purchasing);
            button.setEnabled(false);
        }
    }

    /**
     * Hides the download spinner and stops its animation, then labels and enables the button. For
     * example, price "10" gives "Buy a 10 Vehicle Check"; with no price the label falls back to
     * the plain string resource.
     */
    public void enableBuyButton() {
        state = State.NONE;
        View parent = getView();
        if (parent != null) {
            View spinnerView = parent.findViewById(R.id.download_spinner);
            spinnerView.setVisibility(View.GONE);
            spinnerView.clearAnimation();

            final Button button = (Button) parent.findViewById(R.id.vpcStartButton);
            if (price != null) {
                button.setText("Buy a " + price + " Vehicle Check");
            } else {
                button.setText(R.string.buy_vehicle_check);
            }
            button.setEnabled(true);
        }

    }

    /**
     * Disables the button, shows the downloading label and starts the spin animation on the
     * download spinner. Only enableBuyButton hides and stops that spinner again.
     */
    public void markButtonAsDownloading() {
        state = State.DOWNLOADING;
        View parent = getView();
        if (parent != null) {
            final Button button = (Button) parent.findViewById(R.id.vpcStartButton);
            button.setText(R.string.downloading_report);
            button.setEnabled(false);

            //Start spinner animation
            View spinnerView = parent.findViewById(R.id.download_spinner);
            spinnerView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.spin);
            spinnerView.startAnimation(animation);
        }

    }

    /**
     * A click does nothing until the terms checkbox is ticked; an unticked box brings up an alert
     * dialog. When ticked and the basic check needs no user details, it builds a VpcReport for the
     * plate stamped with the current time in milliseconds and attaches the basic check. It then
     * fires START_VPC_CHECK with that report and the link-tracking data. When user details are
     * required, this listener does nothing.
     */
    private View.OnClickListener startCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final View parent = getView();
            if (parent != null) {
                final CheckBox termsAndConditionsCheckBox = (CheckBox) parent.findViewById(R.id.checkbox_t_and_c);
                if(termsAndConditionsCheckBox != null) {
                    if (termsAndConditionsCheckBox.isChecked()) {
                        if (!basicCheck.areUserDetailsRequired()) {
                            Map<EventKey, Object> params = new HashMap<EventKey, Object>();
                            VpcReport info = new VpcReport(regPlate, new Date().getTime());
                            info.setBasicCheck(basicCheck);
                            // The button moves to PURCHASING before the event fires, so it is
                            // already disabled while listeners handle the purchase.
                            disableBuyButton();
                            params.put(EventKey.VPC_REPORT, info);
                            params.put(EventKey.LINK_TRACK_DATA, LinkTracker.vpcBuyCheck(false));
                            fireEvent(SystemEvent.START_VPC_CHECK, params);
                        }
                    } else {
                        ATDialogFactory.showAlertDialog(R.string.sign_in_terms_box_dialog_title,
                                R.string.sign_in_terms_box_dialog_message,
                                getFragmentManager());
                    }
                }
            }
        }
    };

    private View.OnClickListener checkListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchCheckList();
        }
    };


    /**
     * Opens the checklist full screen and passes the list under "keyVpcCheckList", the key
     * VpcCheckListFragment reads from its arguments. The cast succeeds only if getChecklist
     * returns an ArrayList.
     */
    private void launchCheckList() {
        if (basicCheck != null) {
            LinkTracker.trackVpcResultsCheckList(getEventBus());
            VpcCheckListFragment fragment = new VpcCheckListFragment();
            Bundle args = new Bundle();
            args.putStringArrayList("keyVpcCheckList", (ArrayList<String>) basicCheck.getChecklist());
            fragment.setArguments(args);
            FragmentHelper.launchFragmentFullScreen(getFragmentManager(), fragment, true);
        }
    }

    /**
     * With no saved report for the plate, the basic check is requested. Otherwise the user is
     * asked, and the dialog's answer comes back as POSITIVE_BUTTON_CLICKED or
     * NEGATIVE_BUTTON_CLICKED in onEvent.
     */
    private void onSavedReportRetrieved(final Map<EventKey, Object> params) {
        this.savedReport = (VpcReport) EventBus.getParameter(EventKey.VPC_REPORT, params);
        if (this.savedReport == null) {
            requestBasicCheck();
        } else {
            promptUserToRetrieveReport();
        }
    }

    private void requestBasicCheck() {
        fireEvent(SystemEvent.REQUEST_VPC_BASIC_CHECK, EventBus.createEventParam(EventKey.VPC_REG, regPlate));
    }

    /**
     * The price is requested only while unknown. The saved-report lookup runs only when neither
     * basicCheck nor savedReport is held, so a restored or already-loaded fragment does not fetch
     * again.
     */
    @Override
    protected void doResume(){
        if (price == null) {
            fireEvent(SystemEvent.REQUEST_VPC_PRICE);
        }
        if (basicCheck == null && savedReport == null) {
            // Asynchronously Retrieve the existing report
            fireEvent(SystemEvent.GET_VPC_SAVED_REPORT, EventBus.createEventParam(EventKey.VPC_REG, regPlate));
        }
        //Set correct button text
        this.setButtonText();
    }

    @Override
    public List<SystemEvent> getEventsToListenFor() {
        List<SystemEvent> events = new ArrayList<SystemEvent>();
        events.add(SystemEvent.RETRIEVED_VPC_PRICE);
        events.add(SystemEvent.RETRIEVED_VPC_BASIC_CHECK);
        events.add(SystemEvent.RETRIEVED_VPC_SAVED_REPORT);
        events.add(SystemEvent.POSITIVE_BUTTON_CLICKED);
        events.add(SystemEvent.NEGATIVE_BUTTON_CLICKED);
        return events;
    }

    @Override
    public void onEvent(SystemEvent event, Map<EventKey, Object> params) {
        switch (event) {
            case RETRIEVED_VPC_PRICE:
                // Stores the text form of whatever object the event carries, then refreshes the
                // label.
                this.price = params.get(EventKey.VPC_PRICE).toString();
                this.setButtonText();
                break;
            case RETRIEVED_VPC_BASIC_CHECK:
                this.onBasicCheckRetrieved(params);
                break;
            case RETRIEVED_VPC_SAVED_REPORT:
                this.onSavedReportRetrieved(params);
                break;
            case POSITIVE_BUTTON_CLICKED:
                // Positive button = "New Report"
                this.requestBasicCheck();
                break;
            case NEGATIVE_BUTTON_CLICKED:
                // Negative button = "Retrieve"
                this.handleRetrieveReport();
                break;
        }
    }

    /**
     * A network error shows its message and closes the activity. A missing or invalid basic check
     * goes to the vehicle-not-found path, which also closes it. Only a valid check draws the
     * details and the button text.
     */
    private void onBasicCheckRetrieved(final Map<EventKey, Object> params) {
        if (params.containsKey(EventKey.NETWORK_ERROR)) {
            AppCompatActivity currentActivity = (AppCompatActivity) getActivity();
            if (currentActivity != null) {
                Toast.makeText(currentActivity, (CharSequence) EventBus.getParameter(EventKey.NETWORK_ERROR, params), Toast.LENGTH_LONG).show();
                currentActivity.finish();
            }
        } else {
            this.basicCheck = (BasicCheck) EventBus.getParameter(EventKey.VPC_BASIC_CHECK, params);
            if (this.basicCheck == null || !this.basicCheck.isValid()) {
                // handle invalid reg plate.
                handleVehicleNotFound();
            } else {
                setupContent(getView());
                setButtonText();
            }
        }
    }

    private void handleVehicleNotFound() {
        AppCompatActivity currentActivity = (AppCompatActivity) getActivity();
        if (currentActivity != null) {
            Toast.makeText(currentActivity, R.string.error_fetching_vpc_msg, Toast.LENGTH_LONG).show();
            currentActivity.finish();
        }
    }

    /**
     * Copies the basic check out of the saved report and shows the approved-report fragment over
     * android.R.id.content, passing the report under "keyVpcReport". Without a saved report it
     * shows a short toast and closes the activity.
     */
    private void handleRetrieveReport() {
        if (this.savedReport != null) {
            this.basicCheck = savedReport.getBasicCheck();
            VehicleCheckApprovedReportFragment fragment = new VehicleCheckApprovedReportFragment();
            Bundle args = new Bundle();
            args.putSerializable("keyVpcReport", this.savedReport);
            fragment.setArguments(args);
            FragmentHelper.launchFragmentInContainer(getFragmentManager(), fragment, android.R.id.content, true, false);
        } else {
            Toast.makeText(getActivity(), "Failed to retrieve report", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Changes the label only while the button is idle (state null or NONE), so the purchasing and
     * downloading labels are kept. The continue label wins when the basic check needs user
     * details. Otherwise, a non-blank price such as "10" gives "Buy a 10 Vehicle Check". With
     * neither, the text is left unchanged.
     */
    private void setButtonText() {
        final View rootView = this.getView();
        if (rootView != null) {
            final Button buyButton = (Button) rootView.findViewById(R.id.vpcStartButton);
            if (buyButton != null) {
                if (this.state == null || this.state == State.NONE) {
                    if (this.basicCheck != null && this.basicCheck.areUserDetailsRequired()) {
                        buyButton.setText(R.string.continueText);
                    } else if(StringUtils.isNotBlank(this.price)) {
                        buyButton.setText("Buy a " + price + " Vehicle Check");
                    }
                }
            }
        }
    }

    /**
     * The positive button is "New Report" and the negative one is "Retrieve"; onEvent maps the
     * replies the same way.
     */
    private void promptUserToRetrieveReport() {
        ATDialogFactory.showPromptDialog(R.string.existing_report,
                String.format("A report already exists for %s. Do you wish to view this now?",regPlate),
                "New Report", "Retrieve", getFragmentManager());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view; onCreateView reads the plate from the intent again when the view
        // is rebuilt.
        regPlate = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the loaded data, price and state means a fresh instance starts with the spinner
        // and an idle button.
        this.basicCheck = null;
        this.price = null;
        this.state = null;
    }
}
