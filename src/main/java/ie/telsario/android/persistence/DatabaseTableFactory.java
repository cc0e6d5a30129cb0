/*
 * Hands out the data access objects for each local table, so callers never depend on one
 * implementation.
 */
package ie.telsario.android.persistence;

public interface DatabaseTableFactory {

    public VehicleDAO getVehicleDAO();

    public SavedSearchDAO getSavedSearchDAO();

    public VpcReportDAO getVpcReportDAO();

    public SearchResultsPageDAO getSearchResultsPageDAO();

    public SearchResultsPageDAO getDealerStockResultsPageDAO();
}
