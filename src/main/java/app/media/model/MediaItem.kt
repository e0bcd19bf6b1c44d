/*
 * Holds an id, a name and a content Uri, parceled as long, string and Uri in that order.
 * Subclasses override these properties and the writer, and write their own fields after these
 * three.
 */
package app.media.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

open class MediaItem(open val id: Long, open val name: String, open val path: Uri) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeLong(id)
		dest.writeString(name)
		dest.writeParcelable(path, flags)
	}

	companion object CREATOR : Parcelable.Creator<MediaItem> {
		override fun createFromParcel(parcel: Parcel): MediaItem {
			// A null name reads back as an empty string. The Uri is read with this class's class
			// loader and must not be null.
			return MediaItem(parcel.readLong(), parcel.readString() ?: "", parcel.readParcelable<Uri>(MediaItem::class.java.classLoader)!!)
		}

		override fun newArray(size: Int): Array<MediaItem?> {
			return arrayOfNulls(size)
		}
	}
}
