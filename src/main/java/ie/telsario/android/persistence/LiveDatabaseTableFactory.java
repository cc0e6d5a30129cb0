/*
 * Builds database-backed data access objects that all share the one ATDatabaseHelper passed to the
 * constructor.
 */
package ie.telsario.android.persistence;

import com.google.gson.Gson;

import ie.telsario.android.persistence.database.ATDatabaseHelper;
import ie.telsario.android.persistence.database.table.LiveDealerStockResultsPageDAO;
import ie.telsario.android.persistence.database.table.LiveSavedSearchDAO;
import ie.telsario.android.persistence.database.table.LiveSearchResultPageDAO;
import ie.telsario.android.persistence.database.table.LiveVehicleDAO;
import ie.telsario.android.persistence.database.table.LiveVpcReportDAO;

public class LiveDatabaseTableFactory implements DatabaseTableFactory {

    private final ATDatabaseHelper dbHelper;

    public LiveDatabaseTableFactory(final ATDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public VehicleDAO getVehicleDAO() {
        // Each getter makes a new object on every call, so callers that want one instance must
        // keep the returned object.
        return new LiveVehicleDAO(dbHelper);
    }

    @Override
    public SavedSearchDAO getSavedSearchDAO() {
        // The only object here that also receives a Gson, and a new Gson is made on every call.
        return new LiveSavedSearchDAO(new Gson(),dbHelper);
    }

    @Override
    public VpcReportDAO getVpcReportDAO() {
        return new LiveVpcReportDAO(dbHelper);
    }

    @Override
    public SearchResultsPageDAO getSearchResultsPageDAO() {
        return new LiveSearchResultPageDAO(dbHelper);
    }

    @Override
    public SearchResultsPageDAO getDealerStockResultsPageDAO() {
        // Dealer stock pages keep the same SearchResultsPageDAO contract as ordinary results but
        // use their own implementation.
        return new LiveDealerStockResultsPageDAO(dbHelper);
    }

}
