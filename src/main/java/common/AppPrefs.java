/*
 * Reads app settings from the default SharedPreferences and reports whether contacts may be read,
 * treating the permission as held below API 23.
 */
package common;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.preference.PreferenceManager;

/**
 * The app's settings: the default SharedPreferences, the file both settings screens write.
 */
public class AppPrefs {
    private final Context context;

    public AppPrefs(Context context) {
        this.context = context;
    }

    /**
     * The framework caches one instance per preferences file, so every AppPrefs sees the same
     * values and the same edits.
     */
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Before M, permissions are granted at install, so they are treated as held.
     */
    public static boolean isContactsGranted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        return true;
    }
}
