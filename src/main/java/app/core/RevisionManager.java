package app.core;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.jalvino.android.bmp.db.tables.TList;

/**
 * Sync revisions, one per list idx and one under "revision" for the dictionary, kept as one JSON
 * object in the preferences. The object is also the body of a sync GET.
 */
public class RevisionManager {

    private static final String REVISIONS_KEY = "revisions";
    private static final String OLD_REVISION_KEY = "revision";

    public static synchronized JsonObject getRevisions() {
        String revisions = SharedData.preferences.getString(REVISIONS_KEY, "");
        return revisions.isEmpty() ? new JsonObject() : Json.parse(revisions).asObject();
    }

    private static void saveRevisions(JsonObject revisions) {
        SharedData.preferences.edit().putString(REVISIONS_KEY, revisions.toString()).commit();
    }

    /**
     * 0 when nothing is stored for the key.
     */
    public static synchronized int getRevision(String key) {
        JsonValue revision = getRevisions().get(key);
        return revision == null ? 0 : revision.asInt();
    }

    public static synchronized void putRevision(String key, int revision) {
        saveRevisions(getRevisions().set(key, revision));
    }

    public static synchronized void removeRevision(String key) {
        saveRevisions(getRevisions().remove(key));
    }

    public static synchronized void clearRevisions() {
        saveRevisions(new JsonObject());
    }

    /**
     * Old versions kept one revision for all data: every list and the dictionary start from it.
     */
    public static synchronized void updateRevisions() {
        int revision = SharedData.preferences.getInt(OLD_REVISION_KEY, 0);
        JsonObject revisions = getRevisions();
        for (TList list : TList.getAllWithDeleted()) {
            revisions.set(list.idx, revision);
        }
        saveRevisions(revisions.set(OLD_REVISION_KEY, revision));
    }
}
