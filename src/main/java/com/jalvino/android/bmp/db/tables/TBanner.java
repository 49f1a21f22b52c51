/*
 * Stores banners, each keyed by a string id with a title and body, in a table named with a
 * date-style suffix. Rows are created or refreshed from a JSON object whose first key is the
 * banner id. A banner is fetched by that id, and TBannerCampaign uses this lookup to find the
 * banner a campaign points to. All rows can be cleared at once.
 */
package com.jalvino.android.bmp.db.tables;

import com.eclipsesource.json.JsonObject;

import android.database.DatabaseUtils;

import com.activeandroid.sebbia.Model;
import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;
import com.jalvino.android.bmp.db.Operation;

import java.util.Iterator;

@SuppressWarnings("UnusedDeclaration")
@Table(name = "banners_20151223", id = "_id")
public class TBanner extends Model {
    @Column(name = "idx", index = true)
    public String idx;
    @Column(name = "title")
    public String title;
    @Column(name = "body")
    public String body;

    public TBanner() {
        super();
    }

    // Only the first key of params is used; it is the banner id.
    public static TBanner createOrUpdate(JsonObject params) {
        // Iterating names() instead of reading a fixed key lets the caller use the banner id
        // itself as the key.
        Iterator<String> iterator = params.names().iterator();
        if (iterator.hasNext()) {
            String bannerId = iterator.next();
            // An existing row is reused so that saving updates it in place instead of adding a
            // second row with the same idx.
            TBanner result = get(bannerId);
            if (result == null) {
                result = new TBanner();
                result.idx = bannerId;
            }
            JsonObject bannerParams = params.get(bannerId).asObject();
            result.title = bannerParams.get("title").asString();
            result.body = bannerParams.get("body").asString();
            // Title and body are overwritten on every call, so a repeat call for the same id
            // replaces the old text.
            result.save();
            return result;
        }
        // An empty params object produces no row and returns null.
        return null;
    }

    protected static TBanner get(String bannerId) {
        // sqlEscapeString quotes the id as an SQL string literal before it goes into the where
        // clause.
        return new Select().from(TBanner.class).where(Operation.eq("idx", DatabaseUtils.sqlEscapeString(bannerId))).executeSingle();
    }


    public static void removeAll() {
        new Delete().from(TBanner.class).execute();
    }
}
