/*
 * Shows a saved vehicle check report in a list and reacts to two bus events. A retrieved report
 * either refreshes the list items or shows a download failure popup. A retrieved email payload
 * becomes a send-email event carrying subject, body and attachment URI, or an error popup. The
 * report comes from the "keyVpcReport" argument. The adapter lives only as long as the view.
 */
package ie.telsario.android.ui.vpc;

import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.vpc.EmailVpcResponse;
import ie.telsario.android.ui.BaseFragment;
import ie.telsario.android.util.AndroidUtils;
import ie.telsario.android.util.vpc.VpcEmailTemplateHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import merlin.search.android.R;

/**
 * Fragment for bringing up a full vehicle check report.
 */
public class VehicleCheckApprovedReportFragment extends BaseFragment {

    /**
     * Created in onCreateView and set to null in onDestroyView.
     */
    private VehicleCheckAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vpc_report, container, false);

        adapter = new VehicleCheckAdapter(getApplication());
        Bundle args = getArguments();
        // The fragment must be created with arguments, since the bundle is used without a null
        // check.
        VpcReport report = (VpcReport) args.get("keyVpcReport");

        // Without a report, the list gets no adapter, but the adapter still exists and later
        // events can update its items.
        if (report != null) {
            ListView listView = (ListView) view.findViewById(android.R.id.list);
            adapter.setVpcReport(report);
            listView.setAdapter(adapter);
        }
        return view;
    }

    private void onEmailReceived(Map<EventKey, Object> dataMap) {
        EmailVpcResponse result = (EmailVpcResponse) dataMap.get(EventKey.VPC_EMAIL);
        if (result != null) {
            VpcReport report = result.getReport();
            File file = result.getFile();
            // A null response and an invalid response both lead to the same error popup.
            if (result.isValid()) {
                // The subject takes the VRM from the report's basic check.
                String subject = "My Vehicle Check for " + result.getReport().getBasicCheck().getVrm();
                VpcEmailTemplateHelper vpcEmailTemplateHelper = new VpcEmailTemplateHelper();
                Spanned body = vpcEmailTemplateHelper.getEmailBody(report);
                Uri vehicleReportUri = vpcEmailTemplateHelper.getVpcHtmlAsUri(file);

                // These three keys form the payload the SEND_EMAIL event carries.
                Map<EventKey, Object> params = new HashMap<>();
                params.put(EventKey.ATTACHMENT, vehicleReportUri);
                params.put(EventKey.SUBJECT, subject);
                params.put(EventKey.BODY, body);

                getEventBus().activateSystemEvent(SystemEvent.SEND_EMAIL, params);
            } else {
                showEmailError();
            }

        } else {
            showEmailError();
        }
    }

    private void showEmailError() {
        AndroidUtils.displayPopUpMessage(getActivity(), "Sorry we were unable to retrieve the data required to email this report", true);
    }

    @Override
    public List<SystemEvent> getEventsToListenFor() {
        // Only these two events reach onEvent; the default branch ignores anything else.
        return Arrays.asList(SystemEvent.RETRIEVED_VPC_REPORT, SystemEvent.VPC_EMAIL_RETRIEVED);
    }

    @Override
    public void onEvent(SystemEvent event, Map<EventKey, Object> dataMap) {
        switch (event) {
            case RETRIEVED_VPC_REPORT:
                handleReportRetrieved(dataMap);
                break;
            case VPC_EMAIL_RETRIEVED:
                onEmailReceived(dataMap);
                break;
            default:
                break;
        }
    }

    private void handleReportRetrieved(Map<EventKey, Object> dataMap) {
        Long recordId = (Long) EventBus.getParameter(EventKey.RECORD_ID, dataMap);
        VpcReport saveReportRequest = (VpcReport) EventBus.getParameter(EventKey.VPC_REPORT, dataMap);
        // A record id of -2 or an invalid report shows the download failure popup. Every
        // other combination loads the approved check's items.
        if (recordId == -2 || !saveReportRequest.isValid()) {
            AndroidUtils.displayPopUpMessage(getActivity(), "Failed to download the report, please try again later by viewing your saved reports", true);
        } else {
            // Uses the approved check's getItems, whereas setVpcReport uses getSortedItems.
            adapter.setItems(saveReportRequest.getApprovedCheck().getItems());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the adapter along with its view, so a new one is built on the next onCreateView.
        adapter = null;
    }
}
