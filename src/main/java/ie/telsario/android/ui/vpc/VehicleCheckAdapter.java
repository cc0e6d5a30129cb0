/*
 * Lists a vehicle check report as a header row, one row per item, then a footer row. Position 0 is
 * the header, positions 1 to n map to items[position - 1], and n + 1 is the footer. The header
 * shows the registration, make, model and clean/caution/warning totals from the report. The
 * footer's email button raises an email request carrying the current report. Item rows are
 * recycled through the binder, while header and footer are inflated anew on every getView call.
 */
package ie.telsario.android.ui.vpc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.vpc.ApprovedCheck;
import ie.telsario.android.domain.vpc.BasicCheck;
import ie.telsario.android.domain.vpc.Item;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;

import java.util.ArrayList;
import java.util.List;

import merlin.search.android.R;

import org.apache.commons.lang3.StringUtils;

public class VehicleCheckAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is 2 before any data arrives.
     */
    private List<Item> items = new ArrayList<Item>();
    private final LayoutInflater inflater;
    private final VehicleCheckRowBinder binder;

    private VpcReport vpcReport;
    private EventBus eventBus;

    public VehicleCheckAdapter(TelsarioSearchApplication application) {
        this.eventBus = application.getEventBus();
        this.inflater = LayoutInflater.from(application);
        this.binder = new VehicleCheckRowBinder(eventBus);
    }

    @Override
    public int getCount() {
        // The two extra rows are header and footer. With 3 items there are 5 rows: 0 header, 1–3
        // items, 4 footer.
        return items.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // An empty list returns null for every position.
        if (items.isEmpty() || isHeaderRow(position) || isFooterRow(position)) {
            return null;
        }
        return items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private boolean isHeaderRow(int position) {
        return position == 0;
    }

    private boolean isFooterRow(int position) {
        // With 3 items, only position 4 and above count as footer.
        return position > items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (isHeaderRow(position)) {
            view = inflateHeader();
        } else if (isFooterRow(position)) {
            view = inflateFooter();
        } else {
            // A recycled view is reused only if it carries a tag; otherwise the binder inflates a
            // new row.
            if (convertView == null || convertView.getTag() == null) {
                convertView = binder.inflate(inflater, parent);
            }
            Item item = (Item) getItem(position);
            if (item != null) {
                binder.bind(convertView, item);
            }
            view = convertView;
        }
        return view;
    }

    private View inflateFooter() {
        // Inflated without a parent, so no layout params from the list are applied here.
        View vpcFooterView = inflater.inflate(R.layout.partial_vehicle_check_footer, null);
        View emailReportButton = vpcFooterView.findViewById(R.id.emailReportButton);
        emailReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // vpcReport is read at click time, so a later setVpcReport changes what is sent.
                eventBus.activateSystemEvent(SystemEvent.REQUEST_VPC_EMAIL, EventBus.createEventParam(EventKey.VPC_REPORT, vpcReport));
            }
        });
        return vpcFooterView;
    }

    private View inflateHeader() {
        View header = inflater.inflate(R.layout.partial_vehicle_check_header, null);
        // Without a report the header keeps the layout's default texts.
        if (vpcReport == null) {
            return header;
        }
        getTextView(R.id.reg, header).setText(StringUtils.upperCase(vpcReport.getVrm()));
        BasicCheck basicCheck = vpcReport.getBasicCheck();
        if (basicCheck != null) {
            getTextView(R.id.make, header).setText(basicCheck.getMake());
            getTextView(R.id.model, header).setText(basicCheck.getModel());
        }
        ApprovedCheck approvedCheck = vpcReport.getApprovedCheck();
        if (approvedCheck != null) {
            getTextView(R.id.green_number, header).setText(String.valueOf(approvedCheck.getTotalCleanItems()));
            getTextView(R.id.orange_number, header).setText(String.valueOf(approvedCheck.getTotalCautionItems()));
            getTextView(R.id.red_number, header).setText(String.valueOf(approvedCheck.getTotalWarningItems()));
            // With 4 clean items this shows "4" above and "4 clean" here.
            getTextView(R.id.clean_text, header).setText(approvedCheck.getTotalCleanItems() + " clean");
            getTextView(R.id.caution_text, header).setText(approvedCheck.getTotalCautionItems() + " caution");
            getTextView(R.id.warning_text, header).setText(approvedCheck.getTotalWarningItems() + " warning");
        }
        return header;
    }

    private TextView getTextView(int resourceId, View parent) {
        return (TextView) parent.findViewById(resourceId);
    }

    public void setItems(List<Item> itemList) {
        // Stores the caller's list itself, so later changes to it affect getCount and getItem.
        items = itemList;
    }

    public void setVpcReport(VpcReport vpcReport) {
        this.vpcReport = vpcReport;
        // Items are replaced only when both the report and its approved check are present;
        // otherwise the previous items stay.
        if (vpcReport != null && vpcReport.getApprovedCheck() != null) {
            this.items = vpcReport.getApprovedCheck().getSortedItems();
        }
    }
}
