/*
 * Generic helpers that query and delete records of any RealmObject class through a Realm the
 * caller opens and owns. Each delete opens and commits its own write transaction around the
 * change. closeDb is the only method that closes the Realm. configuration builds the settings used
 * to open it.
 */
package com.welvilor.interactive.skh.global.utility;

import android.content.Context;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.List;

public class RealmFunctions {
    public RealmFunctions() {
    }

    public <T extends RealmObject> List<T> getAllList(Realm realm, Class<T> _class) {
        return realm.where(_class).findAll();
    }

    public <T extends RealmObject> List<T> getListByValue(Realm realm, Class<T> _class, String key, String value) {
        // contains matches substrings ignoring case, so value "ann" matches "Joanna".
        return realm.where(_class).contains(key, value, Case.INSENSITIVE).findAll();
    }

    /**
     * Deletes only the first substring match; with no match it returns false without opening a
     * transaction.
     */
    public <T extends RealmObject> boolean deleteRecordByValue(Realm realm, Class<T> _class, String key, String value) {
        T record = realm.where(_class).contains(key, value, Case.INSENSITIVE).findFirst();
        if (record == null) {
            return false;
        }
        realm.beginTransaction();
        record.removeFromRealm();
        realm.commitTransaction();
        return true;
    }

    public <T extends RealmObject> T getValue(Realm realm, Class<T> _class, String name, String value) {
        // Exact equality rather than substring, unlike the contains-based methods; null when
        // nothing matches.
        return realm.where(_class).equalTo(name, value).findFirst();
    }

    public <T extends RealmObject> boolean deleteAllRows(Realm realm, Class<T> _class) {
        RealmResults<T> results = realm.where(_class).findAll();
        realm.beginTransaction();
        results.clear();
        realm.commitTransaction();
        // The results are live, so after clear() they read size 0 once the delete has taken
        // effect.
        return results.size() == 0;
    }

    /**
     * position indexes the order returned by findAll.
     */
    public <T extends RealmObject> void deleteRow(Realm realm, Class<T> _class, int position) {
        List<T> rows = getAllList(realm, _class);
        realm.beginTransaction();
        rows.remove(position);
        realm.commitTransaction();
    }

    public void closeDb(Realm realm) {
        if (realm != null) {
            realm.close();
        }
    }

    /**
     * Returns null for a null context, so callers must check before using it. A schema change that
     * needs migration deletes the stored database and its data instead of migrating.
     */
    public RealmConfiguration configuration(Context context) {
        if (context == null) {
            return null;
        }
        return new RealmConfiguration.Builder(context)
                .name("Mfox.realm")
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .build();
    }
}
