/*
 * Wraps three SharedPreferences stores. The app's default preferences are reached through the
 * static getDefault* and setDefault* methods and the save* aliases. A store named "preference_mu"
 * is opened in multi-process mode by the *Mu* methods. A private "perference.db" file is read
 * through an instance's get*2 methods. Most static methods check UILApplication.getInstance() on
 * each call and, while it is null, return the given default or write nothing, so calls made before
 * the application object exists are dropped. Every write uses commit(), which blocks the calling
 * thread until the file is stored.
 */
package com.caltarel.meishi.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.caltarel.meishi.UILApplication;

public final class PreferenceUtils {

    /**
     * Store for the get*2 readers, bound once in the constructor; nothing in this class writes to
     * it.
     */
    private SharedPreferences prefs;

    public static void clearDefaultPreferences(Context context) {
        // Removes every key from the default store in one synchronous commit and leaves
        // "preference_mu" and "perference.db" untouched. Uses the given context, not
        // UILApplication, so it needs no application instance.
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = defPrefs.edit();
        editor.clear();
        editor.commit();
    }

    public PreferenceUtils() {
        // Needs UILApplication.getInstance() to be set already, because the two-argument
        // constructor dereferences the context it receives.
        this(UILApplication.getInstance(), "perference.db");
    }

    public PreferenceUtils(Context context, String name) {
        // Takes the application context, so holding this object does not keep an Activity or other
        // short-lived context alive.
        prefs = context.getApplicationContext().getSharedPreferences("perference.db", Context.MODE_PRIVATE);
    }

    /**
     * Each get*2 method returns the default when the key is missing. A key stored with another
     * type makes SharedPreferences throw ClassCastException.
     */
    public String getString2(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean2(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt2(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public float getFloat2(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public static String getDefaultString(String key, String defaultValue) {
        // Returns defaultValue both when the key is missing and when no application instance
        // exists yet; the same holds for the other getDefault* readers.
        if (UILApplication.getInstance() == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(UILApplication.getInstance())
                .getString(key, defaultValue);
    }

    public static long getDefaultLong(String key, long defaultValue) {
        if (UILApplication.getInstance() == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(UILApplication.getInstance())
                .getLong(key, defaultValue);
    }

    public static float getDefaultFloat(String key, float defaultValue) {
        if (UILApplication.getInstance() == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(UILApplication.getInstance()).getFloat(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        // The save* methods are plain aliases of the matching setDefault* writers and share their
        // null-instance no-op.
        setDefaultString(key, value);
    }

    public static void saveInt(String key, int value) {
        setDefaultInt(key, value);
    }

    public static void saveFloat(String key, float value) {
        setDefaultFloat(key, value);
    }

    public static void saveBoolean(String key, boolean value) {
        setDefaultBoolean(key, value);
    }

    public static void setDefaultFloat(String key, float value) {
        if (UILApplication.getInstance() == null) {
            return;
        }
        SharedPreferences defaultPreferences = PreferenceManager
                .getDefaultSharedPreferences(UILApplication.getInstance());
        Editor editor = defaultPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static SharedPreferences getDefaultPreferences() {
        // Gives direct access to the default store; unlike the typed helpers, it makes no
        // null-instance check.
        return PreferenceManager.getDefaultSharedPreferences(UILApplication.getInstance());
    }

    public static int getDefaultInt(String key, int defaultValue) {
        if (UILApplication.getInstance() == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(UILApplication.getInstance()).getInt(key, defaultValue);
    }

    public static boolean getDefaultBoolean(String key, boolean defaultValue) {
        if (UILApplication.getInstance() == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(UILApplication.getInstance())
                .getBoolean(key, defaultValue);
    }

    public static void setMuString(String key, String value) {
        if (UILApplication.getInstance() == null) {
            return;
        }

        // Each *Mu* method reopens "preference_mu" with MODE_MULTI_PROCESS, which makes Android
        // recheck the file on disk, so a value committed by another process of the app is seen on
        // the next read.
        SharedPreferences sharedPreferences = UILApplication.getInstance()
                .getSharedPreferences("preference_mu", Activity.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setMuInt(String key, int value) {
        if (UILApplication.getInstance() == null) {
            return;
        }
        SharedPreferences sharedPreferences = UILApplication.getInstance()
                .getSharedPreferences("preference_mu", Activity.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getMuInt(String key, int defaultValue) {
        if (UILApplication.getInstance() == null) {
            return defaultValue;
        }
        SharedPreferences sharedPreferences = UILApplication.getInstance()
                .getSharedPreferences("preference_mu", Activity.MODE_MULTI_PROCESS);
        // Returns defaultValue when the key is absent or no application instance is set.
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static void setMuLong(String key, long value) {
        if (UILApplication.getInstance() == null) {
            return;
        }
        SharedPreferences sharedPreferences = UILApplication.getInstance()
                .getSharedPreferences("preference_mu", Activity.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getMuLong(String key, long defaultValue) {
        if (UILApplication.getInstance() == null) {
            return defaultValue;
        }
        SharedPreferences sharedPreferences = UILApplication.getInstance()
                .getSharedPreferences("preference_mu", Activity.MODE_MULTI_PROCESS);
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static String getMuString(String key, String defaultValue) {
        if (UILApplication.getInstance() == null) {
            return defaultValue;
        }

        SharedPreferences sharedPreferences = UILApplication.getInstance()
                .getSharedPreferences("preference_mu", Activity.MODE_MULTI_PROCESS);
        return sharedPreferences.getString(key, defaultValue);
    }

    public static boolean hasDefaultKey(String key) {
        if (UILApplication.getInstance() == null) {
            return false;
        }
        // False both for a missing key and when no application instance is set, so false does not
        // prove the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(UILApplication.getInstance()).contains(key);
    }

    public static void setDefaultString(String key, String value) {
        if (UILApplication.getInstance() == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(UILApplication.getInstance());
        Editor editor = sharedPreferences.edit();
        // A null value makes putString remove the key, as SharedPreferences defines.
        editor.putString(key, value);
        editor.commit();
    }

    public static void setDefaultLong(String key, long value) {
        if (UILApplication.getInstance() == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(UILApplication.getInstance());
        Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setDefaultBoolean(String key, boolean value) {
        if (UILApplication.getInstance() == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(UILApplication.getInstance());
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setDefaultInt(String key, int value) {
        if (UILApplication.getInstance() == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(UILApplication.getInstance());
        Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void removeMuKeys(String... keys) {
        // A null array or a missing instance does nothing. An empty array commits no change.
        // Otherwise all listed keys are removed in a single commit.
        if (keys == null || UILApplication.getInstance() == null) {
            return;
        }
        SharedPreferences sharedPreferences = UILApplication.getInstance()
                .getSharedPreferences("preference_mu", Activity.MODE_MULTI_PROCESS);
        Editor editor = sharedPreferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

}
