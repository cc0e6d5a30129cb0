/*
 * Downloads and stores the approved check for one purchased report. run marks the download as
 * started in the DAO and asks the CWS client for the approved check using the request and
 * verification packet. It parses the response, then either attaches the check to the report and
 * saves it as DOWNLOADED, or marks the download failed. Either way it ends by sending
 * RETRIEVED_VPC_REPORT with the record ID and the report. CheckWaitingVpcDownloadsTask and
 * DownloadVpcReportTask both run it inline, the former with a null messenger.
 */
package ie.telsario.android.service.vpc;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.vpc.ApprovedCheck;
import ie.telsario.android.domain.vpc.BillingStatus;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.domain.vpc.request.ApproveCheckRequest;
import ie.telsario.android.domain.vpc.request.VerificationPacket;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.VpcReportDAO;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.parser.json.VpcApprovedCheckParser;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class GetVpcApprovedCheckTask extends HighPriorityTask
{
    private final CwsClient cwsClient;
    private final ApproveCheckRequest request;
    private final VpcReportDAO dao;
    private final VpcApprovedCheckParser parser;
    private final VerificationPacket verificationPacket;
    private final VpcReport report;
    
    public GetVpcApprovedCheckTask(ProxyMessenger proxyMessenger, CwsClient cwsClient, ApproveCheckRequest request, VerificationPacket verificationPacket, VpcApprovedCheckParser parser, VpcReportDAO dao, VpcReport report)
    {
        super(SystemEvent.RETRIEVED_VPC_REPORT, proxyMessenger);
        this.cwsClient = cwsClient;
        this.request = request;
        this.verificationPacket = verificationPacket;
        this.parser = parser;
        this.dao = dao;
        this.report = report;
    }
    
    @Override
    public void run()
    {
        InputStream inStream = null;
        ApprovedCheck approvedCheck = null;
        
        try
        {
            LogFactory.d("ApprovedCheckTask started for " + this.request.getReg());
            
            // Marked before the network call, so the DAO records a started download even if the
            // call then fails.
            this.dao.startDownload(this.report.getVrm());
            
            inStream = this.cwsClient.getApprovedCheck(this.request, this.verificationPacket).getInputStream();
            approvedCheck = this.parser.parse(inStream);
        }
        catch(final CwsErrorResponseException e)
        {
            // Each of the three checked failures is only logged. approvedCheck stays null and
            // control falls through to the failure branch below.
            LogFactory.e("ApprovedCheck not parsed.", e);            
        }
        catch(final NetworkCommunicationException e)
        {
            LogFactory.e("ApprovedCheck not parsed.", e);            
        }
        catch(final IOException e)
        {
            LogFactory.e("ApprovedCheck not parsed.", e);
        }
        finally
        {
            if (inStream != null)
            {        
                try
                {
                    inStream.close();
                }
                catch (IOException e) {}
            }
        }
                    
        // Stays -2 unless a save happens, so a failed download is reported with -2.
        long recordId = -2;
        
        if (approvedCheck != null)
        {
            LogFactory.d("Report: " + approvedCheck.toString());
            
            this.report.setApprovedCheck(approvedCheck);            
            // The record ID sent below is whatever save returns; the third argument is null here.
            recordId = this.dao.save(this.report, BillingStatus.DOWNLOADED, null);
        }
        else
        {
            // Also reached when the parser returns null without throwing.
            this.dao.failedDownload(this.request.getReg());
        }

        Map<EventKey, Object> eventParams = new HashMap<EventKey, Object>();
        eventParams.put(EventKey.RECORD_ID, recordId);
        // The report is sent even on failure, in which case this run has set no approved check on
        // it.
        eventParams.put(EventKey.VPC_REPORT, this.report);
        
        sendMessage(eventParams);        
    }
}
