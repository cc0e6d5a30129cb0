/*
 * Adds an advert id to ImageModel, so two garage models are equal only when both url and advert id
 * match.
 */
package ie.telsario.android.ui.image.task;

import ie.telsario.android.http.AutotraderHttpClient;

import org.apache.commons.lang3.StringUtils;

public class GarageImageModel extends ImageModel {
	private final String advertId;

	public GarageImageModel(final String advertId, final String url, AutotraderHttpClient client) {
		super(url, client);
		this.advertId = advertId;
	}

	public String getAdvertId() {
		return advertId;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEqual = super.equals(o);
		if (isEqual && o instanceof GarageImageModel) {
			GarageImageModel that = (GarageImageModel) o;
			isEqual = StringUtils.equals(advertId, that.advertId);
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		// Hashes only the advert id. Equal models share their advert id, so they still get equal
		// hashes.
		return advertId != null ? advertId.hashCode() : 0;
	}
}
