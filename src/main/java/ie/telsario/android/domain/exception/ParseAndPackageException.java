/*
 * Checked exception for a failed response parse; its message is the same fixed text whether or not
 * a cause is wrapped.
 */
package ie.telsario.android.domain.exception;

public class ParseAndPackageException extends Exception {
    
    public ParseAndPackageException(Throwable throwable) {
        super(throwable);
    }
    
    public ParseAndPackageException() { }
    
    @Override
    public String getMessage() {
        return "There was an error in the response from our data service - please try again later";
    }
}
