/*
 * Extends MediaItem with an optional subtitle, detail and FileFilter, written after the three base
 * fields. The optional filter is framed by an int marker: 1 followed by the filter's fields, or 0
 * alone.
 */
package app.media.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class TaggedMediaItem(
    override val id: Long = 0,
    override val name: String,
    override val path: Uri,
    var subtitle: String? = null,
    var detail: String? = null,
    var filter: FileFilter? = null
) : MediaItem(id, name, path) {

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeLong(id)
		dest.writeString(name)
		dest.writeParcelable(path, flags)
		dest.writeString(subtitle)
		dest.writeString(detail)
		// Without the marker, a null filter would leave nothing in the parcel, and the reader
		// could not tell whether the next bytes belong to a filter.
		filter?.let {
			dest.writeInt(1)
			it.writeToParcel(dest, 0)
		} ?: dest.writeInt(0)
	}

	companion object CREATOR : Parcelable.Creator<TaggedMediaItem> {
		override fun createFromParcel(parcel: Parcel): TaggedMediaItem {
			// Reads happen in argument order, which matches the write order: id, name, path,
			// subtitle, detail, marker, then the filter if the marker is non-zero.
			return TaggedMediaItem(parcel.readLong(), parcel.readString() ?: "", parcel.readParcelable<Uri>(TaggedMediaItem::class.java.classLoader)!!,
				parcel.readString(), parcel.readString(), if (parcel.readInt() != 0) {
					FileFilter.createFromParcel(parcel)
				} else {
					null
				})
		}

		override fun newArray(size: Int): Array<TaggedMediaItem?> {
			return arrayOfNulls(size)
		}
	}
}
