/*
 * Builds the emailable form of an approved VPC report. doServerCall downloads the HTML template
 * from the link held in the report's approved check. parseAndPackage fills that template with the
 * report's basic and approved checks and writes the result to a temporary file through the cache
 * manager. It returns the result as an EmailVpcResponse under VPC_EMAIL, for the
 * VPC_EMAIL_RETRIEVED event. A failure in either step leaves as the exception type that step
 * declares.
 */
package ie.telsario.android.service.vpc;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.vpc.ApprovedCheck;
import ie.telsario.android.domain.vpc.BasicCheck;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.manager.FileCacheManager;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.parser.html.VpcTemplateParser;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class GetEmailVpcTask extends HighPriorityNetworkTask
{
    private final VpcTemplateParser templateParser;
    private final FileCacheManager cacheManager;
    private final AutotraderHttpClient httpClient;
    private final VpcReport report;
    
    public GetEmailVpcTask(ProxyMessenger worker, AutotraderHttpClient httpClient, VpcReport report, VpcTemplateParser templateParser, FileCacheManager cacheManager)
    {
        super(SystemEvent.VPC_EMAIL_RETRIEVED, worker);
        
        this.report = report;
        this.templateParser = templateParser;
        this.cacheManager = cacheManager;
        this.httpClient = httpClient;
    }
    
    @Override
    protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException
    {
        try
        {
            // Requires the report to already hold an approved check with a template link.
            return this.httpClient.get(this.report.getApprovedCheck().getEmailTemplateLink());
        }
        catch(final IOException e)
        {
            
            // The IOException is not attached as a cause, so its detail is lost at this point.
            throw new NetworkCommunicationException();
        }
    }
    
    @Override
    protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse httpResponse) throws ParseAndPackageException
    {
        EmailVpcResponse response = null;
        InputStream stream = null;
        
        try
        {
            BasicCheck basicCheck = this.report.getBasicCheck();
            ApprovedCheck approvedCheck = this.report.getApprovedCheck();
            
            stream = httpResponse.getInputStream();
            String htmlTemplate = this.templateParser.parseAndPopulate(stream, basicCheck, approvedCheck);
            // The whole template is read and populated from the stream before the file named
            // "vpc_report.html" is written.
            File file = this.cacheManager.createTempFile("vpc_report.html", htmlTemplate);
            
            response = new EmailVpcResponse(this.report, file);
        }
        catch(final IOException e)
        {
            LogFactory.e("Failed to get HTML template", e);
            
            // Unlike doServerCall, this wraps the original exception as the cause.
            throw new ParseAndPackageException(e);
        }
        catch(final IllegalStateException e)
        {
            // The log names the template link, or states that the approved check is null, to show
            // which input was bad.
            LogFactory.e("Invalid url template link url is: " + (this.report.getApprovedCheck() != null ? this.report.getApprovedCheck().getEmailTemplateLink() : "approved check null"), e);
            
            throw new ParseAndPackageException(e);
        }
        finally
        {
            // Closing runs on success and failure alike. A failed close is ignored because the
            // result is already built or an exception is already on its way out.
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch(final IOException e) {}
            }
        }
        
        Map<EventKey, Object> eventParams = new HashMap<EventKey, Object>();
        eventParams.put(EventKey.VPC_EMAIL, response);
        
        return eventParams;
    }
}
