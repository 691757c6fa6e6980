package com.melvolor.models;

import java.util.ArrayList;

/**
 * One row (origin) of a Google distance-matrix reply.
 */
public class RowsModel {
    /**
     * Elements follow the order of the destinations in the request.
     */
    private ArrayList<ElementModel> elements;

    public ArrayList<ElementModel> getElements() {
        return elements;
    }
}
