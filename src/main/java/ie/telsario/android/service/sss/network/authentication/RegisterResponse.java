/*
 * Collects the errors returned for a registration: addError appends to a list that starts empty,
 * and getErrors returns that same list, not a copy.
 */
package ie.telsario.android.service.sss.network.authentication;

import ie.telsario.android.domain.exception.CwsError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RegisterResponse implements Serializable {

  private List<CwsError> errors = new ArrayList<>();

  public void addError(CwsError error) {
    errors.add(error);
  }

  public List<CwsError> getErrors() {
    return errors;
  }
}
