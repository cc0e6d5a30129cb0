/*
 * Describes the vehicle_valuation table: COLUMNS gives each column's name and SQLite type,
 * FETCH_COLUMNS the names to read back, and the constructor stores the ATDatabaseHelper passed in.
 */
package ie.telsario.android.persistence.database.table;

import android.provider.BaseColumns;

import ie.telsario.android.persistence.Column;
import ie.telsario.android.persistence.database.ATDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class LiveVehicleValuationDAO implements BaseColumns {
    public static final String TABLE_NAME = "vehicle_valuation";

    private static final String REGISTRATION = "registration";
    private static final String MAKE = "make";
    private static final String MODEL = "model";
    private static final String YEAR = "year";
    private static final String MILEAGE_IN_KM = "mileage_in_km";
    private static final String PRICE = "price";
    private static final String DATE = "date";
    private static final String VALUATION_JSON = "valuation_json";
    private static final String VALUATION_ID = "valuation_id";
    private static final String STATUS = "status";

    /**
     * MILEAGE_IN_KM, PRICE and STATUS are INTEGER columns, while YEAR and DATE are TEXT, so year
     * and date values are stored as strings.
     */
    public static final List<Column> COLUMNS = new ArrayList<>();
    static {
        COLUMNS.add(new Column(REGISTRATION, "TEXT", false));
        COLUMNS.add(new Column(MAKE, "TEXT", false));
        COLUMNS.add(new Column(MODEL, "TEXT", false));
        COLUMNS.add(new Column(YEAR, "TEXT", false));
        COLUMNS.add(new Column(MILEAGE_IN_KM, "INTEGER", false));
        COLUMNS.add(new Column(PRICE, "INTEGER", false));
        COLUMNS.add(new Column(DATE, "TEXT", false));
        COLUMNS.add(new Column(VALUATION_JSON, "TEXT", false));
        COLUMNS.add(new Column(VALUATION_ID, "TEXT", false));
        COLUMNS.add(new Column(STATUS, "INTEGER", false));
    }

    /**
     * Lists the same ten columns as COLUMNS in the same order; unlike the list in LiveVehicleDAO
     * it has no _ID.
     */
    private static final List<String> FETCH_COLUMNS = new ArrayList<>();
    static {
        FETCH_COLUMNS.add(REGISTRATION);
        FETCH_COLUMNS.add(MAKE);
        FETCH_COLUMNS.add(MODEL);
        FETCH_COLUMNS.add(YEAR);
        FETCH_COLUMNS.add(MILEAGE_IN_KM);
        FETCH_COLUMNS.add(PRICE);
        FETCH_COLUMNS.add(DATE);
        FETCH_COLUMNS.add(VALUATION_JSON);
        FETCH_COLUMNS.add(VALUATION_ID);
        FETCH_COLUMNS.add(STATUS);
    }

    private final ATDatabaseHelper dbHelper;

    public LiveVehicleValuationDAO(ATDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Holds the same three flags with the same defaults as LiveVehicleDAO.VehicleRecord: isNew
     * true, isDeleted and isNewVersion false.
     */
    private static class ValuationRecord {
        private boolean isNew = true;
        private boolean isDeleted = false;
        private boolean isNewVersion = false;
    }
}
