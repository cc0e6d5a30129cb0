/*
 * Copies VPC reports held in shared preferences into the report table. runMigration reads a JSON
 * array of preference keys and loads the transaction JSON stored under each key. It pulls the
 * vpcReport object out of each transaction's transaction field and passes every report that parsed
 * to the DAO's saveVpcReports. Bad key lists, missing values and unparseable transactions are
 * logged and skipped rather than ending the run.
 */
package ie.telsario.android.persistence.vpc;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ie.telsario.android.domain.vpc.VpcReport;
import ie.telsario.android.persistence.AndroidTraderPreferences;
import ie.telsario.android.persistence.VpcReportDAO;
import ie.telsario.android.util.TMGLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TransactionDatabaseMigrationFactory {

    protected static final String PREF_TRANSACTION_IDS = "uk.co.autotrader.androidconsumersearch.domain.vpc.TransactionStore.PREF_TRANSACTION_IDS_KEY";
    private final AndroidTraderPreferences preferences;
    private final VpcReportDAO dao;
    /**
     * One Gson and one JsonParser are made per instance and reused for every transaction.
     */
    private Gson gson;
    private JsonParser parser;

    public TransactionDatabaseMigrationFactory(AndroidTraderPreferences preferences, VpcReportDAO dao) {
        this.preferences = preferences;
        this.dao = dao;
        this.gson = new Gson();
        this.parser = new JsonParser();
    }

    public void runMigration() {
        // With no stored list the default "[]" gives no transactions, so nothing is written.
        String transactionIdsJson = preferences.getString(PREF_TRANSACTION_IDS, "[]");
        TMGLog.e("VPC ID'S: " + transactionIdsJson);
        List<String> transactionJsonList = getTransactions(transactionIdsJson);
        TMGLog.e("TRANSACTION COUNT: " + transactionJsonList.size());
        List<VpcReport> vpcReports = getVpcReports(transactionJsonList);

        if (!vpcReports.isEmpty()) {
            dao.saveVpcReports(vpcReports);
        }
    }

    private List<VpcReport> getVpcReports(List<String> transactionJsonList) {
        List<VpcReport> vpcReports = new ArrayList<>();

        if (!transactionJsonList.isEmpty()) {
            for (String transaction : transactionJsonList) {
                VpcReport vpcReport = extractReport(transaction);
                if (vpcReport != null) {
                    vpcReports.add(vpcReport);
                }
            }
        }

        return vpcReports;
    }

    /**
     * Expects an object whose transaction object holds vpcReport. Any other shape fails a cast or
     * hits a null, which the catch turns into a null result; a missing vpcReport does the same,
     * because Gson returns null for it and the setVrm line then throws.
     */
    private VpcReport extractReport(String transactionJson) {
        VpcReport vpcReport;
        try {
            JsonObject jsonObject = (JsonObject) parser.parse(transactionJson);
            TMGLog.e("TRANS JSON: " + jsonObject.get("transaction"));
            JsonObject transaction = (JsonObject) jsonObject.get("transaction");
            TMGLog.e("VPC JSON: " + transaction.get("vpcReport"));
            vpcReport = gson.fromJson(transaction.get("vpcReport"), VpcReport.class);
            // take the vrm from whichever check is present
            vpcReport.setVrm(vpcReport.getBasicCheck() != null ? vpcReport.getBasicCheck().getVrm() : vpcReport.getApprovedCheck() != null ? vpcReport.getApprovedCheck().getVrm() : "");
        } catch (Exception e) {
            TMGLog.e("ERROR PARSING TRANSACTION: " + transactionJson + ": " + e.getMessage());
            vpcReport = null;
        }
        return vpcReport;
    }

    /**
     * Each array entry is a preference key whose value is one transaction's JSON; ["a","b"] with
     * nothing stored under b gives one transaction. If the array fails to parse, the catch returns
     * whatever was collected so far.
     */
    private List<String> getTransactions(String transactionIdsJson) {
        List<String> transactions = new ArrayList<>();
        try {
            JSONArray transactionIds = new JSONArray(transactionIdsJson);
            for (int i = 0; i < transactionIds.length(); i++) {
                String dillweedKey = transactionIds.getString(i);
                String transaction = preferences.getString(dillweedKey, null);
                TMGLog.e("TRANSACTION: " + transaction);
                if (transaction == null) {
                    TMGLog.e("Corrupt transaction found, not adding to TransactionStore. The key was: " + dillweedKey);
                } else {
                    transactions.add(transaction);
                }
            }
        } catch (Exception e) {
            TMGLog.e(e.getMessage(), e);
        }
        return transactions;
    }
}
