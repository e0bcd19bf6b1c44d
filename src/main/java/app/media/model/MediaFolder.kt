/*
 * Groups ImageItems under a folder id and name, with an optional stored cover, a description and a
 * count. The whole tree is parceled: first the folder's own fields, then a size prefix, then each
 * item through ImageItem's own writer and reader. Equality and hashing use only the name, so
 * folders with the same name but different ids or contents count as equal in sets and maps.
 */
package app.media.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class MediaFolder(
	var id: Long = 0,
	var name: String? = null,
	private var cover: Uri? = null,
	var description: String? = null,
	var count: Long = 0,
	val medias: MutableList<ImageItem> = ArrayList()
) : Parcelable {

	// The first media's path wins; the stored cover is used only for an empty folder
	var coverPath: Uri?
		get() = when {
			medias.size > 0 -> medias[0].path
			else -> cover
		}
		set(value) {
			cover = value
		}

	fun addMedia(id: Long, fileName: String, path: Uri, position: Int) {
		medias.add(ImageItem(id, fileName, path, position))
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeLong(id)
		dest.writeString(name)
		// This writes the stored cover, not coverPath, so an explicitly set cover survives a round
		// trip even when the folder has media.
		dest.writeParcelable(cover, flags)
		dest.writeString(description)
		dest.writeLong(count)

		// The size prefix tells createFromParcel how many ImageItem records follow. It is separate
		// from the count field.
		dest.writeInt(medias.size)
		for (m in medias) {
			m.writeToParcel(dest, 0)
		}
	}

	override fun equals(other: Any?): Boolean {
		return name == (other as? MediaFolder)?.name
	}

	override fun hashCode(): Int {
		return name?.hashCode() ?: 0
	}


	companion object CREATOR : Parcelable.Creator<MediaFolder> {
		override fun createFromParcel(parcel: Parcel): MediaFolder {
			val id = parcel.readLong()
			val name = parcel.readString()
			val cover: Uri? = parcel.readParcelable(MediaFolder::class.java.classLoader)
			val description = parcel.readString()
			val count = parcel.readLong()

			val size = parcel.readInt()
			// The size read from the parcel serves only as the list's initial capacity. The loop
			// then reads exactly that many items.
			val medias: MutableList<ImageItem> = ArrayList(size)
			for (i in 0 until size) {
				medias.add(ImageItem.createFromParcel(parcel))
			}
			return MediaFolder(id, name, cover, description, count, medias)
		}

		override fun newArray(size: Int): Array<MediaFolder?> {
			return arrayOfNulls(size)
		}
	}
}
