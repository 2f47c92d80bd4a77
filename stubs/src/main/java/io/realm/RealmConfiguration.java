// Stands in for Realm Java 0.87's io.realm.RealmConfiguration: no registry here serves Realm
// before 1.0, and later Realm needs a native library that the JVM lacks.
package io.realm;

import android.content.Context;

/**
 * Names an in-memory store and the schema version its objects were written with.
 */
public class RealmConfiguration {

    final String name;
    final long schemaVersion;
    final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion = 0;
        private boolean deleteRealmIfMigrationNeeded = false;

        public Builder(Context context) {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        /**
         * A store that was written with another schema version is emptied instead of migrated.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
