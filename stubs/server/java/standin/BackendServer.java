/*
 * Stand-in for the app's backend server (the real one can't be had), written for this project.
 * JDK httpserver + Gson on 127.0.0.1. It loads a JSON data file, keeps it in memory and answers the
 * app's data and realtime chat endpoints from that state; changes stay until stop.
 * Chat and its long-poll live in Chat.java.
 *
 * Rules:
 * - A request without header X-User-Id acts as the profile user (profile.id).
 * - Days: a range or ?day= value is yyyyMMdd or an ISO "yyyy-MM-dd'T'HH:mm:ssXXX" string; stored dates
 *   are ISO strings (or yyyyMMdd numbers). Both sides are compared as the day written in them
 *   (first 10 chars of an ISO string), bounds included. Date strings are passed through untouched.
 * - Unknown id -> 404 {"message"}; bad JSON body or number -> 400; Bool replies are bare true/false.
 * - Paging: page is 1-based.
 * Reply shapes chosen here: GET /calendar/events?facilityId=&day=[&categories=&trainers=&levels=&places=
 * (comma lists)&facilities=(replaces facilityId)&virtualType=All|Virtual|InClub] -> that day's classes meeting
 * every criterion given, by start time; GET /calendar/days -> [{date (local midnight), events:[CalendarEvent]}] for
 * today-before .. today+after; GET /challenges/{id} -> {hasError, challenge (+participantsCount, daysLeft),
 * individualData, teamData, standings} ranked by participant score (teams: sum of members); /ranking ->
 * {hasError, ranking:{participants, teams}}; join/leave -> {hasError, errors:[text]}; GET /purchases/{id} ->
 * {purchaseBundle:{purchase}, permissions}; sync recounts remainingCredits = totalCredits - usage, cancel sets
 * "Canceled" (ending at nextInvoiceDate if no endDate), unlock "Active", payment-method and POST /purchases
 * answer 402 (billing stand-in: unpaid);
 * /training/activities?q=&from=&to=&facilityId= slices hits [from, to); POST /coach/conversations -> the
 * caller's [CoachConversation]; messages page {messages} ascending, newest page first (before/after = sequence).
 *
 * Data file: one JSON object; every key optional, every object passed back as written (fields below
 * are the ones the server reads or adds):
 *   profile          {id, pictureUrl, firstName, lastName, facilityIds:[..], ...UserProfile}
 *   facilities       [{id, chainId, ...FacilityPublicProfile/FacilityItem}]
 *   features         {facilityId: ["join_challenge", ...]}       (listed key = enabled)
 *   activities       [{id, date, ...Activity}]    (a Workout/HRWorkout entry names its session: id = that
 *                    workout's idCr, date on the same day)
 *   exercises        [{id, date, ...ExerciseResult}]
 *   outdoor          [{id, locations:[OutdoorLocation], hr:[OutdoorHrSample], ...OutdoorActivityResult}]
 *   workouts         [{idCr, date, hr:{points, zones}, ...WorkoutSession}]
 *   calendarEvents   [{id, facilityId, date, ...CalendarEvent}]  (calendar days are built from these)
 *   ratings          [{eventId, day, userId, rating, comment}]   (POSTed ratings are added here; a POST answers
 *                    false and adds none unless the user took the class: a result in exercises links to it that day)
 *   actionPlans      [{startDate, endDate, ...UserActionPlan}]
 *   coaches          [{id, name, userId, pictureUrl, user:{firstName, lastName, ...}}] (Coach and CoachDetails)
 *   conversations    [{id, members:[{userId, coachId, firstName, lastName, pictureUrl}],
 *                      lastRead:{userId: sequence}}]
 *   messages         [{id, conversationId, text, type, sender:{userId}, sentAt, sequence, imageUrl}]
 *   challenges       [{id, participantsType ("Individual"|"Team"), endDate, unit (of the score), prizes:[{position, ...Prize}],
 *                      teams:[{id, name, imageUrl}],
 *                      participants:[{userId, teamId, pictureUrl, firstName, lastName, score, trend, counterDisplayValue}],
 *                      ...Challenge}]                           (a join adds the user, with the profile's picture and name)
 *   records          [{kind, ...}]
 *   training         {recent:[PhysicalActivity], program:{...TrainingProgram},
 *                     activities:[{name, facilityId, ...PhysicalActivity}]}
 *   purchases        [{id, kind ("subscription"|"credit"), status, autoRenew, totalCredits, remainingCredits,
 *                      usage:[calendar event id], permissions:[{name, description}], ...Purchase}]
 *   feedback         [{facilityId, category, text, userId, sentAt}] (POSTed feedback is added here)
 *   products         [{id, type ("subscription"|"credit"), name, price, currency, isTrial, salesConditions, ...}]
 *                    (GET /products?kind=; POST /purchases {productId} adds a purchase only when paid is set)
 */
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    /** Billing stand-in: purchases answer 402 unpaid; only test code sets this to take payments. */
    public volatile boolean paid;
    public final JsonObject db;
    final String profileId;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Chat chat = new Chat(this);

    private BackendServer(int port, String dataJson) throws IOException {
        db = JsonParser.parseString(dataJson).getAsJsonObject();
        profileId = str(obj("profile"), "id");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port, String dataJson) {
        try {
            return new BackendServer(port, dataJson);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port(); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        String data = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--data")) data = args[i + 1];
        }
        System.out.println(start(port, Files.readString(Path.of(data))).baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---- request plumbing ----

    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    static final class Req {
        final String method, user;
        final String[] path;
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;
        List<String> args = new ArrayList<>();

        Req(HttpExchange ex, String defaultUser) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
            String h = ex.getRequestHeaders().getFirst("X-User-Id");
            user = h != null ? h : defaultUser;
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "Bad JSON body");
            }
        }

        private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

        /** Matches method and path; each "*" segment is captured into args. */
        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != path.length) return false;
            List<String> got = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) got.add(path[i]);
                else if (!p[i].equals(path[i])) return false;
            }
            args = got;
            return true;
        }

        String arg(int i) { return args.get(i); }
        String query(String k) { String v = query.get(k); return v == null || v.isEmpty() ? null : v; }
        int queryInt(String k, int def) { String v = query(k); return v == null ? def : Integer.parseInt(v); }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out;
        try {
            Req r = new Req(ex, profileId);
            if (r.is("GET", "files/*")) {
                byte[] b = chat.file(r.arg(0));
                send(ex, 200, r.arg(0).endsWith(".png") ? "image/png" : "image/jpeg", b);
                return;
            }
            synchronized (this) {
                out = route(r);
            }
        } catch (Fail f) {
            status = f.status;
            out = jsonObject("message", f.getMessage());
        } catch (NumberFormatException e) {
            status = 400;
            out = jsonObject("message", "Bad number: " + e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = jsonObject("message", String.valueOf(e));
        }
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    // ---- routes (run holding this server's lock) ----

    private JsonElement route(Req r) throws Exception {
        if (r.is("GET", "user/profile")) return obj("profile");
        if (r.is("GET", "user/facilities")) {
            JsonArray ids = obj("profile").getAsJsonArray("facilityIds");
            return filter("facilities", f -> ids != null && ids.contains(f.get("id")));
        }
        if (r.is("GET", "facilities")) return filter("facilities", f -> matches(r.query("chainId"), str(f, "chainId")));
        if (r.is("GET", "facilities/*")) return need("facilities", "id", r.arg(0));
        if (r.is("GET", "facilities/*/features/*")) {
            need("facilities", "id", r.arg(0));
            JsonElement keys = obj("features").get(r.arg(0));
            return new JsonPrimitive(keys != null && keys.getAsJsonArray().contains(new JsonPrimitive(r.arg(1))));
        }
        if (r.is("GET", "user/action-plans")) {
            String d = r.query("date");
            return filter("actionPlans", p -> d == null
                    || (p.get("startDate") == null || day(p.get("startDate")) <= day(d))
                    && (p.get("endDate") == null || day(d) <= day(p.get("endDate"))));
        }
        JsonElement res = chat.route(r);
        if (res == null) res = results(r);
        if (res == null) res = calendar(r);
        if (res == null) res = challenges(r);
        if (res == null) res = purchases(r);
        if (res == null) res = other(r);
        if (res == null) throw new Fail(404, "No endpoint " + r.method + " /" + String.join("/", r.path));
        return res;
    }

    private JsonElement results(Req r) {
        String d = r.query("day");
        if (r.is("GET", "results/activities"))
            return filter("activities", a -> inRange(day(a.get("date")), r.query("from"), r.query("to")));
        if (r.is("GET", "results/activities/*")) {
            need("activities", "id", r.arg(0));
            JsonObject a = dated("activities", "id", r.arg(0), d);
            return a == null ? JsonNull.INSTANCE : a;
        }
        if (r.is("GET", "results/exercises/*")) return needDated("exercises", "id", r.arg(0), d);
        if (r.is("GET", "results/outdoor/*")) return need("outdoor", "id", r.arg(0));
        if (r.is("GET", "results/outdoor/*/locations")) return array(need("outdoor", "id", r.arg(0)), "locations");
        if (r.is("GET", "results/outdoor/*/hr")) return array(need("outdoor", "id", r.arg(0)), "hr");
        if (r.is("GET", "results/workouts/*")) return needDated("workouts", "idCr", r.arg(0), d);
        if (r.is("GET", "results/workouts/*/hr")) {
            JsonElement hr = needDated("workouts", "idCr", r.arg(0), d).get("hr");
            if (hr == null) throw new Fail(404, "No heart rate for workout " + r.arg(0));
            return hr;
        }
        for (String[] k : new String[][] {{"exercises", "id"}, {"outdoor", "id"}, {"workouts", "idCr"}})
            if (r.is("DELETE", "results/" + k[0] + "/*")) {
                all(k[0]).remove(need(k[0], k[1], r.arg(0)));
                all("activities").asList().removeIf(a -> r.arg(0).equals(str(a.getAsJsonObject(), "id")));
                return new JsonPrimitive(true);
            }
        return null;
    }

    private JsonElement calendar(Req r) {
        if (r.is("GET", "calendar/events/*")) {
            JsonObject ev = dated("calendarEvents", "id", r.arg(0), r.query("day"));
            if (ev == null || r.query("facilityId") != null && !r.query("facilityId").equals(str(ev, "facilityId")))
                throw new Fail(404, "No calendar event " + r.arg(0));
            return ev;
        }
        if (r.is("GET", "calendar/events/*/rating") || r.is("POST", "calendar/events/*/rating")) {
            String id = r.arg(0), d = r.query("day");
            needDated("calendarEvents", "id", id, d);
            if (r.method.equals("POST")) {
                if (!tookPart(r.user, id, d)) return new JsonPrimitive(false);
                JsonObject rating = jsonObject("eventId", id, "day", d == null ? null : day(d), "userId", r.user,
                        "rating", r.body.get("rating"), "comment", r.body.get("comment"));
                all("ratings").add(rating);
                return new JsonPrimitive(true);
            }
            return new JsonPrimitive(!filter("ratings", x -> id.equals(str(x, "eventId"))
                    && matches(r.user, str(x, "userId")) && (d == null || day(x.get("day")) == day(d))).isEmpty());
        }
        if (r.is("GET", "calendar/events")) {
            List<String> facilities = list(r.query("facilities") != null ? r.query("facilities") : r.query("facilityId"));
            String type = r.query("virtualType");
            JsonArray events = filter("calendarEvents", e -> facilities.contains(str(e, "facilityId"))
                    && day(e.get("date")) == day(r.query("day")) && among(r, "categories", e, "category")
                    && among(r, "trainers", e, "trainer") && among(r, "levels", e, "level") && among(r, "places", e, "place")
                    && (type == null || type.equals("All") || type.equals("Virtual") == "true".equals(str(e, "isLive"))));
            events.asList().sort(Comparator.comparing(e -> String.valueOf(str(e.getAsJsonObject(), "date"))));
            return events;
        }
        if (r.is("GET", "calendar/days")) {
            List<String> facilities = Arrays.asList(String.valueOf(r.query("facilityIds")).split(","));
            LocalDate today = LocalDate.now();
            JsonArray days = new JsonArray();
            for (LocalDate d = today.minusDays(r.queryInt("before", 0)); !d.isAfter(today.plusDays(r.queryInt("after", 0)));
                 d = d.plusDays(1)) {
                int key = d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
                JsonArray events = filter("calendarEvents",
                        e -> facilities.contains(str(e, "facilityId")) && day(e.get("date")) == key);
                events.asList().sort(Comparator.comparing(e -> String.valueOf(str(e.getAsJsonObject(), "date"))));
                days.add(jsonObject("date", d.atStartOfDay(ZoneId.systemDefault()).format(ISO), "events", events));
            }
            return days;
        }
        return null;
    }

    /** The user took part in the class when their class result (exercises, metadata.mwc_calendareventid) is that day's. */
    private boolean tookPart(String user, String eventId, String d) {
        return user.equals(profileId) && !filter("exercises", x -> eventId.equals(str(x.getAsJsonObject("metadata"), "mwc_calendareventid"))
                && (d == null || day(x.get("date")) == day(d))).isEmpty();
    }

    /** A comma list in query key is unset, or holds the entry's field. */
    private static boolean among(Req r, String key, JsonObject e, String field) {
        return r.query(key) == null || list(r.query(key)).contains(str(e, field));
    }

    private static List<String> list(String commas) { return Arrays.asList(String.valueOf(commas).split(",")); }

    private JsonElement challenges(Req r) {
        if (r.is("GET", "challenges/*")) {
            JsonObject ch = need("challenges", "id", r.arg(0));
            List<JsonObject> people = people(ch), teams = teams(ch, people);
            JsonObject c = ch.deepCopy();
            c.addProperty("participantsCount", people.size());
            if (str(ch, "endDate") != null) c.addProperty("daysLeft",
                    Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(str(ch, "endDate").substring(0, 10)))));
            JsonObject res = jsonObject("hasError", false, "challenge", c);
            JsonObject me = first(people, "userId", r.user);
            if (me == null) return res;
            String type = str(ch, "participantsType");
            JsonObject team = first(teams, "id", str(me, "teamId"));
            res.add("individualData", jsonObject("userId", r.user, "teamId", me.get("teamId"), "participantsType", type,
                    "counterDisplayValue", me.get("counterDisplayValue"), "ranking", rankOf(me)));
            res.add("standings", jsonObject("participantsType", type, "individual", standing(me),
                    "team", team == null ? jsonObject("position", 0, "trend", 0, "counterDisplayValue", "") : standing(team)));
            // teamData: the result (the team's, or the user's in individual challenges) and the prizes won
            JsonObject ranked = team != null ? team : me, teamPrize = team != null ? prize(ch, team) : null, myPrize = prize(ch, me);
            res.add("teamData", jsonObject("teamId", me.get("teamId"), "userId", r.user, "participantsType", type,
                    "individualCounterDisplayValue", me.get("counterDisplayValue"), "ranking", rankOf(ranked),
                    "prizePosition", ranked.get("position"), "hasPrizes", teamPrize != null || myPrize != null,
                    "hasTeamPrize", teamPrize != null, "teamPrize", teamPrize,
                    "hasIndividualPrize", myPrize != null, "individualPrize", myPrize));
            return res;
        }
        if (r.is("GET", "challenges/*/ranking")) {
            JsonObject ch = need("challenges", "id", r.arg(0));
            List<JsonObject> people = people(ch);
            int size = r.queryInt("size", 20), from = (r.queryInt("page", 1) - 1) * size;
            return jsonObject("hasError", false, "ranking", jsonObject("participants", page(people, from, size),
                    "teams", page(teams(ch, people), from, size)));
        }
        if (r.is("POST", "challenges/*/join")) {
            JsonObject ch = need("challenges", "id", r.arg(0));
            List<JsonObject> people = people(ch);
            if (first(people, "userId", r.user) != null) return jsonObject("hasError", true, "errors", List.of("Already joined"));
            String teamId = str(r.body, "teamId");
            if ("Team".equals(str(ch, "participantsType"))) {
                List<JsonObject> teams = array(ch, "teams").asList().stream().map(JsonElement::getAsJsonObject).toList();
                if (teamId == null) teamId = teams.stream().min(Comparator.comparingLong(t -> people.stream()
                        .filter(p -> matches(str(t, "id"), str(p, "teamId"))).count())).map(t -> str(t, "id")).orElse(null);
                if (first(teams, "id", teamId) == null) return jsonObject("hasError", true, "errors", List.of("Unknown team"));
            }
            if (!ch.has("participants")) ch.add("participants", new JsonArray());
            JsonObject me = r.user.equals(profileId) ? obj("profile") : null;
            ch.getAsJsonArray("participants").add(jsonObject("userId", r.user, "teamId", teamId, "score", 0,
                    "pictureUrl", str(me, "pictureUrl"), "firstName", str(me, "firstName"), "lastName", str(me, "lastName")));
            return jsonObject("hasError", false);
        }
        if (r.is("POST", "challenges/*/leave")) {
            JsonObject ch = need("challenges", "id", r.arg(0));
            boolean left = array(ch, "participants").asList().removeIf(p -> matches(r.user, str(p.getAsJsonObject(), "userId")));
            return left ? jsonObject("hasError", false) : jsonObject("hasError", true, "errors", List.of("Not joined"));
        }
        return null;
    }

    private JsonElement purchases(Req r) {
        if (r.is("GET", "purchases")) return filter("purchases", p -> matches(r.query("kind"), str(p, "kind")));
        if (r.is("GET", "products")) return filter("products", p -> matches(r.query("kind"), str(p, "type")));
        if (r.is("POST", "purchases")) {
            if (!paid) throw new Fail(402, "Payment not completed|UNPAID");
            JsonObject product = need("products", "id", String.valueOf(str(r.body, "productId")));
            all("purchases").add(jsonObject("id", "purchase-" + all("purchases").size(), "kind", str(product, "type"),
                    "name", str(product, "name"), "status", "Active", "startDate", now()));
            return new JsonPrimitive(true);
        }
        if (!r.is(r.method, "purchases/*") && !r.is(r.method, "purchases/*/*")) return null;
        JsonObject p = need("purchases", "id", r.arg(0));
        if (r.is("GET", "purchases/*")) return jsonObject("purchaseBundle", jsonObject("purchase", p), "permissions", array(p, "permissions"));
        if (r.is("GET", "purchases/*/usage")) {
            JsonArray used = array(p, "usage");
            return filter("calendarEvents", e -> used.contains(e.get("id")));
        }
        if (r.is("POST", "purchases/*/sync")) {
            if (str(p, "totalCredits") != null) p.addProperty("remainingCredits",
                    String.valueOf(Math.max(0, Integer.parseInt(str(p, "totalCredits")) - array(p, "usage").size())));
        } else if (r.is("POST", "purchases/*/cancel")) {
            p.addProperty("status", "Canceled");
            p.addProperty("autoRenew", false);
            if (str(p, "endDate") == null && str(p, "nextInvoiceDate") != null) p.add("endDate", p.get("nextInvoiceDate"));
        } else if (r.is("POST", "purchases/*/unlock")) {
            p.addProperty("status", "Active");
        } else if (r.is("POST", "purchases/*/payment-method")) {
            if (str(r.body, "successUrl") == null || str(r.body, "errorUrl") == null)
                throw new Fail(400, "successUrl and errorUrl are required");
            throw new Fail(402, "Payment not completed|UNPAID"); // billing stand-in: never paid
        } else return null;
        return new JsonPrimitive(true);
    }

    private JsonElement other(Req r) {
        if (r.is("GET", "coaches")) return all("coaches");
        if (r.is("GET", "coaches/*")) return need("coaches", "id", r.arg(0));
        if (r.is("GET", "records")) return filter("records", x -> matches(r.query("kind"), str(x, "kind")));
        if (r.is("GET", "training/recent")) return array(obj("training"), "recent");
        if (r.is("GET", "training/program")) {
            JsonElement p = obj("training").get("program");
            if (p == null) throw new Fail(404, "No training program");
            return p;
        }
        if (r.is("GET", "training/activities")) {
            String q = r.query("q") == null ? "" : r.query("q").toLowerCase(Locale.ROOT);
            List<JsonObject> hits = array(obj("training"), "activities").asList().stream().map(JsonElement::getAsJsonObject)
                    .filter(a -> String.valueOf(str(a, "name")).toLowerCase(Locale.ROOT).contains(q)
                            && (str(a, "facilityId") == null || matches(r.query("facilityId"), str(a, "facilityId")))).toList();
            int from = r.queryInt("from", 0);
            return page(hits, from, r.queryInt("to", hits.size()) - from);
        }
        if (r.is("POST", "feedback")) {
            all("feedback").add(jsonObject("facilityId", r.body.get("facilityId"), "category", r.body.get("category"),
                    "text", r.body.get("text"), "userId", r.user, "sentAt", now()));
            return new JsonPrimitive(true);
        }
        return null;
    }

    // ---- challenge ranking ----

    /** Copies ranked by score (high first), with position, trend and counterDisplayValue ("12.5 km") filled in. */
    private static List<JsonObject> rank(List<JsonObject> list, String unit) {
        list.sort(Comparator.comparingDouble(BackendServer::score).reversed());
        for (int i = 0; i < list.size(); i++) {
            JsonObject x = list.get(i);
            x.addProperty("position", i + 1);
            if (!x.has("trend")) x.addProperty("trend", 0);
            if (!x.has("counterDisplayValue")) x.addProperty("counterDisplayValue", formatNumber(score(x)) + (unit == null ? "" : " " + unit));
        }
        return list;
    }

    private static double score(JsonObject x) { return x.has("score") ? x.get("score").getAsDouble() : 0; }

    private static List<JsonObject> people(JsonObject ch) {
        return rank(array(ch, "participants").deepCopy().asList().stream().map(JsonElement::getAsJsonObject)
                .collect(java.util.stream.Collectors.toList()), str(ch, "unit"));
    }

    /** Teams scored by the sum of their members' scores. */
    private static List<JsonObject> teams(JsonObject ch, List<JsonObject> people) {
        List<JsonObject> teams = new ArrayList<>();
        for (JsonElement e : array(ch, "teams")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("score", people.stream().filter(p -> matches(str(t, "id"), str(p, "teamId"))).mapToDouble(BackendServer::score).sum());
            t.remove("counterDisplayValue");
            teams.add(t);
        }
        return rank(teams, str(ch, "unit"));
    }

    private static JsonObject rankOf(JsonObject x) { return jsonObject("position", x.get("position"), "trend", x.get("trend")); }

    private static JsonObject standing(JsonObject x) {
        JsonObject s = rankOf(x);
        s.add("counterDisplayValue", x.get("counterDisplayValue"));
        return s;
    }

    private static JsonObject prize(JsonObject ch, JsonObject ranked) {
        for (JsonElement p : array(ch, "prizes"))
            if (ranked.get("position").getAsString().equals(str(p.getAsJsonObject(), "position"))) return p.getAsJsonObject();
        return null;
    }

    // ---- data helpers ----

    JsonObject obj(String key) {
        JsonElement e = db.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    JsonArray all(String key) {
        if (!db.has(key)) db.add(key, new JsonArray());
        return db.getAsJsonArray(key);
    }

    JsonArray filter(String key, java.util.function.Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all(key)) if (keep.test(e.getAsJsonObject())) out.add(e);
        return out;
    }

    JsonObject find(String key, String field, String id) { return dated(key, field, id, null); }

    JsonObject need(String key, String field, String id) { return needDated(key, field, id, null); }

    /** First entry whose field equals id and, if day is given, whose date falls on that day. */
    JsonObject dated(String key, String field, String id, String day) {
        for (JsonElement e : all(key)) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(str(o, field)) && (day == null || day(o.get("date")) == day(day))) return o;
        }
        return null;
    }

    JsonObject needDated(String key, String field, String id, String day) {
        JsonObject o = dated(key, field, id, day);
        if (o == null) throw new Fail(404, "No " + key + " " + id + (day == null ? "" : " on " + day));
        return o;
    }

    static JsonObject first(List<JsonObject> list, String field, String value) {
        for (JsonObject o : list) if (value != null && value.equals(str(o, field))) return o;
        return null;
    }

    static JsonArray page(List<JsonObject> list, int from, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < list.size() && i < from + size; i++) out.add(list.get(i));
        return out;
    }

    static JsonArray array(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** null filter value matches everything. */
    static boolean matches(String want, String have) { return want == null || want.equals(have); }

    /** Builds a JsonObject from key/value pairs; nulls are left out. */
    static JsonObject jsonObject(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static int day(JsonElement e) { return e == null || e.isJsonNull() ? 0 : day(e.getAsString()); }

    static int day(String s) {
        return s.length() >= 10 && s.charAt(4) == '-'
                ? Integer.parseInt(s.substring(0, 4) + s.substring(5, 7) + s.substring(8, 10)) : Integer.parseInt(s.trim());
    }

    static boolean inRange(int day, String from, String to) {
        return (from == null || day >= day(from)) && (to == null || day <= day(to));
    }

    static String formatNumber(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

    static String now() { return ZonedDateTime.now().format(ISO); }
}
