package ie.telsario.android.util.formatters;

import ie.telsario.android.domain.garage.SavedSearch;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.domain.search.SearchCriteria;
import ie.telsario.android.domain.search.SearchParameter;
import ie.telsario.android.domain.search.SearchRefinement;
import ie.telsario.android.validation.PostcodeValidator;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

/**
 * Utility to take a SavedSearch object and turn it into a readable string.
 */
public class SavedSearchFormatter {
	
    private static final boolean HYPHENATED = true;
    private static final boolean NOT_HYPHENATED = false;

    public static final String UNBREAKABLE_SPACE = "\u00A0";
    
    private Map<SearchRefinement, SearchParameter> parameters;
	private Channel channel;
	/**
	 * Refinements already shown as a pair are recorded here, so the remaining-parameter loop does
	 * not show them again.
	 */
	private Set<SearchRefinement> processedRefinements;
	private StringBuilder stringBuilder;

	/**
	 * Constructor - initialise fields.
	 * @param savedSearch The saved search
	 */
	private SavedSearchFormatter(SavedSearch savedSearch) {
		// savedSearch and its criteria must be non-null.
		final SearchCriteria criteria = savedSearch.getSearchCriteria();
		parameters = criteria.getCriteria();
		channel = criteria.getChannel();
		
		processedRefinements =  new HashSet<SearchRefinement>();
		stringBuilder = new StringBuilder();
	}
	
	/**
	 * Converts an SavedSearch into a string.
	 * @param savedSearch
	 * 		The saved search to be converted into a string.
	 * @return String
	 * 		The string representation of the saved search.
	 */
	public static String convertToText(SavedSearch savedSearch) {
		// A new instance per call, because the builder and the processed set hold state for a
		// single conversion.
		SavedSearchFormatter savedSearchConverter = new SavedSearchFormatter(savedSearch);
		return savedSearchConverter.getFormattedText();
	}

	/**
	 * Formats search criteria parameters grouping pairs of parameters together
	 * and attempt to display pairs as one entry. The remaining parameters are
	 * then formatted one by one.
	 * 
	 * @return result the formatted text.
	 */
	private String getFormattedText() {
		
		// Format paired parameters first
		formatPairedParameters(SearchRefinement.MAKE, SearchRefinement.MODEL, NOT_HYPHENATED);
		// Pairs must run before the loop below, which relies on processedRefinements being filled.
		// Prices are hyphenated and keep their case, so "1000" and "5000" give "1000 - 5000".
		formatPairedParameters(SearchRefinement.MIN_PRICE, SearchRefinement.MAX_PRICE, HYPHENATED);

		// Format remaining parameters
		for (Map.Entry<SearchRefinement, SearchParameter> entry : parameters.entrySet()) {
			SearchRefinement refinement = entry.getKey();

			// Unpaired entries appear in the map's iteration order.
			if (!processedRefinements.contains(refinement)) {
				SearchParameter searchParameter = entry.getValue();
				// Single entries display the parameter's name, while pairs display its value.
				String value = searchParameter.getName();
				String formattedValue = formatSearchRefinementForDisplay(refinement, value, channel);
				addFormattedValue(formattedValue);
			}
		}
		
		// Return formatted text
		return stringBuilder.toString();
	}

    /**
     * Formats the paired parameters, presenting them to users in a meaningful
     * manner. If only one of the values is set then nothing is added. Values
     * joined without a hyphen are upper-cased.
     * 
     * @param firstRefinement The first parameter type to merge.
     * 
     * @param secondRefinement The second parameter type to merge.
     * 
     * @param isUsingHyphen Determines whether a hyphen will be used between the
     *            two output values or just a space.
     * 
     * @param suffix Used to automatically append a string to the resulting
     *            string. Only the first suffix is used.
     */
    private void formatPairedParameters(SearchRefinement firstRefinement, SearchRefinement secondRefinement, boolean isUsingHyphen, String... suffix) {
        String firstValue = getParameterValueFromMap(parameters, firstRefinement);
        String secondValue = getParameterValueFromMap(parameters, secondRefinement);

        // If only one value is set, neither refinement is marked processed. The set one is then
        // shown on its own by the remaining-parameter loop.
        if (areBothValuesSet(firstValue, secondValue)) {

            String formattedValue = firstValue;

            if (isUsingHyphen) {
                formattedValue += " - ";
            } else {
                formattedValue += " ";
            }

            formattedValue += secondValue;

            // Neither current call passes a suffix.
            if (suffix != null && suffix.length > 0) {
                formattedValue += " " + suffix[0];
            }

            // Spaces inside the suffix also become unbreakable. Upper-casing afterwards leaves the
            // non-breaking spaces untouched, so "ford focus" becomes "FORD FOCUS".
            formattedValue = replaceSpacesWithUnbreakableSpaces(formattedValue);

            if (!isUsingHyphen) {
                formattedValue = StringUtils.upperCase(formattedValue, Locale.ENGLISH);
            }

            addFormattedValue(formattedValue);

            processedRefinements.add(firstRefinement);
            processedRefinements.add(secondRefinement);
        }
    }

    /**
     * Add the formatted text to main string: a bullet followed by a non
     * breaking space before the text and 3 normal spaces after it.
     * 
     * @param text The text to be formatter.
     */
    private void addFormattedValue(String text) {
        // Blank text adds no bullet, so refinements formatted to "" disappear. Entries are
        // separated by normal spaces and joined internally by non-breaking ones, so wrapping only
        // happens between entries. The output ends with trailing spaces.
        if (StringUtils.isNotBlank(text)) {
            stringBuilder.append("\u2022" + UNBREAKABLE_SPACE);
            stringBuilder.append(text);
            stringBuilder.append("   ");
        }
    }
    
	/**
     * Replace any possible spaces with unbreakable white spaces.
     * 
     * @param text The text to have any spaces replaced.
     * 
     * @return String The formatted text.
     */
    private String replaceSpacesWithUnbreakableSpaces(String text) {
        return text.replace(" ", UNBREAKABLE_SPACE);
    }
    
    /**
     * Check if both values are set.
     * 
     * @param firstValue The firstValue value.
     * 
     * @param secondValue The seconds value.
     * 
     * @return boolean Flag stating if both values are not blank.
     */
    private boolean areBothValuesSet(String firstValue, String secondValue) {
        boolean isBothValueSet = false;

        if (StringUtils.isNotBlank(firstValue) && StringUtils.isNotBlank(secondValue)) {
            isBothValueSet = true;
        }

        return isBothValueSet;
    }
    
    /**
     * Extract the search parameter value if the search parameter exists.
     * 
     * @param criteria The search criteria.
     * 
     * @param searchRefinement The type of search refinement.
     * 
     * @return String The value of the search parameter, or null if the
     *         parameter does not exist.
     */
    private String getParameterValueFromMap(Map<SearchRefinement, SearchParameter> criteria,
        SearchRefinement searchRefinement) {
        // Returns null when the refinement is absent from the map.
        SearchParameter parameter = criteria.get(searchRefinement);
        return parameter != null ? parameter.getValue() : null;
    }

	/**
     * Format the text for the supplied search refinement type. Spaces are converted to unbreakable spaces.
     * 
     * @param searchRefinement
     *            The search refinement.
     * @param value
     *            The value to be formatted.
     * @param channel
     *            The current channel.
     * 
     * @return String The formated text.
     */
    private String formatSearchRefinementForDisplay(SearchRefinement searchRefinement, String value, Channel channel) {

        String formattedValue = value;

        if (StringUtils.isNotBlank(value)) {

            // Any value containing "Unlisted", in any case, is replaced by the refinement's
            // channel label followed by " Unlisted".
            if (StringUtils.containsIgnoreCase(value, "Unlisted")) {
                formattedValue = searchRefinement.getLabel(channel) + " Unlisted";
            } else {
                switch (searchRefinement) {
                    case MODEL:
                    case BODY_TYPE:
                    case FUEL_TYPE:
                    case TRANSMISSION:
                    case COLOUR:
                    case MIN_MILEAGE:
                    case MAX_MILEAGE:
                        // Capitalises the first letter of each whitespace-separated word and
                        // leaves the other letters unchanged, e.g. "estate car" becomes "Estate
                        // Car".
                        formattedValue = WordUtils.capitalize(value);
                        break;
                    case POSTCODE:
                        formattedValue = PostcodeValidator.formatPostcode(value);
                        break;
                    case MAKE:
                        formattedValue = StringUtils.upperCase(value, Locale.ENGLISH);
                        break;
                    case MAX_PRICE:
                        formattedValue = "up to " + value;
                        break;
                    case MIN_PRICE:
                        formattedValue = "from " + value;
                        break;
                    // Distance and door values are shown as given.
                    case DISTANCE:
                    case NUM_DOORS:
                        break;
                    default:
                        // Refinements not listed above format to "", so they are not displayed.
                        formattedValue = "";
                }
            }
        } else {
            formattedValue = "";
        }

        // A blank distance is shown as "National", so a search without a distance still gets an
        // entry.
        if (StringUtils.isBlank(formattedValue) && searchRefinement == SearchRefinement.DISTANCE) {
            formattedValue = "National";
        }

        formattedValue = replaceSpacesWithUnbreakableSpaces(formattedValue);
        return formattedValue;
    }
}
