package ie.telsario.android.domain.vpc.request;

import java.io.Serializable;

/**
 * What is kept of a vehicle check purchase so the approved check can be requested again later:
 * the store order id, the purchase JSON as signed by the store, its signature and the buyer's
 * details. It is stored with the report as Gson JSON.
 */
public class VpcPurchaseData implements Serializable {
	private String orderId;
	private String signature;
	private String originalJson;
	private UserDetails userDetails;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public void setOriginalJson(String originalJson) {
		this.originalJson = originalJson;
	}

	public UserDetails getUserDetails() {
		return userDetails;
	}

	public void setUserDetails(UserDetails userDetails) {
		this.userDetails = userDetails;
	}
}
