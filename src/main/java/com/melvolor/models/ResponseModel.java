package com.melvolor.models;

import java.util.ArrayList;

/**
 * Google directions reply: the routes found.
 */
public class ResponseModel {
    /**
     * Empty or absent when no route is found; check before indexing.
     */
    private ArrayList<Routes> routes;

    public ArrayList<Routes> getRoutes() {
        return routes;
    }
}
