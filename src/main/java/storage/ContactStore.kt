package storage

import android.content.Context
import com.dalvifen.fadi.easyaccounting.suggests.data.model.ContactInfo

/**
 * Keeps the contact details the user gives with suggestions (ContactPicker saves them,
 * SendSuggestActivity sends them); empty until they are saved.
 */
class ContactStore(context: Context) {

    private val preferences = context.getSharedPreferences("contact_info", Context.MODE_PRIVATE)

    fun load(): ContactInfo = ContactInfo(
        preferences.getString("email", "") ?: "",
        preferences.getString("prefix_telegram", "") ?: "",
        preferences.getString("prefix_whatsapp", "") ?: "",
        preferences.getString("telegram", "") ?: "",
        preferences.getString("whatsapp", "") ?: "",
        preferences.getString("countryCode", "") ?: ""
    )

    fun save(info: ContactInfo) {
        preferences.edit()
            .putString("email", info.email)
            .putString("prefix_telegram", info.prefix_telegram)
            .putString("prefix_whatsapp", info.prefix_whatsapp)
            .putString("telegram", info.telegram)
            .putString("whatsapp", info.whatsapp)
            .putString("countryCode", info.countryCode)
            .apply()
    }
}
