/*
 * Deletes the stored report for one registration, then posts VPC_REPORT_DELETED with no
 * parameters, at medium priority.
 */
package ie.telsario.android.service.vpc;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.persistence.VpcReportDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.sss.network.MediumPriorityTask;

public class DeleteVpcReportTask extends MediumPriorityTask
{
    private final VpcReportDAO dao;
    private final String reg;
    
    public DeleteVpcReportTask(ProxyMessenger proxyMessenger, String reg, VpcReportDAO dao)
    {
        super(SystemEvent.VPC_REPORT_DELETED, proxyMessenger);
        this.reg = reg;
        this.dao = dao;
    }
    
    @Override
    public void run()
    {
        this.dao.delete(this.reg);
        
        // Sent only after delete returns, so listeners see the event once the DAO call has
        // finished.
        sendMessage(null);
    }
}
