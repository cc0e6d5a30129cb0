package ie.telsario.android.domain.vpc.request;

import java.io.Serializable;

public class VpcPayload implements Serializable {
	private UserDetails userDetails;
	private String vrm;

	public UserDetails getUserDetails() {
		return userDetails;
	}

	public void setUserDetails(UserDetails userDetails) {
		this.userDetails = userDetails;
	}

	public String getVrm() {
		return vrm;
	}

	public void setVrm(String vrm) {
		this.vrm = vrm;
	}
}
