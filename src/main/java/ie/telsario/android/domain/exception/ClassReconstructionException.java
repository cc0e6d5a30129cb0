/*
 * Unchecked exception with no fields, constructors or message of its own.
 */
package ie.telsario.android.domain.exception;

public class ClassReconstructionException extends RuntimeException {
	
}
