/*
 * Records the outcome of a purchase attempt. fail and success each overwrite all three fields, so
 * whichever is called last decides the state. Before either call, every field is null.
 */
package ie.telsario.android.domain.vpc;

import ie.telsario.android.google.billing.Purchase;

import java.io.Serializable;

public class PurchaseResult  implements Serializable{
	
	private static final long serialVersionUID = 6081525749729382819L;

	public enum Result {
		SUCCESS, FAIL;
	}
	
	private Purchase purchase;
	private String message;
	private Result result;
	
	/**
	 * Clears any earlier purchase so that a failed result never carries one.
	 */
	public void fail(String message) {
		purchase = null;
		this.message = message;
		result = Result.FAIL;
	}
	
	/**
	 * Clears any earlier failure message.
	 */
	public void success(Purchase purchase) {
		this.purchase = purchase;
		message = null;
		result = Result.SUCCESS;
	}

	public Purchase getPurchase() {
		return purchase;
	}

	public String getMessage() {
		return message;
	}

	public Result getResult() {
		return result;
	}

}
