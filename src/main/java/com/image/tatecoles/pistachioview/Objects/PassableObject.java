/*
 * Bundles a Customer, a Video and a Lead plus an id into one Parcelable, so all of them travel
 * together between components. Each nested object is written and read through its own Parcelable
 * code, in the fixed order customer, video, lead, id.
 */
package com.image.tatecoles.pistachioview.Objects;

import android.os.Parcel;
import android.os.Parcelable;

public class PassableObject implements Parcelable {
    public Customer customer;
    public Video video;
    public Lead lead;
    public Long id;

    public PassableObject(Customer customer, Video video, Lead lead) {
        this.customer = customer;
        this.video = video;
        this.lead = lead;
        this.id = -1L;
    }

    public PassableObject(Customer customer, Video video, Lead lead, Long id) {
        this.customer = customer;
        this.video = video;
        this.lead = lead;
        this.id = id;
    }

    protected PassableObject(Parcel in) {
        // readParcelable is given each class's loader so it can find that class's CREATOR, and the
        // reads must follow writeToParcel's order.
        customer = in.readParcelable(Customer.class.getClassLoader());
        video = in.readParcelable(Video.class.getClassLoader());
        lead = in.readParcelable(Lead.class.getClassLoader());
        // The id is read as a primitive long and boxed into the Long field.
        id = in.readLong();
    }

    public static final Creator<PassableObject> CREATOR = new Creator<PassableObject>() {
        @Override
        public PassableObject createFromParcel(Parcel in) {
            return new PassableObject(in);
        }

        @Override
        public PassableObject[] newArray(int size) {
            return new PassableObject[size];
        }
    };

    /**
     * Lets a lead be attached or replaced after the object has been built.
     */
    public void setLead(Lead lead) {
        this.lead = lead;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(customer, flags);
        dest.writeParcelable(video, flags);
        // writeParcelable also records a null object, so a missing customer, video or lead reads
        // back as null.
        dest.writeParcelable(lead, flags);
        dest.writeLong(id);
    }
}
