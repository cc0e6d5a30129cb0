/*
 * Builds the listeners and text watchers that link search form rows back to the
 * SearchFormListAdapter given at construction. The inner listeners read that adapter's search
 * criteria and call its methods. Remove and checkbox taps change a parameter and ask the adapter
 * to update the form, and refinement taps post an open-options event. Location taps start a
 * location fetch, and text watchers copy edits into the matching parameter. TextEditorListener is
 * static and only passes a finished edit to its callback.
 */
package ie.telsario.android.ui.search.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.CheckBoxParameter;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchFormParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.domain.search.TextSearchFormParameter;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.keyboard.KeyboardHelper;

import java.util.HashMap;
import java.util.Map;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class SearchFormHelper {

    /**
     * Shared by every listener this helper creates; they all act on this adapter's criteria and
     * events.
     */
    private SearchFormListAdapter searchAdapter;

    public SearchFormHelper(SearchFormListAdapter searchFormListAdapter) {
        searchAdapter = searchFormListAdapter;
    }

    public View.OnClickListener getRefinementClickListener(SearchRefinement searchRefinement, Channel channel, int position) {
        return new SearchRefinementClickListener(searchRefinement, channel, position);
    }

    public View.OnClickListener getRemoveClickListener(SearchFormParameter searchFormParameter) {
        return new RemoveClickListener(searchFormParameter);
    }

    public View.OnClickListener getLocationClickListener(TextView locationTextField) {
        return new LocationClickListener(locationTextField);
    }

    public TextEditorListener getTextEditorActionListener(FieldDoneEditCallback fieldDoneEditCallback) {
        return new TextEditorListener(fieldDoneEditCallback);
    }

    public FieldTextWatcher getFieldWatcher(SearchRefinement searchRefinement) {
        return new FieldTextWatcher(searchRefinement);
    }

    /**
     * The parameter is looked up on every change rather than held, so edits go to whatever
     * criteria the adapter holds at that moment.
     */
    public class FieldTextWatcher implements TextWatcher {
        private SearchRefinement searchRefinement;

        private FieldTextWatcher(SearchRefinement searchRefinement) {
            this.searchRefinement = searchRefinement;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            TextSearchFormParameter searchParameter = (TextSearchFormParameter) searchAdapter.getSearchCriteria().getSearchParameter(searchRefinement);
            // Edits are dropped when the criteria has no parameter for this refinement.
            if (searchParameter != null) {
                // Blank text such as "   " is stored as null, so an emptied field means no value
                // rather than spaces.
                if (StringUtils.isNotBlank(s.toString())) {
                    searchParameter.setValue(s.toString());
                } else {
                    searchParameter.setValue(null);
                }
            }
        }
    }

    public static class TextEditorListener implements TextView.OnEditorActionListener {

        private FieldDoneEditCallback callback;

        private TextEditorListener(FieldDoneEditCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The callback runs for the Done action, or for a key event with the Enter key or an
            // unknown key code, for example a hardware Enter press that does not arrive as
            // IME_ACTION_DONE.
            if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN)))) {
                callback.onFinish(v);
            }
            // Returning false leaves the event unconsumed, so the platform's default handling for
            // the action still runs.
            return false;
        }
    }

    public interface FieldDoneEditCallback {
        void onFinish(TextView textView);
    }

    public class RemoveClickListener implements View.OnClickListener {
        private final SearchFormParameter parameter;

        public RemoveClickListener(SearchFormParameter searchParameter) {
            this.parameter = searchParameter;
        }

        @Override
        public void onClick(View v) {
            // The selection is cleared first, so the form update that follows sees the parameter
            // without it.
            parameter.clearSelection();
            searchAdapter.triggerUpdateFormEvent();
        }
    }

    public class SearchRefinementClickListener implements View.OnClickListener {
        private final SearchRefinement searchRefinement;
        private final Channel channel;
        private final int position;

        private SearchRefinementClickListener(SearchRefinement searchRefinement, Channel channel, int position) {
            this.searchRefinement = searchRefinement;
            this.channel = channel;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The keyboard closes on every tap, even when no options screen opens.
            KeyboardHelper.INSTANCE.closeKeyboard(v);

            SearchCriteria searchCriteria = searchAdapter.getSearchCriteria();
            if (searchCriteria != null) {
                SearchFormParameter searchParameter = ((SearchFormParameter) searchCriteria.getSearchParameter(searchRefinement));
                // Taps do nothing when the parameter is missing or disabled, or while the adapter
                // is updating.
                if (searchParameter != null && searchParameter.isEnabled() && !searchAdapter.isUpdating()) {
                    // The event carries the refinement, the row position, the channel and the
                    // current parameter, so the options screen can open with the current choice.
                    Map<EventKey, Object> params = new HashMap<>();
                    params.put(EventKey.SEARCH_REFINEMENT, searchRefinement);
                    params.put(EventKey.POSITION, position);
                    params.put(EventKey.CHANNEL, channel);
                    params.put(EventKey.SEARCH_OPTION, searchParameter);

                    searchAdapter.getEventBus().activateSystemEvent(SystemEvent.OPEN_SEARCH_OPTIONS, params);
                }
            }
        }
    }

    public class LocationClickListener implements View.OnClickListener {
        private TextView value;

        public LocationClickListener(TextView value) {
            this.value = value;
        }

        @Override
        public void onClick(View v) {
            KeyboardHelper.INSTANCE.closeKeyboard(v);
            // The text is cleared so the "finding location" hint below becomes visible.
            value.setText(null);
            value.setHint(R.string.finding_location);
            value.setHintTextColor(searchAdapter.getResources().getColor(R.color.grey));
            value.requestLayout();
            // The location request goes through the adapter; this listener only sets up the field
            // while the request runs.
            searchAdapter.triggerRetrieveCurrentLocation();
        }
    }

    public View.OnClickListener getCheckBoxClickListener(CheckBoxParameter parameter) {
        return new CheckBoxClickListener(parameter);
    }

    public class CheckBoxClickListener implements View.OnClickListener {
        private final CheckBoxParameter parameter;

        public CheckBoxClickListener(CheckBoxParameter parameter) {
            this.parameter = parameter;
        }

        @Override
        public void onClick(View v) {
            // Each tap flips the selection: selected becomes unselected and unselected becomes
            // selected.
            if (parameter.isSelected()) {
                parameter.setSelected(false);
            } else {
                parameter.setSelected(true);
            }
            // The form is updated after every toggle, so the row shows its new state at the next
            // bind.
            searchAdapter.triggerUpdateFormEvent();
        }
    }
}
