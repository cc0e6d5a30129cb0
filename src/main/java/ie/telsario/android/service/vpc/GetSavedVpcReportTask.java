/*
 * Loads the saved report for one registration from the DAO. It posts the report under VPC_REPORT
 * with the RETRIEVED_VPC_SAVED_REPORT event, on the calling thread and without network access.
 */
package ie.telsario.android.service.vpc;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.persistence.VpcReportDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.HighPriorityTask;

public class GetSavedVpcReportTask extends HighPriorityTask
{
    private final VpcReportDAO dao;
    private final String reg;
    
    public GetSavedVpcReportTask(ProxyMessenger worker, String reg, VpcReportDAO dao)
    {
        super(SystemEvent.RETRIEVED_VPC_SAVED_REPORT, worker);
        this.reg = reg;
        this.dao = dao;
    }
    
    @Override
    public void run()
    {
        VpcReport report = this.dao.getReport(this.reg);
        
        // Whatever getReport returns is sent unchanged, with no check for a missing report.
        sendMessage(EventBus.createEventParam(EventKey.VPC_REPORT, report));
    }
}
