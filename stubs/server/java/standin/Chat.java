/*
 * Stand-in for the app's backend server, coach chat part, written for this project:
 * conversations, messages paged by sequence, sends stamped (id, sequence, sentAt, sender.userId) and
 * delivered to every long-poller of GET /coach/events who is a member of the conversation, typing events,
 * read marks, image messages saved in memory and served at /files/{name}. Data keys: see BackendServer.
 * Runs holding the BackendServer's lock; a long-poll waits on it.
 */
package standin;

import static standin.BackendServer.array;
import static standin.BackendServer.jsonObject;
import static standin.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import standin.BackendServer.Fail;
import standin.BackendServer.Req;

final class Chat {
    private record Event(String conversationId, JsonObject json) {}

    private final BackendServer server;
    private final List<Event> events = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    Chat(BackendServer server) { this.server = server; }

    byte[] file(String name) {
        byte[] b = files.get(name);
        if (b == null) throw new Fail(404, "No file " + name);
        return b;
    }

    JsonElement route(Req r) throws InterruptedException {
        if (r.is("GET", "coach/events")) return poll(r);
        if (r.is("GET", "coach/conversations")) return list(r.user);
        if (r.is("POST", "coach/conversations")) {
            JsonObject coach = server.need("coaches", "id", String.valueOf(str(r.body, "coachId")));
            String coachId = str(coach, "id");
            boolean exists = server.all("conversations").asList().stream().map(JsonElement::getAsJsonObject)
                    .anyMatch(c -> member(c, r.user) && array(c, "members").asList().stream()
                            .anyMatch(m -> coachId.equals(str(m.getAsJsonObject(), "coachId"))));
            if (!exists) {
                JsonObject me = r.user.equals(server.profileId) ? server.obj("profile") : null;
                JsonObject user = coach.getAsJsonObject("user");
                server.all("conversations").add(jsonObject("id", UUID.randomUUID().toString(), "members", List.of(
                        jsonObject("userId", r.user, "firstName", str(me, "firstName"), "lastName", str(me, "lastName"),
                                "pictureUrl", str(me, "pictureUrl")),
                        jsonObject("userId", str(coach, "userId"), "coachId", coachId, "firstName", str(user, "firstName"),
                                "lastName", str(user, "lastName"), "pictureUrl", str(coach, "pictureUrl")))));
            }
            return list(r.user);
        }
        if (!r.is(r.method, "coach/conversations/*") && !r.is(r.method, "coach/conversations/*/*")) return null;
        JsonObject c = server.need("conversations", "id", r.arg(0));
        String id = r.arg(0);
        if (r.is("GET", "coach/conversations/*")) return view(c, r.user);
        if (r.is("GET", "coach/conversations/*/messages")) {
            long before = r.query("before") == null ? Long.MAX_VALUE : Long.parseLong(r.query("before"));
            long after = r.query("after") == null ? Long.MIN_VALUE : Long.parseLong(r.query("after"));
            int size = r.queryInt("size", 50);
            List<JsonObject> ms = messages(id).stream().filter(m -> seq(m) < before && seq(m) > after).toList();
            int end = ms.size() - (r.queryInt("page", 1) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = Math.max(0, end - size); i < end; i++) page.add(ms.get(i));
            return jsonObject("messages", page);
        }
        if (r.is("POST", "coach/conversations/*/messages")) {
            String image = str(r.body, "image"), url = null;
            if (image != null) {
                byte[] b = Base64.getMimeDecoder().decode(image);
                String name = UUID.randomUUID() + (b.length > 1 && b[0] == (byte) 0x89 && b[1] == 'P' ? ".png" : ".jpg");
                files.put(name, b);
                url = server.baseUrl() + "/files/" + name;
            }
            return post(c, r.user, "Default", str(r.body, "text"), url);
        }
        if (r.is("POST", "coach/conversations/*/join")) return post(c, r.user, "JoinConversation", "", null);
        if (r.is("POST", "coach/conversations/*/typing")) {
            emit(id, jsonObject("type", "typing", "conversationId", id, "userId", r.user, "typing", r.body.get("typing")));
            return new JsonPrimitive(true);
        }
        if (r.is("POST", "coach/conversations/*/read")) {
            if (!c.has("lastRead")) c.add("lastRead", new JsonObject());
            c.getAsJsonObject("lastRead").addProperty(r.user, messages(id).stream().mapToLong(Chat::seq).max().orElse(0));
            return new JsonPrimitive(true);
        }
        return null;
    }

    /** First call: the current cursor at once. With ?after: holds up to 25 s until an event the user may see. */
    private JsonObject poll(Req r) throws InterruptedException {
        if (r.query("after") == null) return jsonObject("cursor", events.size(), "events", new JsonArray());
        int from = Integer.parseInt(r.query("after"));
        long end = System.currentTimeMillis() + 25_000;
        while (true) {
            JsonArray out = new JsonArray();
            for (int i = Math.max(from, 0); i < events.size(); i++) {
                JsonObject c = server.find("conversations", "id", events.get(i).conversationId());
                if (c != null && member(c, r.user)) out.add(events.get(i).json());
            }
            long left = end - System.currentTimeMillis();
            if (!out.isEmpty() || left <= 0) return jsonObject("cursor", events.size(), "events", out);
            server.wait(left);
        }
    }

    private JsonObject post(JsonObject c, String user, String type, String text, String imageUrl) {
        String id = str(c, "id");
        JsonObject m = jsonObject("id", UUID.randomUUID().toString(), "conversationId", id, "text", text == null ? "" : text,
                "type", type, "sender", jsonObject("userId", user), "sentAt", BackendServer.now(),
                "sequence", messages(id).stream().mapToLong(Chat::seq).max().orElse(0) + 1, "imageUrl", imageUrl);
        server.all("messages").add(m);
        emit(id, jsonObject("type", "message", "message", m));
        return m;
    }

    private void emit(String conversationId, JsonObject event) {
        events.add(new Event(conversationId, event));
        server.notifyAll();
    }

    private JsonArray list(String user) {
        JsonArray out = new JsonArray();
        for (JsonElement c : server.all("conversations"))
            if (member(c.getAsJsonObject(), user)) out.add(view(c.getAsJsonObject(), user));
        return out;
    }

    /** The conversation as the user sees it: lastMessage and unreadCount (others' messages past lastRead). */
    private JsonObject view(JsonObject c, String user) {
        JsonObject v = c.deepCopy();
        v.remove("lastRead");
        List<JsonObject> ms = messages(str(c, "id"));
        JsonObject read = c.getAsJsonObject("lastRead");
        long last = read != null && read.has(user) ? read.get(user).getAsLong() : 0;
        if (!ms.isEmpty()) v.add("lastMessage", ms.get(ms.size() - 1));
        v.addProperty("unreadCount", ms.stream()
                .filter(m -> seq(m) > last && !user.equals(str(m.getAsJsonObject("sender"), "userId"))).count());
        return v;
    }

    private static boolean member(JsonObject c, String user) {
        return array(c, "members").asList().stream().anyMatch(m -> user.equals(str(m.getAsJsonObject(), "userId")));
    }

    private List<JsonObject> messages(String conversationId) {
        return server.filter("messages", m -> conversationId.equals(str(m, "conversationId"))).asList().stream()
                .map(JsonElement::getAsJsonObject).sorted(Comparator.comparingLong(Chat::seq)).toList();
    }

    private static long seq(JsonObject m) { return m.has("sequence") ? m.get("sequence").getAsLong() : 0; }
}
