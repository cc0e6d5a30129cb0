/*
 * Signs in with an e-mail and password by posting a form-encoded login form to the URL from
 * UrlBuilder, then asks the HTTP client to set its cookies.
 */
package ie.telsario.android.service.sss.network.authentication;

import ie.telsario.android.http.ATHeader;
import ie.telsario.android.http.AutotraderHttpClient;
import ie.telsario.android.service.sss.network.HighPriorityTask;
import ie.telsario.android.util.UrlBuilder;

import java.io.IOException;

public class SignInToSellTask extends HighPriorityTask {

  private final AutotraderHttpClient httpClient;
  private final String email;
  private final String password;

  public SignInToSellTask(String email, String password, AutotraderHttpClient httpClient) {
    super(null, null);

    this.email = email;
    this.password = password;
    this.httpClient = httpClient;
  }

  @Override
  public void run() {
    String url = UrlBuilder.getLoginToSellUrl();
    try {
      httpClient.post(url, UrlBuilder.getLoginToSellForm(email, password),
          new ATHeader("Content-Type", "application/x-www-form-urlencoded"));
      // Only reached when the post did not throw; an IOException from either call is swallowed, so
      // run ends quietly with nothing reported.
      httpClient.setCookies();
    } catch (final IOException e) {
      /* no-op */
    }
  }
}
