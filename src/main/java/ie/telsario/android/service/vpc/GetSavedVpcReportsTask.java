/*
 * Reads every purchased report from the DAO and posts the list under ALL_VPC_REPORTS with the
 * ALL_VPC_REPORTS_RECEIVED event.
 */
package ie.telsario.android.service.vpc;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.vpc.PurchasedVpcReport;
import ie.telsario.android.persistence.VpcReportDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.HighPriorityTask;

import java.util.List;

public class GetSavedVpcReportsTask extends HighPriorityTask
{
    private final VpcReportDAO dao;    
    
    public GetSavedVpcReportsTask(ProxyMessenger proxyMessenger, VpcReportDAO dao)
    {
        super(SystemEvent.ALL_VPC_REPORTS_RECEIVED, proxyMessenger);
        this.dao = dao;
    }
    
    @Override
    public void run()
    {
        List<PurchasedVpcReport> reports = this.dao.getPurchasedReports();
        
        // The list goes out exactly as getPurchasedReports returned it, with no filtering or empty
        // check, so listeners must handle whatever the DAO gives.
        sendMessage(EventBus.createEventParam(EventKey.ALL_VPC_REPORTS, reports));
    }
}
