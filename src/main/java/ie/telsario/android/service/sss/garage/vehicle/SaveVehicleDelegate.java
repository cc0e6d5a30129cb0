package ie.telsario.android.service.sss.garage.vehicle;

import com.google.gson.JsonSyntaxException;

import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.service.parser.json.FullPageAdJsonParser;
import ie.telsario.android.service.sss.network.CwsClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class SaveVehicleDelegate {


	/**
	 * Get a garage vehicle from a full page advert
	 *
	 * @param fullPageAd - advert
	 * @return saved vehicle
	 */
	private SavedVehicle getGarageVehicleFromFullPageAd(FullPageAd fullPageAd) {
		// The channel is taken from the advert itself.
		return new SavedVehicle(fullPageAd.getChannel(), fullPageAd);
	}

	/**
	 * Try and fetch an advert for the given id, then turn that into a SavedVehicle.
	 * Return null if there was problem.
	 *
	 * @param advertId - id of advert
	 * @return SavedVehicle
	 */
	public SavedVehicle getGarageVehicleFromAdvertId(String advertId, CwsClient client, SearchLocation location) {
		// This stays null on a network or CWS failure and when parsing fails, so callers must
		// check for null.
		SavedVehicle savedVehicle = null;
		try {
			AutotraderHttpResponse rawFullPageAd = client.getAdvert(advertId, location);
			FullPageAd fullPageAd = parseFullPageAdvert(rawFullPageAd, new FullPageAdJsonParser());
			if (fullPageAd != null) {
				savedVehicle = getGarageVehicleFromFullPageAd(fullPageAd);
			}
		} catch (NetworkCommunicationException nce) {
			LogFactory.e(nce.getMessage());
		} catch (CwsErrorResponseException e) {
			LogFactory.e(e.getMessage());
		}
		return savedVehicle;

	}

	/**
	 * Parses the advert response. A no-content response yields an empty advert,
	 * a parse failure yields null.
	 */
	private FullPageAd parseFullPageAdvert(AutotraderHttpResponse response, FullPageAdJsonParser parser) {
		FullPageAd fullPageAd = null;

		// A 204 response has no body, so parsing is skipped and an empty advert is returned. That
		// still yields a non-null SavedVehicle.
		if (response.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
			fullPageAd = new FullPageAd();
		} else {
			InputStream inputStream = null;
			try {
				inputStream = response.getInputStream();
				fullPageAd = parser.parse(inputStream);
			} catch (JsonSyntaxException | CwsErrorResponseException | IOException e) {
				LogFactory.e("GetAdvertTask parse: ", e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ignore) {
						// ignore
					}
				}
			}
		}
		return fullPageAd;
	}
}
