/*
 * Holds a customer id and name so they can travel inside Intents and Bundles. writeToParcel and
 * the Parcel constructor must keep the same order, long then string, and CREATOR is what Android
 * calls to rebuild instances and arrays.
 */
package com.image.tatecoles.pistachioview.Objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrying a customer's id and name between components.
 */
public class Customer implements Parcelable {
    public long id;
    public String name;

    public Customer(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    protected Customer(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }

    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }
}
