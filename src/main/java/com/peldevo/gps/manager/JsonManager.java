/*
 * Parses JSON text into arrays and copies a JSON object's values into the same-named public fields
 * of an object by reflection. Supported field types are String, int, long, boolean and double,
 * plus their boxed forms.
 */
package com.peldevo.gps.manager;

import com.peldevo.gps.log.Logger;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonManager {

    private final static String TAG = "JsonManager";

    public static JSONArray get(String content, String value) throws JSONException {
        // Throws JSONException if the text is not an object, or if the key is missing or not an
        // array.
        return new JSONObject(content).getJSONArray(value);
    }

    public static JSONArray get(String value) throws JSONException {
        return new JSONArray(value);
    }

    public static void copy(JSONObject js, Object o) {
        if (js == null || o == null) {
            Logger.i(TAG, "Object Null Exception!");
            return;
        }

        Class<? extends Object> c = o.getClass();
        int mLengthA = js.length();
        int mLengthB = c.getFields().length;

        // Nothing is copied when either side has no entries.
        if (mLengthA == 0 || mLengthB == 0) {
            Logger.i(TAG, "Object Item Length Exception!");
            return;
        }

        Object mData;
        Field mField;

        synchronized (o) {
            // Walks the smaller side. With 2 keys and 5 public fields, each key is looked up as a
            // field, and a key with no field is logged. With more keys than fields, each field is
            // read from the JSON, and a field with no key is logged by set.
            if (mLengthA <= mLengthB) {
                Iterator keys = js.keys();
                while (keys.hasNext()) {
                    mData = keys.next();
                    if (mData != null && mData instanceof String) {
                        try {
                            mField = c.getField((String) mData);
                            set(js, o, mField);
                        } catch (NoSuchFieldException e) {
                            Logger.e(TAG, e.getMessage());
                        }
                    }
                }
            }
            else {
                Field[] fields = c.getFields();
                for (Field f : fields) {
                    set(js, o, f);
                }
            }
        }
    }

    /**
     * Every failure, whether a missing key or a value that can't be converted, is caught and
     * logged here, so the other fields still get copied.
     */
    private static void set(JSONObject j, Object o, Field f) {
        String name = f.getName();
        Class<?> clazz = f.getType();

        try {
            f.setAccessible(true);
            if (clazz.equals(String.class)) {
                f.set(o, j.getString(name));
            }
            else if ((clazz.equals(int.class) || clazz.equals(Integer.class))) {
                f.set(o, j.getInt(name));
            }
            else if ((clazz.equals(long.class) || clazz.equals(Long.class))) {
                f.set(o, j.getLong(name));
            }
            else if ((clazz.equals(boolean.class) || clazz.equals(Boolean.class))) {
                f.set(o, j.getBoolean(name));
            }
            else if ((clazz.equals(double.class) || clazz.equals(Double.class))) {
                f.set(o, j.getDouble(name));
            }
            else {
                // Fields of other types keep their current value and are only logged.
                Logger.i(TAG, "Set Other => FieldName : " + name + ", FieldType : " + clazz.getName());
            }
        }
        catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

}
