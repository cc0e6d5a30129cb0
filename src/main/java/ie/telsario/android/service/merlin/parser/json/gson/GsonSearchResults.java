/*
 * Holds one page of advert search results: the main list, the featured dealer adverts, a single
 * featured advert, paging counts and the result type.
 */
package ie.telsario.android.service.merlin.parser.json.gson;

import java.util.List;

public class GsonSearchResults {


    private String resultType;
    private List<String> fieldFilter;
    private List<GsonAdvert> results;
    private List<GsonAdvert> featuredDealerAdverts;
    private GsonAdvert featuredAdvert;
    private Integer numberOfPages;
    private Integer currentPage;

    private Integer numberOfResults;

    public List<GsonAdvert> getResults() {
        return this.results;
    }

    public GsonAdvert getFeaturedAdvert() {
        return this.featuredAdvert;
    }

    public List<GsonAdvert> getFeaturedDealerAdverts() {
        return this.featuredDealerAdverts;
    }

    public Integer getNumberOfPages() {
        return this.numberOfPages;
    }

    public Integer getNumberOfResults() {
        return this.numberOfResults;
    }

    public String getResultType() {
        return this.resultType;
    }

    public List<String> getFieldFilter() {
        return this.fieldFilter;
    }

    /**
     * A null or zero page becomes 1 and is stored back, so the first read changes the object;
     * after setCurrentPage(0) the page still reads back as 1.
     */
    public Integer getCurrentPage() {
        if(currentPage == null || currentPage == 0){
            currentPage = 1;
        }

        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Case-insensitive match on "Success"; a null resultType gives false.
     */
    public Boolean isGoodResult(){
        return (this.resultType != null  && this.resultType.equalsIgnoreCase("Success"));
    }

}
