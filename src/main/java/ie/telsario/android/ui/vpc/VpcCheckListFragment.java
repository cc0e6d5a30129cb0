/*
 * Shows the list of what a vehicle check covers as a striped list. doResume takes the checklist
 * from the field, then from the fragment arguments under "keyVpcCheckList". Only when both are
 * missing does it show a spinner and fire REQUEST_VPC_CHECKLIST. The reply arrives in onEvent,
 * which hides the spinner and fills the list, or shows a toast and closes the activity on a
 * network error or a null list. The list is saved and restored under the same key used for the
 * arguments.
 */
package ie.telsario.android.ui.vpc;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public class VpcCheckListFragment extends BaseFragment {

    /**
     * Only the checklist reply is received by this fragment.
     */
    private static final List<SystemEvent> EVENTS = Arrays.asList(SystemEvent.RETRIEVED_VPC_CHECKLIST);

    private List<String> checklist;

    private static class ViewHolder {
        TextView label;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vpc_check_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored list takes priority over the arguments in doResume.
            this.checklist = savedInstanceState.getStringArrayList("keyVpcCheckList");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The cast holds for lists that came from a Bundle; a list received from the event
            // must also be an ArrayList for it to succeed.
            outState.putStringArrayList("keyVpcCheckList", (ArrayList<String>) checklist);
        }
    }



    @Override
    protected void doResume() {
        if (this.checklist != null) {
            setupContent(this.checklist);
        } else {
            final Bundle args = getArguments();
            if (args != null) {
                this.checklist = args.getStringArrayList("keyVpcCheckList");
            }
            if (this.checklist != null) {
                setupContent(this.checklist);
            } else {
                toggleSpinner(SpinnerState.ON);
                fireEvent(SystemEvent.REQUEST_VPC_CHECKLIST);
            }
        }
    }

    private enum SpinnerState {
        ON,
        OFF
    }

    /**
     * Looks the views up through the activity rather than the fragment's view. ON shows the
     * spinner and hides the content; OFF does the opposite, so exactly one of the two is visible.
     */
    private void toggleSpinner(SpinnerState state) {
        final AppCompatActivity currentActivity = (AppCompatActivity) getActivity();
        if (currentActivity != null) {
            currentActivity.findViewById(R.id.checklist_spinner).setVisibility((state == SpinnerState.ON ? View.VISIBLE : View.GONE ));
            currentActivity.findViewById(R.id.checklist_content).setVisibility(state == SpinnerState.ON ? View.GONE : View.VISIBLE );
        }
    }

    /**
     * Sets a new adapter on each call. It skips silently when the list view or the list is
     * missing.
     */
    private void setupContent(List<String> checklist) {
        final AppCompatActivity currentActivity = (AppCompatActivity) getActivity();
        if (currentActivity != null) {
            final ListView listView = (ListView) currentActivity.findViewById(R.id.vpc_check_list);
            if (listView != null && checklist != null) {
                final ListAdapter adapter = new CheckListAdapter(currentActivity, R.layout.list_item_vpc_check, checklist);
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public List<SystemEvent> getEventsToListenFor() {
        return EVENTS;
    }

    @Override
    public void onEvent(SystemEvent event, Map<EventKey, Object> params) {
        if (event == SystemEvent.RETRIEVED_VPC_CHECKLIST) {
            if (params.containsKey(EventKey.NETWORK_ERROR)) {
                AppCompatActivity currentActivity = (AppCompatActivity) getActivity();
                if (currentActivity != null) {
                    Toast.makeText(currentActivity, (CharSequence) EventBus.getParameter(EventKey.NETWORK_ERROR, params), Toast.LENGTH_LONG).show();
                    currentActivity.finish();
                }
            } else {
                // Unchecked cast: the event value is assumed to be a list of strings.
                this.checklist = (List<String>) EventBus.getParameter(EventKey.VPC_CHECKLIST, params);
                if (this.checklist != null) {
                    toggleSpinner(SpinnerState.OFF);
                    setupContent(this.checklist);
                } else {
                    // otherwise show error message and close activity.
                    AppCompatActivity currentActivity = (AppCompatActivity) getActivity();
                    if (currentActivity != null) {
                        Toast.makeText(currentActivity, "Sorry we could not retrieve the Vehicle Check list at this time.", Toast.LENGTH_LONG).show();
                        currentActivity.finish();
                    }
                }
            }
        }
    }

    private static class CheckListAdapter extends ArrayAdapter<String> {

        private final LayoutInflater inflater;
        private final int resourceId;

        public CheckListAdapter(Context context, int resource, List<String> labels) {
            super(context, resource, labels);
            this.inflater = LayoutInflater.from(context);
            this.resourceId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View rowView;
            // A new row is inflated and its label cached in a ViewHolder tag. A recycled
            // convertView reuses its cached label instead.
            if (convertView == null) {
                rowView = inflater.inflate(this.resourceId, parent, false);
                TextView textView = (TextView) rowView.findViewById(R.id.label);
                viewHolder = new ViewHolder();
                viewHolder.label = textView;
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                rowView = convertView;
            }
            String label = getItem(position);
            viewHolder.label.setText(label);
            // Every 2nd row highlight.
            if (position % 2 == 0) {
                rowView.setBackgroundColor(getContext().getResources().getColor(R.color.grey));
            } else {
                rowView.setBackgroundColor(Color.WHITE);
            }
            return rowView;
        }
    }
}
