/*
 * Stand-in for the multi-image picker's picked-image model (com.esafirm.imagepicker is not served
 * here; see filepicker.FilePicker): one picked file, copied to a local path.
 */
package pickedfile;

import android.os.Parcel;
import android.os.Parcelable;

public class PickedFile implements Parcelable {
    public static final Creator<PickedFile> CREATOR = new Creator<PickedFile>() {
        @Override
        public PickedFile createFromParcel(Parcel in) {
            return new PickedFile(in.readLong(), in.readString(), in.readString());
        }

        @Override
        public PickedFile[] newArray(int size) {
            return new PickedFile[size];
        }
    };
    private final long id;
    private final String name;
    private final String path;

    public PickedFile(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
    }
}
