package ie.telsario.android.http;

import java.io.File;
import java.io.IOException;

public interface AutotraderHttpClient {

	AutotraderHttpResponse get(String url, ATHeader... headers) throws IOException;

	AutotraderHttpResponse get(String url, int timeout, ATHeader... headers) throws IOException;

	AutotraderHttpResponse post(String url) throws IOException;

	AutotraderHttpResponse simplePost(String url, String post, ATHeader... headers) throws IOException;

	AutotraderHttpResponse post(String url, String post, ATHeader... headers) throws IOException;

	AutotraderHttpResponse put(String url, String post, ATHeader... headers) throws IOException;

	AutotraderHttpResponse delete(String url, ATHeader... headers) throws IOException;

	public AutotraderHttpResponse executeMultiPartPost(String url, final File file, final ATHeader... headers) throws IOException;

	void setCookies();
}
