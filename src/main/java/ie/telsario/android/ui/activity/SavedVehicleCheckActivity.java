/*
 * Shows a saved vehicle check report screen. After the layout is set, the screen waits for an
 * OPEN_VPC_REPORT_VIEW event on the event bus. When that event carries a report, the screen pushes
 * an approved-report fragment into the activity's root content view. The action bar home button
 * pops that fragment if one is stacked, and otherwise closes the activity.
 */
package ie.telsario.android.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.ui.vpc.VehicleCheckApprovedReportFragment;
import ie.telsario.android.util.FragmentHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import merlin.search.android.R;

public class SavedVehicleCheckActivity extends BaseEventActivity {
	
	@Override
	protected void doCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_saved_vehicle_check);
		
		configureActionBar();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, so the action bar home button is the only item handled in
		// onOptionsItemSelected.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			// The report fragment is added through the support fragment manager
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				// With a report fragment on the back stack, home returns to the underlying layout
				// instead of closing the screen.
				getSupportFragmentManager().popBackStack();
			}
			else {
				finish();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public Collection<SystemEvent> getEventsToListenFor() {
		// This is the only bus event this screen reacts to.
		return Arrays.asList(SystemEvent.OPEN_VPC_REPORT_VIEW);
	}
	
	@Override
	public void onEvent(SystemEvent event, Map<EventKey, Object> eventParameters) {
		switch (event) {
		case OPEN_VPC_REPORT_VIEW:
			openVpcReportView(eventParameters);
			break;
		}
	}
	
	private void openVpcReportView(Map<EventKey, Object> eventParameters) {
		// When the event has no report, nothing is shown and the event is ignored.
		VpcReport report = (VpcReport) EventBus.getParameter(EventKey.VPC_REPORT, eventParameters);
		
		if (report != null) {
			VehicleCheckApprovedReportFragment approvedReportFragment = new VehicleCheckApprovedReportFragment();
			Bundle args = new Bundle();
			// The report reaches the fragment as a Serializable argument under this key, and
			// fragment arguments are kept when the fragment is recreated.
			args.putSerializable("keyVpcReport", report);
			approvedReportFragment.setArguments(args);
			// android.R.id.content is the activity's root content view, so the report fragment is
			// placed above the layout set in doCreate.
			FragmentHelper.launchFragmentInContainer(getSupportFragmentManager(), approvedReportFragment, android.R.id.content, true, true);
		}
	}
}
