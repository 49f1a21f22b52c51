// Stand-in for the app's backend, which can't be had: a small HTTP server on localhost, written from the app's
// calls (app/api/ApiRequests). It keeps accounts, stores lists, products and dictionary entries with their field
// clocks, merges what devices PUT, returns what a device hasn't seen by revision, and shares a list with the
// accounts whose e-mails the list carries. It sells nothing: receipts and promo codes never make an account premium.
package backend;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.locks.Lock;
import java.util.regex.Pattern;

/**
 * Run with a port, or 0 for a free one: java backend.Backend [port]. Every answer is a JSON object.
 */
public class Backend {

    /** Lists a free account may keep, and the e-mails a free account may share one list with. */
    static final int FREE_LISTS = 8;
    static final int FREE_SHARES = 1;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern PIN = Pattern.compile("\\d{4}");

    final Store store = new Store();
    private final HttpServer server;
    /** What the app asked, in order ("GET /promo?code=X"), for tests to read. */
    public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        store.addBanner("welcome", "Welcome", "<h3>Welcome</h3><p>Lists sync between your devices.</p>");
        store.addCampaign("house", "footer", "pie", "welcome");
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("Backend stand-in on " + backend.url());
    }

    public Backend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * What another device's running sync of the account holds: while a test holds it, syncs of the account answer
     * 423.
     */
    public Lock syncLock(String login) {
        return store.byLogin(login).lock;
    }

    /** What tests set: the banner that restrictions offer at a discount (none while null). */
    public volatile String discountBannerId;

    /** For tests: a house banner that GET /banners/{id} serves, and a campaign of its name that shows it at the place. */
    public Backend banner(String id, String place) {
        store.addBanner(id, id, "<p>" + id + "</p>");
        if (place != null) {
            store.addCampaign(id, place, "pie", id);
        }
        return this;
    }

    /** For tests: the active campaigns as these chains of names (JSON), in place of one chain per campaign. */
    public Backend adChains(String chains) {
        store.chains = Json.parse(chains).asArray();
        return this;
    }

    /** What the device with this client id last sent to POST /device, or null. */
    public JsonObject device(String clientId) {
        return store.devices.get(clientId);
    }

    /** For tests: the account's e-mail changes, as on the website, in the lists it shares too. */
    public void changeEmail(String login, String email) {
        store.changeEmail(store.byLogin(login), email);
    }

    /** The base URL that the app's host setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        Answer answer;
        try {
            answer = route(exchange);
        } catch (RuntimeException e) {
            answer = new Answer(400, new JsonObject().add("error", String.valueOf(e.getMessage())));
        }
        byte[] body = answer.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Answer route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : Json.parse(text).asObject();
        Store.Account account = store.account(credentials(exchange.getRequestHeaders().getFirst("Authorization")));

        if (method.equals("POST") && path.equals("/user")) {
            return register(body);
        }
        if (method.equals("POST") && path.equals("/password_resets")) {
            String email = string(body, "email");
            return store.byEmail(email) != null ? ok(new JsonObject())
                    : new Answer(404, new JsonObject().add("error", "No account has the e-mail " + email));
        }
        if (path.equals("/ad/v2")) {
            return ok(store.adConfig());
        }
        if (path.startsWith("/banners/")) {
            JsonObject banner = store.banner(path.substring("/banners/".length()));
            return banner == null ? new Answer(404, new JsonObject().add("error", "No such banner")) : ok(banner);
        }
        if (path.equals("/restrictions")) {
            return ok(restrictions(account));
        }
        if (path.equals("/promo")) {
            return ok(new JsonObject().add("enabled", false));
        }
        if (method.equals("POST") && path.equals("/device")) {
            store.devices.put(string(body, "client_id"), body);
            return ok(new JsonObject());
        }
        if (account == null) {
            return new Answer(401, new JsonObject().add("errors", new JsonObject().add("pin", "Wrong login or PIN")));
        }
        if (method.equals("GET") && path.equals("/bauth")) {
            return ok(new JsonObject().add("login", account.login).add("email", account.email)
                    .add("subscribed", account.subscribed));
        }
        if (method.equals("DELETE") && path.startsWith("/bauth/")) {
            store.devices.remove(path.substring("/bauth/".length()));
            return ok(new JsonObject());
        }
        if (method.equals("DELETE") && path.equals("/v4.0/users")) {
            store.delete(account);
            return ok(new JsonObject());
        }
        if (method.equals("PUT") && path.equals("/subscribe")) {
            account.subscribed = true;
            return ok(new JsonObject());
        }
        if (method.equals("POST") && path.equals("/receipt/android")) {
            return ok(new JsonObject().add("valid", false));
        }
        if (path.equals("/sync/v2.0.2")) {
            if (!account.lock.tryLock()) {
                return new Answer(423, new JsonObject().add("error", "Another sync of this account is running"));
            }
            try {
                if (method.equals("PUT")) {
                    String problem = store.put(account, body);
                    return problem == null ? ok(new JsonObject())
                            : new Answer(422, new JsonObject().add("error", problem));
                }
                return ok(store.get(account, body));
            } finally {
                account.lock.unlock();
            }
        }
        return new Answer(404, new JsonObject().add("error", "No endpoint " + method + " " + path));
    }

    private Answer register(JsonObject body) {
        String login = string(body, "login");
        String pin = string(body, "pin");
        String email = string(body, "email");
        JsonObject errors = new JsonObject();
        if (login.isEmpty()) {
            errors.add("login", "Login is empty");
        }
        if (!PIN.matcher(pin).matches()) {
            errors.add("pin", "The PIN must be 4 digits");
        }
        if (!EMAIL.matcher(email).matches()) {
            errors.add("email", "The e-mail is invalid");
        }
        if (!errors.isEmpty()) {
            return new Answer(400, new JsonObject().add("errors", errors));
        }
        if (store.byLogin(login) != null || store.byEmail(email) != null) {
            return new Answer(401, new JsonObject().add("errors", new JsonObject().add("login", "This login or e-mail is taken")));
        }
        JsonValue subscribed = body.get("subscribed");
        Store.Account account = store.register(login, pin, email, subscribed != null && subscribed.asBoolean());
        return new Answer(201, new JsonObject().add("login", account.login).add("email", account.email));
    }

    /** The free plan: no stand-in sells anything, so every account has the free limits. */
    private JsonObject restrictions(Store.Account account) {
        JsonObject result = new JsonObject()
                .add("premium", false)
                .add("lists_limit", FREE_LISTS)
                .add("share_limit", FREE_SHARES)
                .add("lists", account == null ? 0 : store.visibleLists(account).size());
        if (discountBannerId != null) {
            result.add("discountBannerId", discountBannerId);
        }
        return result;
    }

    /** login and PIN from "Basic base64(login:pin)"; the scheme is matched without regard to case. */
    static String[] credentials(String header) {
        if (header == null || !header.regionMatches(true, 0, "basic ", 0, 6)) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    static String string(JsonObject object, String name) {
        JsonValue value = object.get(name);
        return value == null || !value.isString() ? "" : value.asString().trim();
    }

    private static Answer ok(JsonObject body) {
        return new Answer(200, body);
    }

    private static class Answer {
        final int status;
        final JsonObject body;

        Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }
}
