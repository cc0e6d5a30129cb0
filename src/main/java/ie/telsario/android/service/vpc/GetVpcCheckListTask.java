/*
 * Fetches the list of registrations with paid checks from the CWS client and posts it under
 * VPC_CHECKLIST with the RETRIEVED_VPC_CHECKLIST event. The response body is read whole into a
 * string and parsed with Gson. The parser expects an object whose "paidCheckList" object holds a
 * "checks" array, and takes each array element as a string. A missing body, missing key or empty
 * array leaves the list null.
 */
package ie.telsario.android.service.vpc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventBus;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class GetVpcCheckListTask extends HighPriorityTask
{
    private final static String PAID_CHECK_LIST_JSON_OBJECT_NAME = "paidCheckList";
    private final static String CHECKS_JSON_ARRAY_NAME = "checks";
    
    private final CwsClient cwsClient;
    
    public GetVpcCheckListTask(ProxyMessenger worker, CwsClient cwsClient)
    {
        super(SystemEvent.RETRIEVED_VPC_CHECKLIST, worker);
        this.cwsClient = cwsClient;
    }
    
    @Override
    public void run()
    {
        List<String> regs = null;
        InputStream stream = null;
        
        try
        {
            // The client method name is used as it stands.
            stream = this.cwsClient.getVpvCheckList().getInputStream();
            
            if (stream != null)
            {
                // IOUtils.toString without a charset decodes with the platform default charset.
                String jsonString = IOUtils.toString(stream);
                
                JsonParser parser = new JsonParser();
                
                // Assumes the top level is a JSON object; any other type throws
                // ClassCastException, which is caught below.
                JsonObject paidCheckListObject = (JsonObject) parser.parse(jsonString);
                
                // Example: {"paidCheckList":{"checks":["A1","B2"]}} yields ["A1","B2"]. A body
                // lacking either key leaves regs null.
                if (paidCheckListObject.has(PAID_CHECK_LIST_JSON_OBJECT_NAME))
                {   
                    paidCheckListObject = paidCheckListObject.get(PAID_CHECK_LIST_JSON_OBJECT_NAME).getAsJsonObject();
                    
                    if (paidCheckListObject.has(CHECKS_JSON_ARRAY_NAME))
                    {                        
                        JsonArray checkListArray = paidCheckListObject.getAsJsonArray(CHECKS_JSON_ARRAY_NAME);
                    
                        // The list is created only when there is at least one entry, so "checks":
                        // [] is reported as null rather than as an empty list.
                        if (checkListArray != null && checkListArray.size() > 0)
                        {
                            regs = new ArrayList<String>();
                            
                            for (int i = 0; i < checkListArray.size(); i++)
                            {
                                regs.add(checkListArray.get(i).getAsString());
                            }
                        }
                    }
                }
            }
        }
        catch(final NetworkCommunicationException e)
        {
            // Each handled failure is only logged. regs is not reset, and the message below is
            // still sent with whatever regs holds.
            LogFactory.e("CheckList not parsed.", e);
        }
        catch(final CwsErrorResponseException e)
        {
            LogFactory.e("CheckList not parsed.", e);
        }
        catch(final JsonSyntaxException e)
        {
            LogFactory.e("CheckList not parsed.", e);
        }
        catch(final ClassCastException e)
        {
            LogFactory.e("CheckList not parsed.", e);
        }
        catch(final IOException e)
        {
            LogFactory.e("CheckList not parsed.", e);
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    // A failed close is ignored so it cannot stop the message from being sent.
                    stream.close();
                }
                catch (final IOException e) {}
            }
        }

        // Sent after cleanup, on success and on every caught failure alike.
        sendMessage(EventBus.createEventParam(EventKey.VPC_CHECKLIST, regs));
    }
}
