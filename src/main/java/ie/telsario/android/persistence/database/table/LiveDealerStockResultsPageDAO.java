/*
 * Caches pages of dealer stock search results in SQLite, one row per cell keyed by page number and
 * position, with each cell stored as Gson JSON. save writes a page only when no row for that page
 * number exists yet, and getPage reads the rows back in position order and rebuilds the page,
 * returning null when nothing is stored. Page number is the only key: the channel is neither
 * stored nor checked, so the channel passed to getPage is simply set on the returned page.
 * Database errors are logged or swallowed rather than thrown, so callers see null pages or zero
 * counts instead.
 */
package ie.telsario.android.persistence.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.google.gson.Gson;

import ie.telsario.android.domain.results.SearchResult;
import ie.telsario.android.domain.results.SearchResultCell;
import ie.telsario.android.domain.results.SearchResultsPage;
import ie.telsario.android.domain.search.Channel;
import ie.telsario.android.logging.LogFactory;
import ie.telsario.android.persistence.Column;
import ie.telsario.android.persistence.Ordered;
import ie.telsario.android.persistence.SearchResultsPageDAO;
import ie.telsario.android.persistence.database.ATDatabaseHelper;
import ie.telsario.android.util.SQLiteDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Live implementation of Dealer Stock Results Page DAO
 */
public class LiveDealerStockResultsPageDAO implements SearchResultsPageDAO {

    public static final String TABLE_NAME = "dealerStockCell";

    private static final String PAGE_NUM = "pageNum";
    private static final String PAGE_INDEX = "pageIndex";
    private static final String JSON = "json";

    public static final List<Column> COLUMNS = new ArrayList<>();

    static {
        COLUMNS.add(new Column(PAGE_NUM, "INTEGER", false));
        COLUMNS.add(new Column(PAGE_INDEX, "INTEGER", false));
        COLUMNS.add(new Column(JSON, "TEXT", false));
    }

    private final ATDatabaseHelper dbHelper;

    /**
     * Constructor.
     *
     * @param dbHelper This instance's database helper.
     */
    public LiveDealerStockResultsPageDAO(ATDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public void save(SearchResultsPage srPage) {

        // A page that already has any row is left untouched, so saving the same page number twice
        // keeps the first copy and never duplicates rows.
        if (!pageExists(srPage.getPageNumber())) {

            List<SearchResultCell> items = srPage.getSearchResults();
            Gson gson = new Gson();

            for (int i = 0; i < items.size(); i++) {

                SearchResultCell item = items.get(i);
                String json = gson.toJson(item);
                ContentValues values = new ContentValues();
                values.put(PAGE_NUM, srPage.getPageNumber());
                // PAGE_INDEX is the cell's position in the list, e.g. the third cell gets 2;
                // getPage's ascending sort on it restores the original order.
                values.put(PAGE_INDEX, i);
                values.put(JSON, json);

                try {
                    dbHelper.insert(TABLE_NAME, values);
                } catch (SQLException e) {
                    LogFactory.e("FAILED TO SAVE PAGE => " + srPage.getPageNumber() + ": " + e.getMessage());
                    // On the first failed insert, the rows already written for this page are
                    // deleted, so a page is stored whole or not at all; removePage swallows its
                    // own errors, and the break stops any further inserts.
                    removePage(srPage.getPageNumber());
                    break;
                }
            }
        }
    }

    /**
     * Returns false when the query throws, so save then tries to insert anyway.
     */
    private boolean pageExists(int pageNumber) {

        List<QueryParameter> queryParameters = Arrays.asList(
                new QueryParameter(PAGE_NUM, pageNumber, QueryParameter.Comparator.EQUAL));

        boolean recordExists = false;

        try {
            recordExists = dbHelper.recordExists(TABLE_NAME, queryParameters);
        } catch (SQLiteException e) {
            LogFactory.e("SearchResultsTable getPage(): " + e.getMessage());
        }

        return recordExists;
    }

    @Override
    public SearchResultsPage getPage(int pageNumber, Channel channel) {

        final List<SearchResultCell> cells = new ArrayList<>();
        SearchResultsPage page = null;
        Cursor pageCursor = null;

        try {
            List<QueryParameter> queryParameters = Arrays.asList(
                    new QueryParameter(PAGE_NUM, pageNumber, QueryParameter.Comparator.EQUAL));

            // Rows come back sorted by PAGE_INDEX, so cells keep the order they were saved in.
            pageCursor = dbHelper.fetch(TABLE_NAME, null, queryParameters, new Ordered(PAGE_INDEX, "ASC"));

            final Gson gson = new Gson();

            SQLiteDatabaseHelper.iterateCursor(pageCursor, new SQLiteDatabaseHelper.OnRowRetrievedCallback() {
                public void onRowRetrieved(Cursor cursor) {

                    String json = SQLiteDatabaseHelper.getString(JSON, cursor);
                    // Every row is decoded as SearchResult, whatever cell type was saved; rows
                    // that decode to null are skipped.
                    SearchResultCell result = gson.fromJson(json, SearchResult.class);

                    if (result != null) {

                        cells.add(result);
                    }
                }
            });

        } catch (SQLiteException e) {
            LogFactory.e("SearchResultsTable getPage(): " + e.getMessage());
        } finally {
            if (pageCursor != null) {
                pageCursor.close();
            }
        }

        // No decoded cells means null is returned, which also covers a failed query; the channel
        // is not stored, so the caller's value is set on the page.
        if (!cells.isEmpty()) {
            page = new SearchResultsPage();
            page.setPageNumber(pageNumber);
            page.setSearchResults(cells);
            page.setChannel(channel);
        }

        return page;
    }

    @Override
    public void removePage(int pageNumber) {
        try {
            // Deletes every cell of this page number; errors are ignored, so a failed delete is
            // silent.
            dbHelper.delete(TABLE_NAME, PAGE_NUM + " = ?", String.valueOf(pageNumber));
        } catch (SQLiteException e) {
        }
    }

    @Override
    public Integer getCount() {

        Integer cellCount = 0;

        try {
            // Counts every row in the table, i.e. cells across all pages; stays 0 if the count
            // throws.
            cellCount = dbHelper.count(TABLE_NAME, null);
        } catch (SQLiteException e) {
        }

        return cellCount;
    }

    @Override
    public void clear() {
        try {
            // Empties the table; failures are ignored.
            dbHelper.deleteAll(TABLE_NAME);
        } catch (SQLiteException e) {
        }
    }
}
