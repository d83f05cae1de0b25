/*
 * Groups one week's play table rows under that week's number, filled by Gson or by the setters,
 * and uses the week as its id.
 */
package net.peldanix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import net.peldanix.support.GenericAdapter;

public class PlayTableItem implements GenericAdapter.Identifiable{

    @Expose
    @SerializedName("Week_Number")
    private Integer weekNumber;
    /**
     * Starts as an empty list, so JSON without a Results key yields an empty list rather than
     * null.
     */
    @Expose
    @SerializedName("Results")
    private List<PlayTableResults> results = new ArrayList<PlayTableResults>();

    public Integer getWeekNumber() {
        return weekNumber;
    }

    public void setWeekNumber(Integer weekNumber) {
        this.weekNumber = weekNumber;
    }

    public List<PlayTableResults> getResults() {
        return results;
    }

    public void setResults(List<PlayTableResults> results) {
        this.results = results;
    }

    /**
     * Unboxes weekNumber and widens it to long, so week 7 gives id 7. A null weekNumber throws a
     * NullPointerException, so the week must be set before getId is called.
     */
    @Override
    public long getId() {
        return getWeekNumber();
    }
}
