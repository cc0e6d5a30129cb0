/*
 * Builds a display name of at most 30 characters for a saved search from its make, model, distance
 * and location, and checks user-entered names against an allowed character set. The parts are
 * added in a fixed order, and each one is either appended whole after a space or dropped entirely,
 * never cut short.
 */
package ie.telsario.android.util;

import ie.telsario.android.domain.search.Distance;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchLocation;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;

import org.apache.commons.lang3.StringUtils;

public class SavedSearchUtil {
	
	/**
	 * Allows letters, digits, period, comma, hyphen and space; the * also accepts an empty name.
	 */
	private static final String VALID_NAME_REGEX = "[a-zA-Z0-9.,\\- ]*";

	private static final int MAX_LENGTH = 30;
	
	public static boolean validate(String name) {
		return name.matches(VALID_NAME_REGEX);
	}

	public static String getName(SearchCriteria searchCriteria) {

		final SearchParameter makeCriterion = searchCriteria.getSearchParameter(SearchRefinement.MAKE);
		final SearchParameter modelCriterion = searchCriteria.getSearchParameter(SearchRefinement.MODEL);
		final SearchLocation location = searchCriteria.getLocation();
		final SearchParameter radiusCriterion = searchCriteria.getSearchParameter(SearchRefinement.DISTANCE);

		final StringBuilder nameStringBuilder = new StringBuilder();

		if (makeCriterion != null && makeCriterion.getValue() != null) {
			
			// A make longer than 30 characters returns an empty name at once, skipping distance
			// and location; a model that would overflow likewise ends the name with the make
			// alone.
			if(makeCriterion.getValue().length() > MAX_LENGTH) {
				return "";
			}
			
			nameStringBuilder.append(makeCriterion.getValue());

			if (modelCriterion != null && modelCriterion.getValue() != null) {
				
				if((nameStringBuilder.length() + 1 + modelCriterion.getValue().length()) > MAX_LENGTH) {
					return nameStringBuilder.toString();
				}
				
				nameStringBuilder.append(" ");
				nameStringBuilder.append(modelCriterion.getValue());
			}
		}

		final StringBuilder distanceStringBuilder = new StringBuilder();
		// The distance part is the translated radius name followed by " from"; a blank radius
		// gives Nationwide.
		if (radiusCriterion != null && StringUtils.isNotBlank(radiusCriterion.getValue())) {
			distanceStringBuilder.append(Distance.translate(radiusCriterion.getValue()).getName());
			distanceStringBuilder.append(" from");
		} 
		else {
			distanceStringBuilder.append("Nationwide");
		}
		
		appendIfMaxLengthNotReached(nameStringBuilder, distanceStringBuilder);
		
		final StringBuilder locationStringBuilder = new StringBuilder();
		if (location.getPostcode() != null) {
			locationStringBuilder.append(location.getPostcode());
		} else {
			locationStringBuilder.append("current location");
		}
		
		// e.g. "Ford Focus" (10) plus a space and "Nationwide" (10) makes 21 and is kept; a
		// postcode "AB1 2CD" then brings it to 29, but "current location" would make 38 and is
		// dropped.
		appendIfMaxLengthNotReached(nameStringBuilder, locationStringBuilder);

		return nameStringBuilder.toString();
	}

	private static void appendIfMaxLengthNotReached(final StringBuilder nameStringBuilder, final StringBuilder part) {
		if (nameStringBuilder.length() > 0) {

			if(nameStringBuilder.length() + 1 + part.length() <= MAX_LENGTH) {
				nameStringBuilder.append(" ");
				nameStringBuilder.append(part);
			}
		} else {

			if(part.length() <= MAX_LENGTH) {
				nameStringBuilder.append(part);
			}
		}
	}
}
