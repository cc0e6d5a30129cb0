package ie.telsario.android.http;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveAutotraderHttpResponse implements AutotraderHttpResponse {

	private final InputStream inputStream;
	private final int statusCode;
	private final Map<String, List<String>> headers;

	public LiveAutotraderHttpResponse(InputStream inputStream, final int statusCode, Map<String, List<String>> headers) {
		if (inputStream != null) {
			this.inputStream = new BufferedInputStream(inputStream);
		} else {
			this.inputStream = null;
		}

		this.statusCode = statusCode;
		if (null == headers) {
			headers = new HashMap<>();
		}
		this.headers = headers;
	}
	
	@Override
	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public Map<String, List<String>> getHeaders() {
		return headers;
	}
}
