/*
 * Turns an advert id into a SavedVehicle by fetching the advert from Merlin, parsing it with a
 * cars-channel FullPageAdJsonParser and wrapping the result. The public method owns the error
 * handling: every exception is logged and reported as a null vehicle, while parseFullPageAdvert
 * handles the response body and closes its stream.
 */
package ie.telsario.android.service.merlin.garage.vehicle;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.merlin.network.MerlinClient;
import ie.telsario.android.service.merlin.parser.json.FullPageAdJsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class SaveVehicleDelegate {

    private SavedVehicle getGarageVehicleFromFullPageAd(FullPageAd fullPageAdvert) {
        // The channel comes from the parsed advert, not from the CARS channel the parser was built
        // with.
        return new SavedVehicle(fullPageAdvert.getChannel(), fullPageAdvert);
    }

    /**
     * Returns null on any failure or when parsing yields no advert; location is passed straight to
     * getAdvert.
     */
    public SavedVehicle getGarageVehicleFromAdvertId(String advertId, MerlinClient merlinClient,
                                                     SearchLocation location) {
        SavedVehicle garageVehicle = null;

        try {
            FullPageAdJsonParser fullPageAdvertJsonParser = new FullPageAdJsonParser(Channel.CARS);

            FullPageAd fullPageAdvert;

            // The application handed to the parser is the one held by the Merlin client.
            fullPageAdvert = parseFullPageAdvert(merlinClient.getAdvert(advertId, location), fullPageAdvertJsonParser,
                    merlinClient.getApplication());

            if (fullPageAdvert != null) {
                garageVehicle = getGarageVehicleFromFullPageAd(fullPageAdvert);
            }

        } catch (NetworkCommunicationException nce) {
            LogFactory.e(nce.getMessage());
        } catch (CwsErrorResponseException cwsError) {
            LogFactory.e(cwsError.getMessage());
        } catch (Exception exception) {
            LogFactory.e(exception.getMessage());
        }
        return garageVehicle;
    }


    private FullPageAd parseFullPageAdvert(AutotraderHttpResponse response, FullPageAdJsonParser parser, TelsarioSearchApplication application) {
        FullPageAd fullPageAd = null;
        // A 204 reply yields an empty FullPageAd instead of null, so the caller still builds a
        // SavedVehicle from it.
        if(response.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
            fullPageAd = new FullPageAd();
        } else {
            InputStream src = null;
            try {
                src = response.getInputStream();
                fullPageAd = parser.parse(src, application);
            } catch (JsonSyntaxException|CwsErrorResponseException|IOException e) {
                LogFactory.e("GetAdvertTask parse: ",e);
            } finally {
                if (src != null) {
                    try {
                        src.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return fullPageAd;
    }
}
