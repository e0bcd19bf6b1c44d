/*
 * Adds a list position to MediaItem's id, name and path. Its own writer and reader handle all four
 * fields in the same order, long, string, Uri, int, instead of calling the parent's writer.
 */
package app.media.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class ImageItem(
	override val id: Long,
	name: String,
	override val path: Uri,
	val position: Int
) : MediaItem(id, name, path) {

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeLong(id)
		dest.writeString(name)
		dest.writeParcelable(path, flags)
		dest.writeInt(position)
	}

	companion object CREATOR : Parcelable.Creator<ImageItem> {
		override fun createFromParcel(parcel: Parcel): ImageItem {
			// Arguments are evaluated left to right, so the reads follow the write order. A null
			// name becomes "", while a null Uri fails at the !!.
			return ImageItem(parcel.readLong(), parcel.readString() ?: "", parcel.readParcelable<Uri>(ImageItem::class.java.classLoader)!!, parcel.readInt())
		}

		override fun newArray(size: Int): Array<ImageItem?> {
			return arrayOfNulls(size)
		}
	}
}
