/*
 * Starts the approved-check download for one purchased report on demand. When the report has
 * purchase data, the request and verification packet are built from it. A GetVpcApprovedCheckTask
 * then runs inline with this task's messenger, so that inner task sends the RETRIEVED_VPC_REPORT
 * event. Otherwise this task sends the same event itself, with a record ID of -2 and no report.
 */
package ie.telsario.android.service.vpc;

import ie.telsario.android.base64.ProxyBase64;
import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.vpc.PurchasedVpcReport;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.domain.vpc.request.ApproveCheckRequest;
import ie.telsario.android.domain.vpc.request.VerificationPacket;
import ie.telsario.android.domain.vpc.request.VpcPurchaseData;
import ie.telsario.android.persistence.VpcReportDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.parser.json.VpcApprovedCheckParser;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityTask;

import java.util.HashMap;
import java.util.Map;

public class DownloadVpcReportTask extends HighPriorityTask
{
    private final VpcReportDAO dao;
    private final CwsClient cwsClient;
    private final VpcApprovedCheckParser parser;
    private final PurchasedVpcReport purchasedVpcReport;
    /**
     * Kept alongside the one given to the superclass so it can be handed on to the inner task.
     */
    private final ProxyMessenger proxyMessenger;
    private final ProxyBase64 base64;
        
    public DownloadVpcReportTask(ProxyMessenger worker, CwsClient cwsClient, VpcApprovedCheckParser parser, VpcReportDAO dao, PurchasedVpcReport purchasedVpcReport, ProxyBase64 base64)
    {
        super(SystemEvent.RETRIEVED_VPC_REPORT, worker);
        
        this.proxyMessenger = worker;
        this.cwsClient = cwsClient;
        this.parser = parser;
        this.dao = dao;
        this.purchasedVpcReport = purchasedVpcReport;
        this.base64 = base64;        
    }

    @Override
    public final void run()
    {
        VpcPurchaseData purchaseData = this.purchasedVpcReport.getPurchaseData();
        
        if (purchaseData != null)
        {
            VpcReport report = this.purchasedVpcReport.getReport();
                  
            // The request pairs the purchase's order ID and user details with the report's vrm.
            // The packet below carries the original purchase JSON and its signature.
            ApproveCheckRequest request = new ApproveCheckRequest(purchaseData.getOrderId(), report.getVrm(), purchaseData.getUserDetails());
            VerificationPacket packet = new VerificationPacket(purchaseData.getOriginalJson(), purchaseData.getSignature(), this.base64);
            
            getVpcApprovedCheckTask(request, packet, report).run();
        }
        else
        {
            Map<EventKey, Object> eventParams = new HashMap<EventKey, Object>();
            // The long literal makes the boxed value a Long. That matches the type and value
            // GetVpcApprovedCheckTask sends when it saves nothing, so listeners can treat both
            // cases alike.
            eventParams.put(EventKey.RECORD_ID, -2l);
            
            this.sendMessage(eventParams);
        }
    }

    protected GetVpcApprovedCheckTask getVpcApprovedCheckTask(ApproveCheckRequest request, VerificationPacket packet, VpcReport report)
    {
        return new GetVpcApprovedCheckTask(this.proxyMessenger, this.cwsClient, request, packet, this.parser, this.dao, report);
    }    
}
