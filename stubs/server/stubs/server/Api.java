package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's REST API and auth service (not reachable here): the auth-service look-up on
 * auth.sdk.example, and on the API hosts the endpoints of restmodule.net.IRestApi that the jobs call, the content
 * downloads and self-service links, and /ping.html. It checks passwords and session tokens (401), keeps what it is
 * sent in the {@link Store} and answers from it; errors come in the RestError form.
 */
final class Api {

    private interface Route {
        void run(StandIn.Call call, Matcher path) throws IOException;
    }

    private final Store store;
    private final List<Object[]> routes = new ArrayList<>();
    private static final int MAX_FAILED_LOGINS = 5;

    Api(Store store) {
        this.store = store;
        route("GET", "/(production|staging)/env/(users|customers)", this::authLookup);
        route("GET", "/ping\\.html", (c, m) -> c.bytes(200, "text/html", "<html><body>OK</body></html>".getBytes(StandardCharsets.UTF_8)));
        route("GET", "/deeplinks/([0-9a-f]+)", this::deepLink);
        route("POST", "/api/sessions", this::login);
        route("DELETE", "/api/sessions", this::logout);
        route("POST", "/api/password", this::resetPassword);
        route("PUT", "/api/password", this::changePassword);
        route("GET", "/api/settings", (c, m) -> c.json(200, store.settings()));
        route("GET", "/api/versions", (c, m) -> c.json(200, store.versions == null ? new JsonArray() : store.versions));
        route("GET", "/api/tickets", this::tickets);
        route("GET", "/api/tickets/search", this::search);
        route("POST", "/api/tickets", this::createTicket);
        route("GET", "/api/tickets/(\\d+)", (c, m) -> withTicket(c, m, (t, w) -> c.json(200, ticketJson(t, w))));
        route("PUT", "/api/tickets/(\\d+)", this::updateTicket);
        route("GET", "/api/tickets/(\\d+)/details", (c, m) -> withTicket(c, m, (t, w) -> c.json(200, checkIn(c, t, details(t, w)))));
        route("POST", "/api/tickets/(\\d+)/assignment/accept", this::acceptAssignment);
        route("PUT", "/api/tickets/(\\d+)/arrival", this::arrival);
        route("PUT", "/api/tickets/(\\d+)/complete_inspection", this::completeInspection);
        route("PUT", "/api/tickets/(\\d+)/complete_job", this::completeJob);
        route("GET", "/api/tickets/(\\d+)/notes", this::notes);
        route("POST", "/api/tickets/(\\d+)/notes", this::createNote);
        route("POST", "/api/tickets/(\\d+)/notes/bulk", this::bulkNotes);
        route("PUT", "/api/tickets/(\\d+)/notes/(\\d+)", this::updateNote);
        route("GET", "/api/tickets/(\\d+)/shares", (c, m) -> withTicket(c, m, (t, w) -> c.json(200, shares(t))));
        route("POST", "/api/tickets/(\\d+)/shares", this::createShares);
        route("DELETE", "/api/shares/(\\d+)", this::deleteShare);
        route("POST", "/api/tickets/(\\d+)/attachments", this::createAttachment);
        route("POST", "/api/tickets/(\\d+)/voip", this::voipToken);
        route("GET", "/api/ticket_reports/setting(?:/(\\d+))?", this::reportSettings);
        route("GET", "/api/ticket_reports/(\\d+)", this::report);
        route("POST", "/api/ticket_reports", this::createReport);
        route("GET", "/api/content_entities/(\\d+)/download", this::download);
        route("GET", "/api/self_service/tickets", this::selfServiceTickets);
        route("POST", "/api/self_service/send_deeplink", this::sendDeepLink);
        route("POST", "/api/demonstrations", this::createDemonstration);
        route("POST", "/api/demonstrations/(\\d+)/videos", this::createVideo);
        route("PUT", "/api/videos/([^/]+)/live", this::heartbeat);
        route("PUT", "/api/videos/([^/]+)/stop", this::stopVideo);
        route("POST", "/api/photos/?", this::createPhoto);
        route("PUT", "/api/uploads", this::uploadProgress);
        route("POST", "/api/uploads/complete", this::uploadComplete);
        route("POST", "/api/uploads/sync_error", this::syncError);
        route("POST", "/api/users/location", this::setLocation);
        route("DELETE", "/api/users/location", this::deleteLocation);
        route("GET", "/api/users/(\\d+)", this::user);
        route("PUT", "/api/users/(\\d+)", this::updateUser);
        route("GET", "/api/ref_codes/dials/([^/]+)", this::dial);
        route("POST", "/api/ref_codes", this::createRefCode);
        route("DELETE", "/api/ref_codes/(\\d+)", this::deleteRefCode);
        route("PUT", "/api/calls/(\\d+)/cancel", this::cancelCall);
        route("GET", "/api/audios/([^/]+)", this::audio);
    }

    private void route(String method, String path, Route route) {
        routes.add(new Object[]{method, Pattern.compile(path), route});
    }

    void handle(StandIn.Call call) throws IOException {
        boolean auth = call.host().equals("auth.sdk.example");
        for (Object[] r : routes) {
            Matcher m = ((Pattern) r[1]).matcher(call.path);
            if (r[0].equals(call.method) && m.matches() && auth == call.path.contains("/env/")) {
                synchronized (store) {
                    ((Route) r[2]).run(call, m);
                }
                return;
            }
        }
        call.error(404, "not_found", "Not found");
    }

    // --- who is calling ---

    /** The caller: a signed-in user (Zalrotia-Auth-Key/-Token) and/or a self-service link's key and token. */
    private static final class Who {
        JsonObject user;
        JsonObject selfService;
    }

    private Who who(StandIn.Call c) {
        Who who = new Who();
        String token = first(c.header("Zalrotia-Auth-Token"), c.query("auth_token"));
        String key = first(c.header("Zalrotia-Auth-Key"), c.query("auth_key"));
        Integer userId = token == null ? null : store.sessions.get(token);
        JsonObject user = store.table("users").get(userId);
        if (user != null && key != null && key.equalsIgnoreCase(Store.str(user, "email"))) who.user = user;
        String ssToken = first(c.query("self_service_auth_token"), c.header("Self-Service-Auth-Token"));
        String ssKey = first(c.query("self_service_auth_key"), c.header("Self-Service-Auth-Key"));
        JsonObject auth = ssToken == null ? null : store.table("self_service_auths").first("token", ssToken);
        if (auth != null && Store.str(auth, "key").equals(ssKey) && auth.get("expires").getAsLong() > System.currentTimeMillis()) {
            who.selfService = auth;
        }
        return who;
    }

    private static String first(String a, String b) {
        return a != null && !a.isEmpty() ? a : (b != null && !b.isEmpty() ? b : null);
    }

    /** The caller, or null after answering 401. */
    private Who signedIn(StandIn.Call c) throws IOException {
        Who who = who(c);
        if (who.user == null && who.selfService == null) {
            c.error(401, "unauthorized", "You need to sign in or sign up before continuing.");
            return null;
        }
        return who;
    }

    /** The row, or null after answering 404 "{what} not found". */
    private static JsonObject found(StandIn.Call c, JsonObject row, String what) throws IOException {
        if (row == null) c.error(404, "not_found", what + " not found");
        return row;
    }

    private boolean sees(Who who, JsonObject ticket) {
        return who.user != null || (who.selfService != null
                && Store.integer(who.selfService, "customer_id").equals(Store.integer(ticket, "customer_id")));
    }

    private interface TicketRoute {
        void run(JsonObject ticket, Who who) throws IOException;
    }

    private void withTicket(StandIn.Call c, Matcher m, TicketRoute route) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        JsonObject ticket = store.table("tickets").get(Integer.valueOf(m.group(1)));
        if (ticket == null || !sees(who, ticket)) {
            c.error(404, "not_found", "Ticket not found");
            return;
        }
        route.run(ticket, who);
    }

    // --- auth look-up, sessions, passwords ---

    private void authLookup(StandIn.Call c, Matcher m) throws IOException {
        boolean users = m.group(2).equals("users");
        String value = c.query(users ? "email" : "email_or_phone");
        JsonObject found = users ? store.table("users").first("email", value) : customerBy(value);
        if (found == null) {
            // 422: the client reads the message of a 400, 401, 422 or 426 (Rest.toRestError), not of a 404
            c.error(422, "not_found", (users ? "User" : "Customer") + " not found");
            return;
        }
        String url = m.group(1).equals("production") ? StandIn.API_URL : "https://staging.api-host.example";
        JsonObject env = new JsonObject();
        env.addProperty("work_url", url);
        env.addProperty("root_url", url);
        JsonObject out = new JsonObject();
        out.add("env", env);
        c.json(200, out);
    }

    private JsonObject customerBy(String emailOrPhone) {
        if (emailOrPhone == null || emailOrPhone.trim().isEmpty()) return null;
        JsonObject byEmail = store.table("customers").first("email", emailOrPhone.trim());
        if (byEmail != null) return byEmail;
        String digits = emailOrPhone.replaceAll("\\D", "");
        if (digits.isEmpty()) return null;
        for (JsonObject customer : store.table("customers").all()) {
            String phone = Store.str(customer, "phone");
            if (phone != null && phone.replaceAll("\\D", "").equals(digits)) return customer;
        }
        return null;
    }

    private void login(StandIn.Call c, Matcher m) throws IOException {
        JsonObject user = store.table("users").first("email", c.field("email"));
        String password = c.field("password");
        if (user == null || password == null || !password.equals(Store.str(user, "password"))) {
            JsonObject error = Store.restError("invalid_credentials", "Invalid email or password.");
            if (user != null) {
                int failed = (user.has("failed_logins") ? user.get("failed_logins").getAsInt() : 0) + 1;
                user.addProperty("failed_logins", failed);
                error.addProperty("attempts_left", Math.max(0, MAX_FAILED_LOGINS - failed));
            }
            c.json(401, error);
            return;
        }
        if (user.has("password_expired") && user.get("password_expired").getAsBoolean()) {
            JsonObject error = Store.restError("password_expired", "Your password has expired. Please change it.");
            error.getAsJsonObject("error_details").addProperty("title", "Password expired");
            error.getAsJsonObject("error_details").addProperty("password_policy", "At least 8 characters, with a letter and a digit.");
            // the client also reads this answer as a ChangePasswordResponse, whose "errors" are per field
            error.remove("errors");
            c.json(401, error);
            return;
        }
        user.addProperty("failed_logins", 0);
        String token = Store.hex(20);
        store.sessions.put(token, user.get("id").getAsInt());
        JsonObject session = new JsonObject();
        session.add("id", user.get("id"));
        session.add("email", user.get("email"));
        session.add("first_name", user.get("first_name"));
        session.add("last_name", user.get("last_name"));
        session.addProperty("authentication_token", token);
        c.json(200, session);
    }

    private void logout(StandIn.Call c, Matcher m) throws IOException {
        Who who = who(c);
        if (who.user == null) {
            c.error(401, "unauthorized", "Invalid session");
            return;
        }
        store.sessions.remove(first(c.header("Zalrotia-Auth-Token"), c.query("auth_token")));
        c.json(200, new JsonObject());
    }

    private void resetPassword(StandIn.Call c, Matcher m) throws IOException {
        JsonObject user = store.table("users").first("email", c.field("user[email]"));
        if (user == null) {
            c.error(422, "not_found", "Email not found");
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("notice", "You will receive an email with instructions on how to reset your password in a few minutes.");
        c.json(200, out);
    }

    private void changePassword(StandIn.Call c, Matcher m) throws IOException {
        JsonObject user = store.table("users").first("email", c.field("user[email]"));
        String current = c.field("user[current_password]");
        String password = c.field("user[password]");
        JsonObject errors = new JsonObject();
        if (user == null || current == null || !current.equals(Store.str(user, "password"))) {
            errors.add("current_password", list("is invalid"));
        }
        if (password == null || password.length() < 8 || !password.matches(".*\\d.*") || !password.matches(".*[A-Za-z].*")) {
            errors.add("password", list("Password must have at least 8 characters, with a letter and a digit"));
        } else if (password.equals(current)) {
            errors.add("password", list("New password must differ from the current one"));
        }
        if (password == null || !password.equals(c.field("user[password_confirmation]"))) {
            errors.add("password_confirmation", list("doesn't match Password"));
        }
        if (errors.size() > 0) {
            JsonObject out = new JsonObject();
            out.add("errors", errors);
            c.json(422, out);
            return;
        }
        user.addProperty("password", password);
        user.addProperty("password_expired", false);
        String token = Store.hex(20);
        store.sessions.put(token, user.get("id").getAsInt());
        JsonObject out = new JsonObject();
        out.addProperty("authentication_token", token);
        out.addProperty("notice", "Your password has been changed.");
        c.json(200, out);
    }

    // --- tickets ---

    private List<JsonObject> visibleTickets(Who who) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : store.table("tickets").all()) if (sees(who, t)) out.add(t);
        return out;
    }

    private void tickets(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        List<JsonObject> list = visibleTickets(who);
        if ("true".equals(c.query("assigned_to_me"))) {
            list.removeIf(t -> who.user == null || !who.user.get("id").equals(t.get("assignee_id")));
        }
        List<String> origin = c.query.get("q[origin][]");
        if ("1".equals(c.query("q[by_distance]")) && origin != null && origin.size() == 2) {
            double lat = Double.parseDouble(origin.get(0));
            double lng = Double.parseDouble(origin.get(1));
            Double within = Store.parseDouble(c.query("q[within]"));
            list.removeIf(t -> !t.has("latitude") || t.get("latitude").isJsonNull()
                    || (within != null && miles(lat, lng, t) > within));
            list.sort(Comparator.comparingDouble(t -> miles(lat, lng, t)));
        } else {
            list.sort(Comparator.comparing((JsonObject t) -> String.valueOf(Store.str(t, "created_at"))).reversed());
        }
        c.json(200, page(list, c, who));
    }

    private JsonArray page(List<JsonObject> list, StandIn.Call c, Who who) {
        int page = Math.max(1, or(Store.parseInt(c.query("page")), 1));
        int count = Math.max(1, or(Store.parseInt(c.query("count")), 25));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(list.size(), page * count); i++) out.add(ticketJson(list.get(i), who));
        return out;
    }

    private static int or(Integer value, int otherwise) {
        return value == null ? otherwise : value;
    }

    private static double miles(double lat, double lng, JsonObject t) {
        double la = Math.toRadians(t.get("latitude").getAsDouble()), lo = Math.toRadians(t.get("longitude").getAsDouble());
        double dLat = la - Math.toRadians(lat), dLng = lo - Math.toRadians(lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(la) * Math.pow(Math.sin(dLng / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(a));
    }

    private void search(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        String q = String.valueOf(c.query("search")).toLowerCase(Locale.US).trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : visibleTickets(who)) {
            JsonObject json = ticketJson(t, who);
            String text = (Store.str(json, "display_name") + " " + Store.str(json, "claim_number") + " "
                    + Store.str(json, "reference_uid") + " " + Store.str(json, "full_address") + " "
                    + Store.str(json.getAsJsonObject("customer"), "first_name") + " "
                    + Store.str(json.getAsJsonObject("customer"), "last_name")).toLowerCase(Locale.US);
            if (text.contains(q)) found.add(t);
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : found) out.add(ticketJson(t, who));
        c.json(200, out);
    }

    private void createTicket(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        JsonObject same = store.table("tickets").first("request_id", c.header("X-Request-Id"));
        if (same != null) {
            c.json(200, ticketJson(same, who));
            return;
        }
        JsonObject in = ticketInput(c);
        JsonObject attrs = in.has("customer_attributes") && in.get("customer_attributes").isJsonObject()
                ? in.getAsJsonObject("customer_attributes") : new JsonObject();
        if (isBlank(Store.str(attrs, "first_name")) || isBlank(Store.str(attrs, "last_name"))) {
            c.error(422, "invalid", "Customer first and last name can't be blank");
            return;
        }
        JsonObject customer = new JsonObject();
        for (String f : new String[]{"first_name", "last_name", "address", "city", "state", "zip", "account_uid", "email", "phone"}) {
            if (attrs.has(f)) customer.add(f, attrs.get(f));
        }
        store.table("customers").add(customer);
        JsonObject t = new JsonObject();
        t.addProperty("request_id", c.header("X-Request-Id"));
        t.addProperty("customer_id", customer.get("id").getAsInt());
        if (who.user != null) {
            t.add("owner_id", who.user.get("id"));
            t.add("assignee_id", who.user.get("id"));
            t.addProperty("accepted_assignment_at", Store.now());
        }
        t.addProperty("status", 200);
        t.addProperty("status_text", "In progress");
        t.addProperty("sliders_workflow", "disabled");
        t.addProperty("video_capture", "both");
        t.addProperty("created_at", Store.now());
        store.table("tickets").add(t);
        applyTicket(t, in);
        if (!t.has("reference_uid") || t.get("reference_uid").isJsonNull()) t.addProperty("reference_uid", "REF-" + t.get("id"));
        t.addProperty("claim_number", Store.str(t, "reference_uid"));
        t.addProperty("display_name", Store.str(customer, "first_name") + " " + Store.str(customer, "last_name"));
        c.json(201, ticketJson(t, who));
    }

    /** The "ticket" object of a JSON body, or the ticket[...] form fields as one object. */
    private static JsonObject ticketInput(StandIn.Call c) {
        String type = c.header("Content-Type");
        if (type != null && type.contains("json")) {
            JsonObject body = c.json();
            return body.has("ticket") && body.get("ticket").isJsonObject() ? body.getAsJsonObject("ticket") : new JsonObject();
        }
        JsonObject in = new JsonObject();
        JsonObject customer = new JsonObject();
        for (Map.Entry<String, String> e : c.fieldsStartingWith("ticket[").entrySet()) {
            String name = e.getKey().substring(7);
            if (name.startsWith("customer_attributes][")) {
                customer.addProperty(name.substring(21, name.length() - 1), e.getValue());
            } else {
                in.addProperty(name.substring(0, name.length() - 1), e.getValue());
            }
        }
        if (customer.size() > 0) in.add("customer_attributes", customer);
        return in;
    }

    private void applyTicket(JsonObject t, JsonObject in) {
        for (String f : new String[]{"reference_uid", "video_capture", "custom_fields"}) {
            if (in.has(f) && !in.get(f).isJsonNull()) t.add(f, in.get(f));
        }
        for (String f : new String[]{"latitude", "longitude"}) {
            Double d = in.has(f) && !in.get(f).isJsonNull() ? Store.parseDouble(in.get(f).getAsString()) : null;
            if (d != null) t.addProperty(f, d);
        }
        // the app sends the tag as "<type>_<id>" (SourceTag.getSourceTagOrTenantId), e.g. "tag_2"
        String tag = Store.str(in, "source_tag_id");
        if (tag != null) {
            for (JsonElement e : array(store.settings(), "source_tags")) {
                if (tag.equals(Store.str(e.getAsJsonObject(), "type") + "_" + Store.str(e.getAsJsonObject(), "id"))) t.add("source_tag", e);
            }
        }
        if (in.has("customer_attributes") && in.get("customer_attributes").isJsonObject()) {
            JsonObject customer = store.table("customers").get(Store.integer(t, "customer_id"));
            for (Map.Entry<String, JsonElement> e : in.getAsJsonObject("customer_attributes").entrySet()) {
                if (customer != null && !e.getKey().equals("id") && !e.getValue().isJsonNull()) customer.add(e.getKey(), e.getValue());
            }
        }
        t.addProperty("updated_at", Store.now());
    }

    private void updateTicket(StandIn.Call c, Matcher m) throws IOException {
        withTicket(c, m, (t, who) -> {
            applyTicket(t, ticketInput(c));
            c.json(200, details(t, who));
        });
    }

    private void acceptAssignment(StandIn.Call c, Matcher m) throws IOException {
        withTicket(c, m, (t, who) -> {
            if (who.user == null || !who.user.get("id").equals(t.get("assignee_id"))) {
                c.error(422, "not_assigned", "The claim is not assigned to you");
                return;
            }
            if ("1".equals(c.field("status"))) {
                t.addProperty("accepted_assignment_at", Store.now());
                t.addProperty("status", 200);
                t.addProperty("status_text", "In progress");
            } else {
                t.add("assignee_id", JsonNull.INSTANCE);
                t.add("assigned_at", JsonNull.INSTANCE);
            }
            t.addProperty("updated_at", Store.now());
            JsonObject out = new JsonObject();
            out.add("id", t.get("id"));
            // the client reads the answer as restmodule.models.Assigned: the id and the status flag it sent
            out.addProperty("status", Store.parseInt(c.field("status")));
            c.json(200, out);
        });
    }

    private void arrival(StandIn.Call c, Matcher m) throws IOException {
        withTicket(c, m, (t, who) -> {
            JsonObject in = c.json();
            t.addProperty("arrival_confirmed_at", date(Store.str(in, "date")));
            t.addProperty("updated_at", Store.now());
            c.json(200, ticketJson(t, who));
        });
    }

    private void completeInspection(StandIn.Call c, Matcher m) throws IOException {
        withTicket(c, m, (t, who) -> {
            t.addProperty("inspection_completed_at", date(c.field("date")));
            t.addProperty("updated_at", Store.now());
            c.json(200, ticketJson(t, who));
        });
    }

    private void completeJob(StandIn.Call c, Matcher m) throws IOException {
        withTicket(c, m, (t, who) -> {
            t.addProperty("job_completed_at", date(first(c.field("job_completed_at"), c.field("date"))));
            t.addProperty("status", 300);
            t.addProperty("status_text", "Close");
            t.addProperty("updated_at", Store.now());
            c.json(200, ticketJson(t, who));
        });
    }

    private void selfServiceTickets(StandIn.Call c, Matcher m) throws IOException {
        Who who = who(c);
        if (who.selfService == null) {
            c.error(401, "unauthorized", "Self-service link expired or invalid");
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonObject t : store.table("tickets").where("customer_id", Store.integer(who.selfService, "customer_id"))) {
            list.add(ticketJson(t, who));
        }
        JsonObject out = new JsonObject();
        out.add("tickets", list);
        c.json(200, out);
    }

    /** Makes a self-service key and token for the customer and "sends" a link with them (kept in the outbox). */
    private void sendDeepLink(StandIn.Call c, Matcher m) throws IOException {
        String to = c.field("customer[email_or_phone]");
        if (isBlank(to)) {
            c.error(422, "invalid", "Email or phone can't be blank");
            return;
        }
        JsonObject customer = customerBy(to);
        boolean enabled = !store.settings().has("self_service_enabled") || store.settings().get("self_service_enabled").getAsBoolean();
        int count = customer == null ? 0 : store.table("tickets").where("customer_id", customer.get("id").getAsInt()).size();
        if (customer != null && count > 0 && enabled) {
            JsonObject auth = new JsonObject();
            auth.add("customer_id", customer.get("id"));
            auth.addProperty("key", Store.hex(8));
            auth.addProperty("token", Store.hex(20));
            auth.addProperty("expires", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
            store.table("self_service_auths").add(auth);
            JsonObject link = new JsonObject();
            link.addProperty("action", "self_service");
            link.addProperty("self_service_auth_id", auth.get("id").getAsInt());
            String url = store.addDeepLink(link);
            JsonObject sent = new JsonObject();
            sent.addProperty("to", to);
            sent.addProperty("url", url);
            store.outbox.add(sent);
        }
        JsonObject out = new JsonObject();
        out.addProperty("tickets_count", count);
        out.addProperty("self_service_enabled", enabled);
        c.json(200, out);
    }

    /** A link's JSON: what it was made with, plus env and, for self-service, the key, token and tickets. */
    private void deepLink(StandIn.Call c, Matcher m) throws IOException {
        JsonObject row = found(c, store.table("deep_links").first("code", m.group(1)), "Link");
        if (row == null) return;
        JsonObject link = row.getAsJsonObject("link").deepCopy();
        JsonObject env = new JsonObject();
        env.addProperty("work_url", StandIn.API_URL);
        env.addProperty("root_url", StandIn.API_URL);
        link.add("env", env);
        JsonObject auth = store.table("self_service_auths").get(Store.integer(link, "self_service_auth_id"));
        if (auth != null) {
            link.add("self_service_auth_key", auth.get("key"));
            link.add("self_service_auth_token", auth.get("token"));
            link.addProperty("self_service_auth_expired_at", Store.date(auth.get("expires").getAsLong()));
            Who who = new Who();
            who.selfService = auth;
            JsonArray tickets = new JsonArray();
            for (JsonObject t : store.table("tickets").where("customer_id", Store.integer(auth, "customer_id"))) tickets.add(ticketJson(t, who));
            link.add("tickets", tickets);
        }
        c.json(200, link);
    }

    // --- JSON the app reads ---

    JsonObject ticketJson(JsonObject t, Who who) {
        JsonObject o = t.deepCopy();
        o.remove("assignee_id");
        o.remove("self_service");
        JsonObject customer = store.table("customers").get(Store.integer(t, "customer_id"));
        o.add("customer", customer == null ? JsonNull.INSTANCE : customer.deepCopy());
        JsonObject owner = store.table("users").get(Store.integer(t, "owner_id"));
        o.add("owner", owner == null ? JsonNull.INSTANCE : profile(owner));
        Integer assignee = Store.integer(t, "assignee_id");
        o.addProperty("is_assigned", assignee != null && Store.str(t, "accepted_assignment_at") == null);
        o.addProperty("assigned_to_me", assignee != null && who.user != null && assignee.equals(Store.integer(who.user, "id")));
        if (!o.has("full_address") && customer != null) {
            o.addProperty("full_address", String.join(", ", nonBlank(Store.str(customer, "address"), Store.str(customer, "city"),
                    (String.valueOf(or(Store.str(customer, "state"), "")) + " " + or(Store.str(customer, "zip"), "")).trim())));
        }
        return o;
    }

    private JsonObject details(JsonObject t, Who who) {
        JsonObject o = ticketJson(t, who);
        int id = t.get("id").getAsInt();
        JsonArray photos = new JsonArray();
        for (JsonObject p : store.table("photos").where("ticket_id", id)) photos.add(mediaJson(p, "image/jpeg"));
        JsonArray videos = new JsonArray();
        for (JsonObject v : store.table("videos").where("ticket_id", id)) videos.add(mediaJson(v, "video/mp4"));
        JsonArray attachments = new JsonArray();
        for (JsonObject a : store.table("attachments").where("ticket_id", id)) attachments.add(mediaJson(a, Store.str(a, "mime_type")));
        o.add("photos", photos);
        o.add("videos", videos);
        o.add("audios", new JsonArray());
        o.add("attachments", attachments);
        o.add("notes", noteList(id, 1, Integer.MAX_VALUE));
        JsonArray contacts = new JsonArray();
        JsonObject owner = store.table("users").get(Store.integer(t, "owner_id"));
        if (owner != null) {
            JsonObject adjuster = contact("adjuster", owner);
            adjuster.add("user_profile", profile(owner));
            contacts.add(adjuster);
        }
        JsonObject customer = store.table("customers").get(Store.integer(t, "customer_id"));
        if (customer != null) contacts.add(contact("owner", customer));
        o.add("contacts", contacts);
        if (!o.has("ref_code")) o.add("ref_code", JsonNull.INSTANCE);
        o.add("arrival_distance", store.settings().get("arrival_distance"));
        return o;
    }

    private JsonObject contact(String type, JsonObject person) {
        JsonObject o = new JsonObject();
        o.addProperty("contact_type", type);
        for (String f : new String[]{"first_name", "last_name", "email", "phone", "tenant_name"}) {
            if (person.has(f)) o.add(f, person.get(f));
        }
        return o;
    }

    private static JsonObject profile(JsonObject user) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "email", "first_name", "last_name", "phone", "tenant_name", "is_mobile_registration_complete"}) {
            if (user.has(f)) o.add(f, user.get(f));
        }
        return o;
    }

    /** A photo, video or attachment as the ticket details show it, with content links to the uploaded file. */
    private JsonObject mediaJson(JsonObject row, String contentType) {
        JsonObject o = row.deepCopy();
        for (String f : new String[]{"metadata", "uploading_key", "uploading_policy", "uploading_signature", "request_id", "content_id", "file_path"}) {
            o.remove(f);
        }
        JsonObject content = store.table("contents").get(Store.integer(row, "content_id"));
        boolean ready = content != null && available(content);
        JsonObject c = new JsonObject();
        c.add("id", content == null ? JsonNull.INSTANCE : content.get("id"));
        c.addProperty("content_type", contentType);
        String link = content == null ? null : downloadPath(content);
        JsonObject download = new JsonObject();
        download.addProperty("url", link);
        download.addProperty("ready", ready);
        c.add("download", download);
        JsonObject view = new JsonObject();
        boolean image = contentType != null && contentType.startsWith("image/");
        for (String size : new String[]{"origin", "large", "medium", "small", "mobile_small"}) {
            JsonObject v = new JsonObject();
            v.addProperty("url", image && link != null ? "https://" + link : null);
            v.addProperty("ready", image && ready);
            view.add(size, v);
        }
        JsonObject firstFrame = new JsonObject();
        firstFrame.add("url", JsonNull.INSTANCE);
        firstFrame.addProperty("ready", false);
        view.add("video_first_frame", firstFrame);
        c.add("view", view);
        if (contentType != null && contentType.startsWith("video/")) {
            JsonObject playback = new JsonObject();
            playback.addProperty("hls_url", link == null ? null : "https://" + link);
            playback.add("rtmp_url", JsonNull.INSTANCE);
            playback.addProperty("ready", ready);
            c.add("playback", playback);
        }
        o.add("content", c);
        return o;
    }

    // --- notes ---

    private JsonArray noteList(int ticketId, int page, int count) {
        List<JsonObject> notes = store.table("notes").where("ticket_id", ticketId);
        notes.sort(Comparator.comparing((JsonObject n) -> n.get("id").getAsInt()).reversed());
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * count; i >= 0 && i < notes.size() && i < (long) page * count; i++) out.add(noteJson(notes.get(i)));
        return out;
    }

    private JsonObject noteJson(JsonObject n) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "content", "created_at", "updated_at", "anonymous"}) o.add(f, n.has(f) ? n.get(f) : JsonNull.INSTANCE);
        JsonObject author = store.table("users").get(Store.integer(n, "author_id"));
        o.add("author", author == null ? JsonNull.INSTANCE : profile(author));
        return o;
    }

    private void notes(StandIn.Call c, Matcher m) throws IOException {
        withTicket(c, m, (t, who) -> c.json(200, noteList(t.get("id").getAsInt(),
                Math.max(1, or(Store.parseInt(c.query("page")), 1)), Math.max(1, or(Store.parseInt(c.query("count")), 25)))));
    }

    private JsonObject addNote(JsonObject t, Who who, String content, String createdAt) {
        JsonObject n = new JsonObject();
        n.add("ticket_id", t.get("id"));
        n.addProperty("content", content);
        n.addProperty("created_at", createdAt == null ? Store.now() : date(createdAt));
        n.addProperty("updated_at", Store.now());
        if (who.user != null) {
            n.add("author_id", who.user.get("id"));
        } else {
            JsonObject customer = store.table("customers").get(Store.integer(who.selfService, "customer_id"));
            JsonObject anonymous = new JsonObject();
            anonymous.addProperty("name", (or(Store.str(customer, "first_name"), "") + " " + or(Store.str(customer, "last_name"), "")).trim());
            anonymous.add("email", customer == null ? JsonNull.INSTANCE : customer.get("email"));
            n.add("anonymous", anonymous);
        }
        return store.table("notes").add(n);
    }

    private void createNote(StandIn.Call c, Matcher m) throws IOException {
        withTicket(c, m, (t, who) -> {
            String content = c.field("note[content]");
            if (isBlank(content)) {
                c.error(422, "invalid", "Content can't be blank");
                return;
            }
            c.json(201, noteJson(addNote(t, who, content, null)));
        });
    }

    private void bulkNotes(StandIn.Call c, Matcher m) throws IOException {
        withTicket(c, m, (t, who) -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : array(c.json(), "notes")) {
                JsonObject note = e.getAsJsonObject();
                if (!isBlank(Store.str(note, "content"))) {
                    out.add(noteJson(addNote(t, who, Store.str(note, "content"), Store.str(note, "created_at"))));
                }
            }
            c.json(201, out);
        });
    }

    private void updateNote(StandIn.Call c, Matcher m) throws IOException {
        withTicket(c, m, (t, who) -> {
            JsonObject n = store.table("notes").get(Integer.valueOf(m.group(2)));
            if (n == null || !t.get("id").equals(n.get("ticket_id"))) {
                c.error(404, "not_found", "Note not found");
                return;
            }
            n.addProperty("content", c.field("note[content]"));
            n.addProperty("updated_at", Store.now());
            c.json(200, noteJson(n));
        });
    }

    // --- shares ---

    private JsonArray shares(JsonObject t) {
        JsonArray out = new JsonArray();
        for (JsonObject s : store.table("shares").where("ticket_id", t.get("id").getAsInt())) out.add(shareJson(s));
        return out;
    }

    private JsonObject shareJson(JsonObject s) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "recipient_email", "message", "created_at"}) o.add(f, s.get(f));
        JsonObject user = store.table("users").get(Store.integer(s, "user_id"));
        o.add("user", user == null ? JsonNull.INSTANCE : profile(user));
        return o;
    }

    private void createShares(StandIn.Call c, Matcher m) throws IOException {
        withTicket(c, m, (t, who) -> {
            List<String> emails = c.fields("emails[]");
            if (emails.isEmpty()) {
                c.error(422, "invalid", "Emails can't be blank");
                return;
            }
            for (String email : emails) {
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    c.error(422, "invalid", "Email " + email + " is invalid");
                    return;
                }
            }
            for (String email : emails) {
                JsonObject s = new JsonObject();
                s.add("ticket_id", t.get("id"));
                s.addProperty("recipient_email", email);
                s.addProperty("message", c.field("message"));
                s.addProperty("created_at", Store.now());
                if (who.user != null) s.add("user_id", who.user.get("id"));
                store.table("shares").add(s);
            }
            c.json(201, shares(t));
        });
    }

    private void deleteShare(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        JsonObject s = store.table("shares").get(Integer.valueOf(m.group(1)));
        JsonObject t = s == null ? null : store.table("tickets").get(Store.integer(s, "ticket_id"));
        if (t == null || !sees(who, t)) {
            c.error(404, "not_found", "Share not found");
            return;
        }
        store.table("shares").remove(s.get("id").getAsInt());
        c.json(200, shareJson(s));
    }

    // --- capture: demonstrations, videos, photos, attachments, uploads ---

    private void createDemonstration(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        JsonObject same = store.table("demonstrations").first("request_id", c.header("X-Request-Id"));
        if (same != null) {
            c.json(200, same);
            return;
        }
        JsonObject d = new JsonObject();
        for (Map.Entry<String, String> e : c.fieldsStartingWith("demonstration[").entrySet()) {
            d.addProperty(e.getKey().substring(14, e.getKey().length() - 1), e.getValue());
        }
        Integer ticketId = Store.integer(d, "ticket_id");
        JsonObject t = store.table("tickets").get(ticketId);
        if (t == null || !sees(who, t)) {
            c.error(422, "invalid", "Ticket can't be blank");
            return;
        }
        d.addProperty("ticket_id", ticketId);
        d.addProperty("request_id", c.header("X-Request-Id"));
        // the code viewers join the stream with: the vendor's ref code when sent, else a new one
        String code = c.field("code");
        d.addProperty("code", code != null && !code.isEmpty() ? code : String.format("%06d", new java.util.Random().nextInt(1000000)));
        d.addProperty("uuid_hash", Store.hex(16));
        d.addProperty("created_at", d.has("created_at") ? date(Store.str(d, "created_at")) : Store.now());
        d.addProperty("updated_at", Store.now());
        if (who.user != null) d.add("demonstrator_id", who.user.get("id"));
        store.table("demonstrations").add(d);
        c.json(201, d);
    }

    /** A new photo, video or attachment row with its upload key and content entity. */
    private JsonObject newMedia(String table, String kind, JsonObject row, String fileName, StandIn.Call c) {
        row.addProperty("request_id", c.header("X-Request-Id"));
        row.addProperty("uuid_hash", Store.hex(16));
        row.addProperty("state", "pending");
        row.addProperty("upload_progress", 0);
        if (!row.has("created_at")) row.addProperty("created_at", Store.now());
        row.addProperty("updated_at", Store.now());
        String name = fileName == null ? kind : fileName.substring(fileName.lastIndexOf('/') + 1);
        String key = kind + "s/" + Store.str(row, "uuid_hash") + "/" + name;
        String bucket = Store.str(store.settings(), "uploading_bucket");
        row.addProperty("uploading_key", key);
        String policy = Base64.getEncoder().encodeToString(("{\"expiration\":\"" + Store.date(System.currentTimeMillis() + 86400000L)
                + "\",\"conditions\":[{\"bucket\":\"" + bucket + "\"},{\"key\":\"" + key + "\"}]}").getBytes(StandardCharsets.UTF_8));
        row.addProperty("uploading_policy", policy);
        row.addProperty("uploading_signature", sign(policy));
        JsonObject content = new JsonObject();
        content.addProperty("object", bucket + "/" + key);
        content.addProperty("token", Store.hex(16));
        content.addProperty("file_name", name);
        store.table("contents").add(content);
        row.add("content_id", content.get("id"));
        return store.table(table).add(row);
    }

    private void createPhoto(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        JsonObject same = store.table("photos").first("request_id", c.header("X-Request-Id"));
        if (same != null) {
            c.json(200, same);
            return;
        }
        JsonObject d = store.table("demonstrations").first("uuid_hash", c.field("demonstration_uuid_hash"));
        if (d == null) {
            c.error(422, "invalid", "Demonstration not found");
            return;
        }
        JsonObject p = new JsonObject();
        p.add("demonstration_id", d.get("id"));
        p.add("ticket_id", d.get("ticket_id"));
        JsonObject video = store.table("videos").first("uuid_hash", c.field("video_uuid_hash"));
        p.add("video_id", video == null ? JsonNull.INSTANCE : video.get("id"));
        p.addProperty("type", "image");
        for (String f : new String[]{"latitude", "longitude", "file_size", "file_checksum", "position", "title", "measurements_metadata"}) {
            p.addProperty(f, c.field("photo[" + f + "]"));
        }
        String created = c.field("photo[created_at]");
        p.addProperty("created_at", created == null ? Store.now() : date(created));
        p.addProperty("taken_at", Store.str(p, "created_at"));
        JsonObject metadata = new JsonObject();
        for (String f : new String[]{"app_id", "device_id", "file_path"}) metadata.addProperty(f, c.field("metadata[" + f + "]"));
        p.add("metadata", metadata);
        newMedia("photos", "photo", p, c.field("metadata[file_path]"), c);
        byte[] thumbnail = c.part("photo[thumbnail]");
        if (thumbnail != null) store.contentBytes.put(Store.integer(p, "content_id"), thumbnail);
        c.json(201, p);
    }

    private void createVideo(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        JsonObject same = store.table("videos").first("request_id", c.header("X-Request-Id"));
        if (same != null) {
            c.json(200, videoJson(same));
            return;
        }
        JsonObject d = found(c, store.table("demonstrations").get(Integer.valueOf(m.group(1))), "Demonstration");
        if (d == null) return;
        JsonObject v = new JsonObject();
        String type = c.header("Content-Type");
        if (type != null && type.contains("json")) {
            JsonObject in = c.json().getAsJsonObject("video");
            if (in != null) {
                for (Map.Entry<String, JsonElement> e : in.entrySet()) v.add(e.getKey(), e.getValue());
            }
            v.remove("id");
            v.addProperty("state", "live");
        } else {
            for (Map.Entry<String, String> e : c.fieldsStartingWith("video[").entrySet()) {
                v.addProperty(e.getKey().substring(6, e.getKey().length() - 1), e.getValue());
            }
            JsonObject metadata = new JsonObject();
            for (String f : new String[]{"app_id", "device_id", "file_path"}) metadata.addProperty(f, c.field("metadata[" + f + "]"));
            v.add("metadata", metadata);
        }
        String created = Store.str(v, "created_at");
        if (created != null) v.addProperty("created_at", date(created));
        v.add("demonstration_id", d.get("id"));
        v.add("ticket_id", d.get("ticket_id"));
        newMedia("videos", "video", v, c.field("metadata[file_path]"), c);
        if (type != null && type.contains("json")) v.addProperty("state", "live");
        c.json(201, videoJson(v));
    }

    /** models.Video: the row plus the streaming settings and, once asked for, remote actions. */
    private JsonObject videoJson(JsonObject v) {
        JsonObject o = v.deepCopy();
        o.remove("metadata");
        o.remove("remote_actions");
        JsonObject settings = new JsonObject();
        settings.add("streaming_server_host", store.settings().get("streaming_server_host"));
        settings.add("streaming_server_port", store.settings().get("streaming_server_port"));
        o.add("settings", settings);
        if (v.has("remote_actions")) {
            JsonObject remote = new JsonObject();
            remote.add("state", v.getAsJsonObject("remote_actions"));
            o.add("remote_activation", remote);
        }
        return o;
    }

    private void heartbeat(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        JsonObject v = found(c, store.table("videos").first("uuid_hash", m.group(1)), "Video");
        if (v == null) return;
        JsonObject in = c.json();
        if (in.has("video") && in.get("video").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : in.getAsJsonObject("video").entrySet()) {
                if (!e.getKey().equals("id") && !e.getKey().equals("uuid_hash") && !e.getValue().isJsonNull()) v.add(e.getKey(), e.getValue());
            }
        }
        if (in.has("heartbeat")) v.add("last_heartbeat", in.get("heartbeat"));
        if (in.has("remote_activation")) v.add("device_state", in.get("remote_activation"));
        v.addProperty("state", "live");
        v.addProperty("updated_at", Store.now());
        JsonObject out = videoJson(v);
        if (in.has("heartbeat") && in.get("heartbeat").isJsonObject()) out.add("latency_data", latencyData(v, in.getAsJsonObject("heartbeat")));
        v.remove("remote_actions");
        c.json(200, out);
    }

    /**
     * latency_data: how the stream reaches the server, from the heartbeat. bitrate: the bytes per second that
     * arrived since the stream started (what was sent, or less over a slow uplink: Store.streamUplink); quality:
     * that bitrate against the announced video and audio bitrates (-1 while unknown); level: 3 (good) at 80 % or
     * more, 2 at 50 % or more, else 1 (0 while unknown); latency: the ms between the device's clock in the
     * heartbeat and its arrival. A size below 0 means nothing was counted yet.
     */
    private JsonObject latencyData(JsonObject video, JsonObject beat) {
        long now = System.currentTimeMillis();
        long current = beat.has("current_time") ? beat.get("current_time").getAsLong() : now / 1000;
        long start = beat.has("start_time") ? beat.get("start_time").getAsLong() : current;
        long size = beat.has("size") ? beat.get("size").getAsLong() : 0;
        Integer videoBitrate = Store.integer(video, "video_bitrate");
        Integer audioBitrate = Store.integer(video, "audio_bitrate");
        long announced = (videoBitrate == null ? 0 : videoBitrate) + (audioBitrate == null ? 0 : audioBitrate);
        long elapsed = current - start;
        boolean known = elapsed > 0 && size >= 0;
        long received = store.streamUplink > 0 ? Math.min(size, store.streamUplink * elapsed / 8) : size;
        double bitrate = known ? (double) received / elapsed : 0;
        double quality = known && announced > 0 ? bitrate * 8 / announced : -1;
        JsonObject data = new JsonObject();
        data.addProperty("latency", Math.max(0, now - current * 1000));
        data.addProperty("bitrate", bitrate);
        data.addProperty("quality", quality);
        data.addProperty("level", quality < 0 ? 0 : quality >= 0.8 ? 3 : quality >= 0.5 ? 2 : 1);
        return data;
    }

    private void stopVideo(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        JsonObject v = found(c, store.table("videos").first("uuid_hash", m.group(1)), "Video");
        if (v == null) return;
        v.addProperty("state", "stopped");
        v.addProperty("stop_reason", c.field("reason"));
        v.addProperty("updated_at", Store.now());
        c.json(200, videoJson(v));
    }

    private void createAttachment(StandIn.Call c, Matcher m) throws IOException {
        withTicket(c, m, (t, who) -> {
            JsonObject same = store.table("attachments").first("request_id", c.header("X-Request-Id"));
            if (same != null) {
                c.json(200, attachmentJson(same));
                return;
            }
            String fileName = c.field("file_name");
            if (isBlank(fileName)) {
                c.error(422, "invalid", "File name can't be blank");
                return;
            }
            long maxSize = store.settings().has("attachment_max_size") ? store.settings().get("attachment_max_size").getAsLong() : 0;
            Double size = Store.parseDouble(c.field("file_size"));
            if (maxSize > 0 && size != null && size > maxSize) {
                c.error(422, "too_large", "File is too large");
                return;
            }
            JsonObject a = new JsonObject();
            a.add("ticket_id", t.get("id"));
            a.addProperty("title", c.field("attachment[title]"));
            a.addProperty("file_name", fileName.substring(fileName.lastIndexOf('/') + 1));
            a.addProperty("file_size", c.field("file_size"));
            a.addProperty("file_checksum", c.field("file_checksum"));
            a.addProperty("file_extension", c.field("file_type"));
            a.addProperty("mime_type", c.field("mime_type"));
            String taken = c.field("attachment[taken_at]");
            a.addProperty("taken_at", taken == null ? Store.now() : date(taken));
            String created = c.field("attachment[created_at]");
            if (created != null) a.addProperty("created_at", date(created));
            newMedia("attachments", "attachment", a, fileName, c);
            c.json(201, attachmentJson(a));
        });
    }

    /** models.Attachment: the row plus its upload data under "uploading" (uuid_hash, bucket, key, policy, signature). */
    private JsonObject attachmentJson(JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonObject uploading = new JsonObject();
        uploading.add("uuid_hash", a.get("uuid_hash"));
        uploading.add("bucket", store.settings().get("uploading_bucket"));
        uploading.add("key", a.get("uploading_key"));
        uploading.add("policy", a.get("uploading_policy"));
        uploading.add("signature", a.get("uploading_signature"));
        o.add("uploading", uploading);
        return o;
    }

    private JsonObject mediaByUuid(String type, String uuid) {
        String t = type == null ? "" : type.toLowerCase(Locale.US);
        for (String table : new String[]{"photos", "videos", "attachments"}) {
            if (!t.isEmpty() && !table.startsWith(t)) continue;
            JsonObject row = store.table(table).first("uuid_hash", uuid);
            if (row != null) return row;
        }
        return null;
    }

    private void uploadProgress(StandIn.Call c, Matcher m) throws IOException {
        JsonObject row = found(c, mediaByUuid(c.field("upload_type"), c.field("uuid_hash")), "Upload");
        if (row == null) return;
        Integer percent = Store.parseInt(c.field("percent"));
        row.addProperty("upload_progress", percent == null ? 0 : Math.max(0, Math.min(100, percent)));
        if (!"uploaded".equals(Store.str(row, "state"))) row.addProperty("state", "uploading");
        c.json(200, new JsonObject());
    }

    private void uploadComplete(StandIn.Call c, Matcher m) throws IOException {
        JsonObject row = found(c, mediaByUuid(c.field("upload_type"), c.field("uuid_hash")), "Upload");
        if (row == null) return;
        JsonObject content = store.table("contents").get(Store.integer(row, "content_id"));
        if (content == null || !store.objects.containsKey(Store.str(content, "object"))) {
            c.error(422, "not_uploaded", "The file is not in the storage yet");
            return;
        }
        if (c.field("checksum") != null) row.addProperty("file_checksum", c.field("checksum"));
        row.addProperty("state", "uploaded");
        row.addProperty("upload_progress", 100);
        row.addProperty("updated_at", Store.now());
        c.json(200, new JsonObject());
    }

    private void syncError(StandIn.Call c, Matcher m) throws IOException {
        for (JsonElement e : array(c.json(), "files")) {
            JsonObject row = new JsonObject();
            row.add("file", e);
            row.addProperty("created_at", Store.now());
            store.table("sync_errors").add(row);
        }
        c.json(200, new JsonObject());
    }

    // --- reports and downloads ---

    private void reportSettings(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        if (m.group(1) != null) {
            JsonObject t = store.table("tickets").get(Integer.valueOf(m.group(1)));
            if (t == null || !sees(who, t)) {
                c.error(404, "not_found", "Ticket not found");
                return;
            }
        }
        c.json(200, store.reportSettings);
    }

    private void createReport(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        JsonObject in = c.json();
        JsonObject t = store.table("tickets").get(Store.integer(in, "ticket_id"));
        if (t == null || !sees(who, t)) {
            c.error(422, "invalid", "Ticket not found");
            return;
        }
        JsonObject type = null;
        for (JsonElement e : array(store.reportSettings, "ticket_report_types")) {
            if (e.getAsJsonObject().get("id").getAsInt() == or(Store.integer(in, "report_type_id"), -1)) type = e.getAsJsonObject();
        }
        if (type == null) {
            c.error(422, "invalid", "Report type not found");
            return;
        }
        List<String> lines = new ArrayList<>();
        lines.add(Store.str(type, "name") + " - " + Store.str(t, "display_name") + " (" + Store.str(t, "claim_number") + ")");
        lines.add("Created " + Store.now());
        lines.add("");
        for (JsonElement u : array(type, "questionnaire_units")) {
            JsonObject unit = u.getAsJsonObject();
            String answer = null;
            for (JsonElement a : array(in, "answers")) {
                if (unit.get("id").equals(a.getAsJsonObject().get("question_id"))) answer = Store.str(a.getAsJsonObject(), "content");
            }
            if (unit.has("required") && unit.get("required").getAsBoolean() && isBlank(answer)) {
                c.error(422, "invalid", Store.str(unit, "name") + " is required");
                return;
            }
            lines.add(Store.str(unit, "name") + ": " + (answer == null ? "" : answer));
        }
        lines.add("");
        lines.add("Photos:");
        for (JsonElement p : array(in, "content_attributes")) {
            JsonObject photo = store.table("photos").first("uuid_hash", Store.str(p.getAsJsonObject(), "uuid_hash"));
            if (photo == null) {
                c.error(422, "invalid", "Photo " + Store.str(p.getAsJsonObject(), "uuid_hash") + " not found");
                return;
            }
            lines.add("- " + or(Store.str(p.getAsJsonObject(), "title"), "") + " (" + Store.str(photo, "uuid_hash") + ")");
        }
        JsonObject content = new JsonObject();
        content.addProperty("token", Store.hex(16));
        content.addProperty("file_name", "Report #" + t.get("id") + ".pdf");
        content.addProperty("content_type", "application/pdf");
        store.table("contents").add(content);
        store.contentBytes.put(content.get("id").getAsInt(), pdf(lines));
        JsonObject report = new JsonObject();
        report.add("ticket_id", t.get("id"));
        report.add("report_type_id", type.get("id"));
        report.add("content_id", content.get("id"));
        report.add("answers", in.get("answers"));
        report.add("content_attributes", in.get("content_attributes"));
        report.addProperty("created_at", Store.now());
        store.table("reports").add(report);
        c.json(201, reportJson(report));
    }

    private JsonObject reportJson(JsonObject report) {
        JsonObject content = store.table("contents").get(Store.integer(report, "content_id"));
        JsonObject download = new JsonObject();
        download.addProperty("url", downloadPath(content));
        download.addProperty("ready", true);
        JsonObject c = new JsonObject();
        c.add("id", content.get("id"));
        c.addProperty("content_type", "application/pdf");
        c.add("download", download);
        JsonObject o = new JsonObject();
        o.add("id", report.get("id"));
        o.addProperty("status", "completed");
        o.add("content", c);
        return o;
    }

    private void report(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        JsonObject report = store.table("reports").get(Integer.valueOf(m.group(1)));
        JsonObject t = report == null ? null : store.table("tickets").get(Store.integer(report, "ticket_id"));
        if (t == null || !sees(who, t)) {
            c.error(404, "not_found", "Report not found");
            return;
        }
        c.json(200, reportJson(report));
    }

    /** Link to a content entity, without scheme as the app expects ("https://" + url). */
    private static String downloadPath(JsonObject content) {
        return StandIn.API_URL.substring("https://".length()) + "/api/content_entities/" + content.get("id")
                + "/download?t=" + Store.str(content, "token");
    }

    private boolean available(JsonObject content) {
        return store.objects.containsKey(Store.str(content, "object")) || store.contentBytes.containsKey(content.get("id").getAsInt());
    }

    private void download(StandIn.Call c, Matcher m) throws IOException {
        JsonObject content = store.table("contents").get(Integer.valueOf(m.group(1)));
        if (content == null || !Store.str(content, "token").equals(c.query("t"))) {
            c.error(404, "not_found", "File not found");
            return;
        }
        byte[] data = store.objects.get(Store.str(content, "object"));
        if (data == null) data = store.contentBytes.get(content.get("id").getAsInt());
        if (data == null) {
            c.error(404, "not_found", "File not uploaded yet");
            return;
        }
        String name = or(Store.str(content, "file_name"), "file");
        c.exchange.getResponseHeaders().set("Content-Disposition",
                "attachment; filename*=UTF-8''" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
        c.bytes(200, or(Store.str(content, "content_type"), "application/octet-stream"), data);
    }

    /** A one-page PDF with the given lines of text. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 750 Td 16 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    // --- users ---

    private JsonObject userJson(JsonObject user) {
        JsonObject o = profile(user);
        o.add("token", JsonNull.INSTANCE);
        if (user.has("avatar_key")) {
            JsonObject uploading = new JsonObject();
            uploading.add("bucket", store.settings().get("uploading_bucket"));
            uploading.add("region", store.settings().get("uploading_region"));
            uploading.add("identity_pool_id", store.settings().get("uploading_identity_pool_id"));
            uploading.add("key", user.get("avatar_key"));
            uploading.add("uuid_hash", user.get("avatar_uuid_hash"));
            o.add("uploading", uploading);
        }
        return o;
    }

    private JsonObject self(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return null;
        if (who.user == null || !who.user.get("id").getAsString().equals(m.group(1))) {
            c.error(403, "forbidden", "Not allowed");
            return null;
        }
        return who.user;
    }

    private void user(StandIn.Call c, Matcher m) throws IOException {
        JsonObject user = self(c, m);
        if (user != null) c.json(200, userJson(user));
    }

    private void updateUser(StandIn.Call c, Matcher m) throws IOException {
        JsonObject user = self(c, m);
        if (user == null) return;
        for (String f : new String[]{"first_name", "last_name", "phone", "email"}) {
            String value = c.field("user[" + f + "]");
            if (value != null) user.addProperty(f, value);
        }
        String complete = c.field("user[is_mobile_registration_complete]");
        if (complete != null) user.addProperty("is_mobile_registration_complete", Boolean.parseBoolean(complete));
        String avatar = c.field("user[photo[file_name]]");
        if (avatar != null) {
            user.addProperty("avatar_uuid_hash", Store.hex(16));
            user.addProperty("avatar_key", "avatars/" + Store.str(user, "avatar_uuid_hash") + "/" + avatar.substring(avatar.lastIndexOf('/') + 1));
        }
        c.json(200, userJson(user));
    }

    private void setLocation(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        if (who.user == null) {
            c.error(403, "forbidden", "Not allowed");
            return;
        }
        JsonObject location = new JsonObject();
        location.addProperty("latitude", Store.parseDouble(c.field("user[location][latitude]")));
        location.addProperty("longitude", Store.parseDouble(c.field("user[location][longitude]")));
        Integer hours = Store.parseInt(c.field("user[available_period]"));
        who.user.add("location", location);
        who.user.addProperty("available_to", Store.date(System.currentTimeMillis() + (hours == null ? 0 : hours) * 3600000L));
        who.user.addProperty("location_updated_at", Store.now());
        c.json(200, availability(who.user));
    }

    private static JsonObject availability(JsonObject user) {
        JsonObject o = new JsonObject();
        o.add("id", user.get("id"));
        o.add("available_to", user.has("available_to") ? user.get("available_to") : JsonNull.INSTANCE);
        o.add("location", user.has("location") ? user.get("location") : JsonNull.INSTANCE);
        o.add("updated_at", user.has("location_updated_at") ? user.get("location_updated_at") : JsonNull.INSTANCE);
        return o;
    }

    private void deleteLocation(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        if (who.user == null) {
            c.error(403, "forbidden", "Not allowed");
            return;
        }
        who.user.remove("location");
        who.user.remove("available_to");
        who.user.addProperty("location_updated_at", Store.now());
        c.json(200, availability(who.user));
    }

    // --- VoIP ---

    private void voipToken(StandIn.Call c, Matcher m) throws IOException {
        withTicket(c, m, (t, who) -> {
            JsonObject call = newCall("ticket_id", t.get("id"));
            call.addProperty("phone", c.field("audio[phone]"));
            c.json(201, callJson(call));
        });
    }

    /** A call the server keeps for a ticket or a ref code, with an access token for the call service. */
    private JsonObject newCall(String owner, JsonElement ownerId) {
        JsonObject call = new JsonObject();
        call.add(owner, ownerId);
        call.addProperty("access_token", Store.hex(24));
        call.addProperty("uuid_hash", Store.hex(16));
        call.addProperty("created_at", Store.now());
        return store.table("calls").add(call);
    }

    private static JsonObject callJson(JsonObject call) {
        JsonObject out = new JsonObject();
        out.add("id", call.get("id"));
        out.add("access_token", call.get("access_token"));
        out.add("uuid_hash", call.get("uuid_hash"));
        out.addProperty("cancel_url", "api/calls/" + call.get("id") + "/cancel");
        return out;
    }

    /** A check-in token, the code of a ref code of this ticket, checks the customer in: the details carry that ref code. */
    private JsonObject checkIn(StandIn.Call c, JsonObject t, JsonObject details) {
        String code = c.query("checkin[token]");
        JsonObject ref = code == null ? null : store.table("ref_codes").first("code", code);
        if (ref != null && t.get("id").equals(ref.get("ticket_id"))) {
            ref.addProperty("status", "checked_in");
            ref.addProperty("updated_at", Store.now());
            details.add("ref_code", ref.deepCopy());
        }
        return details;
    }

    private void createRefCode(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        String code = c.field("code");
        if (isBlank(code)) {
            c.error(422, "invalid", "Code can't be blank");
            return;
        }
        JsonObject ref = new JsonObject();
        ref.addProperty("code", code);
        ref.addProperty("token", c.field("token"));
        ref.addProperty("demonstration_id", Store.parseInt(c.field("demonstration_id")));
        ref.addProperty("availability_status", c.field("availability_status"));
        if (who.user != null) ref.add("user_id", who.user.get("id"));
        ref.addProperty("created_at", Store.now());
        c.json(201, store.table("ref_codes").add(ref));
    }

    private void deleteRefCode(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        if (store.table("ref_codes").remove(Integer.valueOf(m.group(1))) == null) {
            c.error(404, "not_found", "Ref code not found");
            return;
        }
        c.bytes(204, null, null);
    }

    /** A dial of a ref code: the call to the code's holder, with an access token for the call service. */
    private void dial(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        JsonObject ref = found(c, store.table("ref_codes").first("code", m.group(1)), "Ref code");
        if (ref == null) return;
        ref.addProperty("availability_status", c.query("availability_status"));
        JsonObject out = callJson(newCall("ref_code_id", ref.get("id")));
        JsonObject holder = store.table("users").get(Store.integer(ref, "user_id"));
        out.add("user", holder == null ? JsonNull.INSTANCE : profile(holder));
        c.json(200, out);
    }

    private void cancelCall(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        JsonObject call = found(c, store.table("calls").get(Integer.valueOf(m.group(1))), "Call");
        if (call == null) return;
        call.addProperty("cancelled_at", date(c.field("date")));
        c.json(200, new JsonObject());
    }

    private void audio(StandIn.Call c, Matcher m) throws IOException {
        Who who = signedIn(c);
        if (who == null) return;
        JsonObject call = found(c, store.table("calls").first("uuid_hash", m.group(1)), "Audio");
        if (call == null) return;
        c.json(200, call);
    }

    // --- small helpers ---

    private static final DateTimeFormatter IN_DATES = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd'T'HH:mm:ss").optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
            .optionalStart().appendPattern("XXX").optionalEnd().optionalStart().appendPattern("XX").optionalEnd()
            .toFormatter(Locale.US);

    /** A date the app sent (ISO forms, with or without millis and offset colon) in the form the app reads. */
    static String date(String in) {
        if (in == null || in.isEmpty()) return Store.now();
        try {
            return Store.date(OffsetDateTime.parse(in.trim(), IN_DATES).toInstant().toEpochMilli());
        } catch (RuntimeException e) {
            return Store.now();
        }
    }

    private static String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec("stand-in-upload-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray array(JsonObject o, String name) {
        return o != null && o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonArray list(String... values) {
        JsonArray out = new JsonArray();
        for (String v : values) out.add(v);
        return out;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String or(String value, String otherwise) {
        return value == null ? otherwise : value;
    }

    private static List<String> nonBlank(String... values) {
        List<String> out = new ArrayList<>();
        for (String v : values) if (!isBlank(v)) out.add(v);
        return out;
    }
}
