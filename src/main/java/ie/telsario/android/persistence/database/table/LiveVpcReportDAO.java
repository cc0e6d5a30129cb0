/*
 * Stores VPC reports in the vpcReport SQLite table, one row per registration, with the report as
 * Gson JSON, the purchase data as Base64-encoded JSON, a billing status and a failed-download
 * counter. Writes go through save, which inserts a registration with no row yet or overwrites the
 * existing row. startDownload and failedDownload change only the status and the counter. Reads
 * walk a cursor through a row callback, filter rows by status, and rebuild objects with the two
 * decode helpers. startDownload moves a row to DOWNLOADING, and failedDownload returns it to
 * PURCHASED with one more attempt counted.
 */
package ie.telsario.android.persistence.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Base64;

import com.google.gson.Gson;

import ie.telsario.android.domain.vpc.BillingStatus;
import ie.telsario.android.domain.vpc.PurchasedVpcReport;
import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.domain.vpc.request.VpcPurchaseData;
import ie.telsario.android.persistence.Column;
import ie.telsario.android.persistence.Ordered;
import ie.telsario.android.persistence.VpcReportDAO;
import ie.telsario.android.persistence.database.ATDatabaseHelper;
import ie.telsario.android.util.SQLiteDatabaseHelper;
import ie.telsario.android.util.TMGLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveVpcReportDAO implements VpcReportDAO {

    public static final String TABLE_NAME = "vpcReport";
    public static final String REPORT = "report"; // json
    public static final String REG = "reg"; // for querying
    public static final String DATE_ADDED = "added";
    public static final String STATUS = "status";
    public static final String PURCHASE_DATA = "payload";
    public static final String ATTEMPTS = "attempts";
    /**
     * Column definitions for the table, each giving a name and an SQLite type; PURCHASE_DATA is
     * the only one built with true as its last argument.
     */
    public static final List<Column> COLUMNS = new ArrayList<Column>();
    static {
        COLUMNS.add(new Column(REPORT, "TEXT", false));
        COLUMNS.add(new Column(REG, "TEXT", false));
        COLUMNS.add(new Column(DATE_ADDED, "INTEGER", false));
        COLUMNS.add(new Column(STATUS, "TEXT", false));
        COLUMNS.add(new Column(PURCHASE_DATA, "TEXT", true));
        COLUMNS.add(new Column(ATTEMPTS, "INTEGER", false));
    }

    private static final String KEY = "YOUR_VPC_KEY";
    /**
     * Rows whose attempts counter has reached this are no longer returned by
     * getReportsThatNeedDownloading; with 10, a row that has failed 9 times still gets one more
     * try.
     */
    private static final int MAX_ATTEMPTS = 10;
    private final ATDatabaseHelper dbHelper;

    public LiveVpcReportDAO(ATDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public long save(VpcReport vpcReport, BillingStatus billingStatus, VpcPurchaseData purchaseData) {
        // A registration with no row is always inserted as ADDED with no purchase data, so the
        // passed status and purchase data only take effect once a row exists and is overwritten.
        if (isNewRecord(vpcReport.getVrm())) {
            return insert(vpcReport, BillingStatus.ADDED, null);
        } else {
            return update(vpcReport, billingStatus, purchaseData);
        }
    }

    @Override
    public long startDownload(String reg) {
        ContentValues values = new ContentValues();
        values.put(STATUS, BillingStatus.DOWNLOADING.toString());
        return dbHelper.update(TABLE_NAME, values, REG + " = ?", reg);
    }

    @Override
    public long failedDownload(String reg) {
        ContentValues values = new ContentValues();
        values.put(STATUS, BillingStatus.PURCHASED.toString());
        dbHelper.update(TABLE_NAME, values, REG + " = ?", reg);
        return dbHelper.incrementColumn(TABLE_NAME, ATTEMPTS, REG, reg);
    }

    private long insert(VpcReport vpcReport, BillingStatus billingStatus, VpcPurchaseData purchaseData) {
        long rowId;
        try {
            rowId = dbHelper.insert(TABLE_NAME, getContentValues(vpcReport, billingStatus, purchaseData));
        } catch (SQLException e) {
            TMGLog.e("FAILED TO SAVE VPC => " + vpcReport.getVrm() + ": " + e.getMessage());
            // When the insert throws SQLException, -2 is returned in place of the helper's result
            // and the failure is only logged.
            rowId = -2;
        }

        return rowId;
    }

    /**
     * Builds a full row, so each insert and each update through save rewrites every column and
     * resets attempts to 0, dropping any earlier failed-download count.
     */
    private ContentValues getContentValues(VpcReport vpcReport, BillingStatus billingStatus, VpcPurchaseData purchaseData) {
        String reportJson = new Gson().toJson(vpcReport);
        ContentValues values = new ContentValues();
        values.put(REPORT, reportJson);
        values.put(REG, vpcReport.getVrm());
        values.put(DATE_ADDED, vpcReport.getDate());
        values.put(STATUS, billingStatus.toString());
        values.put(PURCHASE_DATA, encode(purchaseData));
        values.put(ATTEMPTS, 0);
        return values;
    }

    /**
     * Gson writes a null argument as the JSON text null, so rows saved without purchase data still
     * hold a Base64 string, and that string decodes back to null.
     */
    private String encode(VpcPurchaseData vpcPurchaseData) {
        String purchaseDataJson = new Gson().toJson(vpcPurchaseData);
        String base64;
        try {
            // Base64.DEFAULT may add line breaks; createVpcPurchaseDataFromCursor decodes with the
            // same flag, so the text round-trips.
            base64 = Base64.encodeToString(purchaseDataJson.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            base64 = null;
        }

        return base64;
    }

    private int update(VpcReport vpcReport, BillingStatus billingStatus, VpcPurchaseData purchaseData) {
        // Overwrites every row matching the report's registration; the int result is widened to
        // long by save.
        return dbHelper.update(TABLE_NAME, getContentValues(vpcReport, billingStatus, purchaseData), REG + " = ?", vpcReport.getVrm());
    }

    @Override
    public int delete(String reg) {
        return dbHelper.delete(TABLE_NAME, REG + " = ?", reg);
    }

    @Override
    public void saveVpcReports(List<VpcReport> vpcReports) {
        // Each report is inserted as DOWNLOADED without checking for an existing row, and an
        // insert that throws is logged and skipped so the rest are still written.
        for (VpcReport vpcReport : vpcReports) {
            insert(vpcReport, BillingStatus.DOWNLOADED, null);
        }
    }

    private boolean isNewRecord(String vrm) {
        List<QueryParameter> queryParameters = Arrays.asList(new QueryParameter(REG, vrm, QueryParameter.Comparator.EQUAL));
        return !dbHelper.recordExists(TABLE_NAME, queryParameters);
    }

    @Override
    public List<PurchasedVpcReport> getPurchasedReports() {
        final List<PurchasedVpcReport> purchasedVpcReports = new ArrayList<>();
        final Gson gson = new Gson();
        Cursor cursor = null;

        try {
            cursor = dbHelper.fetchInOrder(TABLE_NAME, null, new Ordered(DATE_ADDED, "DESC"));
            SQLiteDatabaseHelper.iterateCursor(cursor, new SQLiteDatabaseHelper.OnRowRetrievedCallback() {
                @Override
                public void onRowRetrieved(Cursor cursor) {
                    BillingStatus billingStatus = BillingStatus.fromString(SQLiteDatabaseHelper.getString(STATUS, cursor));
                    if (isPurchased(billingStatus)) {
                        VpcReport vpcReport = createReportFromCursor(cursor, gson);
                        VpcPurchaseData purchaseData = createVpcPurchaseDataFromCursor(cursor, gson);
                        purchasedVpcReports.add(new PurchasedVpcReport(vpcReport, purchaseData, billingStatus));
                    }
                }
            });
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return purchasedVpcReports;
    }

    private boolean isPurchased(BillingStatus status) {
        return status == BillingStatus.PURCHASED || status == BillingStatus.DOWNLOADED || status == BillingStatus.DOWNLOADING;
    }

    @Override
    public VpcReport getReport(String vrm) {
        final List<VpcReport> vpcReports = new ArrayList<>();
        final Gson gson = new Gson();
        Cursor cursor = null;

        try {
            List<QueryParameter> queryParameters = new ArrayList<QueryParameter>();
            queryParameters.add(new QueryParameter(REG, vrm, QueryParameter.Comparator.EQUAL));
            cursor = dbHelper.fetch(TABLE_NAME, null, queryParameters, null);
            SQLiteDatabaseHelper.iterateCursor(cursor, new SQLiteDatabaseHelper.OnRowRetrievedCallback() {
                @Override
                public void onRowRetrieved(Cursor cursor) {
                    BillingStatus billingStatus = BillingStatus.fromString(SQLiteDatabaseHelper.getString(STATUS, cursor));
                    if (BillingStatus.DOWNLOADED == billingStatus) {
                        VpcReport vpcReport = createReportFromCursor(cursor, gson);
                        vpcReports.add(vpcReport);
                    }
                }
            });
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return vpcReports.size() > 0 ? vpcReports.get(0) : null;
    }

    @Override
    public VpcPurchaseData getPurchaseData(String vrm) {
        final List<VpcPurchaseData> purchasedDataList = new ArrayList<>();
        final Gson gson = new Gson();
        Cursor cursor = null;

        try {
            List<QueryParameter> queryParameters = new ArrayList<QueryParameter>();
            queryParameters.add(new QueryParameter(REG, vrm, QueryParameter.Comparator.EQUAL));
            cursor = dbHelper.fetch(TABLE_NAME, null, queryParameters, null);
            SQLiteDatabaseHelper.iterateCursor(cursor, new SQLiteDatabaseHelper.OnRowRetrievedCallback() {
                @Override
                public void onRowRetrieved(Cursor cursor) {
                    VpcPurchaseData purchaseData = createVpcPurchaseDataFromCursor(cursor, gson);
                    purchasedDataList.add(purchaseData);
                }
            });
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return purchasedDataList.size() > 0 ? purchasedDataList.get(0) : null;
    }

    @Override
    public List<PurchasedVpcReport> getReportsThatNeedDownloading() {
        final List<PurchasedVpcReport> purchasedVpcReports = new ArrayList<>();
        final Gson gson = new Gson();
        Cursor cursor = null;

        try {
            cursor = dbHelper.fetch(TABLE_NAME);
            SQLiteDatabaseHelper.iterateCursor(cursor, new SQLiteDatabaseHelper.OnRowRetrievedCallback() {
                @Override
                public void onRowRetrieved(Cursor cursor) {
                    BillingStatus billingStatus = BillingStatus.fromString(SQLiteDatabaseHelper.getString(STATUS, cursor));
                    int attempts = SQLiteDatabaseHelper.getInt(ATTEMPTS, cursor);
                    if (isDownloadable(billingStatus, attempts)) {
                        VpcReport vpcReport = createReportFromCursor(cursor, gson);
                        VpcPurchaseData purchaseData = createVpcPurchaseDataFromCursor(cursor, gson);
                        purchasedVpcReports.add(new PurchasedVpcReport(vpcReport, purchaseData, BillingStatus.PURCHASED));
                    }
                }
            });
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return purchasedVpcReports;
    }

    private boolean isDownloadable(BillingStatus status, int attempts) {
        return BillingStatus.PURCHASED == status && attempts < MAX_ATTEMPTS;
    }

    /**
     * Reverses the Gson serialisation done in getContentValues.
     */
    private VpcReport createReportFromCursor(Cursor cursor, Gson gson) {
        String json = SQLiteDatabaseHelper.getString(REPORT, cursor);
        return gson.fromJson(json, VpcReport.class);
    }

    private VpcPurchaseData createVpcPurchaseDataFromCursor(Cursor cursor, Gson gson) {
        String data = SQLiteDatabaseHelper.getString(PURCHASE_DATA, cursor);
        // Undoes the Base64 step of encode, giving the UTF-8 bytes of the purchase data JSON.
        byte[] decoded = Base64.decode(data, Base64.DEFAULT);
        String lockedData;
        try {
            // UTF-8 is a charset every Java runtime must support, so the catch exists only to
            // handle the checked exception.
            lockedData = new String(decoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            lockedData = null;
        }

        return lockedData != null ? gson.fromJson(lockedData, VpcPurchaseData.class) : null;
    }
}
