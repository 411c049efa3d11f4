/* Stand-in for the office's web service (/taxi_app/WebServices/customerapp.php under the app's host
   names) and for the Google Maps web services (directions, place autocomplete, place details).
   It does their work on the seed data in stubs/seed.json, kept in memory. It answers on 127.0.0.1
   port 80 (http) and 443 (https, key store from the build: test.tls.dir, test.tls.password); the
   host names reach it through stubs/hosts (-Djdk.net.hosts.file). Start it with StubServer.start()
   (in-process, idempotent) or main(). Each connection first passes a small relay that escapes
   the characters some callers send raw in the URL (|, spaces, ...), which HttpServer refuses.
   For the tests, /stub/fail?type=...&skip=N makes an office request type (or a maps path) answer a
   bare 500 once N of them have passed, until the next reset. */
package com.elbebex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static HttpServer server;
    private static JsonObject db;
    /** Requests that answer a bare 500 (an office type or a maps path), each after the given number that still pass. */
    private static final Map<String, Integer> failing = new HashMap<>();

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in server on 127.0.0.1 ports 80 and 443");
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null || System.getProperty("stub.server.started") != null)
            return;
        try {
            reset();
            String dir = System.getProperty("test.tls.dir", "target/tls");
            char[] password = System.getProperty("test.tls.password", "changeit").toCharArray();
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(java.security.KeyStore.getInstance(new File(dir, "server.jks"), password), password);
            // Under Robolectric, Conscrypt comes first among the providers and breaks SunJSSE's start-up.
            SSLContext tls = SSLContext.getInstance("TLS", Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
            tls.init(keys.getKeyManagers(), null, null);
            ServerSocket http = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
            ServerSocket https = tls.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getLoopbackAddress());
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
            server.start();
            relay(http, server.getAddress().getPort());
            relay(https, server.getAddress().getPort());
            System.setProperty("stub.server.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Reloads the seed data, dropping every change (in the running server, also from another class loader). */
    public static synchronized void reset() throws Exception {
        if (server == null && System.getProperty("stub.server.started") != null) {
            new URL("http://127.0.0.1/stub/reset").openStream().close();
            return;
        }
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/seed.json"), StandardCharsets.UTF_8)) {
            db = GSON.fromJson(in, JsonObject.class);
        }
        failing.clear();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    }

    /** Accepts connections, escapes the request line's URL and pipes both ways to the HttpServer. */
    private static void relay(ServerSocket listener, int back) {
        daemon(() -> {
            while (true) {
                try {
                    Socket client = listener.accept();
                    daemon(() -> pipe(client, back)).start();
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
    }

    private static void pipe(Socket client, int back) {
        try (Socket c = client; Socket b = new Socket(InetAddress.getLoopbackAddress(), back)) {
            c.setSoTimeout(60000);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int ch; (ch = in.read()) != -1 && ch != '\n'; )
                head.write(ch);
            String line = head.toString("ISO-8859-1").trim();
            int s1 = line.indexOf(' '), s2 = line.lastIndexOf(' ');
            if (s1 < 0 || s2 <= s1)
                return;
            StringBuilder url = new StringBuilder();
            for (int i = s1 + 1; i < s2; i++) {
                char ch = line.charAt(i);
                boolean escaped = ch == '%' && i + 2 < s2 && Character.digit(line.charAt(i + 1), 16) >= 0
                        && Character.digit(line.charAt(i + 2), 16) >= 0;
                if (ch > ' ' && ch < 127 && "\"<>\\^`{|}[]".indexOf(ch) < 0 && (ch != '%' || escaped))
                    url.append(ch);
                else
                    url.append(String.format("%%%02X", (int) ch));
            }
            OutputStream out = b.getOutputStream();
            out.write((line.substring(0, s1 + 1) + url + line.substring(s2) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            daemon(() -> {
                try {
                    in.transferTo(out);
                    b.shutdownOutput();
                } catch (Exception ignored) {
                }
            }).start();
            b.getInputStream().transferTo(c.getOutputStream());
        } catch (Exception ignored) {
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : GSON.fromJson(body, JsonObject.class).entrySet())
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            } else {
                parse(body, p);
            }
            // No key parameter is checked on the maps paths; Google's web services answer
            // REQUEST_DENIED when the key is missing or invalid.
            String path = ex.getRequestURI().getPath();
            JsonObject reply;
            synchronized (StubServer.class) {
                String name = path.endsWith("/customerapp.php") ? p.getOrDefault("type", "") : path;
                Integer pass = failing.get(name);
                if (pass != null && pass > 0)
                    failing.put(name, pass - 1);
                if (pass != null && pass == 0) {
                    ex.sendResponseHeaders(500, -1); // a server error with no reply
                    return;
                }
                if (path.equals("/stub/fail")) { // for the tests: ?type=...&skip=N
                    failing.put(p.getOrDefault("type", ""), (int) number(p.get("skip")));
                    reply = obj("RESULT", "OK");
                } else if (path.endsWith("/customerapp.php"))
                    reply = office(p.getOrDefault("type", ""), p);
                else if (path.equals("/maps/api/directions/json"))
                    reply = directions(p);
                else if (path.equals("/maps/api/place/autocomplete/json"))
                    reply = autocomplete(p.getOrDefault("input", ""));
                else if (path.equals("/maps/api/place/details/json"))
                    reply = details(p.getOrDefault("placeid", p.getOrDefault("place_id", "")));
                else if (path.equals("/stub/reset")) {
                    reset();
                    reply = obj("RESULT", "OK");
                } else if (path.equals("/stub/db")) // what the server holds, for the tests to check
                    reply = db.deepCopy();
                else
                    reply = null;
            }
            byte[] bytes = (reply == null ? "{\"error\":\"not found\"}" : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Splits a query or form body; decodes %XX and + leniently (a stray % stays as it is). */
    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty())
            return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)).trim());
        }
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- office web service ----

    private static JsonObject office(String type, Map<String, String> p) {
        JsonObject customer = find("customers", "customer_id", p.get("customer_id"));
        JsonObject job = find("jobs", "job_id", p.get("job_id"));
        switch (type) {
            case "customer_login": {
                for (JsonElement e : db.getAsJsonArray("customers")) {
                    JsonObject c = e.getAsJsonObject();
                    String user = p.getOrDefault("username", "");
                    if ((user.equalsIgnoreCase(str(c, "username")) || user.equalsIgnoreCase(str(c, "email")))
                            && str(c, "password").equals(p.get("password"))) {
                        JsonObject data = c.deepCopy();
                        data.remove("password");
                        data.addProperty("msg", "Login Success");
                        return obj("RESULT", "OK", "DATA", data);
                    }
                }
                return obj("RESULT", "OK", "DATA", obj("msg", "Invalid username or password"));
            }
            case "get_google_key":
                return obj("RESULT", "OK", "msg", "success", "link", str(db, "google_key"));
            case "customer_forgotpassword": {
                JsonObject c = find("customers", "username", p.get("username"));
                if (c == null || !digits(str(c, "mobile")).equals(digits(p.getOrDefault("mobile", ""))))
                    return obj("RESULT", "OK", "DATA", "Username and mobile number do not match");
                if (p.getOrDefault("newpassword", "").isEmpty())
                    return obj("RESULT", "OK", "DATA", "Please enter a new password");
                c.addProperty("password", p.get("newpassword"));
                return obj("RESULT", "OK", "DATA", "Your password changed successfully");
            }
            case "customer_profile_updated": {
                if (customer == null)
                    return obj("RESULT", "OK", "DATA", obj("msg", "Unknown customer"));
                for (String k : new String[]{"mobile", "address", "title", "email", "city", "post_code"})
                    if (!p.getOrDefault(k, "").isEmpty())
                        customer.addProperty(k, p.get(k));
                String code = p.getOrDefault("countrycode", "");
                if (code.matches("\\+?[0-9]+"))
                    customer.addProperty("countryprefix", code);
                else if (!code.isEmpty())
                    customer.addProperty("countrycode", code);
                return obj("RESULT", "OK", "DATA", obj("msg", "Your profile updated successfully"));
            }
            case "customer_registration": {
                String[] fields = {"title", "name", "username", "password", "mobile", "countryprefix", "address", "city", "post_code"};
                for (String k : fields)
                    if (p.getOrDefault(k, "").isEmpty())
                        return error("Please fill in " + k);
                if (find("customers", "username", p.get("username")) != null)
                    return error("Username already exists");
                JsonObject c = new JsonObject();
                for (String k : fields)
                    c.addProperty(k, p.get(k));
                String id = nextId("customers", "customer_id");
                c.addProperty("customer_id", id);
                c.addProperty("email", p.getOrDefault("email", p.get("username")));
                c.addProperty("countrycode", "GBP");
                c.addProperty("Account_name", p.get("name"));
                c.addProperty("paytime", "paynow");
                c.addProperty("payment", "Card");
                db.getAsJsonArray("customers").add(c);
                return obj("RESULT", "OK", "DATA", obj("msg", "Registration Success", "customer_id", id));
            }
            case "customer_changepassword":
                if (customer == null)
                    return error("Unknown customer");
                if (!str(customer, "password").equals(p.get("old_password")))
                    return error("Current password is wrong");
                if (p.getOrDefault("new_password", "").isEmpty())
                    return error("Please enter a new password");
                customer.addProperty("password", p.get("new_password"));
                return obj("RESULT", "OK", "DATA", obj("msg", "Password changed successfully"));
            case "all_vehicle_prices_miles": {
                JsonArray list = new JsonArray();
                boolean hourly = !p.getOrDefault("duration", "").isEmpty();
                double amount = number(p.get(hourly ? "duration" : "miles"));
                for (JsonElement e : db.getAsJsonArray("vehicles")) {
                    JsonObject v = e.getAsJsonObject();
                    double price = 0;
                    if (v.has("per_mile"))
                        price = Math.max(v.get("min_fare").getAsDouble(), amount * v.get(hourly ? "per_hour" : "per_mile").getAsDouble());
                    JsonObject out = v.deepCopy();
                    for (String k : new String[]{"min_fare", "per_mile", "per_hour"})
                        out.remove(k);
                    out.addProperty("price", String.valueOf(Math.round(price * 100) / 100.0));
                    list.add(out);
                }
                return obj("RESULT", "OK", "DATA", list);
            }
            case "customer_makebooking": {
                if (p.getOrDefault("pickup", "").isEmpty() || p.getOrDefault("destination", "").isEmpty())
                    return error("Please give the pickup and the destination");
                if (customer == null)
                    return error("Unknown customer");
                JsonObject j = new JsonObject();
                for (Map.Entry<String, String> e : p.entrySet())
                    if (!e.getKey().equals("type"))
                        j.addProperty(e.getKey(), e.getValue());
                if (job != null)
                    j.addProperty("return_of", str(job, "job_id"));
                LocalDateTime when = when(p.getOrDefault("job_date", ""), p.getOrDefault("job_time", ""));
                j.addProperty("job_date", when.format(DAY));
                j.addProperty("job_time", when.format(DateTimeFormatter.ofPattern("HH:mm")));
                String id = nextId("jobs", "job_id");
                j.addProperty("job_id", id);
                db.getAsJsonArray("jobs").add(j);
                return obj("RESULT", "OK", "DATA", obj("msg", "Booking Successfully.", "job_id", id));
            }
            case "pay_later":
                if (job == null)
                    return error("Unknown job");
                job.addProperty("payment", "pay later");
                return obj("RESULT", "OK", "DATA", obj("msg", "Pay later recorded"));
            case "payment_type_check":
                return obj("RESULT", "OK", "public_key", str(db, "stripe_public_key"));
            case "stripe_payment": {
                int paid = 0;
                for (String id : p.getOrDefault("job_id", "").split(",")) {
                    JsonObject j = find("jobs", "job_id", id.trim());
                    if (j != null) {
                        j.add("payment", obj("amount", p.get("amount"), "token", p.get("stripeToken")));
                        paid++;
                    }
                }
                return paid == 0 ? error("Unknown job") : obj("RESULT", "OK", "DATA", obj("msg", "Payment recorded"));
            }
            case "delete_job": {
                int deleted = 0;
                for (String id : p.getOrDefault("job_id", "").split(","))
                    deleted += db.getAsJsonArray("jobs").remove(find("jobs", "job_id", id.trim())) ? 1 : 0;
                return deleted == 0 ? error("Unknown job") : obj("RESULT", "OK", "DATA", obj("msg", deleted + " job(s) deleted"));
            }
            case "card_list": {
                JsonArray cards = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("cards"))
                    if (str(e.getAsJsonObject(), "customer_id").equals(p.get("customer_id")))
                        cards.add(e);
                return obj("RESULT", "OK", "DATA", cards);
            }
            case "card_delete":
                if (!db.getAsJsonArray("cards").remove(find("cards", "card_id", p.get("card_id"))))
                    return obj("RESULT", "ERROR", "message", "Card not found");
                return obj("RESULT", "OK", "message", "success");
            case "card_add": {
                String number = p.getOrDefault("cardnumber", "").replaceAll("[ -]", "");
                int month = (int) number(p.get("exp_month")), year = (int) number(p.get("exp_year"));
                year = year < 100 ? year + 2000 : year;
                if (customer == null)
                    return error("Unknown customer");
                if (!number.matches("[0-9]{13,19}") || month < 1 || month > 12 || YearMonth.of(year, month).isBefore(YearMonth.now()))
                    return error("Invalid card");
                JsonObject card = obj("card_id", nextId("cards", "card_id"), "customer_id", p.get("customer_id"), "cardnumber", number,
                        "exp_month", String.format("%02d", month), "exp_year", String.valueOf(year), "cvc", p.getOrDefault("cvc", ""),
                        "cardtype", p.getOrDefault("cardtype", ""));
                db.getAsJsonArray("cards").add(card);
                return obj("RESULT", "OK", "DATA", obj("msg", "Card added", "card_id", str(card, "card_id")));
            }
            case "driver_rating":
                if (job == null)
                    return error("Unknown job");
                job.add("rating", obj("driver", p.get("driver_rating"), "vehicle", p.get("vehicle_rating"),
                        "service", p.get("service_rating"), "overall", p.get("overall_rating"), "comments", p.get("comments")));
                return obj("RESULT", "OK", "DATA", obj("msg", "Thank you for your feedback"));
            case "customer_jobs": {
                List<JsonObject> upcoming = new ArrayList<>(), past = new ArrayList<>();
                LocalDateTime now = LocalDateTime.now();
                for (JsonElement e : db.getAsJsonArray("jobs")) {
                    JsonObject j = e.getAsJsonObject();
                    if (!str(j, "customer_id").equals(p.get("customer_id")))
                        continue;
                    boolean done = when(str(j, "job_date"), str(j, "job_time")).isBefore(now);
                    JsonObject out = new JsonObject();
                    for (String k : new String[]{"job_id", "job_date", "job_time", "pickup", "destination", "passenger", "otherref", "note", "vehicle_type", "flight_no", "fare"})
                        out.addProperty(k, str(j, k));
                    out.addProperty("completed", done);
                    (done ? past : upcoming).add(out);
                }
                upcoming.sort((a, b) -> when(str(a, "job_date"), str(a, "job_time")).compareTo(when(str(b, "job_date"), str(b, "job_time"))));
                past.sort((a, b) -> when(str(b, "job_date"), str(b, "job_time")).compareTo(when(str(a, "job_date"), str(a, "job_time"))));
                return obj("RESULT", "OK", "DATA", obj("upcoming", arr(upcoming.toArray()), "past", arr(past.toArray())));
            }
            case "track_driver": {
                JsonObject d = job == null ? null : find("drivers", "driver_id", str(job, "driver_id"));
                if (d == null)
                    return error("No driver assigned yet");
                JsonObject data = d.deepCopy();
                data.remove("driver_id");
                return obj("RESULT", "OK", "DATA", data);
            }
            default:
                return error("Unknown request type");
        }
    }

    /** The job's date (dd MMM yyyy, dd-MM-yyyy or yyyy-MM-dd) and time (H:mm); now when they don't parse. */
    private static LocalDateTime when(String date, String time) {
        for (String f : new String[]{"dd MMM yyyy", "dd-MM-yyyy", "yyyy-MM-dd"}) {
            try {
                DateTimeFormatter format = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(f).toFormatter(Locale.ENGLISH);
                LocalTime t = time.isEmpty() ? LocalTime.MIDNIGHT : LocalTime.parse(time, DateTimeFormatter.ofPattern("H:mm"));
                return LocalDate.parse(date, format).atTime(t);
            } catch (Exception ignored) {
            }
        }
        return LocalDateTime.now().withSecond(0).withNano(0);
    }

    // ---- Google Maps web services ----

    private static JsonObject directions(Map<String, String> p) {
        List<double[]> points = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        // An empty origin or destination ends in NOT_FOUND below, where Google answers
        // INVALID_REQUEST for a missing one.
        texts.add(p.getOrDefault("origin", ""));
        for (String w : p.getOrDefault("waypoints", "").split("\\|"))
            if (!w.trim().isEmpty())
                texts.add(w.trim().replaceFirst("^via:", ""));
        texts.add(p.getOrDefault("destination", ""));
        for (String t : texts) {
            double[] point = point(t);
            // Only "lat,lng" text or a seed place resolves; Google geocodes any address and gives
            // NOT_FOUND only when that fails.
            if (point == null)
                return obj("status", "NOT_FOUND", "routes", new JsonArray());
            points.add(point);
        }
        JsonArray steps = new JsonArray();
        long metres = 0, seconds = 0;
        double[] ne = {-90, -180}, sw = {90, 180};
        for (int i = 0; i < points.size(); i++) {
            double[] a = points.get(i);
            ne = new double[]{Math.max(ne[0], a[0]), Math.max(ne[1], a[1])};
            sw = new double[]{Math.min(sw[0], a[0]), Math.min(sw[1], a[1])};
            if (i == 0)
                continue;
            double[] from = points.get(i - 1);
            // Straight-line metres times 1.2, driven at 40 km/h: points 10000 m apart give 12000 m
            // and 1080 s, where Google measures along the roads it routes.
            long m = Math.round(1.2 * haversine(from, a)), s = Math.round(m / (40 / 3.6));
            metres += m;
            seconds += s;
            // One step per pair of points with no html_instructions; Google's steps follow each
            // turn of the route and carry instructions.
            steps.add(obj("distance", distance(m), "duration", duration(s), "start_location", latLng(from), "end_location", latLng(a),
                    "polyline", obj("points", polyline(java.util.Arrays.asList(from, a))), "travel_mode", "DRIVING"));
        }
        // One leg spans every waypoint; Google returns a leg between each pair of stopovers, and
        // only via: points leave a leg unsplit.
        JsonObject leg = obj("distance", distance(metres), "duration", duration(seconds),
                "start_address", texts.get(0), "end_address", texts.get(texts.size() - 1),
                "start_location", latLng(points.get(0)), "end_location", latLng(points.get(points.size() - 1)), "steps", steps);
        JsonObject route = obj("legs", arr(leg), "bounds", obj("northeast", latLng(ne), "southwest", latLng(sw)),
                "overview_polyline", obj("points", polyline(points)), "summary", "Stand-in route");
        return obj("geocoded_waypoints", new JsonArray(), "routes", arr(route), "status", "OK");
    }

    /** "lat,lng", else the seed place whose name or address the text names. */
    private static double[] point(String text) {
        String[] parts = text.split(",");
        try {
            if (parts.length == 2)
                return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException ignored) {
        }
        for (JsonElement e : db.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            if (!text.isEmpty() && (text.toLowerCase().contains(str(place, "name").toLowerCase()) || description(place).equalsIgnoreCase(text)))
                return new double[]{place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble()};
        }
        return null;
    }

    private static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static JsonObject distance(long metres) {
        // Always kilometres; Google uses the unit system of the origin's country unless a units
        // parameter is given.
        return obj("text", String.format(Locale.US, "%.1f km", metres / 1000.0), "value", metres);
    }

    /** "25 mins", "1 hour 25 mins", "2 hours 0 mins" (always with minutes: the app splits on them). */
    private static JsonObject duration(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0)), h = minutes / 60, m = minutes % 60;
        String text = m + (m == 1 ? " min" : " mins");
        if (h > 0)
            text = h + (h == 1 ? " hour " : " hours ") + text;
        return obj("text", text, "value", seconds);
    }

    private static JsonObject latLng(double[] p) {
        return obj("lat", p[0], "lng", p[1]);
    }

    /** Google's encoded polyline format. */
    private static String polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5)
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static String description(JsonObject place) {
        return str(place, "name") + (str(place, "address").isEmpty() ? "" : ", " + str(place, "address"));
    }

    private static JsonObject autocomplete(String input) {
        JsonArray predictions = new JsonArray();
        String[] words = input.toLowerCase().trim().split("[\\s,]+");
        for (JsonElement e : db.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            // Blank input matches nothing and answers ZERO_RESULTS; Google answers INVALID_REQUEST
            // when input is missing.
            boolean all = !input.trim().isEmpty();
            for (String w : words)
                all &= description(place).toLowerCase().contains(w);
            // A place matches only when its description holds every typed word, so "high st" needs
            // both words; the predictions lack the terms and structured_formatting fields that
            // Google's carry.
            if (all)
                predictions.add(obj("description", description(place), "place_id", str(place, "place_id")));
        }
        return obj("predictions", predictions, "status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
    }

    private static JsonObject details(String placeId) {
        JsonObject place = find("places", "place_id", placeId);
        // An empty place id also lands here; Google answers INVALID_REQUEST when the id is
        // missing.
        if (place == null)
            return obj("status", "NOT_FOUND");
        // Components come from the seed address split at commas, so "Leeds, UK" gives Leeds as
        // locality and UK as country, then the postcode; Google types components from its own
        // address data.
        JsonArray components = new JsonArray();
        String[] parts = str(place, "address").split(",\\s*");
        for (int i = 0; i < parts.length && !parts[i].isEmpty(); i++)
            components.add(obj("long_name", parts[i], "short_name", parts[i], "types", arr(i == parts.length - 1 ? "country" : "locality", "political")));
        components.add(obj("long_name", str(place, "postcode"), "short_name", str(place, "postcode"), "types", arr("postal_code")));
        if (place.has("postcode_suffix")) // as for US places
            components.add(obj("long_name", str(place, "postcode_suffix"), "short_name", str(place, "postcode_suffix"), "types", arr("postal_code_suffix")));
        double[] at = {place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble()};
        return obj("status", "OK", "result", obj("place_id", placeId, "name", str(place, "name"),
                "formatted_address", str(place, "name") + ", " + str(place, "address").replaceFirst(",\\s*([^,]*)$", ", " + str(place, "postcode") + ", $1"),
                "address_components", components, "geometry", obj("location", latLng(at))));
    }

    // ---- helpers ----

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    private static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values)
            a.add(GSON.toJsonTree(v));
        return a;
    }

    private static JsonObject error(String msg) {
        return obj("RESULT", "ERROR", "DATA", obj("msg", msg));
    }

    private static JsonObject find(String table, String key, String value) {
        if (value != null && !value.isEmpty())
            for (JsonElement e : db.getAsJsonArray(table))
                if (value.equalsIgnoreCase(str(e.getAsJsonObject(), key)))
                    return e.getAsJsonObject();
        return null;
    }

    private static String nextId(String table, String key) {
        long max = 0;
        for (JsonElement e : db.getAsJsonArray(table))
            max = Math.max(max, (long) number(str(e.getAsJsonObject(), key)));
        return String.valueOf(max + 1);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /** The number a text starts with ("3", "12.5", "3 Hours"), else 0. */
    private static double number(String s) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*([0-9]+(\\.[0-9]+)?)").matcher(s == null ? "" : s);
        return m.find() ? Double.parseDouble(m.group(1)) : 0;
    }
}
