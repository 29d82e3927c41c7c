/*
 * Stand-in for the route web service that MainActivityParsing asks (the real one can't be had
 * here). It answers, from the data files in a folder (routes.json and images/), the requests the
 * app makes:
 *   /api/GEO/GetAllPath/?lastupdate=yyyy-MM-dd HH:mm:ss   ids of the routes changed after that date
 *   /api/GEO/GetRoutes/?codicePercorso=ID&Lan=it|en      that route, in that language
 *   /api/Media/ROUTE/POINT/IT|EN                          that point's media
 *   /images/NAME                                          an image file named by the data's URLs
 * Every answer is built from the request and the data, read again at each request. The app's URLs
 * name another host: point the JVM's http.proxyHost and http.proxyPort at this server.
 * Start: java -cp target/classes:ANDROID_ALL_JAR routeservice.RouteService [port] [folder]
 */
package routeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class RouteService implements HttpHandler {

    private static final double WALKING_SPEED = 1.2; // metres a second

    private final File folder;

    public RouteService(File folder) {
        this.folder = folder;
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new RouteService(folder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File folder = new File(args.length > 1 ? args[1] : "stubs/routeservice");
        start(port, folder);
        System.out.println("Route service stand-in on 127.0.0.1:" + port + ", data in " + folder);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(folder, "routes.json").toPath()), StandardCharsets.UTF_8));
            String[] parts = path.split("/");
            if (path.startsWith("/api/GEO/GetAllPath")) {
                body = changedSince(data, query.get("lastupdate")).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/api/GEO/GetRoutes")) {
                JSONObject route = findRoute(data, query.get("codicePercorso"));
                String lang = String.valueOf(query.get("Lan")).toLowerCase();
                if (route != null) body = route(data, route, lang).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/api/Media/") && parts.length == 6) {
                JSONObject point = findPoint(findRoute(data, parts[3]), parts[4]);
                if (point != null) body = media(point, parts[5].toLowerCase()).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/images/") && parts.length == 3) {
                File image = new File(new File(folder, "images"), parts[2]);
                if (image.isFile()) {
                    body = Files.readAllBytes(image.toPath());
                    type = "image/png";
                }
            }
        } catch (JSONException | RuntimeException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<String, String>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** The ids of the routes updated after the date ("yyyy-MM-dd HH:mm:ss" sorts as text). */
    private static JSONArray changedSince(JSONObject data, String date) throws JSONException {
        JSONArray ids = new JSONArray();
        JSONArray routes = data.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.getJSONObject(i);
            if (date == null || route.getString("updated").compareTo(date.trim()) > 0) ids.put(route.getString("id"));
        }
        return ids;
    }

    private static JSONObject findRoute(JSONObject data, String id) throws JSONException {
        JSONArray routes = data.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            if (routes.getJSONObject(i).getString("id").equals(id)) return routes.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject findPoint(JSONObject route, String id) throws JSONException {
        if (route == null) return null;
        JSONArray points = route.getJSONArray("points");
        for (int i = 0; i < points.length(); i++) {
            if (points.getJSONObject(i).getString("id").equals(id)) return points.getJSONObject(i);
        }
        return null;
    }

    /** A value of the data in the language: either the same for all, or an object by language. */
    private static String text(JSONObject item, String key, String lang) throws JSONException {
        Object value = item.opt(key);
        if (value instanceof JSONObject) return ((JSONObject) value).getString(lang);
        return value == null ? "null" : value.toString();
    }

    private static JSONObject location(double lat, double lon) throws JSONException {
        return new JSONObject().put("lat", String.valueOf(lat)).put("lon", String.valueOf(lon));
    }

    /** Great-circle distance in metres. */
    private static long metres(JSONArray from, JSONArray to) throws JSONException {
        double lat1 = Math.toRadians(from.getDouble(0)), lat2 = Math.toRadians(to.getDouble(0));
        double dLat = lat2 - lat1, dLon = Math.toRadians(to.getDouble(1) - from.getDouble(1));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private static JSONObject route(JSONObject data, JSONObject route, String lang) throws JSONException {
        JSONArray steps = route.getJSONArray("steps");
        JSONArray points = route.getJSONArray("points");
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        long distance = 0;
        JSONArray outSteps = new JSONArray();
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            JSONArray from = step.getJSONArray("from"), to = step.getJSONArray("to");
            for (JSONArray p : new JSONArray[] {from, to}) {
                minLat = Math.min(minLat, p.getDouble(0));
                maxLat = Math.max(maxLat, p.getDouble(0));
                minLon = Math.min(minLon, p.getDouble(1));
                maxLon = Math.max(maxLon, p.getDouble(1));
            }
            long length = metres(from, to);
            distance += length;
            JSONObject touristic = new JSONObject();
            for (String key : new String[] {"accomodations", "groceries", "fountains", "shaded_areas", "mobile_coverage", "type"}) {
                touristic.put(key, text(step, key, lang));
            }
            outSteps.put(new JSONObject()
                    .put("distance", String.valueOf(length))
                    .put("duration", String.valueOf(Math.round(length / WALKING_SPEED)))
                    .put("travel_mode", text(step, "travel_mode", lang))
                    .put("html_instructions", step.has("instructions") ? text(step, "instructions", lang) : "")
                    .put("start_location", location(from.getDouble(0), from.getDouble(1)))
                    .put("end_location", location(to.getDouble(0), to.getDouble(1)))
                    .put("custom_step", new JSONObject()
                            .put("depth", text(step, "depth", lang))
                            .put("gradient", text(step, "gradient", lang))
                            .put("photo", text(step, "photo", lang))
                            .put("touristic", touristic)));
        }
        JSONArray references = new JSONArray();
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            references.put(new JSONObject()
                    .put("id", point.getString("id"))
                    .put("description", text(point, "description", lang))
                    .put("type", data.getJSONObject("types").getJSONObject(point.getString("type")).getString(lang))
                    .put("location", location(point.getDouble("lat"), point.getDouble("lon"))));
        }
        JSONArray first = steps.getJSONObject(0).getJSONArray("from");
        JSONArray last = steps.getJSONObject(steps.length() - 1).getJSONArray("to");
        JSONObject leg = new JSONObject()
                .put("distance", String.valueOf(distance))
                .put("duration", String.valueOf(Math.round(distance / WALKING_SPEED)))
                .put("start_address", text(route, "start_address", lang))
                .put("end_address", text(route, "end_address", lang))
                .put("start_location", location(first.getDouble(0), first.getDouble(1)))
                .put("end_location", location(last.getDouble(0), last.getDouble(1)))
                .put("custom_leg", new JSONObject().put("point_references", references))
                .put("steps", outSteps);
        JSONObject bounds = new JSONObject()
                .put("northeast", location(maxLat, maxLon))
                .put("southwest", location(minLat, minLon));
        return new JSONObject()
                .put("summary", text(route, "name", lang))
                .put("routes", new JSONArray().put(new JSONObject().put("bounds", bounds).put("legs", new JSONArray().put(leg))));
    }

    private static JSONObject media(JSONObject point, String lang) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray media = point.optJSONArray("media");
        for (int i = 0; media != null && i < media.length(); i++) {
            JSONObject item = media.getJSONObject(i);
            out.put(new JSONObject()
                    .put("type", item.getString("type"))
                    .put("name", item.has("name") ? text(item, "name", lang) : "")
                    .put("url", item.optString("url", ""))
                    .put("description", text(item, "description", lang)));
        }
        return new JSONObject().put("media", out);
    }
}
