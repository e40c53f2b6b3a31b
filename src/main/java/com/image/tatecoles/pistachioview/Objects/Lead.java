/*
 * Holds a lead's id and title and makes them Parcelable, so a lead can travel on its own or inside
 * PassableObject.
 */
package com.image.tatecoles.pistachioview.Objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Lead implements Parcelable {
    public long id;
    public String title;

    public Lead(long id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, id then title; changing one side
     * alone would misread the data.
     */
    protected Lead(Parcel in) {
        id = in.readLong();
        title = in.readString();
    }

    public static final Creator<Lead> CREATOR = new Creator<Lead>() {
        @Override
        public Lead createFromParcel(Parcel in) {
            return new Lead(in);
        }

        @Override
        public Lead[] newArray(int size) {
            return new Lead[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
    }
}
