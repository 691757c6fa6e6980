package com.melvolor.models;

import java.util.ArrayList;

/**
 * Google distance-matrix reply: an overall status and one row per origin.
 */
public class DistanceResponseModel {
    private String status;
    /**
     * Read rows only after checking status; a failed reply may have none.
     */
    private ArrayList<RowsModel> rows;

    public String getStatus() {
        return status;
    }

    public ArrayList<RowsModel> getRows() {
        return rows;
    }
}
