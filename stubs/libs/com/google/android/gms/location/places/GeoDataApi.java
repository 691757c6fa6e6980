// Stand-in for Play services' GeoDataApi.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Autocomplete and place-by-id over a small static table of named places around Bangalore, India
 * (where the app's fake track runs).
 */
public final class GeoDataApi {

    private static final String CITY = ", Bengaluru, Karnataka, India";
    /**
     * Searches and lookups by id run over this fixed table instead of the Places web service, so
     * only these twelve places can ever be found.
     */
    private static final Place[] PLACES = {
            place("blr-01", "MG Road", "MG Road", 12.9756, 77.6066),
            place("blr-02", "Brigade Road", "Brigade Road, Ashok Nagar", 12.9719, 77.6070),
            place("blr-03", "Cubbon Park", "Kasturba Road, Sampangi Rama Nagar", 12.9763, 77.5929),
            place("blr-04", "Vidhana Soudha", "Ambedkar Veedhi, Sampangi Rama Nagar", 12.9796, 77.5907),
            place("blr-05", "KSR Bengaluru City Railway Station", "Gubbi Thotadappa Road, Majestic", 12.9781, 77.5695),
            place("blr-06", "Kempegowda Bus Station", "Majestic, Gandhi Nagar", 12.9774, 77.5713),
            place("blr-07", "Lalbagh Botanical Garden", "Mavalli", 12.9507, 77.5848),
            place("blr-08", "Bangalore Palace", "Palace Road, Vasanth Nagar", 12.9987, 77.5920),
            place("blr-09", "Koramangala", "Koramangala 5th Block", 12.9352, 77.6245),
            place("blr-10", "Indiranagar", "100 Feet Road, Indiranagar", 12.9719, 77.6412),
            place("blr-11", "Whitefield", "ITPL Main Road, Whitefield", 12.9698, 77.7500),
            place("blr-12", "Kempegowda International Airport", "KIAL Road, Devanahalli", 13.1989, 77.7068),
    };

    GeoDataApi() {
    }

    private static Place place(String id, String name, String street, double lat, double lng) {
        return new Place(id, name, street + CITY, new LatLng(lat, lng));
    }

    /**
     * Places whose name or address holds every word of the typed text (any case), those inside the
     * bounds (if given) first.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                  LatLngBounds bounds, AutocompleteFilter filter) {
        // The client and the filter are ignored here, unlike Play services, which restricts
        // predictions to the filter's place types.
        String typed = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> inside = new ArrayList<>();
        List<AutocompletePrediction> outside = new ArrayList<>();
        for (Place place : PLACES) {
            String text = (place.getName() + " " + place.getAddress()).toLowerCase(Locale.ROOT);
            boolean matches = !typed.isEmpty();
            for (String word : typed.split("\\s+")) {
                matches &= text.contains(word);
            }
            if (matches) {
                (bounds == null || bounds.contains(place.getLatLng()) ? inside : outside)
                        .add(new AutocompletePrediction(place, typed));
            }
        }
        inside.addAll(outside);
        return new PendingResult<>(new AutocompletePredictionBuffer(inside));
    }

    /** The places with the given ids; the status is an error when none is known. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            for (Place place : PLACES) {
                if (place.getId().equals(id)) {
                    found.add(place);
                }
            }
        }
        Status status = found.isEmpty() ? new Status(Status.ERROR) : Status.RESULT_SUCCESS;
        return new PendingResult<>(new PlaceBuffer(status, found));
    }
}
