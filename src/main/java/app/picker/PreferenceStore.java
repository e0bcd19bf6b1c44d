/*
 * Stores boolean flags in the app's default shared preferences, where a flag reads false until
 * setFlag marks it true.
 */
package app.picker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {

    private Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    public boolean getFlag(String key) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(key, false);
    }

    /**
     * Only ever writes true, so nothing here clears a flag; apply updates memory at once and saves
     * to disk in the background.
     */
    public void setFlag(String key) {

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, true);
        editor.apply();
    }

}
