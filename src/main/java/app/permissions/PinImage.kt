/*
 * Holds an ImageView together with an id, a mipmap Int and a selected flag, which starts false.
 */
package app.permissions

import android.widget.ImageView

data class PinImage( var id: Int, var selected: Boolean = false, var image: ImageView, var mipmap: Int,)
