// Stands in for Realm Java 0.87's io.realm.RealmObject: no registry here serves Realm before
// 1.0, and later Realm needs a native library that the JVM lacks.
package io.realm;

/**
 * Base class of the stored model classes. An object made by {@link Realm#createObject(Class)}
 * remembers its Realm so it can remove itself.
 */
public abstract class RealmObject {

    Realm realm;

    public void removeFromRealm() {
        realm.delete(this);
        realm = null;
    }
}
