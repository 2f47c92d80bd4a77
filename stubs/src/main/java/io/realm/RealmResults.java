// Stands in for Realm Java 0.87's io.realm.RealmResults: no registry here serves Realm before
// 1.0, and later Realm needs a native library that the JVM lacks.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The objects a query found. Removing from it (remove(int), clear()) also deletes the objects
 * from the store.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> objects;

    RealmResults(Realm realm, List<E> objects) {
        this.realm = realm;
        this.objects = new ArrayList<>(objects);
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    @Override
    public E remove(int location) {
        E object = objects.remove(location);
        realm.delete(object);
        object.realm = null;
        return object;
    }

    @Override
    public void clear() {
        for (E object : objects) {
            realm.delete(object);
            object.realm = null;
        }
        objects.clear();
    }
}
