package ie.telsario.android.domain.vpc.request;

import java.io.Serializable;

public class ApproveCheckRequest implements Serializable {
	private final String transactionId;
	private final String reg;
	private final UserDetails userDetails;

	public ApproveCheckRequest(String transactionId, String reg, UserDetails userDetails) {
		this.transactionId = transactionId;
		this.reg = reg;
		this.userDetails = userDetails;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getReg() {
		return reg;
	}

	public UserDetails getUserDetails() {
		return userDetails;
	}
}
