/*
 * Turns a dealer response stream into DealerContactDetails. The body is read as UTF-8 and checked
 * for an 'error' key. Its 'dealer' object is then bound by Gson to a GsonDealer and copied field
 * by field into a new Dealer held in new contact details. The conversion step is public so a list
 * parser can reuse it for each dealer.
 */
package ie.telsario.android.service.parser.json;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import ie.telsario.android.domain.dealer.DealerContactDetails;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.service.parser.json.gson.GsonDealer;
import ie.telsario.android.util.AdvertUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Is a parser for the dealer response.
 *
 */
public class DealerJsonParser {

    /**
     * Parses the response input into a dealer contact details object.
     *
     * @param responseStream the input stream from the CWS request.
     * @return the parsed dealer contact details object.
     * @throws java.io.IOException if there is a problem reading the stream.
     */
    public DealerContactDetails parse(InputStream responseStream)
            throws IOException, JsonSyntaxException, CwsErrorResponseException {
        String responseBody = IOUtils.toString(responseStream, "UTF-8");
        GsonDealer gsonDealer = consumeJson(responseBody);
        return convertGsonDealer(gsonDealer);
    }

    /**
     * An 'error' key takes precedence over 'dealer'. A response with neither yields an empty
     * GsonDealer, so the caller gets contact details with default fields rather than an exception.
     * A top-level value that is not an object fails the cast with ClassCastException.
     */
    private GsonDealer consumeJson(String json) throws JsonSyntaxException,
            CwsErrorResponseException {
        GsonDealer dealer;
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonObject respObject = (JsonObject) parser.parse(json);
        if (respObject.has("error")) {
            throw new CwsErrorResponseException();
        }
        if (respObject.has("dealer")) {
            JsonObject dealerJson = respObject
                    .getAsJsonObject("dealer");
            dealer = gson.fromJson(dealerJson, GsonDealer.class);
        } else {
            dealer = new GsonDealer();
        }
        return dealer;
    }

    /**
     * The phone number goes on the wrapper itself and every other field on the Dealer. Both
     * website links pass through AdvertUtil.getWebsiteLink before they are stored.
     */
    public DealerContactDetails convertGsonDealer(GsonDealer gsonDealer) {
        Dealer dealer = new Dealer();
        DealerContactDetails dealerContactDetails = new DealerContactDetails();
        dealerContactDetails.setDealer(dealer);

        dealerContactDetails.setAdvertiserPhone(gsonDealer.getPhoneNo1());

        dealer.setId(gsonDealer.getId());
        dealer.setWebsiteLink(AdvertUtil.getWebsiteLink(gsonDealer
                .getWebsiteLink()));
        dealer.setMobileSiteLink(AdvertUtil.getWebsiteLink(gsonDealer.getMobileWebsiteLink()));
        dealer.setName(gsonDealer.getName());
        dealer.setPostcode(gsonDealer.getPostcode());
        dealer.setAddress1(gsonDealer.getAddress1());
        dealer.setAddress2(gsonDealer.getAddress2());
        dealer.setTown(gsonDealer.getTown());
        dealer.setCounty(gsonDealer.getCounty());
        dealer.setProducts(gsonDealer.getProducts());
        dealer.setGroupId(gsonDealer.getDealerGroup());
        dealer.setAddressDisplayable(gsonDealer.isAddressDisplayable());
        dealer.setEmailAddress(gsonDealer.getEmail());
        dealer.setDealerProfile(gsonDealer.getDealerProfile());
        dealer.setDealerServices(gsonDealer.getDealerServices());

        // Coordinates arrive as a two-element string array with latitude first. For example,
        // {"51.5", "-0.1"} sets latitude 51.5 and longitude -0.1. A null array or any other length
        // leaves both unset.
        String[] latLong = gsonDealer.getLatLong();
        if (latLong != null && latLong.length == 2) {
            dealer.setLatitude(Double.parseDouble(latLong[0]));
            dealer.setLongitude(Double.parseDouble(latLong[1]));

        }
        return dealerContactDetails;
    }

}
