/*
 * Collects an enquiry and sends it to the seller of an advert or to a dealer passed in the launch
 * intent. On create it reads the extras, sets up the title spinner and fills the form from saved
 * enquiry preferences if any exist. onSend requires the consent checkbox and validates the fields.
 * It then builds an EmailRequest, saves it as preferences and broadcasts it for sending while the
 * submit button is disabled. The completion event re-enables the button and either shows the
 * network error or confirms and finishes. Leaving without consent deletes the saved preferences.
 */
package ie.telsario.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.dealer.EmailRequest;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.dialog.ATDialogFactory;
import ie.telsario.android.ui.widget.LabelledSpinnerAdapter;
import ie.telsario.android.util.AndroidUtils;
import ie.telsario.android.validation.InputField;
import ie.telsario.android.validation.InputValidator;
import ie.telsario.android.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class EmailSellerActivity extends BaseEventActivity {

    public static final String ADVERT_KEY = "keyAdvert";
    public static final String DEALER_KEY = "keyDealer";
    public static final String CONTEXT_HEADING_KEY = "keyContextHeading";

    /**
     * True when an advert or a dealer was supplied; it adds the telephone field to pre-filling,
     * validation and the request.
     */
    private boolean emailDealer;
    private FullPageAd advert;
    private Dealer dealer;
    private String contextHeading;

    @Override
    protected void doCreate(final Bundle savedInstanceState) {

        setContentView(R.layout.activity_email_seller);

        configureActionBar();

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        Intent intent = getIntent();

        if (intent != null) {

            Bundle bundle = intent.getExtras();

            getIntentExtras(bundle);
        }

        // Computed after the extras are read and before initContent, whose pre-fill step depends
        // on it.
        emailDealer = (advert != null || dealer != null);

        initActionBarConfiguration();

        initContent();
    }

    private void initContent() {

        if (contextHeading != null) {

            TextView contextHeadingTxt = (TextView) findViewById(R.id.advert_title);

            contextHeadingTxt.setText(Html.fromHtml(contextHeading));
        }

        Spinner spinner = (Spinner) findViewById(R.id.enquiry_title);

        LabelledSpinnerAdapter adapter = new LabelledSpinnerAdapter(this,
                R.layout.spinner_enquiry_item, getResources().getStringArray(R.array.enquiry_titles),
                R.string.enquiry_title);

        spinner.setAdapter(adapter);

        // Pre-fills only when a previous send stored details; otherwise the form starts empty.
        if (getCSAApplication().getApplicationPreferences().hasEmailDealerPreferences()) {
            prePopulatePreferences(spinner, adapter);
        }
    }

    private void prePopulatePreferences(final Spinner spinner, final LabelledSpinnerAdapter adapter) {
        EmailRequest emailRequest = getCSAApplication().getApplicationPreferences().getEmailDealerPreferences();

        //Set spinner
        spinner.setSelection(adapter.getPosition(emailRequest.getTitle()));

        //Set textviews
        setEditTextValue(R.id.first_name, emailRequest.getForename());
        setEditTextValue(R.id.surname, emailRequest.getSurname());
        setEditTextValue(R.id.email, emailRequest.getEmailAddress());

        if (emailDealer) {
            setEditTextValue(R.id.telephone, emailRequest.getTelephone());
        }

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_gdpr);
        // Restores the stored consent flag; a request saved by sendEmail carries true, so it
        // pre-ticks the box.
        checkBox.setChecked(emailRequest.getGDPRStatus());
    }

    private void setEditTextValue(final int resId, final String text) {
        // A blank or null stored value leaves the field untouched, as does a view that is not in
        // the layout.
        if (StringUtils.isNotBlank(text)) {
            EditText editText = (EditText) findViewById(resId);
            if (editText != null) {
                editText.setText(text, TextView.BufferType.EDITABLE);
            }
        }
    }

    private void getIntentExtras(final Bundle bundle) {

        if (bundle != null) {

            // Either key may be absent, leaving that field null; a missing bundle leaves all three
            // fields null.
            advert = (FullPageAd) bundle.get(ADVERT_KEY);

            dealer = (Dealer) bundle.get(DEALER_KEY);

            contextHeading = bundle.getString(CONTEXT_HEADING_KEY);
        }

    }

    private void initActionBarConfiguration() {
        ActionBarConfiguration actionBarConfiguration = new ActionBarConfiguration();
        // Installs a default configuration and applies it straight away.
        setActionBarConfiguration(actionBarConfiguration);
        updateActionBarConfiguration(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                // Runs before finish so that a form without consent does not leave stored details
                // behind.
                clearSavedData();
                finish();
                break;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler for the send button. Consent is checked before validation, so an unticked box
     * shows only the consent prompt even when fields are also invalid.
     */
    public void onSend(View view) {

        CheckBox gdprCheckBox = (CheckBox) findViewById(R.id.checkbox_gdpr);

        if (gdprCheckBox != null && !gdprCheckBox.isChecked()) {
            showGDPRAlert();
            return;
        }

        ValidationResult validationResult = validateForm();

        if (validationResult.isValid()) {
            sendEmail();
        } else {
            showAlertDialog(R.string.form_error_dialog_title, validationResult.getErrorMessage());
        }
    }

    private void showGDPRAlert() {
        // The second button raises LAUNCH_PRIVACY_POLICY, which onEvent turns into opening the
        // privacy policy screen.
        ATDialogFactory.showPromptDialog(R.string.consent_dialog_title, "You must consent to the supplied data being sent to complete this action",
                "OK", "Privacy", SystemEvent.POSITIVE_BUTTON_CLICKED, SystemEvent.LAUNCH_PRIVACY_POLICY,
                SystemEvent.DISMISS_NOTIFICATION, getSupportFragmentManager());
    }

    private void sendEmail() {

        // Stays disabled until EMAIL_SELLER_COMPLETE arrives and handleEmailEvent re-enables it,
        // so repeated taps cannot start further sends meanwhile.
        toggleButton(false);

        Spinner titleSpinner = (Spinner) findViewById(R.id.enquiry_title);
        TextView firstNameTxt = (TextView) findViewById(R.id.first_name);
        TextView surnameTxt = (TextView) findViewById(R.id.surname);
        TextView telNoTxt = (TextView) findViewById(R.id.telephone);
        TextView emailTxt = (TextView) findViewById(R.id.email);
        TextView messageTxt = (TextView) findViewById(R.id.message);


        EmailRequest emailRequest = null;

        if (advert != null) {
            emailRequest = new EmailRequest(advert);
        }

        // When both an advert and a dealer were passed, the dealer request replaces the advert
        // one.
        if (dealer != null) {
            emailRequest = new EmailRequest(dealer);
        }

        if (emailRequest != null) {
            emailRequest.setTitle((String) titleSpinner.getSelectedItem());
            emailRequest.setForename(getTextViewValue(firstNameTxt));
            emailRequest.setSurname(getTextViewValue(surnameTxt));
            emailRequest.setPer_email(getTextViewValue(emailTxt));
            emailRequest.setLead_comment(getTextViewValue(messageTxt));
            // Consent is known to be ticked here because onSend returns early otherwise.
            emailRequest.setGDPRStatus(true);

            if (emailDealer) {
                emailRequest.setPer_workphone(getTextViewValue(telNoTxt));
            }

            // Saved before sending so the next enquiry form can be pre-filled from these values.
            saveEmailPreferences(emailRequest);

            getEventBus().activateSystemEvent(SystemEvent.SEND_SELLER_EMAIL, EventBus.createEventParam(EventKey.EMAIL_REQUEST, emailRequest));
        }
    }

    private void saveEmailPreferences(final EmailRequest emailRequest) {
        getCSAApplication().getApplicationPreferences().saveEmailDealerPreferences(emailRequest);
    }

    /**
     * Validates in two stages. First every required field must be entered, with telephone included
     * only when emailDealer is true. Only if that passes are the telephone and email formats
     * checked, and their messages are appended to the same result. For example, an empty surname
     * returns the missing-field error alone, with no format messages.
     */
    private ValidationResult validateForm() {

        ValidationResult validationResult;
        Spinner titleSpinner = (Spinner) findViewById(R.id.enquiry_title);
        TextView firstNameTxt = (TextView) findViewById(R.id.first_name);
        TextView surnameTxt = (TextView) findViewById(R.id.surname);
        TextView telNoTxt = (TextView) findViewById(R.id.telephone);
        TextView emailTxt = (TextView) findViewById(R.id.email);
        TextView messageTxt = (TextView) findViewById(R.id.message);

        InputField firstName = new InputField(getLabelText(R.string.enquiry_first_name), getTextViewValue(firstNameTxt));
        InputField surname = new InputField(getLabelText(R.string.enquiry_last_name), getTextViewValue(surnameTxt));

        InputField email = new InputField(getLabelText(R.string.enquiry_email), getTextViewValue(emailTxt));
        InputField message = new InputField(getLabelText(R.string.enquiry_message_label), getTextViewValue(messageTxt));
        InputField title = new InputField(getLabelText(R.string.enquiry_title), (String) titleSpinner.getSelectedItem());
        InputField telNo = new InputField(getLabelText(R.string.enquiry_telephone), getTextViewValue(telNoTxt));

        if (emailDealer) {
            //Validate first name, surname, phone, email, message and title
            validationResult = InputValidator.inputFieldsEntered(firstName, surname, telNo, email, message, title);
        } else {
            //Validate first name, surname, email, message and title
            validationResult = InputValidator.inputFieldsEntered(firstName, surname, email, message, title);
        }

        if (validationResult.isValid()) {
            if (emailDealer) {
                ValidationResult validationResult1 = InputValidator.telNumberFieldEntered(telNo);
                if (!validationResult1.isValid()) {
                    validationResult.appendMessage(validationResult1.getErrorMessage());
                }
            }

            ValidationResult validationResult2 = InputValidator.validEmailsEntered(email);
            if (!validationResult2.isValid()) {
                validationResult.appendMessage(validationResult2.getErrorMessage());
            }
        }

        return validationResult;
    }

    /**
     * Returns null for a missing view, so validation and the request receive null rather than an
     * empty string.
     */
    private String getTextViewValue(final TextView textView) {
        if (textView != null) {
            if (textView.getText() != null) {
                return textView.getText().toString();
            }
        }

        return null;
    }

    private String getLabelText(final int resId) {
        return getResources().getString(resId);
    }

    private void showAlertDialog(final int titleId, final String message) {
        ATDialogFactory.showAlertDialog(titleId, message, getSupportFragmentManager());
    }

    /**
     * Returns only these two events, as a read-only list, without adding any from the superclass.
     */
    @Override
    public Collection<SystemEvent> getEventsToListenFor() {
        List<SystemEvent> completeEvents = new ArrayList<>();

        Collections.addAll(completeEvents, new SystemEvent[]{
                SystemEvent.EMAIL_SELLER_COMPLETE,
                SystemEvent.LAUNCH_PRIVACY_POLICY
        });

        return Collections.unmodifiableList(completeEvents);
    }

    @Override
    public void onEvent(SystemEvent systemEvent, Map<EventKey, Object> eventParams) {
        switch (systemEvent) {
            case EMAIL_SELLER_COMPLETE: {
                handleEmailEvent(eventParams);
                break;
            }
            case LAUNCH_PRIVACY_POLICY: {
                launchPrivacyPolicyActivity();
                break;
            }
        }
    }

    private void launchPrivacyPolicyActivity() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }


    private void toggleButton(final boolean enabled) {
        Button submitBtn = (Button) findViewById(R.id.submitButton);
        if (submitBtn != null) {
            if (enabled) {
                submitBtn.setEnabled(true);
            } else {
                submitBtn.setEnabled(false);
            }
        }
    }


    /**
     * The button is re-enabled first so the user can retry after an error. A NETWORK_ERROR entry
     * marks a failure, and its string is shown as a pop-up while the screen stays open. Otherwise
     * the send is treated as successful and the activity closes.
     */
    private void handleEmailEvent(final Map<EventKey, Object> eventParams) {

        toggleButton(true);

        if (eventParams.containsKey(EventKey.NETWORK_ERROR)) {
            String message = (String) eventParams.get(EventKey.NETWORK_ERROR);
            AndroidUtils.displayPopUpMessage(this, message, true);
        } else {
            Toast.makeText(this, "Email sent successfully", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Cleanup runs after the superclass handles the back press; the checkbox view can still be
        // read at that point.
        super.onBackPressed();

        clearSavedData();
    }

    /**
     * Stored details are deleted only when consent is unticked; a ticked box keeps them for the
     * next enquiry.
     */
    private void clearSavedData() {
        CheckBox gdprCheckBox = (CheckBox) findViewById(R.id.checkbox_gdpr);

        if (gdprCheckBox != null && !gdprCheckBox.isChecked()) {
            getCSAApplication().getApplicationPreferences().removeEmailDealerPreferences();
        }
    }
}
