/*
 * Holds the outcome of a form check. It is valid until a message is set or appended, and nothing
 * sets it back to valid afterwards.
 */
package ie.telsario.android.validation;

import org.apache.commons.lang3.StringUtils;

public class ValidationResult {

    private boolean valid;
    private String errorMessage;

    public ValidationResult()
    {
        this.valid = true;
    }

    public boolean isValid()
    {
        return valid;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage( String errorMessage )
    {
        valid = false;
        this.errorMessage = errorMessage;
    }


    public void appendMessage( final String message )
    {
        // A blank current message is replaced rather than joined, so the first message has no
        // leading newline.
        if( StringUtils.isBlank( errorMessage ) )
        {
            valid = false;
            errorMessage = message;
        } else {
            errorMessage += "\n" + message;
        }
    }


}
