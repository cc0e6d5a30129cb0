/*
 * Fetches the basic check for one registration over the network. doServerCall requests it from the
 * CWS client by registration. parseAndPackage parses the response body, using the same
 * registration, into a BasicCheck sent under VPC_BASIC_CHECK for the RETRIEVED_VPC_BASIC_CHECK
 * event.
 */
package ie.telsario.android.service.vpc;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.vpc.BasicCheck;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.parser.json.VpcBasicCheckParser;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class GetVpcBasicCheckTask extends HighPriorityNetworkTask
{
    private final CwsClient cwsClient;
    private final String reg;
    private final VpcBasicCheckParser parser;
    
    public GetVpcBasicCheckTask(ProxyMessenger worker, CwsClient cwsClient, String reg, VpcBasicCheckParser parser)
    {
        super(SystemEvent.RETRIEVED_VPC_BASIC_CHECK, worker);
        this.cwsClient = cwsClient;
        this.reg = reg;
        this.parser = parser;
    }
    
    @Override
    protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException
    {
        LogFactory.i("Basic check task started");
        
        // Network and CWS error exceptions are not caught here; they propagate to the caller of
        // doServerCall.
        return this.cwsClient.getBasicCheck(this.reg);
    }
    
    @Override
    protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse httpResponse) throws ParseAndPackageException, CwsErrorResponseException
    {
        BasicCheck basicCheck = null;
        
        InputStream stream = null;
        
        try
        {
            stream = httpResponse.getInputStream();
            basicCheck = this.parser.parse(stream, this.reg);
        }
        catch(final JsonSyntaxException | ClassCastException e)
        {
            // Malformed JSON or JSON of an unexpected shape is logged and turned into
            // ParseAndPackageException. The cause is not attached, so only the log keeps the
            // detail.
            LogFactory.e("GetVpcBasicCheckTask parseAndPackage", e);
            
            throw new ParseAndPackageException();
        }
        catch (final IOException e)
        {
            // A read failure is handled exactly like a parse failure.
            LogFactory.e("GetVpcBasicCheckTask parseAndPackage", e);
            
            throw new ParseAndPackageException();
        }
        finally
        {
            // Closing runs on every path. A close failure is ignored because the outcome is
            // already decided.
            if (stream!= null)
            {
                try
                {
                    stream.close();
                }
                catch(final IOException e) {}
            }
        }
        
        // Whatever the parser returned is packaged as is, with no null check.
        return EventBus.createEventParam(EventKey.VPC_BASIC_CHECK, basicCheck);
    }
}
