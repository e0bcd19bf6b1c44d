/*
 * One report menu entry. title is its display text, and listType picks the screen ReportAdapter
 * opens on tap.
 */
package com.dalvifen.fadi.easyaccounting;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvifen.fadi.easyaccounting.DbClass.SD;

public class ReportItem2 implements Parcelable {
    public SD.Listname listType;

    /**
     * Rebuilds the entry from a parcel. Only title is read, so listType stays null here.
     */
    public ReportItem2(Parcel in) {
        title = in.readString();
    }

    public static final Creator<ReportItem2> CREATOR = new Creator<ReportItem2>() {
        @Override
        public ReportItem2 createFromParcel(Parcel in) {
            return new ReportItem2(in);
        }

        @Override
        public ReportItem2[] newArray(int size) {
            return new ReportItem2[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String title ;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes title only, matching the single read in the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }

    public ReportItem2(SD.Listname type, String title){
        this.title = title;
        this.listType = type;
    }

}
