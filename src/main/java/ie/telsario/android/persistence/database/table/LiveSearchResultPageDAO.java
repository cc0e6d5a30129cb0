/*
 * Caches pages of search results in SQLite, one row per cell keyed by page number, position and
 * channel, so the same page number can be held separately for different channels. Each row also
 * records the cell's runtime class name, which lets getPage rebuild each cell as its own type via
 * reflection and Gson; EmptyCell rows carry no JSON and are recreated directly. save skips a page
 * that already has rows for that channel and removes a partly written page when an insert fails.
 * Errors are logged or swallowed, so callers get null pages or zero counts instead of exceptions.
 */
package ie.telsario.android.persistence.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.google.gson.Gson;

import ie.telsario.android.domain.exception.ClassReconstructionException;
import ie.telsario.android.domain.results.EmptyCell;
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
 * Live implementation of Search Result Page DAO
 */
public class LiveSearchResultPageDAO implements SearchResultsPageDAO {

    public static final String TABLE_NAME = "searchResultCell";

    private static final String PAGE_NUM = "pageNum";
    private static final String PAGE_INDEX = "pageIndex";
    private static final String JSON = "json";
    private static final String TYPE = "type";
    private static final String CHANNEL = "channel";

    public static final List<Column> COLUMNS = new ArrayList<>();

    static {
        COLUMNS.add(new Column(PAGE_NUM, "INTEGER", false));
        COLUMNS.add(new Column(PAGE_INDEX, "INTEGER", false));
        COLUMNS.add(new Column(JSON, "TEXT", true));
        COLUMNS.add(new Column(TYPE, "TEXT", false));
        COLUMNS.add(new Column(CHANNEL, "TEXT", false));
    }

    private final ATDatabaseHelper dbHelper;

    /**
     * Constructor.
     *
     * @param dbHelper This instance's database helper.
     */
    public LiveSearchResultPageDAO(ATDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public void save(SearchResultsPage srPage) {

        // Existence is checked per page number and channel, so page 1 of one channel does not
        // block saving page 1 of another.
        if (!pageExists(srPage.getPageNumber(), srPage.getChannel())) {

            List<SearchResultCell> items = srPage.getSearchResults();
            Gson gson = new Gson();

            for (int i = 0; i < items.size(); i++) {

                SearchResultCell item = items.get(i);

                // The runtime class name is stored in TYPE so getPage can rebuild the same
                // subclass rather than a fixed type.
                String savedClass = item.getClass().getName();
                String json = null;

                // EmptyCell is not serialised; its row has a null JSON value and is recognised by
                // TYPE alone.
                if (!savedClass.equals(EmptyCell.class.getName())) {
                    json = gson.toJson(item);
                }

                ContentValues values = new ContentValues();
                values.put(PAGE_NUM, srPage.getPageNumber());
                values.put(PAGE_INDEX, i);
                values.put(JSON, json);
                values.put(TYPE, savedClass);
                // The channel is stored via toString, the same form that pageExists and getPage
                // query with.
                values.put(CHANNEL, srPage.getChannel().toString());

                try {
                    dbHelper.insert(TABLE_NAME, values);
                } catch (SQLException e) {
                    LogFactory.e("FAILED TO SAVE PAGE => " + srPage.getPageNumber() + ": " + e.getMessage());
                    // Deletes this page number only for the channel being saved.
                    try {
                        dbHelper.delete(TABLE_NAME, PAGE_NUM + " = ? AND " + CHANNEL + " = ?",
                                String.valueOf(srPage.getPageNumber()), srPage.getChannel().toString());
                    } catch (SQLiteException deleteError) {
                        LogFactory.e("FAILED TO REMOVE PAGE => " + srPage.getPageNumber() + ": " + deleteError.getMessage());
                    }
                    // Stops after the first failure so no further cells of the broken page are
                    // written.
                    break;
                }
            }
        }
    }

    /**
     * Query errors return false, so save then goes ahead with inserting.
     */
    private boolean pageExists(int pageNumber, Channel channel) {

        List<QueryParameter> queryParameters = Arrays.asList(
                new QueryParameter(PAGE_NUM, pageNumber, QueryParameter.Comparator.EQUAL),
                new QueryParameter(CHANNEL, channel.toString(), QueryParameter.Comparator.EQUAL));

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
                    new QueryParameter(PAGE_NUM, pageNumber, QueryParameter.Comparator.EQUAL),
                    new QueryParameter(CHANNEL, channel.toString(), QueryParameter.Comparator.EQUAL));

            pageCursor = dbHelper.fetch(TABLE_NAME, null, queryParameters, new Ordered(PAGE_INDEX, "ASC"));

            final Gson gson = new Gson();

            SQLiteDatabaseHelper.iterateCursor(pageCursor, new SQLiteDatabaseHelper.OnRowRetrievedCallback() {
                public void onRowRetrieved(Cursor cursor) {

                    final SearchResultCell result;
                    String savedClass = SQLiteDatabaseHelper.getString(TYPE, cursor);

                    // TYPE is matched by full class name, the same string save wrote.
                    if (savedClass.equals(EmptyCell.class.getName())) {
                        result = new EmptyCell();
                    } else {
                        String json = SQLiteDatabaseHelper.getString(JSON, cursor);
                        final Class<?> parsedClass;

                        try {
                            // A class name that does not resolve aborts the whole iteration by
                            // throwing ClassReconstructionException out of the callback.
                            parsedClass = Class.forName(savedClass);
                        } catch (ClassNotFoundException e) {
                            LogFactory.e("FAILED RECONSTRUCTING CLASS: " + savedClass, e);
                            throw new ClassReconstructionException();
                        }

                        // The cast assumes the stored name belongs to a SearchResultCell subclass,
                        // which holds for rows written by save.
                        result = (SearchResultCell)gson.fromJson(json, parsedClass);
                    }

                    if (result != null) {
                        cells.add(result);
                    }
                }
            });

        } catch (SQLiteException e) {
            LogFactory.e("SearchResultsTable getPage(): " + e.getMessage());
        } catch (ClassReconstructionException e) {
            // Discards the cells already read, so the page comes back null instead of with gaps.
            cells.clear();
        } finally {
            if (pageCursor != null) {
                pageCursor.close();
            }
        }

        // Null covers no rows, a failed query and an unresolvable class alike.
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
            // Unlike the cleanup in save, this removes the page number for every channel; errors
            // are ignored.
            dbHelper.delete(TABLE_NAME, PAGE_NUM + " = ?", String.valueOf(pageNumber));
        } catch (SQLiteException e) {
        }
    }

    @Override
    public Integer getCount() {

        Integer resultCount = 0;

        // Only rows whose TYPE is exactly SearchResult are counted, so EmptyCell and any other
        // cell types are left out.
        List<QueryParameter> parameters = Arrays.asList(
                new QueryParameter(TYPE, SearchResult.class.getName(), QueryParameter.Comparator.EQUAL));

        try {
            resultCount = dbHelper.count(TABLE_NAME, parameters);
        } catch (SQLiteException e) {
        }

        return resultCount;
    }

    @Override
    public void clear() {
        try {
            // Empties the table for all channels; failures are ignored.
            dbHelper.deleteAll(TABLE_NAME);
        } catch (SQLiteException e) {
        }
    }
}
