// Stand-in for the app's backend (see Backend): its accounts and their synced data, kept in memory.
package backend;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lists are kept once for all accounts; an account sees the lists whose "emails" field holds its e-mail.
 * Dictionary entries are kept per account. Every stored change takes the next revision, and a device is sent what
 * changed after the revisions it names.
 */
class Store {

    static class Field {
        JsonValue value;
        double changedAt;
        final Map<String, Integer> clocks = new HashMap<>();
        long revision;
    }

    static class Entity {
        final Map<String, Field> fields = new LinkedHashMap<>();
        final Map<String, Entity> items = new LinkedHashMap<>();
        long revision;
    }

    static class Account {
        String login;
        String pin;
        String email;
        boolean subscribed;
        final Map<String, Entity> uniques = new LinkedHashMap<>();
        long uniquesRevision;
        final ReentrantLock lock = new ReentrantLock();
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Entity> lists = new LinkedHashMap<>();
    private final Map<String, JsonObject> banners = new LinkedHashMap<>();
    private final JsonArray campaigns = new JsonArray();
    final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    JsonArray chains;
    private long revision;

    synchronized Account register(String login, String pin, String email, boolean subscribed) {
        Account account = new Account();
        account.login = login;
        account.pin = pin;
        account.email = email.toLowerCase();
        account.subscribed = subscribed;
        accounts.put(login, account);
        return account;
    }

    synchronized Account byLogin(String login) {
        return accounts.get(login);
    }

    synchronized Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /** The account that login (or its e-mail) and PIN name, or null. */
    synchronized Account account(String[] credentials) {
        if (credentials == null) {
            return null;
        }
        Account account = byLogin(credentials[0]);
        if (account == null) {
            account = byEmail(credentials[0]);
        }
        return account != null && account.pin.equals(credentials[1]) ? account : null;
    }

    /** The account goes, and with it the lists that no other account sees. */
    synchronized void delete(Account account) {
        accounts.remove(account.login);
        lists.values().removeIf(list -> accounts.values().stream().noneMatch(other -> sharedWith(list, other)));
    }

    synchronized void changeEmail(Account account, String email) {
        for (Entity list : lists.values()) {
            if (sharedWith(list, account)) {
                JsonArray emails = new JsonArray();
                for (JsonValue value : list.fields.get("emails").value.asArray()) {
                    emails.add(value.asString().equalsIgnoreCase(account.email) ? email : value.asString());
                }
                list.fields.get("emails").value = emails;
            }
        }
        account.email = email;
    }

    synchronized List<String> visibleLists(Account account) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Entity> list : lists.entrySet()) {
            if (sharedWith(list.getValue(), account)) {
                result.add(list.getKey());
            }
        }
        return result;
    }

    private static boolean sharedWith(Entity list, Account account) {
        Field emails = list.fields.get("emails");
        if (emails == null || !emails.value.isArray()) {
            return false;
        }
        for (JsonValue email : emails.value.asArray()) {
            if (email.isString() && email.asString().trim().equalsIgnoreCase(account.email)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Merges a device's PUT. Returns null, or what makes the body unusable (then nothing is stored): a new list
     * without a name or a new product without a title.
     */
    synchronized String put(Account account, JsonObject body) {
        JsonObject uniques = object(object(body, "unique_items"), "entities");
        JsonObject putLists = object(body, "lists");
        for (JsonObject.Member member : putLists) {
            Entity list = lists.get(member.getName());
            JsonObject listJson = member.getValue().asObject();
            if (list == null && !object(listJson, "fields").names().contains("name")) {
                return "The new list " + member.getName() + " has no name";
            }
            for (JsonObject.Member item : object(listJson, "items")) {
                boolean known = list != null && list.items.containsKey(item.getName());
                if (!known && !object(item.getValue().asObject(), "fields").names().contains("title")) {
                    return "The new product " + item.getName() + " has no title";
                }
            }
        }
        for (JsonObject.Member member : uniques) {
            Entity unique = account.uniques.computeIfAbsent(member.getName(), name -> new Entity());
            account.uniquesRevision = Math.max(account.uniquesRevision, merge(unique, member.getValue().asObject()));
        }
        for (JsonObject.Member member : putLists) {
            Entity list = lists.get(member.getName());
            if (list != null && !sharedWith(list, account)) {
                continue;
            }
            if (list == null) {
                list = new Entity();
                lists.put(member.getName(), list);
            }
            JsonObject listJson = member.getValue().asObject();
            merge(list, listJson);
            for (JsonObject.Member item : object(listJson, "items")) {
                Entity product = list.items.computeIfAbsent(item.getName(), name -> new Entity());
                list.revision = Math.max(list.revision, merge(product, item.getValue().asObject()));
            }
        }
        return null;
    }

    /** Merges an entity's "fields" by their clocks; returns the entity's revision. */
    private long merge(Entity entity, JsonObject entityJson) {
        for (JsonObject.Member member : object(entityJson, "fields")) {
            Field field = entity.fields.computeIfAbsent(member.getName(), name -> new Field());
            if (merge(field, member.getName(), member.getValue().asObject())) {
                field.revision = ++revision;
                entity.revision = field.revision;
            }
        }
        return entity.revision;
    }

    /**
     * The device's value is taken when its clocks are ahead. When both sides are ahead (a conflict) the later
     * change wins, and e-mails are joined. Clocks keep the higher sequence of each device. True when stored.
     */
    private static boolean merge(Field field, String name, JsonObject incoming) {
        boolean deviceAhead = false;
        boolean storeAhead = false;
        JsonObject clocks = object(incoming, "clocks");
        for (JsonObject.Member clock : clocks) {
            int sequence = clock.getValue().asInt();
            int stored = field.clocks.getOrDefault(clock.getName(), 0);
            deviceAhead |= sequence > stored;
            storeAhead |= sequence < stored;
        }
        for (Map.Entry<String, Integer> stored : field.clocks.entrySet()) {
            storeAhead |= stored.getValue() > 0 && clocks.get(stored.getKey()) == null;
        }
        if (!deviceAhead) {
            return false;
        }
        double changedAt = incoming.getDouble("changed_at", 0);
        JsonValue value = incoming.get("value");
        if (!storeAhead || field.value == null || changedAt > field.changedAt) {
            field.value = value;
            field.changedAt = changedAt;
        } else if (name.equals("emails") && value.isArray() && field.value.isArray()) {
            JsonArray joined = new JsonArray();
            for (JsonValue email : field.value.asArray()) {
                joined.add(email);
            }
            for (JsonValue email : value.asArray()) {
                if (!field.value.asArray().values().contains(email)) {
                    joined.add(email);
                }
            }
            field.value = joined;
        }
        for (JsonObject.Member clock : clocks) {
            field.clocks.merge(clock.getName(), clock.getValue().asInt(), Math::max);
        }
        return true;
    }

    /**
     * What the device has not seen: the body names the revisions it has, per list idx and under "revision" for the
     * dictionary. A list that it knows and no longer sees is sent too, so its e-mails tell the device to drop it.
     */
    synchronized JsonObject get(Account account, JsonObject known) {
        long uniquesSeen = known.getLong("revision", 0);
        JsonObject entities = new JsonObject();
        for (Map.Entry<String, Entity> unique : account.uniques.entrySet()) {
            JsonObject fields = fields(unique.getValue(), uniquesSeen);
            if (!fields.isEmpty()) {
                entities.add(unique.getKey(), new JsonObject().add("fields", fields));
            }
        }
        JsonObject result = new JsonObject()
                .add("email", account.email)
                .add("time", System.currentTimeMillis() / 1000.0)
                .add("unique_items", new JsonObject().add("force", false)
                        .add("revision", account.uniquesRevision).add("entities", entities));
        JsonObject listsJson = new JsonObject();
        for (Map.Entry<String, Entity> entry : lists.entrySet()) {
            Entity list = entry.getValue();
            long seen = known.getLong(entry.getKey(), 0);
            boolean visible = sharedWith(list, account);
            if (list.revision <= seen || !visible && known.get(entry.getKey()) == null) {
                continue;
            }
            JsonObject items = new JsonObject();
            for (Map.Entry<String, Entity> item : list.items.entrySet()) {
                JsonObject fields = fields(item.getValue(), seen);
                if (!fields.isEmpty()) {
                    items.add(item.getKey(), new JsonObject().add("fields", fields));
                }
            }
            listsJson.add(entry.getKey(), new JsonObject().add("force", false).add("revision", list.revision)
                    .add("fields", fields(list, 0)).add("items", items));
        }
        return result.add("lists", listsJson);
    }

    private static JsonObject fields(Entity entity, long seen) {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, Field> entry : entity.fields.entrySet()) {
            Field field = entry.getValue();
            if (field.revision > seen) {
                JsonObject clocks = new JsonObject();
                field.clocks.forEach(clocks::add);
                result.add(entry.getKey(), new JsonObject().add("value", field.value)
                        .add("changed_at", field.changedAt).add("clocks", clocks));
            }
        }
        return result;
    }

    synchronized void addBanner(String id, String title, String body) {
        banners.put(id, new JsonObject().add("title", title).add("body", body));
    }

    synchronized JsonObject banner(String id) {
        JsonObject banner = banners.get(id);
        return banner == null ? null : new JsonObject().add(id, banner);
    }

    /** A campaign that shows a provider's ads at one place; "pie" is the house banner with the given id. */
    synchronized void addCampaign(String name, String place, String provider, String bannerId) {
        JsonObject params = new JsonObject().add("bannerId", bannerId);
        campaigns.add(new JsonObject().add("name", name).add("places", new JsonArray()
                .add(new JsonObject().add("name", place).add("provider", provider).add("params", params))));
    }

    /** Every campaign is active, each in a chain of its own, unless chains are set. */
    synchronized JsonObject adConfig() {
        if (chains != null) {
            return new JsonObject().add("active_campaigns", chains).add("campaigns", campaigns);
        }
        JsonArray active = new JsonArray();
        for (JsonValue campaign : campaigns) {
            active.add(new JsonArray().add(campaign.asObject().get("name")));
        }
        return new JsonObject().add("active_campaigns", active).add("campaigns", campaigns);
    }

    private static JsonObject object(JsonObject parent, String name) {
        JsonValue value = parent.get(name);
        return value != null && value.isObject() ? value.asObject() : new JsonObject();
    }
}
