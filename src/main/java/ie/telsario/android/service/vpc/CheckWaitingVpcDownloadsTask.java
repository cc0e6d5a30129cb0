/*
 * Retries every purchased report that the DAO lists as needing download. For each one it builds an
 * approval request and a verification packet from the report's stored purchase data, then runs a
 * GetVpcApprovedCheckTask inline, one report after another on the calling thread. Neither this
 * task nor the inner tasks have a messenger, so results reach only the DAO.
 */
package ie.telsario.android.service.vpc;

import ie.telsario.android.base64.ProxyBase64;
import ie.telsario.android.domain.vpc.PurchasedVpcReport;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.domain.vpc.request.ApproveCheckRequest;
import ie.telsario.android.domain.vpc.request.VerificationPacket;
import ie.telsario.android.domain.vpc.request.VpcPurchaseData;
import ie.telsario.android.persistence.VpcReportDAO;
import ie.telsario.android.service.parser.json.VpcApprovedCheckParser;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.LowPriorityTask;

import java.util.List;

public class CheckWaitingVpcDownloadsTask extends LowPriorityTask
{
    private final VpcReportDAO dao;
    private final CwsClient cwsClient;
    private final VpcApprovedCheckParser parser;
    private final ProxyBase64 base64;
    
    public CheckWaitingVpcDownloadsTask(CwsClient cwsClient, VpcReportDAO dao, VpcApprovedCheckParser parser, ProxyBase64 base64)
    {
        // No event type and no messenger are given, so this task has nothing of its own to report.
        super(null, null);
        this.cwsClient = cwsClient;
        this.dao = dao;
        this.parser = parser;
        this.base64 = base64; 
    }
    
    @Override
    public final void run()
    {
        List<PurchasedVpcReport> reports = this.dao.getReportsThatNeedDownloading();
        
        // A null or empty list ends the run without any work.
        if ((reports != null) && (reports.isEmpty() == false))
        {
            for (PurchasedVpcReport report : reports)
            {
                VpcPurchaseData purchaseData = report.getPurchaseData();                
                VpcReport vpcReport = report.getReport();
                
                ApproveCheckRequest request = new ApproveCheckRequest(purchaseData.getOrderId(), vpcReport.getVrm(), purchaseData.getUserDetails());
                VerificationPacket packet = new VerificationPacket(purchaseData.getOriginalJson(), purchaseData.getSignature(), this.base64);
                
                // run() is called directly rather than queued, so each report's download finishes
                // before the next one starts.
                getVpcApprovedCheckTask(request, packet, vpcReport).run();
            }
        }        
    }
    
    /**
     * The factory is separate so a subclass can supply a different task. The null first argument
     * leaves the inner task with no messenger.
     */
    protected GetVpcApprovedCheckTask getVpcApprovedCheckTask(ApproveCheckRequest request, VerificationPacket packet, VpcReport vpcReport)
    {
        return new GetVpcApprovedCheckTask(null, this.cwsClient, request, packet, this.parser, this.dao, vpcReport);
    }
}
