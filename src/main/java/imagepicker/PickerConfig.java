/*
 * Carries an image picker's chosen image and return mode across Parcel boundaries. writeToParcel
 * writes the image and then the mode's ordinal, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package imagepicker;

import pickedfile.PickedFile;

import java.io.File;

import android.os.Parcel;
import android.os.Parcelable;

import com.esafirm.imagepicker.features.ReturnMode;

public class PickerConfig implements Parcelable {

    public static final Parcelable.Creator<PickerConfig> CREATOR = new Parcelable.Creator<PickerConfig>() {
        @Override
        public PickerConfig createFromParcel(Parcel source) {
            return new PickerConfig(source);
        }

        @Override
        public PickerConfig[] newArray(int size) {
            return new PickerConfig[size];
        }
    };
    private PickedFile image;
    private ReturnMode returnMode;

    public PickerConfig() {
    }

    public PickedFile getImage() {
        return image;
    }

    public ReturnMode getReturnMode() {
        return returnMode;
    }
    public void setImagePath(String path) {
        // Builds a PickedFile with first argument 0, the last path segment as the name and the
        // full path, so "/sdcard/a.jpg" gives the name "a.jpg".
        image = new PickedFile(0, new File(path).getName(), path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setReturnMode(ReturnMode returnMode) {
        this.returnMode = returnMode;
    }

    public void setImage(PickedFile image) {
        this.image = image;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.image, flags);
        // -1 marks a missing return mode
        dest.writeInt(this.returnMode == null ? -1 : this.returnMode.ordinal());
    }

    protected PickerConfig(Parcel in) {
        this.image = in.readParcelable(PickedFile.class.getClassLoader());
        int tmpReturnMode = in.readInt();
        // The ordinal is mapped back through ReturnMode.values(), so the writing and reading sides
        // must share the same enum order; -1 restores null.
        this.returnMode = tmpReturnMode == -1 ? null : ReturnMode.values()[tmpReturnMode];
    }

}
