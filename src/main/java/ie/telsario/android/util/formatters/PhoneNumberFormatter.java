package ie.telsario.android.util.formatters;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for formatting basic phone numbers into a human-readable format.
 */
public class PhoneNumberFormatter {

	/** The phone number to be formatted. */
	private final String phoneNumber;
	
	/**
	 * Creates a formatter for the supplied phone number.
	 * 
	 * @param phoneNumber the phone number to format
	 */
	public PhoneNumberFormatter(String phoneNumber) {
		
		// Every non-digit is stripped, so "(01) 234-5678" becomes "012345678". Blank input,
		// including null, is kept unchanged.
		if (StringUtils.isNotBlank(phoneNumber)) {
			//Remove non-digit chars
			this.phoneNumber = phoneNumber.replaceAll("[^\\d]", "");
		} else {
			this.phoneNumber = phoneNumber;
		}
	}
	
	/**
	 * Provides the formatted version of the contained phone number.
	 * 
	 * @return the formatted phone number
	 */
	public String getFormattedPhoneNumber() {
		return PhoneNumberFormat.formatPhoneNumber(this.phoneNumber);
	}
	
	/**
	 * Formatting classes for use on specific-format phone numbers.
	 */
	public static enum PhoneNumberFormat {
		/**
		 * Constant order matters because getMatchingFormat returns the first match. A 0 followed
		 * by eight digits gives "01 234 5678".
		 */
		TWO_THREE_FOUR ("0\\d{8}"),
		/**
		 * A 0 followed by nine digits gives "012 345 6789".
		 */
		THREE_THREE_FOUR ("0\\d{9}"),
		/**
		 * Called with no patterns, so the matching loop never selects it. It is only returned as
		 * the fallback.
		 */
		NO_MATCH;

		/** Regex array for matching. */
		private final String[] regexArray;
		
		/**
		 * Creates a phone number format, accepting an array of regex patterns.
		 * 
		 * @param regexArray array of Regex patterns for matching
		 */
		private PhoneNumberFormat(String... regexArray) {
			this.regexArray = regexArray;
		}

		/**
		 * Provides the array of regular expressions contained within this format.
		 * 
		 * @return the array of regular expressions 
		 */
		private String[] getRegexArray() {
			return regexArray;
		}

		/**
		 * Generates a display version of the supplied phone number.
		 * 
		 * @param phoneNumber the phone number to format
		 * @return the formatted version of the phone number
		 */
		private static String formatPhoneNumber(final String phoneNumber) {

			// Null and blank numbers are returned unchanged.
			if (StringUtils.isBlank(phoneNumber)) {
				return phoneNumber;
			} else {
				
				String formattedPhone;
				PhoneNumberFormat format = getMatchingFormat(phoneNumber);

				switch (format) {
				case TWO_THREE_FOUR:
					formattedPhone = insertSpaces(phoneNumber, 2, 6);
					break;
				case THREE_THREE_FOUR:
					formattedPhone = insertSpaces(phoneNumber, 3, 7);
					break;
				default:
					// Numbers that match no pattern still get the 3-3-4 spacing, where their
					// length allows.
					formattedPhone = insertSpaces(phoneNumber, 3, 7);
					break;
				}
				return formattedPhone;
			}
		}

		/**
		 * Retrieves the first matching format that matches the phone number supplied.
		 * 
		 * @param number the phone number to check
		 * @return the first matching phone number format
		 */
		private static PhoneNumberFormat getMatchingFormat(final String number) {

			for (PhoneNumberFormat format : PhoneNumberFormat.values()) {
				
				String[] regexArray = format.getRegexArray();
				
				for (String regex : regexArray) {
					if (number.matches(regex)) {
						return format;
					}
				}
			}
			return NO_MATCH;
		}
		
		/**
		 * Converts a phone number into a looser, human-readable format.
		 * Spaces will be inserted at the specified positions.
		 * 
		 * @param text the text to insert the spaces into
		 * @param positions the indices of the positions to insert spaces
		 * @return the reformatted text containing the required spaces
		 */
		private static String insertSpaces(String text, int...positions) {
			
			StringBuilder sb = new StringBuilder(text);
			
			// Positions apply in order to the growing text, so each later position already counts
			// earlier spaces. A position at or past the end is skipped, so "12345" with 3 and 7
			// gives "123 45".
			for (int position : positions) {
				
				int length = sb.length();
				
				if (length > position) {
					sb.insert(position, " ");
				}
			}
			return sb.toString();
		}
	}
}
