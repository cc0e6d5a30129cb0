/*
 * Shows the user's saved vehicle reports. The list arrives serialized in the hosting activity's
 * intent under "keyVpcReports", feeds a SavedVpcListAdapter, and a header shows how many there
 * are. Later changes come from bus events: a delete prompt from a row opens a confirmation dialog
 * whose confirm button fires DELETE_VPC_REPORT, and a deleted or retrieved report makes the
 * fragment ask for the full list again. A received list replaces the adapter's data and is written
 * back to the intent; an empty one closes the activity.
 */
package ie.telsario.android.ui.vpc.saved;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.vpc.PurchasedVpcReport;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.ui.actionbar.ActionBarConfiguration;
import ie.telsario.android.ui.dialog.ATDialogFactory;
import ie.telsario.android.util.AdvertUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

public class SavedVpcListFragment extends BaseFragment {

	private List<PurchasedVpcReport> savedReports;
	private SavedVpcListAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent is the source here and also receives every later list, so a re-created
		// fragment starts from the latest data.
		savedReports = (List<PurchasedVpcReport>) getActivity().getIntent().getSerializableExtra("keyVpcReports");
		adapter = new SavedVpcListAdapter(getActivity(), savedReports);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_saved_vpc_list, container, false);

		ListView listView = (ListView) view.findViewById(R.id.vpc_list);
		listView.setAdapter(adapter);

		setupHeader(view);

		return view;
	}

	private void setupHeader(View view) {
		if (view != null) {
			TextView count = getTextView(R.id.count, view);
			count.setText(String.valueOf(savedReports.size()));

			String descString = AdvertUtil.pluralizeString("saved Vehicle Check", savedReports.size());
			TextView countDesc = getTextView(R.id.countDesc, view);
			countDesc.setText(descString);
		}
	}

	private TextView getTextView(int id, View view) {
		return (TextView) view.findViewById(id);
	}

	@Override
	public List<SystemEvent> getEventsToListenFor() {
		return Arrays.asList(SystemEvent.VPC_REPORT_DELETED, SystemEvent.ALL_VPC_REPORTS_RECEIVED, SystemEvent.PROMPT_DELETE_VPC_REPORT,
				SystemEvent.RETRIEVED_VPC_REPORT);
	}

	@Override
	public void onEvent(SystemEvent event, Map<EventKey, Object> eventParams) {
		switch (event) {
		case PROMPT_DELETE_VPC_REPORT:
			promptDelete(eventParams);
			break;
		case ALL_VPC_REPORTS_RECEIVED:
			updateSavedReports(eventParams);
			break;
		case RETRIEVED_VPC_REPORT:
		case VPC_REPORT_DELETED:
			// Rather than patching the current list, both events request the whole list again.
			fireEvent(SystemEvent.GET_ALL_VPC_SAVED_REPORTS);
			break;
		default:
			break;
		}
	}

	private void promptDelete(final Map<EventKey, Object> eventParams) {
		// VPC_REG holds the registration that the adapter's delete button sent.
		String reg = (String) EventBus.getParameter(EventKey.VPC_REG, eventParams);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete);

		TextView textView = new TextView(getActivity());
		textView.setText("Do you wish to delete this Vehicle Check for " + reg + "?");
		ATDialogFactory.applyDialogMessageStyling(textView, getResources());
		builder.setView(textView);

		builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The confirm event carries a copy of every parameter of the prompt, so the
				// registration reaches the delete handler under the same VPC_REG key.
				Map<EventKey, Object> params = new HashMap<EventKey, Object>();
				params.putAll(eventParams);
				fireEvent(SystemEvent.DELETE_VPC_REPORT, params);
			}
		});
		// With a null listener, cancel just dismisses the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	@SuppressWarnings("unchecked")
	private void updateSavedReports(Map<EventKey, Object> eventParams) {
		List<PurchasedVpcReport> reports = (List<PurchasedVpcReport>) EventBus.getParameter(EventKey.ALL_VPC_REPORTS, eventParams);
		savedReports = reports;
		if (reports != null && !reports.isEmpty()) {
			// Stored as an ArrayList copy, which is Serializable, so a later onCreate reads this
			// list rather than the one the activity started with.
			getActivity().getIntent().putExtra("keyVpcReports", new ArrayList<PurchasedVpcReport>(savedReports));
			adapter.setReports(savedReports);
			adapter.notifyDataSetChanged();
			setupHeader(getView());
		} else {
			// A null or empty list closes the screen instead of showing no rows, for example once
			// the last report is deleted.
			getActivity().finish();
		}
	}

	@Override
	public ActionBarConfiguration getActionBarConfiguration() {
		ActionBarConfiguration configuration = new ActionBarConfiguration();
		configuration.saveEnabled = false;
		configuration.vpcHelpEnabled = false;
		return configuration;
	}
}
