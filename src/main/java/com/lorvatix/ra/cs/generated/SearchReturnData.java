/*
 * Bean returned by searchCertLimited: an int total and an array of SearchResult; total is 0 and
 * results null until set.
 */
package com.lorvatix.ra.cs.generated;

public class SearchReturnData {

    private int total;
    private SearchResult[] results;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public SearchResult[] getResults() {
        return results;
    }

    public void setResults(SearchResult[] results) {
        this.results = results;
    }

}
