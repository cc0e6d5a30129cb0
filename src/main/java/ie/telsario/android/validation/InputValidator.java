/*
 * Validates form input held in InputField objects. Each check returns a ValidationResult that
 * stays valid unless an error message is set. Each label fills "%s" in a message template, so
 * every message names its field.
 */
package ie.telsario.android.validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class InputValidator {

    private static final String REQUIRED_FIELD = "%s is a required field.";
    private static final String VALID_NUMBER = "%s must be a valid telephone number.";
    private static final String VALID_EMAIL = "%s must be a valid e-mail address.";

    private static final Pattern EMAIL_REGEX = Pattern.compile( ".+@.+\\..+" );

    /**
     * @param inputFields - fields to check for entered values
     */
    public static ValidationResult inputFieldsEntered( final InputField... inputFields )
    {
        final ValidationResult validationResult = new ValidationResult();
        final StringBuilder errorMessageBuilder = new StringBuilder();
        for( final InputField inputField : inputFields ) {
            // Null, empty and whitespace-only values all count as missing, and every missing field
            // adds a line. Blank "Name" and "Phone" fields give "Name is a required field.\nPhone
            // is a required field.", and passing no fields gives a valid result.
            final boolean blankValue = StringUtils.isBlank( inputField.getEnteredValue() );
            if( blankValue ) {
                if( errorMessageBuilder.length() == 0 ) {
                    errorMessageBuilder.append( String.format( REQUIRED_FIELD, inputField.getLabel() ) );
                } else {
                    errorMessageBuilder.append( "\n" );
                    errorMessageBuilder.append( String.format( REQUIRED_FIELD, inputField.getLabel() ) );
                }
            }
        }

        if( errorMessageBuilder.length() > 0 ) {
            validationResult.setErrorMessage( errorMessageBuilder.toString() );
        }
        return validationResult;
    }

    /**
     * @param inputPhone - telephone field to check
     */
    public static ValidationResult telNumberFieldEntered( final InputField inputPhone )
    {
        final ValidationResult validationResult = new ValidationResult();
        // The length test trims the value and needs 8 to 12 characters inclusive, with inner
        // spaces counted. The digit test first removes all whitespace. "0123 456 789" has a
        // trimmed length of 12 and leaves the digits 0123456789, so it passes. A null value fails
        // the length test.
        if( !isValidTelephoneLength( inputPhone ) || !isDigits( inputPhone ) ) {
            validationResult.setErrorMessage( String.format( VALID_NUMBER, inputPhone.getLabel() ) );
        }
        return validationResult;
    }

    private static boolean isDigits( final InputField inputPhone )
    {
        return NumberUtils.isDigits( StringUtils.deleteWhitespace( inputPhone.getEnteredValue() ) );
    }

    private static boolean isValidTelephoneLength( final InputField inputPhone )
    {
        final String phone = StringUtils.trim( inputPhone.getEnteredValue() );
        final int phoneLength = StringUtils.length( phone );
        return phoneLength >= 8 && phoneLength <= 12;
    }

    /**
     * @param inputFields - Email fields to check for entered values
     */
    public static ValidationResult validEmailsEntered( final InputField... inputFields )
    {
        final ValidationResult validResult = new ValidationResult();
        for( final InputField input : inputFields ) {
            final Matcher matcher = EMAIL_REGEX.matcher( input.getEnteredValue() );
            if( !matcher.matches() ) {
                validResult.setErrorMessage( String.format( VALID_EMAIL, input.getLabel() ) );
                break;
            }
        }
        return validResult;
    }
}
