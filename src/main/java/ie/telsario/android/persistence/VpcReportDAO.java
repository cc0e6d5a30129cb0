/*
 * Declares storage for VPC reports together with their billing status and purchase data. It also
 * tracks downloads by report id through startDownload and failedDownload, and
 * getReportsThatNeedDownloading lists purchased reports that still need fetching.
 */
package ie.telsario.android.persistence;

import ie.telsario.android.domain.vpc.BillingStatus;
import ie.telsario.android.domain.vpc.PurchasedVpcReport;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.domain.vpc.request.VpcPurchaseData;

import java.util.List;

public interface VpcReportDAO {

    public long save(VpcReport vpcReport, BillingStatus billingStatus, VpcPurchaseData purchaseData);

    public int delete(String reportId);

    public List<PurchasedVpcReport> getPurchasedReports();

    public void saveVpcReports(List<VpcReport> vpcReports);

    public VpcReport getReport(String reportId);

    public VpcPurchaseData getPurchaseData(String vehicleId);

    public long startDownload(String reportId);

    public long failedDownload(String reportId);

    public List<PurchasedVpcReport> getReportsThatNeedDownloading();
}
