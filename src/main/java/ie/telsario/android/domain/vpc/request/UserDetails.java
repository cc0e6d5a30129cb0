package ie.telsario.android.domain.vpc.request;

import java.io.Serializable;

public class UserDetails implements Serializable {
	private final String fullName;
	private final String phoneNumber;

	public UserDetails(String firstName, String lastName, String phoneNumber) {
		this.fullName = firstName + " " + lastName;
		this.phoneNumber = phoneNumber;
	}

	public String getFullName() {
		return fullName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
