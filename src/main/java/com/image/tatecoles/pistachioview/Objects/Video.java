/*
 * Carries one recorded video's data between the VideoProvider table and app components: the file
 * path, customer, lead, camera and orientation. A Video can be built from a cursor row, from
 * explicit values or from a Parcel. writeToParcel and the Parcel constructor must keep the same
 * order for all eight fields, and the cursor constructor needs every column it reads to be in the
 * query's projection.
 */
package com.image.tatecoles.pistachioview.Objects;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.image.tatecoles.pistachioview.Provider.VideoProvider;

public class Video implements Parcelable {
    public long id;
    public String videoPath;
    public long customerId;
    public String customerName;
    public long leadId;
    public String leadTitle;
    public int camera;
    public int orientation;

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Reads the cursor's current row, so the caller must position the cursor first. Columns are
     * found by name through getColumnIndex, so their order in the projection does not matter.
     */
    public Video(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex(VideoProvider.COLUMN_VIDEO_ID));
        this.videoPath = cursor.getString(cursor.getColumnIndex(VideoProvider.COLUMN_VIDEO_PATH));
        this.customerId = cursor.getLong(cursor.getColumnIndex(VideoProvider.COLUMN_CUSTOMER_ID));
        this.customerName = cursor.getString(cursor.getColumnIndex(VideoProvider.COLUMN_CUSTOMER_NAME));
        this.leadId = cursor.getLong(cursor.getColumnIndex(VideoProvider.COLUMN_LEAD_ID));
        this.leadTitle = cursor.getString(cursor.getColumnIndex(VideoProvider.COLUMN_LEAD_TITLE));
        this.camera = cursor.getInt(cursor.getColumnIndex(VideoProvider.COLUMN_CAMERA));
        this.orientation = cursor.getInt(cursor.getColumnIndex(VideoProvider.COLUMN_ORIENTATION));

    }

    /**
     * Reads the fields in writeToParcel's order: id, path, customer id and name, lead id and
     * title, camera, orientation.
     */
    protected Video(Parcel in) {
        id = in.readLong();
        videoPath = in.readString();
        customerId = in.readLong();
        customerName = in.readString();
        leadId = in.readLong();
        leadTitle = in.readString();
        camera = in.readInt();
        orientation = in.readInt();
    }

    /**
     * Customer and lead fields keep their Java defaults here: 0 for the ids and null for the name
     * and title.
     */
    public Video(long id, String videoPath, int camera, int orientation) {
        this.id = id;
        this.videoPath = videoPath;
        this.camera = camera;
        this.orientation = orientation;
    }


    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(videoPath);
        dest.writeLong(customerId);
        dest.writeString(customerName);
        dest.writeLong(leadId);
        dest.writeString(leadTitle);
        dest.writeInt(camera);
        dest.writeInt(orientation);
    }
}
