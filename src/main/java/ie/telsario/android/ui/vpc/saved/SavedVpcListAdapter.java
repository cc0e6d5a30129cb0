/*
 * Binds purchased vehicle reports to list rows that show the upper-cased registration, the make, a
 * delete button and one action button whose label and click follow the report's billing status.
 * Clicks go through ClickListener, which routes an action id to a private method that only
 * publishes a SystemEvent on the application's event bus. A download click is the one that changes
 * state: it marks the shared report DOWNLOADING and redraws.
 */
package ie.telsario.android.ui.vpc.saved;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.vpc.BillingStatus;
import ie.telsario.android.domain.vpc.PurchasedVpcReport;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.tracking.page.PageTracker;

import java.util.List;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class SavedVpcListAdapter extends BaseAdapter {

	/**
	 * Action ids that each ClickListener carries and matches in onClick.
	 */
	private static final int VIEW = 0;
	private static final int DOWNLOAD = 1;
	private static final int DELETE = 2;

	private List<PurchasedVpcReport> reports;
	private EventBus eventBus;
	private LayoutInflater inflater;

	public SavedVpcListAdapter(Context context, List<PurchasedVpcReport> reports) {
		this.reports = reports;
		// The application context must be a TelsarioSearchApplication, or this cast throws; every
		// event fired below goes through this bus.
		eventBus = ((TelsarioSearchApplication) context.getApplicationContext()).getEventBus();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return reports != null ? reports.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only a freshly inflated row builds a ViewHolder; a recycled row reuses the one in its
		// tag, so id lookups happen once per row view.
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_saved_vpc, null);
			ViewHolder holder = new ViewHolder();
			holder.reg = (TextView) view.findViewById(R.id.reg);
			holder.make = (TextView) view.findViewById(R.id.make);
			holder.actionBtn = (Button) view.findViewById(R.id.actionBtn);
			holder.deleteBtn = view.findViewById(R.id.deleteBtn);
			view.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		PurchasedVpcReport report = (PurchasedVpcReport) getItem(position);
		if (report != null && report.getReport() != null) {
			VpcReport vpcReport = report.getReport();
			holder.reg.setText(StringUtils.upperCase(vpcReport.getVrm()));
			holder.make.setText(vpcReport.getBasicCheck().getMake());
			// Listeners are made anew on each bind, so a recycled row never acts on the report it
			// showed before.
			holder.deleteBtn.setOnClickListener(new ClickListener(report, DELETE));

			switch (report.getStatus()) {
			case PURCHASED:
				setUpForPurchased(holder, report);
				break;
			case DOWNLOADING:
				setUpForDownloading(holder);
				break;
			case DOWNLOADED:
				setUpForDownloaded(holder, report);
			}
		}

		return view;
	}

	private void setUpForPurchased(ViewHolder holder, PurchasedVpcReport report) {
		holder.actionBtn.setText(R.string.download_report);
		holder.actionBtn.setOnClickListener(new ClickListener(report, DOWNLOAD));
		holder.actionBtn.setEnabled(true);
	}

	private void setUpForDownloading(ViewHolder holder) {
		holder.actionBtn.setText(R.string.downloading);
		// No listener is set here, so the row keeps its last one; disabling the button is what
		// blocks clicks while the download runs.
		holder.actionBtn.setEnabled(false);
	}

	private void setUpForDownloaded(ViewHolder holder, PurchasedVpcReport report) {
		holder.actionBtn.setText(R.string.view_check);
		holder.actionBtn.setOnClickListener(new ClickListener(report, VIEW));
		holder.actionBtn.setEnabled(true);
	}

	/**
	 * Does not redraw; the caller calls notifyDataSetChanged afterwards, as the fragment does.
	 */
	public void setReports(List<PurchasedVpcReport> reports) {
		this.reports = reports;
	}

	private void downloadReport(PurchasedVpcReport report) {
		// The status changes before both the redraw and the event, so the button is already
		// disabled when the download starts and a second tap does nothing.
		report.setStatus(BillingStatus.DOWNLOADING);
		notifyDataSetChanged();
		eventBus.activateSystemEvent(SystemEvent.DOWNLOAD_VPC_REPORT, EventBus.createEventParam(EventKey.VPC_REPORT, report));
	}

	/**
	 * Only the registration travels; the list fragment turns it into a confirmation dialog and
	 * passes it on with the delete request.
	 */
	private void deleteReport(VpcReport report) {
		eventBus.activateSystemEvent(SystemEvent.PROMPT_DELETE_VPC_REPORT, EventBus.createEventParam(EventKey.VPC_REG, report.getVrm()));
	}

	private void viewReport(VpcReport report) {
		PageTracker.trackVPCReport(eventBus);
		eventBus.activateSystemEvent(SystemEvent.OPEN_VPC_REPORT_VIEW, EventBus.createEventParam(EventKey.VPC_REPORT, report));
	}

	private class ClickListener implements View.OnClickListener {
		private final PurchasedVpcReport purchasedVpcReport;
		private final int actionId;

		ClickListener(PurchasedVpcReport purchasedVpcReport, int actionId) {
			this.purchasedVpcReport = purchasedVpcReport;
			this.actionId = actionId;
		}

		@Override
		public void onClick(View v) {
			switch (actionId) {
			case DOWNLOAD:
				downloadReport(purchasedVpcReport);
				break;
			case DELETE:
				deleteReport(purchasedVpcReport.getReport());
				break;
			case VIEW:
				viewReport(purchasedVpcReport.getReport());
			}
		}
	}

	private static class ViewHolder {
		Button actionBtn;
		TextView reg;
		TextView make;
		View deleteBtn;
	}
}
