/*
 * Pairs a form field's label with the user's entered value, which may be null or blank; the label
 * must be non-blank or an IllegalArgumentException is thrown.
 */
package ie.telsario.android.validation;

import org.apache.commons.lang3.StringUtils;

public class InputField {

    private String label;
    private String enteredValue;

    public InputField( final String label,final String enteredValue )
    {
        if( StringUtils.isBlank( label ) ) {
            throw new IllegalArgumentException();
        }
        // Colons are dropped so that "Email:" reads as "Email" in messages.
        this.label = label.replace( ":", "" );
        this.enteredValue = enteredValue;
    }

    public String getLabel() {
        return label;
    }

    public String getEnteredValue() {
        return enteredValue;
    }
}
