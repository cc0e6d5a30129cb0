/*
 * Stand-in for the app's backend servers (not part of the app): the data of stubs/server/data.json and
 * the search service's answers computed from it (adverts, one advert, refinements, dealers), in the
 * JSON shapes the app's merlin parsers read. StubServer serves them over HTTP.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

final class Catalog {

    /** An answer other than 200: the status and a message for the body. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A dealer, or the private seller of one advert (no id, no business). */
    static final class Party {
        String id, name, url, address, town, county, postcode, email;
        double lat, lon;
        int businessId;
        boolean psl, simi;
        List<String> phone = List.of(), franchises = List.of();
    }

    static final class Ad {
        String id, channel, make, model, derivative, colour, fuelType, bodyType, transmission, nct, reg, dealer,
                placed, description, status;
        Integer doors, engineCc;
        int year, mileageKm, owners;
        double price;
        boolean psl, messo;
        Party seller;
        List<String> features = List.of(), images = List.of();
    }

    static final class Vehicle {
        String registration, make, model, fuelType, bodyType, transmission, manufactureDate;
        int numberOfOwners;
        double engineCapacity, newValue, valueLostPerKm;
    }

    static final class Config {
        String bannerService;
        int minimumBuild, currentBuild;
    }

    String imageBase;
    Config configuration;
    List<Party> dealers = List.of();
    List<Ad> adverts = List.of();
    List<Map<String, String>> reviews = List.of();
    List<Vehicle> registrations = List.of();

    static final List<String> EQUAL_KEYS = List.of("make", "model", "colour", "fuelType", "bodyType",
            "transmissionType", "sellerType", "county", "numberOfDoors");
    static final List<String> RANGE_KEYS = List.of("price", "mileageInKm", "ieYearWithHalfYear", "engineCapacity");
    private static final double[] PRICES = {1000, 2000, 3000, 5000, 7500, 10000, 12500, 15000, 17500, 20000, 25000,
            30000, 40000, 50000};
    private static final double[] KMS = {10000, 25000, 50000, 75000, 100000, 125000, 150000, 200000};
    private static final double[] LITRES = {1.0, 1.2, 1.4, 1.6, 1.8, 2.0, 2.5, 3.0};
    // the pattern GsonAdvert and SearchResultBuilder parse updatedDate with
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMM dd, yyyy h:mm:ss a", Locale.US);

    // ---- adverts -------------------------------------------------------------------------------

    JsonObject search(Map<String, String> q) {
        List<Ad> found = live(q, null);
        found.sort(advertOrder(q));
        JsonObject o = page(found, q, this::advertJson);
        // Every page carries the featured dealer adverts: the app shows them in the featured dealer
        // cell of whichever page holds that cell's position (19, 38, ...).
        JsonArray featured = new JsonArray();
        found.stream().filter(a -> a.psl && a.dealer != null).limit(2).forEach(a -> featured.add(advertJson(a)));
        o.add("featuredDealerAdverts", featured);
        return o;
    }

    JsonObject advert(String id) {
        Ad ad = adverts.stream().filter(a -> a.id.equals(id)).findFirst()
                .orElseThrow(() -> new Fail(404, "no advert " + id));
        if ("removed".equals(ad.status)) {
            throw new Fail(410, "advert " + id + " was removed");
        }
        JsonObject o = result("expired".equals(ad.status) ? "Failure" : "Success");
        o.add("result", advertJson(ad));
        return o;
    }

    /** Counts per option over the filter without the refinement's own parameter; Make over the whole filter. */
    JsonObject refinements(Map<String, String> q) {
        JsonObject r = new JsonObject();
        r.add("Make", options(q, "make", live(q, null)));
        String[][] single = {{"Model", "model"}, {"County", "county"}, {"FuelType", "fuelType"},
                {"BodyType", "bodyType"}, {"Transmission", "transmissionType"}, {"Colour", "colour"},
                {"SellerType", "sellerType"}, {"Doors", "numberOfDoors"}};
        for (String[] s : single) {
            r.add(s[0], options(q, s[1], live(q, s[1])));
        }
        r.add("PriceRange", buckets(live(q, "price"), "price", PRICES, "%.0f"));
        r.add("MileageRange", buckets(live(q, "mileageInKm"), "mileageInKm", KMS, "%.0f"));
        r.add("EngineCapacityRange", buckets(live(q, "engineCapacity"), "engineCapacity", LITRES, "%.1f"));
        r.add("SimpleYear", years(q));
        JsonObject o = result("Success");
        o.add("refinements", r);
        o.addProperty("numberOfResults", live(q, null).size());
        return o;
    }

    private JsonArray options(Map<String, String> q, String key, List<Ad> ads) {
        TreeMap<String, Integer> counts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        ads.forEach(a -> {
            if (text(a, key) != null) counts.merge(text(a, key), 1, Integer::sum);
        });
        if (q.containsKey(key)) counts.putIfAbsent(q.get(key), 0);
        JsonArray list = new JsonArray();
        counts.forEach((name, count) -> list.add(option(name, count)));
        return list;
    }

    /** "Min-b0", "b0-b1", ... "bn-Max": value v counts in the bucket with lo <= v < hi. */
    private JsonArray buckets(List<Ad> ads, String key, double[] bounds, String format) {
        int[] counts = new int[bounds.length + 1];
        for (Ad a : ads) {
            Double v = number(a, key);
            if (v == null) continue;
            int i = 0;
            while (i < bounds.length && v >= bounds[i]) i++;
            counts[i]++;
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i <= bounds.length; i++) {
            String lo = i == 0 ? "Min" : String.format(Locale.ROOT, format, bounds[i - 1]);
            String hi = i == bounds.length ? "Max" : String.format(Locale.ROOT, format, bounds[i]);
            list.add(option(lo + "-" + hi, counts[i]));
        }
        return list;
    }

    /** One bucket "y-y" per year of the channel's adverts, with "Min-" and "-Max" ends outside them. */
    private JsonArray years(Map<String, String> q) {
        List<Ad> all = live(q, "*");
        int first = all.stream().mapToInt(a -> a.year).min().orElse(2020);
        int last = all.stream().mapToInt(a -> a.year).max().orElse(2020);
        int[] counts = new int[last - first + 3];
        live(q, "ieYearWithHalfYear").forEach(a -> counts[a.year - first + 1]++);
        JsonArray list = new JsonArray();
        list.add(option("Min-" + (first - 1), counts[0]));
        for (int y = first; y <= last; y++) {
            list.add(option(y + "-" + y, counts[y - first + 1]));
        }
        list.add(option((last + 1) + "-Max", counts[counts.length - 1]));
        return list;
    }

    private static JsonObject option(String name, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", name);
        o.addProperty("count", count);
        return o;
    }

    /** Live adverts passing the filter; skip names a parameter left out, "*" keeps only the channel. */
    private List<Ad> live(Map<String, String> q, String skip) {
        List<Ad> list = new ArrayList<>();
        for (Ad a : adverts) {
            if (a.status == null && matches(a, q, skip)) list.add(a);
        }
        return list;
    }

    private boolean matches(Ad a, Map<String, String> q, String skip) {
        String channel = channel(q);
        if (channel != null && !channel.equalsIgnoreCase(a.channel)) return false;
        if ("*".equals(skip)) return true;
        for (String key : EQUAL_KEYS) {
            String want = q.get(key);
            if (want != null && !key.equals(skip) && !want.equalsIgnoreCase(text(a, key))) return false;
        }
        for (String key : RANGE_KEYS) {
            String want = q.get(key);
            if (want == null || key.equals(skip)) continue;
            double[] range = range(key, want);
            Double v = number(a, key);
            if (v == null || v < range[0] || v > range[1]) return false;
        }
        String keywords = q.get("keywords");
        if (keywords != null) {
            String text = String.join(" ", a.make, a.model, a.derivative, a.colour, a.fuelType, a.bodyType,
                    a.description, String.join(" ", a.features)).toLowerCase(Locale.ROOT);
            if (!words(keywords).allMatch(text::contains)) return false;
        }
        if (q.containsKey("dealer") && !q.get("dealer").equals(a.dealer)) return false;
        Party p = party(a);
        if (q.containsKey("Dealer_Group") && (a.dealer == null || !q.get("Dealer_Group").equals(String.valueOf(p.businessId)))) {
            return false;
        }
        return within(p, q);
    }

    /** "Channel" (CARS, BIKES, VANS, ALL) wins over the base URL's "channel" (car, bike, van). */
    private static String channel(Map<String, String> q) {
        String c = q.get("Channel");
        if (c == null) return q.get("channel");
        c = c.toLowerCase(Locale.ROOT);
        return c.equals("all") ? null : c.endsWith("s") ? c.substring(0, c.length() - 1) : c;
    }

    /** "lo-hi" with either end empty (or Min/Max): inclusive bounds. */
    private static double[] range(String key, String value) {
        int dash = value.indexOf('-');
        if (dash < 0) throw new Fail(400, key + " must be min-max: " + value);
        try {
            String lo = value.substring(0, dash).trim(), hi = value.substring(dash + 1).trim();
            return new double[]{lo.isEmpty() || lo.equalsIgnoreCase("Min") ? Double.NEGATIVE_INFINITY : Double.parseDouble(lo),
                    hi.isEmpty() || hi.equalsIgnoreCase("Max") ? Double.POSITIVE_INFINITY : Double.parseDouble(hi)};
        } catch (NumberFormatException e) {
            throw new Fail(400, key + " must be min-max: " + value);
        }
    }

    String text(Ad a, String key) {
        switch (key) {
            case "make": return a.make;
            case "model": return a.model;
            case "colour": return a.colour;
            case "fuelType": return a.fuelType;
            case "bodyType": return a.bodyType;
            case "transmissionType": return a.transmission;
            case "sellerType": return a.dealer != null ? "Trade" : "Private";
            case "county": return party(a).county;
            case "numberOfDoors": return a.doors == null ? null : a.doors.toString();
            default: return null;
        }
    }

    static Double number(Ad a, String key) {
        switch (key) {
            case "price": return a.price;
            case "mileageInKm": return (double) a.mileageKm;
            case "ieYearWithHalfYear": return (double) a.year;
            case "engineCapacity": return a.engineCc == null ? null : a.engineCc / 1000.0;
            default: return null;
        }
    }

    /** The sort keys of src/main/res/raw/search_sort_orders.json; ties by id. */
    private static Comparator<Ad> advertOrder(Map<String, String> q) {
        String key = q.getOrDefault("sortBy", "PaidFor");
        boolean desc = q.getOrDefault("Sort_Order", key.equals("PaidFor") ? "Desc" : "Asc").equalsIgnoreCase("Desc");
        Comparator<Ad> date = Comparator.comparing(a -> a.placed);
        Comparator<Ad> order;
        switch (key) {
            case "PaidFor": order = Comparator.comparing((Ad a) -> a.psl || a.messo).thenComparing(date); break;
            case "PlacementDatePreferImages":
                return Comparator.comparing((Ad a) -> a.images.isEmpty())
                        .thenComparing(desc ? date.reversed() : date).thenComparing(a -> a.id);
            case "Price": order = Comparator.comparingDouble(a -> a.price); break;
            case "Mileage": order = Comparator.comparingInt(a -> a.mileageKm); break;
            case "Year": order = Comparator.comparingInt(a -> a.year); break;
            default: throw new Fail(400, "unknown sortBy " + key);
        }
        return (desc ? order.reversed() : order).thenComparing(a -> a.id);
    }

    private JsonObject advertJson(Ad a) {
        Party p = party(a);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("channel", a.channel);
        o.addProperty("url", "https://www.motors.example/" + a.channel + "/" + a.id);
        String date = LocalDateTime.parse(a.placed).format(DATE);
        o.addProperty("createdDate", date);
        o.addProperty("updatedDate", date);
        if (a.dealer != null) o.addProperty("businessId", String.valueOf(p.businessId));
        o.addProperty("sellerType", text(a, "sellerType"));
        o.addProperty("ieYearWithHalfYear", String.valueOf(a.year));
        o.add("price", unit("EUR", a.price));
        o.addProperty("privatePSL", a.psl && a.dealer == null);
        o.addProperty("isPSL", a.psl && a.dealer != null);
        o.addProperty("isMESSO", a.messo);
        o.addProperty("simi", p.simi);
        o.addProperty("priceOnAsking", false);
        o.addProperty("descriptionText", a.description);
        JsonArray media = new JsonArray();
        for (int i = 0; i < a.images.size(); i++) {
            JsonObject m = new JsonObject();
            m.addProperty("id", a.id + "-" + (i + 1));
            m.addProperty("mimeType", "image/png");
            m.addProperty("uri", imageBase + a.images.get(i) + ".png");
            media.add(m);
        }
        o.add("mediaReferences", media);
        o.add("dealer", dealerJson(p));
        JsonObject s = new JsonObject();
        s.addProperty("make", a.make);
        s.addProperty("model", a.model);
        s.addProperty("derivative", a.derivative);
        s.addProperty("manufactureYear", a.year);
        s.addProperty("colour", a.colour);
        s.addProperty("motYearMonth", a.nct);
        JsonArray features = new JsonArray();
        a.features.forEach(features::add);
        s.add("features", features);
        s.add("mileage", unit("Km", a.mileageKm));
        s.addProperty("fuelType", a.fuelType);
        s.addProperty("transmissionType", a.transmission);
        s.addProperty("numberOfDoors", a.doors);
        s.addProperty("bodyType", a.bodyType);
        s.addProperty("numericId", Long.parseLong(a.id));
        s.addProperty("regFull", a.reg);
        s.addProperty("regYear", a.reg == null ? null : a.reg.substring(0, a.reg.indexOf('-')));
        if (a.engineCc != null) s.add("engineCapacity", unit("cc", a.engineCc));
        s.addProperty("numberOfPreviousOwners", a.owners);
        o.add("stockItem", s);
        return o;
    }

    private static JsonObject unit(String unit, double value) {
        JsonObject o = new JsonObject();
        o.addProperty("unit", unit);
        o.addProperty("value", value);
        return o;
    }

    // ---- dealers -------------------------------------------------------------------------------

    /** Dealer search (keywords on the name, make = franchise, county, radius) or one dealer by dealer=. */
    JsonObject dealers(Map<String, String> q) {
        String id = q.get("dealer"), keywords = q.get("keywords"), make = q.get("make"), county = q.get("county");
        boolean withStock = "true".equalsIgnoreCase(q.get("hasStockCzIe")) && id == null;
        Predicate<Party> match = d -> (id == null || id.equals(d.id))
                && (!withStock || adverts.stream().anyMatch(a -> a.status == null && d.id.equals(a.dealer)))
                && (keywords == null || words(keywords).allMatch(w -> d.name.toLowerCase(Locale.ROOT).contains(w)))
                && (make == null || d.franchises.stream().anyMatch(make::equalsIgnoreCase))
                && (county == null || county.equalsIgnoreCase(d.county))
                && within(d, q);
        List<Party> found = new ArrayList<>(dealers.stream().filter(match).toList());
        Double lat = decimal(q, "lat"), lon = decimal(q, "lon");
        String key = q.getOrDefault("sortBy", lat != null && lon != null ? "Distance" : "Name");
        Comparator<Party> order;
        if (key.equals("Distance") && lat != null && lon != null) {
            order = Comparator.comparingDouble(d -> km(lat, lon, d.lat, d.lon));
        } else if (key.equals("Distance") || key.equals("Name")) {
            order = Comparator.comparing(d -> d.name.toLowerCase(Locale.ROOT));
        } else {
            throw new Fail(400, "unknown sortBy " + key);
        }
        found.sort("desc".equalsIgnoreCase(q.get("Sort_Order")) ? order.reversed() : order);
        return page(found, q, this::dealerJson);
    }

    private static Stream<String> words(String s) {
        return Arrays.stream(s.toLowerCase(Locale.ROOT).trim().split("\\s+"));
    }

    private JsonObject dealerJson(Party p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("url", p.url);
        o.addProperty("psl", p.psl);
        o.addProperty("simi", p.simi);
        if (p.id != null) o.addProperty("businessId", p.businessId);
        if (p.email != null) {
            JsonObject email = new JsonObject();
            email.addProperty("address", p.email);
            o.add("email", email);
        }
        if (p.phone.size() == 3) {
            JsonObject t = new JsonObject();
            t.addProperty("prefix", p.phone.get(0));
            t.addProperty("std", p.phone.get(1));
            t.addProperty("number", p.phone.get(2));
            t.addProperty("type", p.id == null ? "Mobile" : "Landline");
            o.add("telephone1", t);
        }
        JsonObject l = new JsonObject();
        l.addProperty("address", p.address);
        l.addProperty("town", p.town);
        l.addProperty("county", p.county);
        l.addProperty("postcode", p.postcode);
        l.addProperty("country", "Ireland");
        l.addProperty("latitude", p.lat);
        l.addProperty("longitude", p.lon);
        o.add("locality", l);
        if (p.id != null) {
            JsonArray franchises = new JsonArray();
            p.franchises.forEach(franchises::add);
            o.add("franchises", franchises);
        }
        return o;
    }

    // ---- shared --------------------------------------------------------------------------------

    private Party party(Ad a) {
        if (a.dealer == null) return a.seller;
        return dealers.stream().filter(d -> d.id.equals(a.dealer)).findFirst()
                .orElseThrow(() -> new IllegalStateException("advert " + a.id + " names no known dealer"));
    }

    /** lat, lon and radiusInKm together limit by great-circle distance; otherwise no limit. */
    private static boolean within(Party p, Map<String, String> q) {
        Double lat = decimal(q, "lat"), lon = decimal(q, "lon"), radius = decimal(q, "radiusInKm");
        return lat == null || lon == null || radius == null || km(lat, lon, p.lat, p.lon) <= radius;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    static Double decimal(Map<String, String> q, String key) {
        try {
            return q.containsKey(key) ? Double.valueOf(q.get(key).replace(" km", "")) : null;
        } catch (NumberFormatException e) {
            throw new Fail(400, key + " is not a number: " + q.get(key));
        }
    }

    /** pageNumber (1-based) and recordsPerPage (default 10) of a sorted list, with the counts. */
    private static <T> JsonObject page(List<T> all, Map<String, String> q, Function<T, JsonObject> json) {
        Double pageParam = decimal(q, "pageNumber"), perParam = decimal(q, "recordsPerPage");
        int page = pageParam == null ? 1 : pageParam.intValue(), per = perParam == null ? 10 : perParam.intValue();
        if (page < 1 || per < 1) throw new Fail(400, "pageNumber and recordsPerPage start at 1");
        JsonArray results = new JsonArray();
        all.stream().skip((long) (page - 1) * per).limit(per).forEach(x -> results.add(json.apply(x)));
        JsonObject o = result("Success");
        o.add("results", results);
        o.addProperty("numberOfPages", (all.size() + per - 1) / per);
        o.addProperty("currentPage", page);
        o.addProperty("numberOfResults", all.size());
        return o;
    }

    private static JsonObject result(String type) {
        JsonObject o = new JsonObject();
        o.addProperty("resultType", type);
        o.add("fieldFilter", new JsonArray());
        return o;
    }
}
