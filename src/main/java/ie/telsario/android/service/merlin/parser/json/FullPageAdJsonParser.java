/*
 * Parses a full page advert response and builds a FullPageAd with its dealer attached. parse
 * checks the Gson result and delegates to buildFPA. buildFPA derives the user's location from
 * saved preferences, runs FullPageAdvertBuilder over the advert and then DealerBuilder over the
 * embedded dealer. The FullPageAd and Dealer are created once per parser instance, so every call
 * fills and returns those same two objects.
 */
package ie.telsario.android.service.merlin.parser.json;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ie.telsario.android.TelsarioSearchApplication;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.fpa.Dealer;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.service.merlin.parser.DealerBuilder;
import ie.telsario.android.service.merlin.parser.FullPageAdvertBuilder;
import ie.telsario.android.service.merlin.parser.json.gson.GsonAdvertRequestResult;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.apache.commons.io.IOUtils;

public class FullPageAdJsonParser {

    /**
     * Shared across calls: buildFPA writes into these instances rather than creating new ones.
     */
    private final FullPageAd fpa;
    private final Dealer fpaDealer;
    private final Channel channel;
    private final Gson gson;

    public FullPageAdJsonParser(Channel channel) {
        fpa = new FullPageAd();
        fpaDealer = new Dealer();
        gson = new Gson();
        this.channel = channel;
    }

    public FullPageAd parse(InputStream inputStream, TelsarioSearchApplication cwsApplication)
            throws IOException, JsonSyntaxException, CwsErrorResponseException {

        String jsonDocument = IOUtils.toString(inputStream, "UTF-8");
        Type gsonAdvertRequestType = new TypeToken<GsonAdvertRequestResult>() {
        }.getType();
        GsonAdvertRequestResult advertRequestResult = gson.fromJson(jsonDocument,
                gsonAdvertRequestType);
        if (advertRequestResult == null || !advertRequestResult.isGoodResult()) {
            throw new CwsErrorResponseException();
        }
        return buildFPA(advertRequestResult, cwsApplication);
    }

    /**
     * Returns null when buildSearchResult reports false. The dealer is attached only when
     * buildDealer also succeeds; otherwise the advert is returned without a dealer being set here.
     */
    public FullPageAd buildFPA(GsonAdvertRequestResult advertRequestResult,
            TelsarioSearchApplication cwsApplication) {


        Location usersLocation = null;
        SearchLocation searchLocation = cwsApplication.getApplicationPreferences()
                .getUsersLocation();

        // Both coordinate strings must be non-empty, or usersLocation stays null and both builders
        // get no location.
        if (!searchLocation.getLatitude().isEmpty()
                && !searchLocation.getLongitude().isEmpty()) {
            usersLocation = new Location("");
            usersLocation.setLatitude(Double.parseDouble(searchLocation.getLatitude()));
            usersLocation.setLongitude(Double.parseDouble(searchLocation.getLongitude()));

        }

        FullPageAdvertBuilder fpaBuilder = new FullPageAdvertBuilder(fpa,
                advertRequestResult.getResult(), channel, usersLocation);
        if (fpaBuilder.buildSearchResult()) {
            DealerBuilder dealerBuilder = new DealerBuilder(fpaDealer,
                    advertRequestResult.getResult().getDealer(), usersLocation);
            if (dealerBuilder.buildDealer()) {
                // These flags are read on fpa after buildSearchResult has run on it, so each of
                // simi, psl and messo is added only when its matching flag is set.
                if (fpa.isSimi()) {
                    fpaDealer.addProduct("simi");
                }
                if (fpa.isPremiumAdvert()) {
                    fpaDealer.addProduct("psl");
                }
                if (fpa.isMessoAdvert()) {
                    fpaDealer.addProduct("messo");
                }
                fpa.setDealer(fpaDealer);
            }

        } else {
            return null;
        }
        return fpa;
    }

}
