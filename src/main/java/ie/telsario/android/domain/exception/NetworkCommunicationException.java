/*
 * Checked exception for network failures that carries one of three failure kinds. getMessage
 * returns that kind's fixed user-facing text, never detail from a wrapped cause. The no-argument
 * and cause-wrapping constructors both default to OFFLINE, so callers that mean TIMEOUT or
 * MULTIPLE_TIMEOUTS must pass the type explicitly. getType lets handlers branch on the kind.
 */
package ie.telsario.android.domain.exception;

public class NetworkCommunicationException extends Exception {
	private static final long serialVersionUID = -7766043325898817726L;

	private final NetworkCommunicationExceptionType type;

    public enum NetworkCommunicationExceptionType {
        OFFLINE ("The internet connection appears to be offline - please check and try again"),
        TIMEOUT ("Sorry, we didn\u2019t get a response from our data service, please try again"),
        MULTIPLE_TIMEOUTS ("Our data service is temporarily unavailable, please bear with us and try again in a short while");
        
        private final String message;
        
        private NetworkCommunicationExceptionType(String message) {
            this.message = message;
        }
        
        public String getMessage() {
            return message;
        }
    }
    
	public NetworkCommunicationException() { this(NetworkCommunicationExceptionType.OFFLINE); }
	public NetworkCommunicationException(NetworkCommunicationExceptionType type) {
	    this.type = type;
	}
	/**
	 * The cause stays reachable through getCause, but its message never surfaces through
	 * getMessage.
	 */
	public NetworkCommunicationException(Exception e) {
		super(e);
		this.type = NetworkCommunicationExceptionType.OFFLINE;
	}

    @Override
    public String getMessage() {
        return type.getMessage();
    }

    /** @return The type of NetworkCommunicationException */
    public NetworkCommunicationExceptionType getType() {
        return type;
    }
}
