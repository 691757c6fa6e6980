package com.melvolor.models;

import java.util.ArrayList;

/**
 * One route of a Google directions reply.
 */
public class Routes {
    /**
     * A route without waypoints has exactly one leg.
     */
    private ArrayList<Legs> legs;

    public ArrayList<Legs> getLegs() {
        return legs;
    }
}
