// Stand-in for the ActiveAndroid ORM, which no registry serves: the Application that opens the
// database at start, written from this project's callers.
package com.activeandroid.sebbia.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.activeandroid.sebbia.Cache;
import com.activeandroid.sebbia.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the database named by the manifest's <application> meta-data: AA_DB_NAME (file name),
 * AA_DB_VERSION (integer) and AA_MODELS (comma-separated model class names).
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Bundle meta;
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (meta == null || meta.getString("AA_DB_NAME") == null || meta.get("AA_DB_VERSION") == null
                || meta.getString("AA_MODELS") == null) {
            throw new IllegalStateException("The manifest needs AA_DB_NAME, AA_DB_VERSION and AA_MODELS meta-data");
        }
        int version = Integer.parseInt(String.valueOf(meta.get("AA_DB_VERSION")).trim());
        List<Class<? extends Model>> models = new ArrayList<>();
        for (String name : meta.getString("AA_MODELS").split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            try {
                models.add(Class.forName(name.trim(), true, getClassLoader()).asSubclass(Model.class));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("No model class " + name.trim(), e);
            }
        }
        Cache.initialize(this, meta.getString("AA_DB_NAME"), version, models);
    }
}
