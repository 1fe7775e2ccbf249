/*
 * Wraps one SharedPreferences file opened in private mode. Writes pass through put, which picks
 * the typed setter from the value's runtime class, and then apply, which updates memory at once
 * and saves to disk in the background.
 */
package timo.ecocloud.supports;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Key-value store on SharedPreferences: the app's store, or a named one. read returns the type
 * written (String, Boolean, Integer, Long, Float, or a HashSet of strings), null when absent.
 */
public class UserDefaults {

    private SharedPreferences preferences;

    //#######################################
    // initialization
    //#######################################

    public UserDefaults(Context context) {
        // The app's store is the file named after the package plus "_preferences", the same name
        // the default preferences use.
        this(context, context.getPackageName() + "_preferences");
    }

    public UserDefaults(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    //#######################################
    // operations
    //#######################################

    public Object read(String key) {
        // getAll returns whatever type was stored without needing a typed getter. A set is copied
        // because sets handed out by SharedPreferences must not be modified.
        Object value = preferences.getAll().get(key);
        if (value instanceof Set)
            return new HashSet<>((Set<String>) value);
        return value;
    }

    public void write(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        put(editor, key, value);
        editor.apply();
    }

    /**
     * All entries go into one editor and one apply, so they are saved together.
     */
    public void write(HashMap<String, Object> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Object> entry : values.entrySet())
            put(editor, entry.getKey(), entry.getValue());
        editor.apply();
    }

    public boolean hasKey(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clearAll() {
        preferences.edit().clear().apply();
    }

    private void put(SharedPreferences.Editor editor, String key, Object value) {
        // A null value removes the key, so write(key, null) acts like remove.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            // Elements are turned into strings with String.valueOf; for example {1, 2} is stored
            // as {"1", "2"}.
            Set<String> set = new HashSet<>();
            for (Object item : (Set<?>) value)
                set.add(String.valueOf(item));
            editor.putStringSet(key, set);
        } else {
            // Any other type, Double included, is stored as its toString, so write(k, 2.5) then
            // read(k) gives the String "2.5".
            editor.putString(key, value.toString());
        }
    }
}
