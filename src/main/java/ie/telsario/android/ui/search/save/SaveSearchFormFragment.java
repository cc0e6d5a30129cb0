/*
 * Shows a form that asks for a name for the last-run search, previews that search's criteria as
 * label/value rows, and asks for the search to be saved through the event bus. onCreateView wires
 * up the name filters, the save button and the alerts toggle, then restores or builds the criteria
 * list. On each resume, updateView draws the rows, reapplies the save-button state, sets the
 * toggle from preferences and suggests a name. saveSearch checks the name, disables the button and
 * fires REQUEST_SAVE_SEARCH; SAVE_SEARCH_COMPLETE then either re-enables the button with an error
 * or closes the activity. toggleSaveButton keeps saveBtnEnabled in step with the button, and the
 * instance-state bundle carries it across recreation.
 */
package ie.telsario.android.ui.search.save;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.NameValue;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.persistence.SavedSearchDAO;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.link.LinkTracker;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.garage.alerts.ManageAlertsFragment;
import ie.telsario.android.ui.garage.searches.NewSaveSearchAction;
import ie.telsario.android.ui.garage.searches.SetAlertsToggleListener;
import ie.telsario.android.ui.navigation.NavigationRoute;
import ie.telsario.android.ui.search.SearchFormContentProvider;
import ie.telsario.android.ui.widget.buttons.ATToggleButton;
import ie.telsario.android.util.AndroidUtils;
import ie.telsario.android.util.FragmentHelper;
import ie.telsario.android.util.SavedSearchUtil;
import ie.telsario.android.validation.PostcodeValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Ask user to enter name of the search & displays an informative criteria list
 */
public class SaveSearchFormFragment extends BaseFragment {

    /**
     * View items
     */
    private EditText nameField;

    /**
     * Whether the button is enabled
     */
    private boolean saveBtnEnabled = true;

    /**
     * Holds the current list of criteria that should be displayed
     */
    private ArrayList<NameValue<String, String>> list;

    /**
     * Hold the current search criteria
     */
    private SearchCriteria searchCriteria;

    /**
     * Alerts toggle: the LEFT position means alerts on and RIGHT means off, as read by
     * alertsEnabled and set by updateAlertsToggle.
     */
    private ATToggleButton toggleButton;

    /**
     * Delegates every tap on the save button to saveSearch.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            saveSearch();
        }
    };

    /**
     * Rejects any edit whose resulting full text fails SavedSearchUtil.validate, so the check
     * covers the whole name and not just the typed characters.
     */
    static class SavedSearchNameFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            // end > start only when characters are inserted. Deletions arrive with an empty
            // source, so they pass unchecked and the user can always remove text.
            if (end > start) {
                String destTxt = dest.toString();
                // Rebuilds the text the field would hold after the edit. For example, dest "Ford"
                // with dstart = dend = 4 and source " X" gives "Ford X".
                String resultingTxt =
                        destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                if (!SavedSearchUtil.validate(resultingTxt)) {
                    // An empty replacement discards the inserted characters, so the field keeps
                    // its previous text.
                    return "";
                }
            }
            // accept the input unchanged
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save_search, container, false);

        //TEXT
        nameField = (EditText) view.findViewById(R.id.search_name_field);
        // Android applies filters in array order, and each filter receives the previous filter's
        // output. The name check therefore sees input already cut to fit the 30-character limit.
        nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30), new SavedSearchNameFilter()});

        view.findViewById(R.id.saveBtn).setOnClickListener(saveClickListener);
        toggleButton = (ATToggleButton) view.findViewById(R.id.multi_select_toggle);
        // The toggle listener gets the event bus, fragment manager and preferences, so toggle
        // changes can be handled outside this fragment.
        toggleButton.initialise(new SetAlertsToggleListener(getEventBus(), getFragmentManager(),
                getApplication().getApplicationPreferences()));

        //BUNDLE
        if (savedInstanceState != null) {
            // Restoring the list from the bundle avoids rebuilding it after recreation. The cast
            // is unchecked.
            list = (ArrayList<NameValue<String, String>>) savedInstanceState.getSerializable("keyNameValueList");
        }

        //SEARCH CRITERIA
        searchCriteria = getApplication().getSearchManager().getLastRunSearchCriteria(null);
        // The list is built from the criteria only when nothing was restored.
        if (list == null) {
            list = getCriteriaToSave();
        }

        return view;
    }

    @Override
    protected void doResume() {
        // Redraws everything on each resume, so the rows, button state and toggle reflect the
        // current model.
        updateView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("keySaveEnabled", saveBtnEnabled);
            outState.putSerializable("keyNameValueList", list);
            if (toggleButton != null) {
                outState.putSerializable("keyTogglePosition", toggleButton.getTogglePosition());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the flag that updateView later passes to toggleSaveButton, so a save still
            // in progress keeps the button disabled.
            saveBtnEnabled = savedInstanceState.getBoolean("keySaveEnabled");
        }
    }

    /**
     * Update the UI with the latest model data
     */
    private void updateView() {
        final TableLayout layout = (TableLayout) findViewById(R.id.saveCriteria);
        // Clears the old rows, so repeated resumes don't duplicate them.
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Two columns are used only on tablets with more than 10 criteria. For example, 11 items
        // on a tablet give two columns in 6 rows.
        boolean twoCols = isTablet && list.size() > 10;
        if (twoCols) {
            View view = getView();
            if (view != null) {
                int widthPx = (int) getResources().getDimension(R.dimen.max_screen_width);
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(widthPx, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
                // Limits the fragment's root width to max_screen_width and centres it
                // horizontally.
                view.setLayoutParams(param);
            } else {
                // Without a root view, the layout falls back to a single column.
                twoCols = false;
            }
        }

        int index = 0;
        int maxSize = list.size();
        // Each pass draws one row, which uses one item in single-column mode and two items in
        // two-column mode.
        while (index < maxSize) {
            NameValue<String, String> nv = list.get(index);
            View curView = inflater.inflate(R.layout.list_item_save_search_criteria, null);
            if (curView != null) {
                TextView name = (TextView) curView.findViewById(R.id.name_label);
                TextView value = (TextView) curView.findViewById(R.id.value_label);
                name.setText(nv.getName());
                value.setText(nv.getValue());
                index++;

                if (twoCols) {
                    //2nd column items...
                    if (index < maxSize) {
                        nv = list.get(index);
                    } else {
                        //make one blank
                        nv = new NameValue<String, String>("", "");
                    }
                    TextView name1 = (TextView) curView.findViewById(R.id.name_label_col2);
                    TextView value1 = (TextView) curView.findViewById(R.id.value_label_col2);
                    name1.setText(nv.getName());
                    // The second-column views are made visible only in two-column mode.
                    name1.setVisibility(View.VISIBLE);
                    value1.setText(nv.getValue());
                    value1.setVisibility(View.VISIBLE);
                    index++;
                }

                layout.addView(curView);
            }
        }
        // Reapplies the current or restored button state to the freshly found button.
        toggleSaveButton(saveBtnEnabled);
        // Passing null makes the toggle take its position from the saved notification preference.
        updateAlertsToggle(null);
        // A name is suggested only when the field is empty, so typed or restored text is kept.
        populateName();
    }

    private void updateAlertsToggle(Map<EventKey, Object> params) {
        // Defaults to RIGHT (alerts off) when neither event parameters nor the application are
        // available.
        ATToggleButton.TogglePosition state = ATToggleButton.TogglePosition.RIGHT;
        if (params != null) {
            Boolean isEnabled = (Boolean) params.get(EventKey.TOGGLE_ON);
            // A TOGGLE_ON value of true gives LEFT. A missing or false value gives RIGHT.
            state = Boolean.TRUE.equals(isEnabled) ? ATToggleButton.TogglePosition.LEFT : ATToggleButton.TogglePosition.RIGHT;
        } else {
            TelsarioSearchApplication application = getApplication();
            if (application != null) {
                // BooleanUtils.isTrue treats a null preference as false, which gives RIGHT.
                state = BooleanUtils.isTrue(application.getApplicationPreferences().isSavedSearchNotificationOn())
                        ? ATToggleButton.TogglePosition.LEFT : ATToggleButton.TogglePosition.RIGHT;
            }
        }
        toggleButton.toggleButton(state);
    }

    private void populateName() {
        if (nameField.getText().length() == 0) {
            String suggestName = SavedSearchUtil.getName(searchCriteria);
            nameField.setText(suggestName);
        }
    }

    /**
     * When save search button is clicked, validate the name and request the search to be saved.
     */
    private void saveSearch() {
        // Disables the button first, so repeated taps can't send duplicate requests. Each
        // validation failure re-enables it.
        toggleSaveButton(false);
        String name = nameField.getText().toString();
        if (StringUtils.isBlank(name)) {
            AndroidUtils.displayPopUpMessage(getActivity(), "Please give your search a name", false);
            toggleSaveButton(true);
        } else if (!validName(name)) {
            AndroidUtils.displayPopUpMessage(getActivity(), "Please enter a unique name for this search", false);
            toggleSaveButton(true);
        } else {
            // The button stays disabled until handleSaveComplete reports the outcome.
            saveSearchToCloud(name);
        }

    }

    private void saveSearchToCloud(String name) {
        // The SavedSearch travels in the event parameters under the SAVED_SEARCH key.
        Map<EventKey, Object> eventParams = EventBus.createEventParam(EventKey.SAVED_SEARCH, getSavedSearch(name));
        fireEvent(SystemEvent.REQUEST_SAVE_SEARCH, eventParams);
    }

    private void toggleSaveButton(boolean enabled) {
        Button saveBtn = (Button) findViewById(R.id.saveBtn);
        if (saveBtn != null) {
            if (enabled) {
                saveBtn.setText(R.string.save);
                saveBtn.setEnabled(true);
            } else {
                saveBtn.setText(R.string.saving);
                saveBtn.setEnabled(false);
            }
        }
        saveBtnEnabled = enabled;
    }

    /**
     * A saved search is invalid if it has a blank or non-unique name.
     *
     * @param name the name
     * @return true if the name is valid
     */
    private boolean validName(String name) {
        SavedSearchDAO dao = getApplication().getDatabaseTableFactory().getSavedSearchDAO();
        // Checks for a blank name before asking the DAO whether the name is unique.
        return StringUtils.isNotBlank(name) && dao.isUnique(name);
    }

    private SavedSearch getSavedSearch(String name) {
        // Builds the SavedSearch with a null first argument, the channel as a string, the toggle's
        // alert choice and the full criteria.
        return new SavedSearch(null, name, searchCriteria.getChannel().toString(),
                alertsEnabled(), searchCriteria);
    }

    private boolean alertsEnabled() {
        // Returns false when the toggle is gone, for example after onDestroyView.
        return ((toggleButton != null) && (toggleButton.getTogglePosition() == ATToggleButton.TogglePosition.LEFT));
    }

    /**
     * Get a nicely ordered list of search parameters to show the user in the saved search preview
     *
     * @return a list of search parameters in a more readable format with labels and nice values
     */
    private ArrayList<NameValue<String, String>> getCriteriaToSave() {
        ArrayList<NameValue<String, String>> listToSave = new ArrayList<NameValue<String, String>>();
        SearchParameter sp;

        Channel channel = searchCriteria.getChannel();
        NavigationRoute route = NavigationRoute.fromChannel(channel);

        // Walks the refinements in the form's order for the channel's route, so the preview lists
        // them in that order.
        for (SearchRefinement searchRefinement : SearchFormContentProvider.getFormOptionsInOrder(route)) {
            sp = searchCriteria.getSearchParameter(searchRefinement);
            // Skips parameters that are absent or forced.
            if (sp != null && sp.isNotForced()) {
                String fieldName;
                String fieldValue = sp.getName();
                // Blank display values are left out of the preview.
                if (StringUtils.isNotBlank(fieldValue)) {
                    fieldName = searchRefinement.getLabel(channel);
                    switch (searchRefinement) {
                        case POSTCODE:
                            // Only the postcode value is reformatted for display; every other
                            // value is shown as returned by getName.
                            fieldValue = PostcodeValidator.formatPostcode(fieldValue);
                            break;
                        default:
                            break;
                    }
                    listToSave.add(new NameValue<String, String>(fieldName, fieldValue));
                }
            }
        }
        return listToSave;
    }

    @Override
    public void onEvent(SystemEvent event, Map<EventKey, Object> reqParams) {
        switch (event) {
            case SAVE_SEARCH_COMPLETE:
                handleSaveComplete(reqParams);
                break;
            case OPEN_MANAGE_ALERTS_FROM_DIALOG:
                ManageAlertsFragment fragment = new ManageAlertsFragment();
                fragment.setAction(new NewSaveSearchAction());
                fragment.setFromDialogDuringSave(true);
                // Opens manage-alerts full screen with a NewSaveSearchAction, marked as opened
                // from the dialog during a save, and records the link.
                FragmentHelper.launchFragmentFullScreen(getFragmentManager(), fragment, true);
                LinkTracker.trackManageAlertsSettings(getEventBus());
                break;
            case SAVE_SEARCH_CANCELLED:
                // Cancelling the alerts dialog switches the toggle back to alerts off.
                toggleButton.toggleButton(ATToggleButton.TogglePosition.RIGHT);
                LinkTracker.trackDontWantAlerts(getEventBus());
                break;
            case UPDATE_ALERTS_TOGGLE:
                updateAlertsToggle(reqParams);
                break;
            default:
                break;
        }
    }

    private void handleSaveComplete(Map<EventKey, Object> params) {
        String error = (String) EventBus.getParameter(EventKey.DATABASE_ERROR, params);
        // A DATABASE_ERROR parameter signals failure. Its text is shown, and the button is
        // re-enabled so the user can retry.
        if (error != null) {

            toggleSaveButton(true);
            AndroidUtils.displayPopUpMessage(getActivity(), error, false);

        } else {
            Toast.makeText(getActivity(), R.string.save_search_successful, Toast.LENGTH_SHORT).show();
            // On success the whole activity finishes after the toast.
            getActivity().finish();
        }
    }

    @Override
    public List<SystemEvent> getEventsToListenFor() {
        return Arrays.asList(SystemEvent.POSITIVE_BUTTON_CLICKED, SystemEvent.SAVE_SEARCH_COMPLETE, SystemEvent.SAVE_SEARCH,
                SystemEvent.SAVE_SEARCH_CANCELLED,
                SystemEvent.OPEN_MANAGE_ALERTS_FROM_DIALOG, SystemEvent.UPDATE_ALERTS_TOGGLE);
    }

    @Override
    public ActionBarConfiguration getActionBarConfiguration() {
        ActionBarConfiguration config = new ActionBarConfiguration();
        // Turns off the action bar's save entry, since this form has its own save button.
        config.saveEnabled = false;
        return config;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to views and data. onCreateView restores or rebuilds them for the
        // next view.
        nameField = null;
        list = null;
        searchCriteria = null;
        toggleButton = null;
    }

}
