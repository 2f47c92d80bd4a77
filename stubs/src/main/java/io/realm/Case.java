// Stands in for Realm Java 0.87's io.realm.Case: no registry here serves Realm before 1.0, and
// later Realm needs a native library that the JVM lacks.
package io.realm;

/**
 * Whether a string condition of a {@link RealmQuery} tells upper and lower case apart.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
