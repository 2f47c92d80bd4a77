// Stands in for Realm Java 0.87's io.realm.Realm: no registry here serves Realm before 1.0, and
// later Realm needs a native library that the JVM lacks. This one keeps the objects in memory.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An in-memory object store. Stores are kept per configuration name in a static map, so what is
 * written stays for the life of the process, across getInstance() and close().
 */
public class Realm {

    private static final Map<String, Store> stores = new HashMap<>();

    private final Store store;

    /**
     * The objects of one configuration name, one list per model class.
     */
    private static class Store {
        final long schemaVersion;
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

        Store(long schemaVersion) {
            this.schemaVersion = schemaVersion;
        }
    }

    private Realm(Store store) {
        this.store = store;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (stores) {
            Store store = stores.get(configuration.name);
            if (store == null
                    || (store.schemaVersion != configuration.schemaVersion && configuration.deleteRealmIfMigrationNeeded)) {
                store = new Store(configuration.schemaVersion);
                stores.put(configuration.name, store);
            }
            return new Realm(store);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, objects(clazz));
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        object.realm = this;
        table(clazz).add(object);
        return object;
    }

    /**
     * Writes go straight into the store, so a transaction has nothing to stage or publish.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /**
     * The store outlives its instances, so closing one releases nothing.
     */
    public void close() {
    }

    /**
     * Removes every object of the class from the store.
     */
    public void clear(Class<? extends RealmObject> clazz) {
        for (RealmObject object : table(clazz)) {
            object.realm = null;
        }
        table(clazz).clear();
    }

    void delete(RealmObject object) {
        table(object.getClass()).remove(object);
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> objects(Class<E> clazz) {
        return new ArrayList<>((List<E>) (List<?>) table(clazz));
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = store.tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            store.tables.put(clazz, table);
        }
        return table;
    }
}
