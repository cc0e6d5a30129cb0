package ie.telsario.android.domain.exception;

import java.io.Serializable;

/**
 * One error reported in a CWS response body: its numeric error code and its message text. It is
 * a plain value held by the response objects, not an exception.
 */
public class CwsError implements Serializable {

	private int code;
	private String message;

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
