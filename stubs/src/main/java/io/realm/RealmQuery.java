// Stands in for Realm Java 0.87's io.realm.RealmQuery: no registry here serves Realm before 1.0,
// and later Realm needs a native library that the JVM lacks.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters the objects of one class. Each condition keeps the objects whose field (read by its
 * declared name, e.g. "event_id") matches; conditions chain as AND.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private List<E> matches;

    RealmQuery(Realm realm, List<E> objects) {
        this.realm = realm;
        this.matches = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> kept = new ArrayList<>();
        for (E object : matches) {
            Object fieldValue = read(object, fieldName);
            if (value == null ? fieldValue == null : value.equals(fieldValue)) {
                kept.add(object);
            }
        }
        matches = kept;
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        List<E> kept = new ArrayList<>();
        for (E object : matches) {
            Object fieldValue = read(object, fieldName);
            if (fieldValue == null) {
                continue;
            }
            String text = fieldValue.toString();
            String part = value;
            if (casing == Case.INSENSITIVE) {
                text = text.toLowerCase(Locale.ROOT);
                part = part.toLowerCase(Locale.ROOT);
            }
            if (text.contains(part)) {
                kept.add(object);
            }
        }
        matches = kept;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, matches);
    }

    /**
     * The first match in creation order, or null when nothing matches.
     */
    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }

    private static Object read(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + object.getClass().getSimpleName());
    }
}
