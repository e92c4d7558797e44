// Stands in for the data of the app's transit backend (which can't be had here): stops, lines, timetables and the rest, read from backend-data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

class BackendData {

    static class Stop { String id, name, town, type; double lat, lon; boolean accessible; }

    static class Direction { String id, headsign; List<String> stops; List<Integer> minutes; int shapeId; }

    static class Line {
        int id, type, every, occupancy;
        String shortName, longName, color, textColor, agency, dataOwner, linePlanningNumber, first, last;
        Integer delaySeconds; // null: no realtime data for this line
        List<Direction> directions;

        Direction direction(String id) {
            return directions.stream().filter(d -> d.id.equals(id)).findFirst().orElse(null);
        }
    }

    static class Shape { int id; String format; Integer reverseOf; List<double[]> points; }

    static class Detour { String id, agency, alertType, disruption, header, description, startTime, endTime, lastTimeUpdate; List<Integer> routes; }

    static class Headline { String agency, title, intro, content, image, type; boolean active; }

    static class Weather { String color, iconName, text; int temperature; double minLat, maxLat, minLon, maxLon; }

    static class BikeOperator { String operatorId, title, name, color, textColor, desc, moreInfoUrl, svg; JsonObject deeplink; }

    static class BikeLocation { String locationType, operatorId, stationId, name, formFactor, propulsionType, deepLink; double lat, lon; Integer numBikesAvailable, capacity; }

    static class DropZone { List<double[]> points; }

    static class ParkAndRide { String name, openingHours, fares; int places, rtPlaces, evPlaces; double lat, lon; }

    static class Place { String name, type, detailedType, country; double lat, lon; }

    static class Fare { int baseCents, centsPerKm, co2GramsPerKm; }

    static class Account { String email, password; int tokenLifetimeSeconds; List<JsonObject> favorites, favoriteLines; }

    String timeZone;
    List<Stop> stops;
    List<Line> lines;
    List<Shape> shapes;
    List<Detour> detours;
    List<Headline> headlines;
    List<Weather> weather;
    List<BikeOperator> bikeOperators;
    List<BikeLocation> bikeLocations;
    List<DropZone> dropZones;
    List<ParkAndRide> parkAndRide;
    List<Place> places;
    Fare fare;
    Account account;

    /** The classpath resource backend/backend-data.json, else the file stubs/backend/backend-data.json. */
    static BackendData load() {
        try (InputStream in = resourceOrFile(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, BackendData.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the backend data", e);
        }
    }

    private static InputStream resourceOrFile() throws Exception {
        InputStream in = BackendData.class.getClassLoader().getResourceAsStream("backend/backend-data.json");
        return in != null ? in : Files.newInputStream(Paths.get("stubs/backend/backend-data.json"));
    }

    ZoneId zone() { return ZoneId.of(timeZone); }

    Stop stop(String id) { return stops.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null); }

    Line line(int id) { return lines.stream().filter(l -> l.id == id).findFirst().orElse(null); }

    Shape shape(int id) { return shapes.stream().filter(s -> s.id == id).findFirst().orElse(null); }

    List<double[]> shapePoints(Shape shape) {
        if (shape.reverseOf == null) return shape.points;
        List<double[]> points = new ArrayList<>(shape(shape.reverseOf).points);
        java.util.Collections.reverse(points);
        return points;
    }

    /** Detour ids of the given agency that name the line. */
    List<String> alertsOf(Line line) {
        List<String> ids = new ArrayList<>();
        for (Detour d : detours) if (d.agency.equals(line.agency) && d.routes.contains(line.id)) ids.add(d.id);
        return ids;
    }

    /** One trip of a line's direction on one service day: it leaves the first stop startMinute minutes after midnight. */
    class Run {
        final Line line; final Direction dir; final LocalDate day; final int startMinute;

        Run(Line line, Direction dir, LocalDate day, int startMinute) {
            this.line = line; this.dir = dir; this.day = day; this.startMinute = startMinute;
        }

        /** Planned time at stop index i, epoch seconds. */
        long time(int i) { return day.atStartOfDay(zone()).toEpochSecond() + (startMinute + dir.minutes.get(i)) * 60L; }

        /** Realtime time at stop index i (planned plus the line's delay), or null when the line has no realtime data. */
        Long realtime(int i) { return line.delaySeconds == null ? null : time(i) + line.delaySeconds; }

        long actual(int i) { return line.delaySeconds == null ? time(i) : realtime(i); }

        String operationDate() { return day.toString(); }

        String tripId() {
            return line.agency + ":" + line.id + ":" + dir.id + ":" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + ":" + startMinute;
        }
    }

    /** The trip a tripId of Run.tripId() names, or null. */
    Run run(String tripId) {
        try {
            String[] p = tripId.split(":");
            Line line = line(Integer.parseInt(p[1]));
            Direction dir = line == null ? null : line.direction(p[2]);
            return dir == null ? null : new Run(line, dir, LocalDate.parse(p[3], DateTimeFormatter.BASIC_ISO_DATE), Integer.parseInt(p[4]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Every trip of the direction on the service days around the given time (yesterday, today, tomorrow). */
    List<Run> runs(Line line, Direction dir, long epochSecond) {
        LocalDate today = java.time.Instant.ofEpochSecond(epochSecond).atZone(zone()).toLocalDate();
        int first = LocalTime.parse(line.first).toSecondOfDay() / 60, last = LocalTime.parse(line.last).toSecondOfDay() / 60;
        List<Run> runs = new ArrayList<>();
        for (int d = -1; d <= 1; d++) {
            for (int m = first; m <= last; m += line.every) runs.add(new Run(line, dir, today.plusDays(d), m));
        }
        return runs;
    }

    /** Distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Google's encoded polyline format of [lat, lon] points. */
    static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
