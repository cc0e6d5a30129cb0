/*
 * Saves a VPC report with its billing status and purchase data through the DAO, then sends a
 * message holding the new record id, the report and the user details. The constructor only stores
 * its arguments and all work happens in run. The status and purchase data go only to the DAO,
 * while the user details are never saved and only travel in the message.
 */
package ie.telsario.android.service.vpc;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.vpc.BillingStatus;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.domain.vpc.request.UserDetails;
import ie.telsario.android.domain.vpc.request.VpcPurchaseData;
import ie.telsario.android.persistence.VpcReportDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.HighPriorityTask;

import java.util.HashMap;
import java.util.Map;

public class SaveVpcReportTask extends HighPriorityTask {
    private final VpcReport report;
    private final UserDetails userDetails;
    private final VpcReportDAO dao;
    private final BillingStatus status;
    private final VpcPurchaseData purchaseData;

    public SaveVpcReportTask(SystemEvent eventType, ProxyMessenger messenger, VpcReport report, UserDetails userDetails, VpcReportDAO dao, BillingStatus status, VpcPurchaseData purchaseData) {
        super(eventType, messenger);

        this.report = report;
        this.userDetails = userDetails;
        this.dao = dao;
        this.status = status;
        this.purchaseData = purchaseData;
    }

    @Override
    public void run() {
        // Saving comes first because the RECORD_ID entry must carry the id this call returns.
        long id = dao.save(report, status, purchaseData);

        Map<EventKey, Object> dataMap = new HashMap<EventKey, Object>();
        // The id is boxed with Long.valueOf because the map holds Objects.
        dataMap.put(EventKey.RECORD_ID, Long.valueOf(id));
        dataMap.put(EventKey.VPC_REPORT, this.report);
        dataMap.put(EventKey.VPC_USER_DETAILS, this.userDetails);

        // sendMessage is inherited from HighPriorityTask, whose constructor received the event
        // type and messenger given to this task.
        sendMessage(dataMap);
    }
}
