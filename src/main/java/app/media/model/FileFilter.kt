/*
 * Carries a title, a list of extensions and an int of flags across Android parcels. writeToParcel
 * and createFromParcel must keep the same field order: string, then string array, then int.
 */
package app.media.model

import android.os.Parcel
import android.os.Parcelable

class FileFilter(val title: String, val extensions: Array<String>, val flags: Int) : Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(title)
		dest.writeStringArray(extensions)
		dest.writeInt(this.flags)
	}

	companion object CREATOR : Parcelable.Creator<FileFilter> {
		override fun createFromParcel(parcel: Parcel): FileFilter {
			// A null title or array read back becomes an empty string or empty array, so a rebuilt
			// filter never holds nulls.
			return FileFilter(parcel.readString() ?: "", parcel.createStringArray() ?: arrayOf(), parcel.readInt())
		}

		override fun newArray(size: Int): Array<FileFilter?> {
			return arrayOfNulls(size)
		}
	}
}
