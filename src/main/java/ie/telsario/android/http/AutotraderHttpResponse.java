package ie.telsario.android.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface AutotraderHttpResponse {

	InputStream getInputStream();

	int getStatusCode();

	Map<String, List<String>> getHeaders();
}
