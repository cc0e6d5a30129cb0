/*
 * Carries a parsed user profile: the user token, database id and e-mail verification flag, plus
 * any errors appended through addError to a list that starts empty and is returned directly by
 * getErrors.
 */
package ie.telsario.android.service.sss.network.authentication;

import ie.telsario.android.domain.exception.CwsError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserProfile implements Serializable {

  private List<CwsError> errors = new ArrayList<>();

  private String userToken;
  private String databaseId;
  /**
   * Defaults to false when never set.
   */
  private boolean emailVerified;

  public void addError(CwsError error) {
    errors.add(error);
  }

  public List<CwsError> getErrors() {
    return errors;
  }

  public String getUserToken() {
    return userToken;
  }

  public void setUserToken(String userToken) {
    this.userToken = userToken;
  }

  public String getDatabaseId() {
    return databaseId;
  }

  public void setDatabaseId(String databaseId) {
    this.databaseId = databaseId;
  }

  public boolean isEmailVerified() {
    return emailVerified;
  }

  public void setEmailVerified(boolean emailVerified) {
    this.emailVerified = emailVerified;
  }


}
