/*
 * Holds the filter options returned for a search, one list of GsonRefinementOption per facet, plus
 * the available sort orders. For reflective JSON mapping, the field names must match the incoming
 * keys, so the capitalised names are the keys as sent, and renaming a field would leave it
 * unfilled unless a name mapping is added. sortOrderInfo is the one lowercase key. A facet absent
 * from the response stays null rather than an empty list, so callers must null-check each getter.
 */
package ie.telsario.android.service.merlin.parser.json.gson;

import ie.telsario.android.domain.search.SortOrderInfo;

import java.util.List;

public class GsonRefinements {

    /**
     * Make and Model are separate flat lists; nothing here links a model to its make.
     */
    private List<GsonRefinementOption> Make;
    private List<GsonRefinementOption> Model;

    private List<GsonRefinementOption> SimpleYear;

    private List<GsonRefinementOption> ManufactureYearRange;

    private List<GsonRefinementOption> MileageRange;
    private List<GsonRefinementOption> County;
    private List<GsonRefinementOption> PriceRange;

    private List<GsonRefinementOption> FuelType;
    private List<GsonRefinementOption> BodyType;

    private List<GsonRefinementOption> Transmission;
    private List<GsonRefinementOption> Colour;

    private List<GsonRefinementOption> Franchise;

    private List<GsonRefinementOption> EngineCapacityRange;

    private List<GsonRefinementOption> Doors;

    private List<GsonRefinementOption> SellerType;

    private List<GsonRefinementOption> Distance;

    /**
     * sortOrderInfo uses the domain type SortOrderInfo.SortOrder directly rather than a wrapper,
     * so that type's fields must also match the incoming JSON keys.
     */
    private List<SortOrderInfo.SortOrder> sortOrderInfo;

    public List<GsonRefinementOption> getCounty() {
        return this.County;
    }

    public List<GsonRefinementOption> getEngineCapacityRange() {
        return this.EngineCapacityRange;
    }

    public List<GsonRefinementOption> getFuelType() {
        return this.FuelType;
    }

    public List<GsonRefinementOption> getMake() {
        return this.Make;
    }

    public List<GsonRefinementOption> getManufactureYearRange() {
        return this.ManufactureYearRange;
    }

    public List<GsonRefinementOption> getMileageRange() {
        return this.MileageRange;
    }

    public List<GsonRefinementOption> getModel() {
        return this.Model;
    }

    public List<GsonRefinementOption> getPriceRange() {
        return this.PriceRange;
    }

    public List<GsonRefinementOption> getSimpleYear() {
        return this.SimpleYear;
    }

    public List<GsonRefinementOption> getBodyType() {
        return this.BodyType;
    }


    public List<GsonRefinementOption> getTransmission() {
        return this.Transmission;
    }

    public List<GsonRefinementOption> getColour() {
        return this.Colour;
    }

    public List<GsonRefinementOption> getDoors() {
        return this.Doors;
    }

    public List<GsonRefinementOption> getSellerType() {
        return this.SellerType;
    }

    public List<SortOrderInfo.SortOrder> getSortOrderInfo() {
        return this.sortOrderInfo;
    }

    public List<GsonRefinementOption> getDistance() {
        return this.Distance;
    }

    public List<GsonRefinementOption> getFranchise() {
        return this.Franchise;
    }

}
