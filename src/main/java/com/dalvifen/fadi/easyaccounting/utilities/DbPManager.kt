package com.dalvifen.fadi.easyaccounting.utilities

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import com.dalvifen.fadi.easyaccounting.EntryFormFragment

class DbPManager(private val context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("dbp_prefs", Context.MODE_PRIVATE)

    // Swaps each pair of adjacent characters; applying it twice restores the input.
    private fun scramble(s: String): String {
        val chars = s.toCharArray()
        for (z in 0..chars.size - 1 step 2) {
            if (z + 1 < chars.size) {
                val temp = chars[z]
                chars[z] = chars[z + 1]
                chars[z + 1] = temp
            }
        }
        return String(chars)
    }

    private fun unscramble(s: String): String {
        return scramble(s)
    }


    /**
     * Base64 first, then the pair swap; loadDbP undoes them in reverse order.
     */
    fun saveDbP(value: String) {
        val encoded = Base64.encodeToString(value.toByteArray(), Base64.DEFAULT)
        val scrambled = scramble(encoded)
        Log.d("DbPManager", "setDbP")
        prefs.edit().putString("datapref", scrambled).apply()
    }
    fun loadDbP(): String? {
        // A missing key seeds the value from EntryFormFragment.getSecondField() and stores it, so
        // after clearPrefs the next load reseeds. Without that field there is no key (null).
        val raw = prefs.getString("datapref", null)
        if (raw == null) {
            val dbP = EntryFormFragment.getSecondField() ?: return null
            saveDbP(dbP)
            return dbP
        } else {
            val restored = unscramble(raw)
            // unscramble restores the exact Base64 text, line breaks from DEFAULT included, before
            // decoding.
            val decoded = Base64.decode(restored, Base64.DEFAULT)
            return String(decoded)
        }
    }

    fun clearPrefs() {
        prefs.edit().clear().apply()
    }
}
