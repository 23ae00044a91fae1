package com.lorrorix.kingsuper.activity.util.google;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Response;

/**
 * Nearby place search answering in the shape of Google's Places nearby search ("status",
 * "results" of name, vicinity, types and geometry.location, and "next_page_token" while more
 * pages remain), which the location screens read. Google's service cannot be reached from here,
 * so places come from the list a run gives setPlaces; until then every search finds nothing.
 */
public class GoogleAPIService {
    static final int PAGE_SIZE = 20;
    static JsonArray places = new JsonArray();
    /** Results not yet handed out, by the token given with the page before them. */
    static final Map<String, List<JsonObject>> pages = new ConcurrentHashMap<>();

    public static void setPlaces(JsonArray list) {
        places = list == null ? new JsonArray() : list;
    }

    /**
     * Places within radius metres of the point, of the type when a place lists its types, whose
     * name or vicinity contains the keyword (or whose vicinity the keyword contains, since an
     * address is searched when nothing was typed).
     */
    public Response<JsonObject> getPoi(double lat, double lng, int radius, String type, String keyword) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            JsonObject location = place.getAsJsonObject("geometry").getAsJsonObject("location");
            if (distance(lat, lng, location.get("lat").getAsDouble(), location.get("lng").getAsDouble()) > radius) continue;
            if (type != null && type.length() > 0 && place.has("types") && !place.getAsJsonArray("types").contains(new JsonPrimitive(type))) continue;
            String name = place.has("name") ? place.get("name").getAsString() : "";
            String vicinity = place.has("vicinity") ? place.get("vicinity").getAsString() : "";
            if (keyword != null && keyword.length() > 0 && !name.contains(keyword) && !vicinity.contains(keyword)
                    && (vicinity.length() == 0 || !keyword.contains(vicinity))) continue;
            found.add(place);
        }
        return page(found);
    }

    /**
     * The page after the one that came with pageToken.
     */
    public Response<JsonObject> getPoi(String pageToken) {
        List<JsonObject> rest = pages.remove(pageToken);
        if (rest == null) {
            JsonObject body = new JsonObject();
            body.addProperty("status", "INVALID_REQUEST");
            return Response.success(body);
        }
        return page(rest);
    }

    private Response<JsonObject> page(List<JsonObject> found) {
        JsonObject body = new JsonObject();
        JsonArray results = new JsonArray();
        for (int i = 0; i < found.size() && i < PAGE_SIZE; i++) results.add(found.get(i));
        body.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        body.add("results", results);
        if (found.size() > PAGE_SIZE) {
            String token = UUID.randomUUID().toString();
            pages.put(token, new ArrayList<>(found.subList(PAGE_SIZE, found.size())));
            body.addProperty("next_page_token", token);
        }
        return Response.success(body);
    }

    /**
     * Great-circle distance in metres.
     */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
