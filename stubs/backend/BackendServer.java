// Stands in for the app's transit backend (https://api.backend.example/: transit API under /transit/, account API under /ump/), which can't be had here.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendData.BikeLocation;
import backend.BackendData.BikeOperator;
import backend.BackendData.Detour;
import backend.BackendData.Direction;
import backend.BackendData.Line;
import backend.BackendData.Run;
import backend.BackendData.Stop;

import nl.selvoto.travelguide.data.TravelguideConfig;

public class BackendServer {

    private static final double WALK_SPEED = 1.25, WALK_DETOUR = 1.3, WALK_MAX = 1200;

    private final HttpServer server;
    private final BackendData data = BackendData.load();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Object[]> routes = new ArrayList<>(); // {method, pattern, handler}

    // account state: sessions, favourites, favourite lines, notification clients
    private final Map<String, Long> accessTokens = new HashMap<>(); // token -> expiry, epoch millis
    private final List<String> refreshTokens = new ArrayList<>();
    private final Map<Integer, JsonObject> clients = new HashMap<>();
    private int nextId = 100;

    private interface Handler { Object handle(Req r); }

    private static class Req {
        Matcher path; Map<String, String> query = new HashMap<>(); Headers headers; String body;

        String q(String name) { return query.get(name); }

        JsonElement json() { return JsonParser.parseString(body); }
    }

    private static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) { super(message); this.code = code; }
    }

    private static class Raw { final String type; final String text; Raw(String type, String text) { this.type = type; this.text = text; } }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        route("GET", "/transit/stops/nearby", this::nearbyStops);
        route("GET", "/transit/stops/([^/]+)/departures", r -> m("results", List.of(stopResult(stop(r), 120, 6, 30, null))));
        route("GET", "/transit/stops/([^/]+)/departures/clustered", this::clustered);
        route("GET", "/transit/stops/([^/]+)/departures/line", this::lineAtStop);
        route("GET", "/transit/trip", this::trip);
        route("GET", "/transit/routes/(\\d+)/line", this::lineInfo);
        route("GET", "/transit/routes/(\\d+)/vehicles", this::vehicles);
        route("GET", "/transit/shapes/(\\d+)", this::shape);
        route("GET", "/transit/search", this::search);
        route("GET", "/transit/locations/search", this::searchLocations);
        route("GET", "/transit/detours", this::detours);
        route("GET", "/transit/detours/overview", this::detoursOverview);
        route("GET", "/transit/headline", this::headline);
        route("GET", "/transit/weather", this::weather);
        route("GET", "/transit/bikes/nearby", this::nearbyBikes);
        route("GET", "/transit/bikes/locations", this::bikeLocations);
        route("GET", "/transit/bikes/dropzones", this::dropZones);
        route("GET", "/transit/bikes/icons/([^/]+)\\.svg", this::bikeIcon);
        route("GET", "/transit/parkandride", this::parkAndRide);
        route("GET", "/transit/plan", this::plan);
        route("GET", "/transit/plan/walk", r -> walkResult(latLon(r.q("from")), latLon(r.q("to"))));
        route("GET", "/transit/plan/flex", this::flexPlan);
        route("GET", "/ump/(register|forgot-password)", r -> new Raw("text/html; charset=utf-8", "<html><body><h1>City account</h1><p>"
                + (r.path.group(1).equals("register") ? "Register" : "Reset your password") + " at the ticket office.</p></body></html>"));
        route("POST", "/ump/login", this::login);
        route("POST", "/ump/refresh", this::refresh);
        route("GET", "/ump/favorites", r -> { authorize(r); return m("data", data.account.favorites); });
        route("POST", "/ump/favorites", this::addFavorite);
        route("DELETE", "/ump/favorites/(\\d+)", this::removeFavorite);
        route("POST", "/ump/notifications/clients", r -> { authorize(r); return saveClient(nextId++, r.json().getAsJsonObject()); });
        route("GET", "/ump/notifications/clients/(\\d+)", r -> { authorize(r); return m("data", client(r)); });
        route("PUT", "/ump/notifications/clients/(\\d+)", r -> { authorize(r); return saveClient(client(r).get("notificationClientId").getAsInt(), r.json().getAsJsonObject()); });
        route("GET", "/ump/notifications/favorite-lines", r -> { authorize(r); return favoriteLines(); });
        route("POST", "/ump/notifications/favorite-lines", this::setFavoriteLines);
        route("PUT", "/ump/notifications/favorite-lines", this::setFavoriteLines);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in running at " + server.baseUrl() + " (stop with Ctrl-C)");
    }

    // ---- HTTP plumbing

    private void route(String method, String pattern, Handler handler) { routes.add(new Object[]{method, Pattern.compile(pattern), handler}); }

    private synchronized void dispatch(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            Req req = new Req();
            req.headers = ex.getRequestHeaders();
            req.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    req.query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
            }
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/transit/")) checkSignature(req.headers);
            if (path.startsWith("/ump/") && !path.matches("/ump/(register|forgot-password)")) checkApplication(req.headers);
            Handler handler = null;
            for (Object[] route : routes) {
                Matcher matcher = ((Pattern) route[1]).matcher(path);
                if (route[0].equals(ex.getRequestMethod()) && matcher.matches()) {
                    req.path = matcher;
                    handler = (Handler) route[2];
                    break;
                }
            }
            if (handler == null) throw new HttpError(404, "no such call: " + ex.getRequestMethod() + " " + path);
            answer = handler.handle(req);
        } catch (HttpError e) {
            code = e.code;
            answer = m("status", "error", "message", e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            answer = m("status", "error", "message", String.valueOf(e));
        }
        String type = answer instanceof Raw ? ((Raw) answer).type : "application/json; charset=utf-8";
        byte[] bytes = (answer instanceof Raw ? ((Raw) answer).text : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** Transit calls: Authorization: hmac username="..", ..., signature="<HmacSHA1 of "Date: <Date header>">", as NetworkModule signs them. */
    private static void checkSignature(Headers h) {
        String auth = h.getFirst("Authorization"), date = h.getFirst("Date");
        Matcher m = Pattern.compile("hmac username=\"([^\"]*)\".*signature=\"([^\"]*)\"").matcher(auth == null ? "" : auth);
        TravelguideConfig config = TravelguideConfig.getInstance();
        if (date == null || !m.find() || !m.group(1).equals(config.getHmacUsername()) || !m.group(2).equals(hmac("Date: " + date, config.getHmacKey()))) {
            throw new HttpError(401, "missing or wrong HMAC signature");
        }
    }

    private static String hmac(String value, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Account calls: the application headers of NetworkModule. */
    private static void checkApplication(Headers h) {
        String name = h.getFirst("ApplicationName");
        if (name == null || name.isEmpty() || !TravelguideConfig.getInstance().getAppId().equals(h.getFirst("ApplicationId"))) {
            throw new HttpError(403, "unknown application");
        }
    }

    // ---- JSON helpers

    private static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Map<String, Object> location(double lat, double lon) { return m("latitude", lat, "longitude", lon); }

    private static double[] latLon(String text) {
        if (text == null) throw new HttpError(400, "missing location");
        String[] p = text.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    private static double num(Req r, String name) {
        if (r.q(name) == null) throw new HttpError(400, "missing " + name);
        return Double.parseDouble(r.q(name));
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static String mode(int routeType) {
        switch (routeType) {
            case 0: return "TRAM";
            case 1: return "SUBWAY";
            case 3: return "BUS";
            case 4: return "FERRY";
            default: return "RAIL";
        }
    }

    // ---- stops and departures

    private Stop stop(Req r) {
        Stop stop = data.stop(r.path.group(1));
        if (stop == null) throw new HttpError(404, "unknown stop");
        return stop;
    }

    private Line line(Req r) {
        Line line = data.line(Integer.parseInt(r.path.group(1)));
        if (line == null) throw new HttpError(404, "unknown route");
        return line;
    }

    private Map<String, Object> route(Line l) {
        List<String> alerts = data.alertsOf(l);
        return m("routeId", l.id, "routeShortName", l.shortName, "routeLongName", l.longName, "routeType", l.type,
                "routeColor", l.color, "routeTextColor", l.textColor, "agencyId", l.agency, "disruptionActive", !alerts.isEmpty(),
                "alerts", alerts, "linePlanningNumber", l.linePlanningNumber, "dataownerCode", l.dataOwner);
    }

    private List<Map<String, Object>> routesAt(Stop s) {
        return data.lines.stream().filter(l -> l.directions.stream().anyMatch(d -> d.stops.contains(s.id))).map(this::route).collect(Collectors.toList());
    }

    /** One departure of a trip at stop index i. */
    private static class Dep {
        final Run run; final int i;
        Dep(Run run, int i) { this.run = run; this.i = i; }
    }

    /**
     * The next departures at the stop (not at a direction's last stop): those not gone more than a minute ago and planned
     * within horizonMinutes, at most perDirection for each line direction and total in all, earliest first.
     */
    private List<Dep> departures(Stop s, long now, int horizonMinutes, int perDirection, int total, Line onlyLine, String onlyDirection) {
        List<Dep> deps = new ArrayList<>();
        for (Line line : data.lines) {
            if (onlyLine != null && onlyLine != line) continue;
            for (Direction dir : line.directions) {
                int i = dir.stops.indexOf(s.id);
                if (i < 0 || i == dir.stops.size() - 1 || (onlyDirection != null && !onlyDirection.equals(dir.id))) continue;
                data.runs(line, dir, now).stream()
                        .filter(run -> run.actual(i) >= now - 60 && run.time(i) <= now + horizonMinutes * 60L)
                        .limit(perDirection)
                        .forEach(run -> deps.add(new Dep(run, i)));
            }
        }
        deps.sort(Comparator.comparingLong(d -> d.run.actual(d.i)));
        return deps.subList(0, Math.min(total, deps.size()));
    }

    private Map<String, Object> departure(Dep d) {
        Run run = d.run;
        Stop s = data.stop(run.dir.stops.get(d.i));
        return m("tripdata", m("route", route(run.line), "routeId", run.line.id, "shapeId", run.dir.shapeId, "directionId", run.dir.id,
                        "tripHeadsign", run.dir.headsign, "realtimeTripId", run.tripId(), "wheelchairAccessible", 1, "scheduleRelationship", "SCHEDULED"),
                "departureTime", run.time(d.i), "realtimeDepartureTime", run.realtime(d.i),
                "arrivalTime", run.time(d.i), "realtimeArrivalTime", run.realtime(d.i),
                "occupancy", run.line.occupancy, "quayDisabledAccessible", s.accessible, "stopHeadsign", run.dir.headsign,
                "operationdate", run.operationDate(), "scheduleRelationship", "SCHEDULED");
    }

    private Map<String, Object> stopResult(Stop s, int horizon, int perDirection, int total, Double distance) {
        List<Map<String, Object>> deps = departures(s, now(), horizon, perDirection, total, null, null).stream().map(this::departure).collect(Collectors.toList());
        Map<String, Object> result = m("stopid", s.id, "name", s.name, "location", location(s.lat, s.lon), "routes", routesAt(s), "departures", deps);
        if (distance != null) result.put("distance", distance);
        return result;
    }

    private Object nearbyStops(Req r) {
        double lat = num(r, "lat"), lon = num(r, "lon");
        List<Map<String, Object>> results = data.stops.stream()
                .filter(s -> BackendData.distance(lat, lon, s.lat, s.lon) <= 1500)
                .sorted(Comparator.comparingDouble(s -> BackendData.distance(lat, lon, s.lat, s.lon)))
                .limit(6)
                .map(s -> stopResult(s, 90, 2, 6, (double) Math.round(BackendData.distance(lat, lon, s.lat, s.lon))))
                .collect(Collectors.toList());
        return m("results", results);
    }

    /** Departures of the stop grouped by line direction, the group with the earliest departure first. */
    private Object clustered(Req r) {
        Stop s = stop(r);
        Map<String, List<Map<String, Object>>> clusters = new LinkedHashMap<>();
        for (Dep d : departures(s, now(), 120, 6, 30, null, null)) {
            clusters.computeIfAbsent(d.run.line.id + "/" + d.run.dir.id, k -> new ArrayList<>()).add(departure(d));
        }
        List<Object> clustered = clusters.values().stream().map(deps -> m("departures", deps)).collect(Collectors.toList());
        return m("results", List.of(m("stopid", s.id, "name", s.name, "location", location(s.lat, s.lon), "routes", routesAt(s), "clusteredDepartures", clustered)));
    }

    /** Departures of one line (line planning number and data owner) in one direction at the stop. */
    private Object lineAtStop(Req r) {
        Stop s = stop(r);
        Line line = data.lines.stream()
                .filter(l -> l.linePlanningNumber.equals(r.q("linePlanningNumber")) && l.dataOwner.equals(r.q("dataOwner")))
                .findFirst().orElseThrow(() -> new HttpError(404, "unknown line"));
        if (line.directions.stream().noneMatch(d -> d.stops.contains(s.id))) return m("results", List.of()); // not served here
        List<Map<String, Object>> deps = departures(s, now(), 180, 8, 8, line, r.q("direction")).stream().map(this::departure).collect(Collectors.toList());
        return m("results", List.of(m("stopid", s.id, "name", s.name, "location", location(s.lat, s.lon), "routes", List.of(route(line)), "departures", deps)));
    }

    private Map<String, Object> quay(Stop s) {
        return m("name", s.name, "town", s.town, "stopplacecode", s.id, "location", location(s.lat, s.lon));
    }

    /** The stops of one trip on the given operation date (yyyy-MM-dd). */
    private Object trip(Req r) {
        Run named = r.q("tripId") == null ? null : data.run(r.q("tripId"));
        if (named == null) throw new HttpError(404, "unknown trip");
        Run run = r.q("date") == null ? named : data.new Run(named.line, named.dir, java.time.LocalDate.parse(r.q("date")), named.startMinute);
        List<Object> stops = new ArrayList<>();
        for (int i = 0; i < run.dir.stops.size(); i++) {
            Stop s = data.stop(run.dir.stops.get(i));
            stops.add(m("quay", quay(s), "stopplacecode", s.id, "arrivalTime", run.time(i), "departureTime", run.time(i),
                    "realtimeArrivalTime", run.realtime(i), "realtimeDepartureTime", run.realtime(i), "occupancy", run.line.occupancy,
                    "scheduleRelationship", "SCHEDULED"));
        }
        return m("stops", stops);
    }

    /** The stops of one direction ("0" or "1") of a line. */
    private Object lineInfo(Req r) {
        Line line = line(r);
        Direction dir = line.direction(r.q("direction"));
        if (dir == null) throw new HttpError(404, "unknown direction");
        List<Object> stops = dir.stops.stream().map(data::stop).map(s -> m("quay", quay(s), "stopplacecode", s.id)).collect(Collectors.toList());
        return m("result", m("route", route(line),
                "routeDirection", m("headsign", dir.headsign, "hasOppositeDirection", line.directions.size() > 1, "shapeIds", List.of(dir.shapeId)),
                "stops", stops));
    }

    /** Vehicles of the line's running trips (realtime lines only), placed between the stops they run between now. */
    private Object vehicles(Req r) {
        Line line = line(r);
        long nowMillis = System.currentTimeMillis(), now = nowMillis / 1000;
        List<Object> values = new ArrayList<>();
        if (line.delaySeconds != null) {
            for (Direction dir : line.directions) {
                for (Run run : data.runs(line, dir, now)) {
                    int last = dir.stops.size() - 1;
                    if (run.actual(0) > now || run.actual(last) <= now) continue;
                    int k = 0;
                    while (run.actual(k + 1) <= now) k++;
                    double f = (nowMillis / 1000.0 - run.actual(k)) / (run.actual(k + 1) - run.actual(k));
                    Stop a = data.stop(dir.stops.get(k)), b = data.stop(dir.stops.get(k + 1));
                    values.add(m("realtimeTripId", run.tripId(),
                            "vehiclePosition", m("position", location(a.lat + (b.lat - a.lat) * f, a.lon + (b.lon - a.lon) * f))));
                }
            }
        }
        return m("values", values);
    }

    private static List<double[]> lonLat(List<double[]> points) {
        return points.stream().map(p -> new double[]{p[1], p[0]}).collect(Collectors.toList());
    }

    /** A shape as an encoded polyline or as a GeoJSON LineString feature, as the data gives its format. */
    private Object shape(Req r) {
        BackendData.Shape shape = data.shape(Integer.parseInt(r.path.group(1)));
        if (shape == null) throw new HttpError(404, "unknown shape");
        List<double[]> points = data.shapePoints(shape);
        if ("geojson".equals(shape.format)) {
            return m("result", m("geojson", m("type", "Feature", "properties", m(),
                    "geometry", m("type", "LineString", "coordinates", lonLat(points)))));
        }
        return m("result", m("polyline", BackendData.encodePolyline(points)));
    }

    // ---- search

    private static boolean contains(String text, String query) { return text != null && text.toLowerCase().contains(query.toLowerCase()); }

    /** Stops whose name holds the query; lines whose number starts with it or whose name holds it (of the given agencies, if any). */
    private Object search(Req r) {
        String query = r.q("query") == null ? "" : r.q("query").trim();
        List<String> agencies = r.q("agencies") == null || r.q("agencies").isEmpty() ? null : Arrays.asList(r.q("agencies").split(","));
        List<Object> stops = new ArrayList<>(), lines = new ArrayList<>();
        if (!query.isEmpty()) {
            for (Stop s : data.stops) {
                if (contains(s.name, query)) {
                    stops.add(m("stopid", s.id, "name", s.name, "town", s.town, "type", s.type, "location", location(s.lat, s.lon), "routes", routesAt(s)));
                }
            }
            for (Line l : data.lines) {
                boolean match = l.shortName.toLowerCase().startsWith(query.toLowerCase()) || contains(l.longName, query);
                if (match && (agencies == null || agencies.contains(l.agency))) lines.add(route(l));
            }
        }
        return m("results", m("stops", stops, "routes", lines));
    }

    /** Places and stops whose name holds the query, for the planner. */
    private Object searchLocations(Req r) {
        String query = r.q("query") == null ? "" : r.q("query").trim();
        List<Object> general = new ArrayList<>(), transit = new ArrayList<>();
        if (!query.isEmpty()) {
            for (BackendData.Place p : data.places) {
                if (contains(p.name, query)) {
                    general.add(m("country", p.country, "name", p.name, "detailedType", p.detailedType, "location", location(p.lat, p.lon), "type", p.type));
                }
            }
            for (Stop s : data.stops) {
                if (contains(s.name, query)) transit.add(m("city", s.town, "name", s.name, "stopid", s.id, "location", location(s.lat, s.lon), "type", s.type));
            }
        }
        return m("general", general, "transit", transit);
    }

    // ---- detours, headline, weather

    /** The agency's detours; with ids (comma separated) only those. */
    private Object detours(Req r) {
        List<String> ids = r.q("ids") == null || r.q("ids").isEmpty() ? null : Arrays.asList(r.q("ids").split(","));
        List<Object> results = new ArrayList<>();
        for (Detour d : data.detours) {
            if (!d.agency.equals(r.q("agency")) || (ids != null && !ids.contains(d.id))) continue;
            List<Object> lines = d.routes.stream().map(data::line).map(this::route).collect(Collectors.toList());
            results.add(m("id", d.id, "header", d.header, "description", d.description, "alertType", d.alertType, "routes", lines,
                    "startTime", d.startTime, "endTime", d.endTime, "lastTimeUpdate", d.lastTimeUpdate));
        }
        return m("results", results);
    }

    /** Every line of the agency with the kind of disruption its detours cause (EXPECTED, UNEXPECTED or TYPE_UNKNOWN). */
    private Object detoursOverview(Req r) {
        List<Object> results = new ArrayList<>();
        for (Line l : data.lines) {
            if (!l.agency.equals(r.q("agency"))) continue;
            String disruption = data.detours.stream()
                    .filter(d -> d.agency.equals(l.agency) && d.routes.contains(l.id) && !"elevator".equals(d.alertType))
                    .map(d -> d.disruption).findFirst().orElse("TYPE_UNKNOWN");
            results.add(m("routeId", l.id, "routeType", l.type, "routeShortName", l.shortName, "routeLongName", l.longName,
                    "routeColor", l.color, "disruptionActive", disruption, "dataownerCode", l.dataOwner, "linePlanningNumber", l.linePlanningNumber));
        }
        return m("results", results);
    }

    private Object headline(Req r) {
        return data.headlines.stream().filter(h -> h.agency.equals(r.q("agency"))).findFirst()
                .<Object>map(h -> m("active", h.active, "content", m("title", h.title, "intro", h.intro, "content", h.content, "image", h.image, "type", h.type)))
                .orElse(m("active", false));
    }

    /** The first weather area holding the point. */
    private Object weather(Req r) {
        double lat = num(r, "lat"), lon = num(r, "lon");
        BackendData.Weather w = data.weather.stream()
                .filter(a -> lat >= a.minLat && lat <= a.maxLat && lon >= a.minLon && lon <= a.maxLon)
                .findFirst().orElseThrow(() -> new HttpError(404, "no weather for this place"));
        return m("color", w.color, "iconName", w.iconName, "text", w.text, "temperature", w.temperature);
    }

    // ---- bikes, mopeds, water taxis

    private Map<String, Object> operator(BikeOperator o) {
        return m("operatorId", o.operatorId, "data", m("color", o.color, "deeplink", o.deeplink,
                "icon", m("svg", baseUrl() + "transit/bikes/icons/" + o.operatorId + ".svg"),
                "name", o.name, "moreInfoUrl", o.moreInfoUrl, "title", o.title, "textColor", o.textColor, "desc", o.desc));
    }

    private BikeOperator bikeOperator(String id) {
        return data.bikeOperators.stream().filter(o -> o.operatorId.equals(id)).findFirst().orElse(null);
    }

    /** Operators with a rental location within 1 km, nearest first, with the kinds of vehicle found there. */
    private Object nearbyBikes(Req r) {
        double[] at = latLon(r.q("location"));
        List<BikeLocation> near = data.bikeLocations.stream()
                .filter(b -> BackendData.distance(at[0], at[1], b.lat, b.lon) <= 1000)
                .sorted(Comparator.comparingDouble(b -> BackendData.distance(at[0], at[1], b.lat, b.lon)))
                .collect(Collectors.toList());
        List<Object> types = near.stream().map(b -> b.formFactor).distinct().map(f -> m("formFactor", f)).collect(Collectors.toList());
        Map<String, Object> operators = new LinkedHashMap<>();
        for (BikeLocation b : near) {
            operators.computeIfAbsent(b.operatorId, id -> m("distanceNearestVehicle", (int) Math.round(BackendData.distance(at[0], at[1], b.lat, b.lon)),
                    "operatorId", id, "operator", operator(bikeOperator(id))));
        }
        return m("data", m("vehicleTypesAvailable", types, "availableOperators", new ArrayList<>(operators.values())));
    }

    /** Stations and vehicles inside the bounds, with every operator. */
    private Object bikeLocations(Req r) {
        double[] sw = latLon(r.q("southwest")), ne = latLon(r.q("northeast"));
        List<Object> locations = new ArrayList<>();
        for (BikeLocation b : data.bikeLocations) {
            if (b.lat < sw[0] || b.lat > ne[0] || b.lon < sw[1] || b.lon > ne[1]) continue;
            locations.add(m("locationType", b.locationType, "operatorId", b.operatorId, "stationId", b.stationId, "name", b.name,
                    "coordinates", location(b.lat, b.lon), "locationDeepLink", b.deepLink, "numBikesAvailable", b.numBikesAvailable,
                    "capacity", b.capacity, "vehicleType", m("formFactor", b.formFactor, "propulsionType", b.propulsionType)));
        }
        Map<String, Object> operators = new LinkedHashMap<>();
        data.bikeOperators.forEach(o -> operators.put(o.operatorId, operator(o)));
        return m("data", m("operators", operators, "rentalLocations", locations));
    }

    /** Drop zones as GeoJSON polygons. */
    private Object dropZones(Req r) {
        List<Object> zones = new ArrayList<>();
        for (BackendData.DropZone z : data.dropZones) {
            List<double[]> ring = lonLat(z.points);
            ring.add(ring.get(0));
            zones.add(m("stationArea", m("type", "Polygon", "coordinates", List.of(ring))));
        }
        return m("data", m("dropOffLocations", zones));
    }

    private Object bikeIcon(Req r) {
        BikeOperator o = bikeOperator(r.path.group(1));
        if (o == null || o.svg == null) throw new HttpError(404, "unknown operator or icon");
        return new Raw("image/svg+xml", o.svg);
    }

    /** Park-and-ride places within 3 km, nearest first. */
    private Object parkAndRide(Req r) {
        double[] at = latLon(r.q("location"));
        List<Object> list = data.parkAndRide.stream()
                .filter(p -> BackendData.distance(at[0], at[1], p.lat, p.lon) <= 3000)
                .sorted(Comparator.comparingDouble(p -> BackendData.distance(at[0], at[1], p.lat, p.lon)))
                .map(p -> m("name", p.name, "openingHours", p.openingHours, "fares", p.fares, "places", p.places, "rtPlaces", p.rtPlaces,
                        "evPlaces", p.evPlaces, "location", location(p.lat, p.lon)))
                .collect(Collectors.toList());
        return m("parkAndRideInfoList", list);
    }

    // ---- journey planner (times in milliseconds, as the planner sends them)

    private static long walkSeconds(double[] a, double[] b) {
        return Math.round(BackendData.distance(a[0], a[1], b[0], b[1]) * WALK_DETOUR / WALK_SPEED);
    }

    private static Map<String, Object> place(String name, double[] p) { return m("name", name, "lat", p[0], "lon", p[1]); }

    private static Map<String, Object> walkLeg(String fromName, double[] from, String toName, double[] to, long startSecond) {
        return m("startTime", startSecond * 1000, "endTime", (startSecond + walkSeconds(from, to)) * 1000, "mode", "WALK",
                "from", place(fromName, from), "to", place(toName, to),
                "legGeometry", m("points", BackendData.encodePolyline(List.of(from, to))));
    }

    private static Map<String, Object> walkResult(double[] from, double[] to) {
        return m("plan", m("itineraries", List.of(m("legs", List.of(walkLeg("Origin", from, "Destination", to, now()))))));
    }

    private static Long millis(Long seconds) { return seconds == null ? null : seconds * 1000; }

    /**
     * Itineraries of one trip each: it passes a stop within walking distance of from and later one near to. Leaving at time
     * (seconds), or arriving before it with arriveBy. Two trips of each line direction, plus a walk when the places are close.
     */
    private Object plan(Req r) {
        double[] from = latLon(r.q("from")), to = latLon(r.q("to"));
        long time = r.q("time") == null ? now() : Long.parseLong(r.q("time"));
        boolean arriveBy = Boolean.parseBoolean(r.q("arriveBy"));
        List<String> modes = r.q("modes") == null || r.q("modes").isEmpty() ? null : Arrays.asList(r.q("modes").split(","));
        List<Map<String, Object>> itineraries = new ArrayList<>();
        for (Line line : data.lines) {
            if (modes != null && !modes.contains(mode(line.type))) continue;
            for (Direction dir : line.directions) {
                int bestI = -1, bestJ = -1;
                double best = Double.MAX_VALUE;
                for (int i = 0; i < dir.stops.size(); i++) {
                    Stop a = data.stop(dir.stops.get(i));
                    double walkA = BackendData.distance(from[0], from[1], a.lat, a.lon);
                    for (int j = i + 1; j < dir.stops.size(); j++) {
                        Stop b = data.stop(dir.stops.get(j));
                        double walkB = BackendData.distance(b.lat, b.lon, to[0], to[1]);
                        if (walkA <= WALK_MAX && walkB <= WALK_MAX && walkA + walkB < best) {
                            best = walkA + walkB; bestI = i; bestJ = j;
                        }
                    }
                }
                if (bestI < 0) continue;
                int i = bestI, j = bestJ;
                Stop a = data.stop(dir.stops.get(i)), b = data.stop(dir.stops.get(j));
                long walkA = walkSeconds(from, new double[]{a.lat, a.lon}), walkB = walkSeconds(new double[]{b.lat, b.lon}, to);
                List<Run> runs = data.runs(line, dir, time).stream()
                        .filter(run -> arriveBy ? run.actual(j) + walkB <= time : run.actual(i) - walkA >= time)
                        .collect(Collectors.toList());
                List<Run> chosen = arriveBy ? runs.subList(Math.max(0, runs.size() - 2), runs.size()) : runs.subList(0, Math.min(2, runs.size()));
                for (Run run : chosen) itineraries.add(itinerary(run, i, j, from, to));
            }
        }
        long walk = walkSeconds(from, to);
        if (BackendData.distance(from[0], from[1], to[0], to[1]) <= 1500) {
            itineraries.add(m("legs", List.of(walkLeg("Origin", from, "Destination", to, arriveBy ? time - walk : time))));
        }
        itineraries.sort(Comparator.comparingLong(it -> (Long) ((Map<?, ?>) ((List<?>) it.get("legs")).get(0)).get("startTime")));
        return m("planner", "otp2", "result", m("plan", m("itineraries", itineraries)));
    }

    private Map<String, Object> itinerary(Run run, int i, int j, double[] from, double[] to) {
        Stop a = data.stop(run.dir.stops.get(i)), b = data.stop(run.dir.stops.get(j));
        double[] pa = {a.lat, a.lon}, pb = {b.lat, b.lon};
        List<double[]> path = new ArrayList<>();
        List<Object> intermediate = new ArrayList<>();
        double km = 0;
        for (int k = i; k <= j; k++) {
            Stop s = data.stop(run.dir.stops.get(k));
            if (k > i) km += BackendData.distance(path.get(path.size() - 1)[0], path.get(path.size() - 1)[1], s.lat, s.lon) / 1000;
            path.add(new double[]{s.lat, s.lon});
            if (k > i && k < j) {
                intermediate.add(m("name", s.name, "lat", s.lat, "lon", s.lon, "arrival", run.time(k) * 1000, "departure", run.time(k) * 1000,
                        "realtimeArrival", millis(run.realtime(k)), "realtimeDeparture", millis(run.realtime(k)),
                        "realtimeState", run.line.delaySeconds == null ? "Scheduled" : run.line.delaySeconds > 0 ? "Offset" : "OnTime"));
            }
        }
        List<Object> legs = new ArrayList<>();
        if (BackendData.distance(from[0], from[1], a.lat, a.lon) > 30) {
            legs.add(walkLeg("Origin", from, a.name, pa, run.actual(i) - walkSeconds(from, pa)));
        }
        legs.add(m("startTime", run.time(i) * 1000, "endTime", run.time(j) * 1000,
                "realtimeStartTime", millis(run.realtime(i)), "realtimeEndTime", millis(run.realtime(j)),
                "mode", mode(run.line.type), "routeShortName", run.line.shortName, "agencyId", run.line.agency, "headsign", run.dir.headsign,
                "occupancy", run.line.occupancy, "from", place(a.name, pa), "to", place(b.name, pb),
                "legGeometry", m("points", BackendData.encodePolyline(path)), "intermediateStops", intermediate));
        if (BackendData.distance(b.lat, b.lon, to[0], to[1]) > 30) {
            legs.add(walkLeg(b.name, pb, "Destination", to, run.actual(j)));
        }
        return m("legs", legs, "occupancy", run.line.occupancy,
                "fare", m("fareDetails", m("regular", m("cents", (int) Math.round(data.fare.baseCents + data.fare.centsPerKm * km)))),
                "emission", m("co2", Math.round(data.fare.co2GramsPerKm * km * 10) / 10.0));
    }

    /** A flex (demand-responsive) ride between the stops nearest to both places, available up to 8 km. */
    private Object flexPlan(Req r) {
        double[] from = latLon(r.q("from")), to = latLon(r.q("to"));
        Comparator<Stop> byFrom = Comparator.comparingDouble(s -> BackendData.distance(from[0], from[1], s.lat, s.lon));
        Comparator<Stop> byTo = Comparator.comparingDouble(s -> BackendData.distance(to[0], to[1], s.lat, s.lon));
        Stop a = data.stops.stream().min(byFrom).get(), b = data.stops.stream().min(byTo).get();
        double[] pa = {a.lat, a.lon}, pb = {b.lat, b.lon};
        // the ride itself as the flex plan's one itinerary (the app shows the banner only for a plan with itineraries)
        Map<String, Object> ride = m("startTime", (now() + 1800) * 1000, "endTime", (now() + 1800 + walkSeconds(pa, pb) / 4) * 1000, "mode", "BUS",
                "from", place(a.name, pa), "to", place(b.name, pb), "legGeometry", m("points", BackendData.encodePolyline(List.of(pa, pb))));
        return m("tripAvailable", BackendData.distance(from[0], from[1], to[0], to[1]) <= 8000,
                "result", m("plan", m("itineraries", List.of(m("legs", List.of(ride))))),
                "departure", a.name, "destination", b.name,
                "remarks", "Book a <b>flex ride</b> at least 30 minutes before you leave.",
                "orderUrl", "https://flex.city.example/order?from=" + r.q("from") + "&to=" + r.q("to"));
    }

    // ---- account (UMP)

    private Map<String, Object> newTokens() {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, System.currentTimeMillis() + data.account.tokenLifetimeSeconds * 1000L);
        refreshTokens.add(refresh);
        return m("access_token", access, "refresh_token", refresh);
    }

    private Object login(Req r) {
        JsonObject body = r.json().getAsJsonObject();
        if (!data.account.email.equalsIgnoreCase(body.get("email").getAsString()) || !data.account.password.equals(body.get("password").getAsString())) {
            throw new HttpError(401, "wrong e-mail address or password");
        }
        return newTokens();
    }

    private Object refresh(Req r) {
        if (!refreshTokens.remove(r.json().getAsJsonObject().get("refresh_token").getAsString())) throw new HttpError(401, "unknown refresh token");
        return newTokens();
    }

    /** A bearer token that is known and not expired, else 401. */
    private void authorize(Req r) {
        String auth = r.headers.getFirst("Authorization");
        Long expiry = auth == null || !auth.startsWith("Bearer ") ? null : accessTokens.get(auth.substring(7));
        if (expiry == null || expiry < System.currentTimeMillis()) throw new HttpError(401, "invalid or expired token");
    }

    private Object addFavorite(Req r) {
        authorize(r);
        JsonObject favorite = r.json().getAsJsonObject();
        favorite.addProperty("id", nextId++);
        data.account.favorites.add(favorite);
        return favorite;
    }

    private Object removeFavorite(Req r) {
        authorize(r);
        int id = Integer.parseInt(r.path.group(1));
        if (!data.account.favorites.removeIf(f -> f.get("id").getAsInt() == id)) throw new HttpError(404, "unknown favorite");
        return m("status", "ok");
    }

    private JsonObject client(Req r) {
        JsonObject client = clients.get(Integer.parseInt(r.path.group(1)));
        if (client == null) throw new HttpError(404, "unknown notification client");
        return client;
    }

    /** Stores the settings as client id, numbering new schedules (seven default ones when none are sent); answers them as the app reads them. */
    private Object saveClient(int id, JsonObject settings) {
        settings.addProperty("notificationClientId", id);
        JsonArray schedules = settings.has("notificationSchedules") ? settings.getAsJsonArray("notificationSchedules") : new JsonArray();
        if (schedules.size() == 0) { // a client without schedules gets every day, off, 07:00-19:00 (the app reads its time window from them)
            for (String day : List.of("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")) {
                schedules.add(gson.toJsonTree(m("dayOfWeek", day, "active", false, "startTime", "07:00:00", "endTime", "19:00:00")));
            }
        }
        for (JsonElement schedule : schedules) {
            JsonObject s = schedule.getAsJsonObject();
            if (!s.has("notificationScheduleId") || s.get("notificationScheduleId").isJsonNull()) s.addProperty("notificationScheduleId", nextId++);
        }
        settings.add("notificationSchedules", schedules);
        clients.put(id, settings);
        return m("data", settings);
    }

    private Object favoriteLines() { return m("data", data.account.favoriteLines, "status", "ok", "message", ""); }

    /** Creates or updates favourite lines: matched by favoriteLineId, else by data owner and line planning number. */
    private Object setFavoriteLines(Req r) {
        authorize(r);
        for (JsonElement element : r.json().getAsJsonArray()) {
            JsonObject line = element.getAsJsonObject();
            JsonObject existing = data.account.favoriteLines.stream()
                    .filter(f -> line.has("favoriteLineId") && !line.get("favoriteLineId").isJsonNull()
                            ? f.get("favoriteLineId").equals(line.get("favoriteLineId"))
                            : f.get("dataOwner").equals(line.get("dataOwner")) && f.get("linePlanningsNumber").equals(line.get("linePlanningsNumber")))
                    .findFirst().orElse(null);
            if (existing == null) {
                line.addProperty("favoriteLineId", nextId++);
                data.account.favoriteLines.add(line);
            } else {
                existing.add("active", line.get("active"));
            }
        }
        return favoriteLines();
    }
}
