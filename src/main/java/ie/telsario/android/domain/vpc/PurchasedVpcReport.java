/*
 * Pairs a VpcReport with the purchase data it came from and a billing status. The report and
 * purchase data are final. The status is the only part that can change, through setStatus, as the
 * report moves between BillingStatus stages.
 */
package ie.telsario.android.domain.vpc;

import ie.telsario.android.domain.vpc.request.VpcPurchaseData;

import java.io.Serializable;

/**
 * Contains a {@link VpcReport} instance as well as the information from the purchase   
 *
 */
public class PurchasedVpcReport implements Serializable{
	
	private final VpcReport report;
	private final VpcPurchaseData purchaseData;
	private BillingStatus status;
	
	public PurchasedVpcReport(VpcReport report, VpcPurchaseData purchaseData, BillingStatus status) {
		this.report = report;
		this.purchaseData = purchaseData;
		this.status = status;
	}

	public VpcReport getReport() {
		return report;
	}
	
	public VpcPurchaseData getPurchaseData() {
		return purchaseData;
	}

	public BillingStatus getStatus() {
		return status;
	}

	public void setStatus(BillingStatus status) {
		this.status = status;
	}

}
