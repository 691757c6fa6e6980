// Stand-in back-end: endpoints for driver duty, jobs, trips, dashboard, history, manual booking and ride recharges.
package com.melvolor.standin;

final class Drivers {

    static void register(BackEnd backEnd) {
    }
}
