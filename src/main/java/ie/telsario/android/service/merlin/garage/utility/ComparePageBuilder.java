package ie.telsario.android.service.merlin.garage.utility;

import ie.telsario.android.domain.fpa.FullPageAd;
import ie.telsario.android.domain.garage.SavedVehicle;
import ie.telsario.android.domain.garage.compare.ComparableVehicle;
import ie.telsario.android.domain.garage.compare.ComparePage;
import ie.telsario.android.domain.garage.compare.ComparePage.CompareAttribute;
import ie.telsario.android.domain.garage.compare.ComparePage.CompareSection;
import ie.telsario.android.util.AdvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A builder utility with convenience methods to create a ComparePage view
 * object given a list of ComparableVehicle objects.
 */
public class ComparePageBuilder {

	/**
	 * Method to build a ComparePage view object.
	 * 
	 * @param compareVehicles the list of ComparableVehicles to build the ComparePage from
	 * 
	 * @return a ComparePage object
	 */
	public ComparePage buildComparePage(List<ComparableVehicle> compareVehicles) {

		ComparePage comparePage = null;

		if (compareVehicles != null && compareVehicles.size() > 0) {

			comparePage = new ComparePage(new ArrayList<FullPageAd>(), new ArrayList<CompareSection>());

			for (ComparableVehicle comparableVehicle : compareVehicles) {

				// The check is for the exact class, so a subclass of SavedVehicle is skipped just
				// like any other ComparableVehicle.
				if (comparableVehicle.getClass() == SavedVehicle.class) {

					FullPageAd ad = expandAdvert((SavedVehicle)comparableVehicle);
						
					// A vehicle with no stored advert JSON, or whose JSON gives no advert, is
					// dropped. Column i of every attribute then belongs to the i-th kept advert,
					// not to the i-th input vehicle.
					if (ad != null) {
						comparePage.addAdvert(ad);
					}
				}
			}
		}
		else {
			// A null or empty input gives a null page, not an empty one. Callers must handle null.
			return null;
		}

		// NOTE - adding key facts section

		CompareSection keyFacts = new CompareSection("Key Facts");

		// The order of these adds sets the row order of the Key Facts section.
		keyFacts.getAttributes().add(buildDealerAttribute(comparePage.getAdverts()));
		keyFacts.getAttributes().add(buildMileageAttribute(comparePage.getAdverts()));
		keyFacts.getAttributes().add(buildRegistrationAttribute(comparePage.getAdverts()));
		keyFacts.getAttributes().add(buildFuelAttribute(comparePage.getAdverts()));
		keyFacts.getAttributes().add(buildTransmissionAttribute(comparePage.getAdverts()));
		keyFacts.getAttributes().add(buildEngineSizeAttribute(comparePage.getAdverts()));
		keyFacts.getAttributes().add(buildDoorsAttribute(comparePage.getAdverts()));
		keyFacts.getAttributes().add(buildPreviousOwnersAttribute(comparePage.getAdverts()));

		comparePage.addSection(keyFacts);

		return comparePage;
	}

	/**
	 * Convenience method to restore an ad as a FullPageAd object from the
	 * JSON String persisted on a SavedVehicle.
	 * 
	 * @param savedVehicle the SavedVehicle to expand
	 * 
	 * @return the expanded Ad as a FullPageAd object
	 */
	private FullPageAd expandAdvert(SavedVehicle savedVehicle) {

		if (savedVehicle.getFpaJson() != null) {
			return AdvertUtil.fromJson(savedVehicle.getFpaJson());
		}

		return null;
	}

	/**
	 * Convenience method to create a CompareAttribute object for the 'Dealer'
	 * section of a ComparePage.
	 * 
	 * @param adverts the List of FullPageAds to build the attribute for
	 * 
	 * @return the CompareAttribute object built for the dealer Attribute
	 * 
	 */
	private CompareAttribute buildDealerAttribute(List<FullPageAd> adverts) {

		// set(i, ...) below needs the values list to already hold one slot per advert. An advert
		// without a value keeps whatever the constructor put in its slot.
		CompareAttribute attribute = new CompareAttribute("Dealer", adverts.size());

		for (int i = 0; i <  adverts.size(); i++) {
			FullPageAd ad = adverts.get(i);
			// Private sellers, and trade adverts with no dealer name, leave their slot unset.
			if (ad.isTrade() && ad.getDealerName() != null) {
				attribute.getValues().set(i, ad.getDealerName());
			}
		}

		return updateHighlight(attribute);
	}

	/**
	 * Convenience method to create a CompareAttribute object for the 'Mileage'
	 * section of a ComparePage.
	 * 
	 * @param adverts the List of FullPageAds to build the attribute for
	 * 
	 * @return the CompareAttribute object built for the Mileage Attribute
	 * 
	 */
	private CompareAttribute buildMileageAttribute(List<FullPageAd> adverts) {

		CompareAttribute attribute = new CompareAttribute("Mileage", adverts.size());

		for (int i = 0; i <  adverts.size(); i++) {
			FullPageAd ad = adverts.get(i);
			if (ad.getMileage() != null) {
				attribute.getValues().set(i, ad.getMileage());
			}
		}

		return updateHighlight(attribute);
	}

	/**
	 * Convenience method to create a CompareAttribute object for the 'Registration'
	 * section of a ComparePage.
	 * 
	 * @param adverts the List of FullPageAds to build the attribute for
	 * 
	 * @return the CompareAttribute object built for the Registration Attribute
	 * 
	 */
	private CompareAttribute buildRegistrationAttribute(List<FullPageAd> adverts) {

		CompareAttribute attribute = new CompareAttribute("Registration Year", adverts.size());

		for (int i = 0; i <  adverts.size(); i++) {
			FullPageAd ad = adverts.get(i);
			if (ad.getYear() != null) {
				attribute.getValues().set(i, ad.getYear());
			}
		}

		return updateHighlight(attribute);
	}

	/**
	 * Convenience method to create a CompareAttribute object for the 'Fuel Type'
	 * section of a ComparePage.
	 * 
	 * @param adverts the List of FullPageAds to build the attribute for
	 * 
	 * @return the CompareAttribute object built for the Fuel Type Attribute
	 * 
	 */
	private CompareAttribute buildFuelAttribute(List<FullPageAd> adverts) {

		CompareAttribute attribute = new CompareAttribute("Fuel Type", adverts.size());

		for (int i = 0; i <  adverts.size(); i++) {
			FullPageAd ad = adverts.get(i);
			if (ad.getFuelType() != null) {
				attribute.getValues().set(i, ad.getFuelType());
			}
		}

		return updateHighlight(attribute);
	}

	/**
	 * Convenience method to create a CompareAttribute object for the 'Transmission'
	 * section of a ComparePage.
	 * 
	 * @param adverts the List of FullPageAds to build the attribute for
	 * 
	 * @return the CompareAttribute object built for the Transmission Attribute
	 * 
	 */
	private CompareAttribute buildTransmissionAttribute(List<FullPageAd> adverts) {

		CompareAttribute attribute = new CompareAttribute("Transmission", adverts.size());

		for (int i = 0; i <  adverts.size(); i++) {
			FullPageAd ad = adverts.get(i);
			if (ad.getTransmission() != null) {
				attribute.getValues().set(i, ad.getTransmission());
			}
		}

		return updateHighlight(attribute);
	}

	/**
	 * Convenience method to create a CompareAttribute object for the 'Engine Size'
	 * section of a ComparePage.
	 * 
	 * @param adverts the List of FullPageAds to build the attribute for
	 * 
	 * @return the CompareAttribute object built for the Engine Size Attribute
	 * 
	 */
	private CompareAttribute buildEngineSizeAttribute(List<FullPageAd> adverts) {

		CompareAttribute attribute = new CompareAttribute("Engine Size", adverts.size());

		for (int i = 0; i <  adverts.size(); i++) {
			FullPageAd ad = adverts.get(i);
			if (ad.getEngineSize() != null) {
				attribute.getValues().set(i, ad.getEngineSize());
			}
		}

		return updateHighlight(attribute);
	}

	/**
	 * Convenience method to create a CompareAttribute object for the 'Doors'
	 * section of a ComparePage.
	 * 
	 * @param adverts the List of FullPageAds to build the attribute for
	 * 
	 * @return the CompareAttribute object built for the Doors Attribute
	 * 
	 */
	private CompareAttribute buildDoorsAttribute(List<FullPageAd> adverts) {

		CompareAttribute attribute = new CompareAttribute("Doors", adverts.size());

		for (int i = 0; i <  adverts.size(); i++) {
			FullPageAd ad = adverts.get(i);
			// Zero or a negative count counts as missing, so it is never shown as "0".
			if (ad.getVehicleDoors() != null && ad.getVehicleDoors() > 0) {
				attribute.getValues().set(i, ad.getVehicleDoors().toString());
			}
		}

		return updateHighlight(attribute);
	}

	/**
	 * Convenience method to create a CompareAttribute object for the 'Previous Owners'
	 * section of a ComparePage.
	 * 
	 * @param adverts the List of FullPageAds to build the attribute for
	 * 
	 * @return the CompareAttribute object built for the Previous Owners Attribute
	 * 
	 */
	private CompareAttribute buildPreviousOwnersAttribute(List<FullPageAd> adverts) {

		CompareAttribute attribute = new CompareAttribute("Previous Owners", adverts.size());

		for (int i = 0; i <  adverts.size(); i++) {
			FullPageAd ad = adverts.get(i);
			// Zero or a negative count counts as missing, the same as null.
			if (ad.getPreviousOwners() != null && ad.getPreviousOwners() > 0) {
				attribute.getValues().set(i, ad.getPreviousOwners().toString());
			}
		}

		return updateHighlight(attribute);
	}

	/**
	 * Convenience method to set the isHighlight property of a CompareAttribute
	 * depending on whether all the values in the List of String object are the 
	 * same or not.
	 * 
	 * @param attribute the CompareAttribute to update
	 * 
	 * @return the updated attribute
	 * 
	 */
	private CompareAttribute updateHighlight(CompareAttribute attribute) {

		// With no adverts there is nothing to compare, so the attribute is never highlighted.
		if (attribute.getValues().size() == 0) {
			return attribute;
		}

		// Every value is compared against the first advert's value.
		String value = attribute.getValues().get(0);

		for (String otherValue : attribute.getValues()) {
			// The comparison ignores case and sets the flag only to true. For example, ["Diesel",
			// "Petrol", "Diesel"] is highlighted, but ["Manual", "MANUAL"] is not.
			if (!value.equalsIgnoreCase(otherValue)) {
				attribute.setHighlight(true);
				break;
			}
		}

		return attribute;
	}
}
