/*
 * Static helpers over private SharedPreferences files: each call opens the named file, then reads
 * a typed value with a default or writes one through an editor and apply. Overloads without a file
 * name delegate to the named-file forms with a fixed default file. getPreference and putPreference
 * choose the typed accessor from the runtime type of the default or the value.
 */
package net.caltarix.senior.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access. The forms without a file name use the app's default file.
 */
public class PreferenceUtil {
    /**
     * remove always works on this file, as do the overloads without a file name.
     */
    private static final String DEFAULT_FILE = "app_preference";

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getBoolean(context, DEFAULT_FILE, key, def);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return prefs(context, file).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, DEFAULT_FILE, key, value);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value, but a failed write is not reported.
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return getString(context, DEFAULT_FILE, key, def);
    }

    public static String getString(Context context, String file, String key, String def) {
        return prefs(context, file).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        putString(context, DEFAULT_FILE, key, value);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static int getValue(Context context, String file, String key, int def) {
        return prefs(context, file).getInt(key, def);
    }

    public static void putValue(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    /**
     * Reads a value of the default's type (Integer, Long, Float, Boolean or String).
     */
    public static Object getPreference(Context context, String file, String key, Object def) {
        SharedPreferences sp = prefs(context, file);
        // Example: a default of 5 is read with getInt and 5L with getLong, while a String, any
        // other type or null falls through to getString with String.valueOf of the default. A
        // stored value whose type differs from the default's makes the getter throw
        // ClassCastException.
        if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        } else if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        }
        return sp.getString(key, def == null ? null : String.valueOf(def));
    }

    /**
     * Stores value under its own type (Integer, Long, Float, Boolean, otherwise its string form).
     */
    public static void putPreference(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, file).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other object is saved as its string form; a null value passed to putString
            // removes the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    public static void remove(Context context, String key) {
        // There is no overload for a named file, so keys in other files cannot be removed here.
        prefs(context, DEFAULT_FILE).edit().remove(key).apply();
    }
}
