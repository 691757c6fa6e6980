// Stand-in for Google's web APIs (directions, distance matrix, geocode, place suggestions): answers
// computed from coordinates and the seed's named places, in the JSON shape of Google's answers.
package com.melvolor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Google {

    /** The set speed for durations: 30 km/h in metres per second. */
    static final double SPEED = 30 / 3.6;

    static void register(BackEnd backEnd) {
        State state = backEnd.state;
        backEnd.page("/maps/api/directions/json", call -> {
            double[] from = latLng(call.query.get("origin")), to = latLng(call.query.get("destination"));
            JsonObject leg = new JsonObject();
            // Distance is the straight line between the two points and duration assumes the fixed
            // SPEED, whereas Google's Directions API follows roads and traffic.
            double metres = State.metres(from[0], from[1], to[0], to[1]);
            leg.add("distance", measure(metres, String.format("%.1f km", metres / 1000)));
            leg.add("duration", measure(Math.round(metres / SPEED), Math.round(metres / SPEED / 60) + " mins"));
            JsonArray legs = new JsonArray();
            legs.add(leg);
            JsonObject polyline = new JsonObject();
            // The overview polyline has only three points (origin, midpoint, destination), not the
            // road path Google returns.
            polyline.addProperty("points", encode(new double[][]{from, {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2}, to}));
            JsonObject route = new JsonObject();
            route.add("legs", legs);
            route.add("overview_polyline", polyline);
            JsonArray routes = new JsonArray();
            routes.add(route);
            JsonObject answer = new JsonObject();
            answer.add("routes", routes);
            // Status is always OK and no API key is checked; Google answers REQUEST_DENIED without
            // a valid key and ZERO_RESULTS or NOT_FOUND when there is no route.
            answer.addProperty("status", "OK");
            return answer;
        });
        backEnd.page("/maps/api/distancematrix/json", call -> {
            double[] from = latLng(call.query.get("origins")), to = latLng(call.query.get("destinations"));
            double metres = State.metres(from[0], from[1], to[0], to[1]);
            JsonObject element = new JsonObject();
            element.add("distance", measure(Math.round(metres), String.format("%.1f km", metres / 1000)));
            element.add("duration", measure(Math.round(metres / SPEED), Math.round(metres / SPEED / 60) + " mins"));
            element.addProperty("status", "OK");
            JsonArray elements = new JsonArray();
            elements.add(element);
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            JsonArray rows = new JsonArray();
            rows.add(row);
            JsonObject answer = new JsonObject();
            answer.add("rows", rows);
            answer.addProperty("status", "OK");
            return answer;
        });
        backEnd.page("/maps/api/place/autocomplete/json", call -> {
            String input = call.query.getOrDefault("input", "").toLowerCase();
            JsonArray predictions = new JsonArray();
            for (JsonElement e : state.seedArray("places")) {
                JsonObject place = e.getAsJsonObject();
                // Only the seed's place names containing the input match, while Google searches
                // its own place data.
                if (!input.isEmpty() && place.get("name").getAsString().toLowerCase().contains(input)) {
                    JsonObject p = new JsonObject();
                    p.addProperty("description", place.get("name").getAsString());
                    p.addProperty("place_id", place.get("placeId").getAsString());
                    predictions.add(p);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("predictions", predictions);
            answer.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
            return answer;
        });
        backEnd.page("/maps/api/geocode/json", call -> {
            JsonObject best = null;
            String placeId = call.query.get("place_id");
            double[] at = call.query.containsKey("latlng") ? latLng(call.query.get("latlng")) : null;
            double nearest = Double.MAX_VALUE;
            for (JsonElement e : state.seedArray("places")) {
                JsonObject place = e.getAsJsonObject();
                if (placeId != null && placeId.equals(place.get("placeId").getAsString())) best = place;
                // The nearest seed place is returned at any distance, with its name as
                // formatted_address, unlike Google's reverse geocoding of real addresses.
                if (at != null) {
                    double d = State.metres(at[0], at[1], place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
                    if (d < nearest) {
                        nearest = d;
                        best = place;
                    }
                }
            }
            JsonArray results = new JsonArray();
            if (best != null) {
                JsonObject location = new JsonObject();
                location.addProperty("lat", best.get("lat").getAsDouble());
                location.addProperty("lng", best.get("lng").getAsDouble());
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                JsonObject result = new JsonObject();
                result.addProperty("formatted_address", best.get("name").getAsString());
                result.addProperty("place_id", best.get("placeId").getAsString());
                result.add("geometry", geometry);
                results.add(result);
            }
            JsonObject answer = new JsonObject();
            answer.add("results", results);
            answer.addProperty("status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
            return answer;
        });
    }

    private static JsonObject measure(double value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("value", Math.round(value));
        o.addProperty("text", text);
        return o;
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Google's encoded polyline format. */
    static String encode(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
