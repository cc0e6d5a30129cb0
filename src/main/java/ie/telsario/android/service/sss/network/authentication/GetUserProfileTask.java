/*
 * Requests the user profile from the CWS client using credentials built from app preferences,
 * parses the XML reply, and writes the profile's e-mail verification flag back into those
 * preferences. doServerCall only issues the request, and parseAndPackage turns the response into
 * either an exception or a saved flag. It returns an empty parameter map because the result is
 * kept in preferences rather than handed on.
 */
package ie.telsario.android.service.sss.network.authentication;

import ie.telsario.android.domain.SystemEvent;
import ie.telsario.android.domain.exception.CwsError;
import ie.telsario.android.domain.exception.CwsErrorResponseException;
import ie.telsario.android.domain.exception.NetworkCommunicationException;
import ie.telsario.android.domain.exception.ParseAndPackageException;
import ie.telsario.android.domain.user.UserCredentials;
import ie.telsario.android.http.AutotraderHttpResponse;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.preferences.AppPreferences;
import ie.telsario.android.service.ProxyMessenger;
import ie.telsario.android.service.event.EventKey;
import ie.telsario.android.service.parser.xml.UserProfileXmlParser;
import ie.telsario.android.service.sss.network.CwsClient;
import ie.telsario.android.service.sss.network.HighPriorityNetworkTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Retrieves the user's profile with their user credentials and stores whether their e-mail is verified.
 *
 */
public class GetUserProfileTask extends HighPriorityNetworkTask {

  private CwsClient cwsClient;
  private UserCredentials userCredentials;
  private AppPreferences appPreferences;
  private UserProfileXmlParser parser;

  public GetUserProfileTask(CwsClient cwsClient, ProxyMessenger proxyMessenger, AppPreferences appPreferences, UserProfileXmlParser parser) {
    super(SystemEvent.USER_PROFILE_RETRIEVED, proxyMessenger);
    this.cwsClient = cwsClient;
    this.appPreferences = appPreferences;
    this.parser = parser;
    // Credentials are built once, here, from the same preferences object that later receives the
    // e-mail verification flag.
    this.userCredentials = new UserCredentials(appPreferences);
  }

  @Override
  protected AutotraderHttpResponse doServerCall() throws NetworkCommunicationException, CwsErrorResponseException {
    return cwsClient.getUserProfile(userCredentials);
  }

  @Override
  protected Map<EventKey, Object> parseAndPackage(AutotraderHttpResponse incoming) throws ParseAndPackageException, CwsErrorResponseException {
    InputStream inputStream = null;
    UserProfile userProfile;
    try {
      inputStream = incoming.getInputStream();
      userProfile = parser.parse(inputStream);
    } catch (IOException e) {
      LogFactory.e("LoginTask parseAndPackage", e);
      throw new ParseAndPackageException(e);
    } catch (SAXException e) {
      throw new ParseAndPackageException(e);
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          /* no-op */
        }
      }
    }

    // A null parser result is treated as a server error with no message.
    if (userProfile == null) {
      throw new CwsErrorResponseException();
    }

    List<CwsError> cwsError = userProfile.getErrors();

    // With several errors only the first one's message is carried, so for two errors the second is
    // dropped.
    if (!cwsError.isEmpty()) {
      throw new CwsErrorResponseException(cwsError.get(0).getMessage());
    }

    // Reached only when the profile parsed and has no errors, so the stored flag is never
    // overwritten from a failed reply.
    appPreferences.saveEmailVerified(userProfile.isEmailVerified());

    return new HashMap<>();
  }

}
