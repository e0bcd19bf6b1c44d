package locale

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.StringRes
import com.dalvifen.fadi.easyaccounting.PV
import java.util.Locale

/**
 * Locale helpers for search text and for reading a resource string in a chosen language.
 */
object LocaleResources {

    /**
     * Search text as the queries compare it: Arabic-Indic digits become Latin digits, the form the
     * app stores numbers in. With removeSpaces the text is also trimmed and inner runs of
     * whitespace become one space, so "  ١٢  ab " gives "12 ab".
     */
    fun normalize(text: String, removeSpaces: Boolean = true): String {
        val latin = PV.arabicDigitsToLatin(text)
        return if (removeSpaces) PV.normalizeSpaces(latin) else latin
    }

    /**
     * Reads the string from a copy of the context's configuration set to locale, so the
     * context's own locale is left as it is.
     */
    fun getString(context: Context, @StringRes id: Int, locale: Locale): String {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration).getString(id)
    }
}
