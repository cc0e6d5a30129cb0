/*
 * One vehicle report for a vrm with a date, holding an optional basic check and an optional
 * approved check. Validity depends only on the approved check. Natural ordering sorts newer dates
 * first, and equality compares all four fields.
 */
package ie.telsario.android.domain.vpc;

import java.io.Serializable;

public class VpcReport implements Serializable, Comparable<VpcReport> {
	private String vrm;
	/**
	 * Compared in compareTo, so it must be non-null for any report that is sorted.
	 */
	private Long date;
	private BasicCheck basicCheck;
	private ApprovedCheck approvedCheck;

	public VpcReport() { }
	
	public VpcReport(String vrm, Long date) {
		this.vrm = vrm;
		this.date = date;
	}
	
	/**
	 * A report whose basic check is valid but whose approved check is missing or invalid is still
	 * invalid.
	 */
	public boolean isValid() {
		if (approvedCheck != null && approvedCheck.isValid()) {
			return true;
		}
		
		return false;
	}
	
	public void setBasicCheck(BasicCheck basicCheck) {
		this.basicCheck = basicCheck;
	}

	public BasicCheck getBasicCheck() {
		return basicCheck;
	}

	public void setApprovedCheck(ApprovedCheck approvedCheck) {
		this.approvedCheck = approvedCheck;
	}

	public ApprovedCheck getApprovedCheck() {
		return approvedCheck;
	}

	public String getVrm() {
		return vrm;
	}

	public Long getDate() {
		return date;
	}
	
	public void setVrm(String vrm) {
		this.vrm = vrm;
	}

	// newest reports first
	@Override
	public int compareTo(VpcReport another) {
		// The receiver and argument are swapped to reverse the order: a report dated 200 compares
		// below one dated 100, so sorting puts it first.
		return another.date.compareTo(date);
	}

	/**
	 * The check objects are compared with their own equals, which for these classes is identity,
	 * so two reports are equal only when they share the same check instances or both hold null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		VpcReport vpcReport = (VpcReport) o;

		if (approvedCheck != null ? !approvedCheck.equals(vpcReport.approvedCheck) : vpcReport.approvedCheck != null)
			return false;
		if (basicCheck != null ? !basicCheck.equals(vpcReport.basicCheck) : vpcReport.basicCheck != null) return false;
		if (date != null ? !date.equals(vpcReport.date) : vpcReport.date != null) return false;
		return vrm != null ? vrm.equals(vpcReport.vrm) : vpcReport.vrm == null;

	}

	/**
	 * Uses the same four fields as equals, with null contributing 0, so equal reports always get
	 * the same hash.
	 */
	@Override
	public int hashCode() {
		int result = date != null ? date.hashCode() : 0;
		result = 31 * result + (approvedCheck != null ? approvedCheck.hashCode() : 0);
		result = 31 * result + (basicCheck != null ? basicCheck.hashCode() : 0);
		result = 31 * result + (vrm != null ? vrm.hashCode() : 0);
		return result;
	}
}
