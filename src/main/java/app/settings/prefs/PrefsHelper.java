package app.settings.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file, shared by every screen that reads or steps "click_count".
 */
public class PrefsHelper {
    public final SharedPreferences preferences;

    public PrefsHelper(Context context) {
        // Named after the package, so a PrefsHelper built on any context of the app reads and
        // writes this same file.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        // apply() writes to disk later, but the in-process preferences object holds the value at
        // once, so a read right after sees it.
        preferences.edit().putInt(key, value).apply();
    }
}
