/*
 * Holds one page of dealer search results with paging counts and a result type string.
 */
package ie.telsario.android.service.merlin.parser.json.gson;

import java.util.List;

public class GsonDealerSearchResults {


    private String resultType;
    private List<String> fieldFilter;
    private List<GsonDealer> results;
    private Integer numberOfPages;
    private Integer currentPage;

    private Integer numberOfResults;

    public List<GsonDealer> getResults() {
        return results;
    }

    public Integer getNumberOfPages() {
        return numberOfPages;
    }

    public Integer getNumberOfResults() {
        return this.numberOfResults;
    }

    /**
     * A missing or zero page is treated as page 1 and 1 is written back into the field, so this
     * getter changes state and later reads see 1.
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
     * True only when resultType equals "Success" ignoring case; a null resultType gives false.
     */
    public Boolean isGoodResult(){
        return (this.resultType != null  && this.resultType.equalsIgnoreCase("Success"));
    }

}
