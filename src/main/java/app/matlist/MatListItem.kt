/*
 * Holds one row of the material list: names, parent, unit, stock quantity, low-stock limit and
 * optional image data.
 */
package app.matlist

import android.graphics.Bitmap

/**
 * quantityAboveLowLimit is null when the limit is zero or negative. For example, quantity 12 and
 * limit 5 give 7.
 */
data class MatListItem(
    val id: Int,
    val name: String,
    val secondName: String,
    val parentName: String,
    val parentId: Int,
    val unitId: Int,
    val quantity: Double,
    val quantityLowLimit: Double,
    val image: Bitmap? = null,
    val imageWhenNotSet: Int = 0,
    val uuid: String? = null,
    val thumbnail: String? = null,

    ) {
    // Отображаемое имя
    val displayName: String
        get() = name

    // Количество над лимитом
    val quantityAboveLowLimit: Double?
        get() = if (quantityLowLimit <= 0) null else quantity - quantityLowLimit
}
