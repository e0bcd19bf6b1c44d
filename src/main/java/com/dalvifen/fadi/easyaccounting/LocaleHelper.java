/*
 * Switches the app's Resources to one of four locales chosen by a language code, setting the
 * layout direction from the same locale.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public abstract class LocaleHelper {

    public static void setAppLocale(Resources resources, String language) {
        Configuration config = new Configuration(resources.getConfiguration());
        // Only "en", "fr" and "tr" are matched exactly. Any other code falls through to Arabic,
        // which gives a right-to-left layout. A null language throws at equals.
        if (language.equals("en")){
            config.locale = new Locale("en");
            config.setLayoutDirection(new Locale("en"));
        }
        else if (language.equals("fr")){
            config.locale = new Locale("fr");
            config.setLayoutDirection(new Locale("fr"));
        }
        else if (language.equals("tr")) {
            config.locale = new Locale("tr");
            config.setLayoutDirection(new Locale("tr"));
        }
        else{
            config.locale = new Locale("ar");
            config.setLayoutDirection(new Locale("ar"));
        }
        // set for App
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
