package com.peldevo.gps;

import java.lang.reflect.Field;

/**
 * Robolectric keeps one class loader for many tests, so the app's singletons would outlive the
 * application they were made for: each test starts by dropping them, as a new process would.
 */
public final class Statics {

    private static final String[] SINGLETONS = {
            "com.peldevo.gps.shared.Settings",
            "com.peldevo.gps.database.SQLHandler",
            "com.peldevo.gps.manager.AppManager",
            "com.peldevo.gps.manager.AdMobManager",
            "com.peldevo.gps.manager.GoogleManager",
            "com.peldevo.gps.manager.SecretManager",
            "com.peldevo.gps.manager.DownloadManager",
            "com.peldevo.gps.parser.NaverParser",
            "com.peldevo.gps.parser.GoogleParser",
    };

    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            set(Class.forName(name), "_instance", null);
        }
        set(com.peldevo.gps.service.AlwaysTopService.class, "IS_SHOW", false);
        set(com.peldevo.gps.service.JoyStickService.class, "IS_SHOW", false);
    }

    /** Reads a private field of an object (or of a class, for a static one). */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String field) throws Exception {
        Class<?> cls = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = find(cls, field);
        return (T) f.get(owner instanceof Class ? null : owner);
    }

    /** Writes a private field of an object (or of a class, for a static one). */
    public static void set(Object owner, String field, Object value) throws Exception {
        Class<?> cls = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        find(cls, field).set(owner instanceof Class ? null : owner, value);
    }

    private static Field find(Class<?> cls, String field) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(field);
    }

    private Statics() {
    }
}
