/*
 * Serves one SQLite table of pending videos through a ContentProvider. onCreate opens a single
 * writable handle, which insert, update, delete and query share; the sign-out URI deletes the
 * database file and replaces that handle. A single row is addressed by appending its numeric id to
 * CONTENT_URI. Each successful change notifies the URI that was used, and query registers its
 * cursors on the URI it was given. Clients may not set the id column, because SQLite assigns it on
 * insert.
 */
package com.image.tatecoles.pistachioview.Provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class VideoProvider extends ContentProvider {
    public static final String AUTHORITY = "com.image.tatecoles.pistachioview.Provider.VideoProvider";
    private static final String VIDEOS_MIME_TYPE =
            "vnd.android.cursor.dir/vnd.com.image.tatecoles.pistachioview.videos";
    private static final String VIDEO_MIME_TYPE =
            "vnd.android.cursor.item/vnd.com.image.tatecoles.pistachioview.video";
    /**
     * Codes URI_MATCHER returns for the list URI and for a URI that ends in a numeric id.
     */
    private static final int LIST_VIDEO = 0;
    private static final int ITEM_VIDEO = 1;
    private static final String DATABASE_NAME = "data";
    /**
     * Raising this number makes DatabaseHelper drop and recreate the table on the next open, which
     * loses the stored rows.
     */
    private static final int DATABASE_VERSION = 2;
    private static final UriMatcher URI_MATCHER = buildUriMatcher();
    private static final String DATABASE_TABLE = "pendingVideos";
    /**
     * Opened in onCreate and replaced by deleteDatabase, so methods must read this field on each
     * call rather than keep a copy.
     */
    SQLiteDatabase db;
    public static final Uri CONTENT_URI = Uri.parse("content://" +
            AUTHORITY + "/video");
    /**
     * This URI is not registered in URI_MATCHER; only delete recognises it, by comparing for
     * equality, and getType or query would throw for it.
     */
    public static final Uri SIGN_OUT_CONTENT_URI = Uri.parse("content://" +
            AUTHORITY + "/videoAll");

    /**
     * Column names used by DatabaseHelper's schema, by query's projection and by Video's cursor
     * constructor, so a rename here changes all three.
     */
    public static final String COLUMN_VIDEO_PATH = "videoPath";
    public static final String COLUMN_VIDEO_ID = "id";
    public static final String COLUMN_CUSTOMER_ID = "customerId";
    public static final String COLUMN_CUSTOMER_NAME = "customerName";
    public static final String COLUMN_LEAD_ID = "leadID";
    public static final String COLUMN_LEAD_TITLE = "leadTitle";
    public static final String COLUMN_CAMERA = "camera";
    public static final String COLUMN_ORIENTATION = "orientation";

    @Override
    public boolean onCreate() {
        // getWritableDatabase creates or upgrades the file at this point, so the table exists
        // before the first insert or query.
        DatabaseHelper helper = new DatabaseHelper(getContext());
        db = helper.getWritableDatabase();
        return true;
    }

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "video", LIST_VIDEO);
        // The # wildcard matches only digits, so "video/12" is an item URI and "video/abc" matches
        // nothing.
        matcher.addURI(AUTHORITY, "video/#", ITEM_VIDEO);
        return matcher;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case LIST_VIDEO:
                return VIDEOS_MIME_TYPE;
            case ITEM_VIDEO:
                return VIDEO_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Values that carry an id are refused, so SQLite always assigns it through autoincrement.
        if (!values.containsKey(COLUMN_VIDEO_ID)) {
            // insertOrThrow throws SQLException instead of returning -1, for example when values
            // leave out one of the not-null columns.
            long id = db.insertOrThrow(DATABASE_TABLE, null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            // Returns the URI with the new row id appended, for example ".../video" with id 7
            // becomes ".../video/7".
            return ContentUris.withAppendedId(uri, id);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int result;
        // The row comes only from the id at the end of the URI; selection and selectionArgs are
        // not consulted. For example, ".../video/5" updates row 5.
        if (!values.containsKey(COLUMN_VIDEO_ID)) {
            result = db.update(DATABASE_TABLE, values, COLUMN_VIDEO_ID +
                    "=?", new String[]{Long.toString(ContentUris.parseId(uri))});
            // Observers are notified only when at least one row matched.
            if (result > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        } else {
            throw new UnsupportedOperationException();
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result;
        // The sign-out URI wipes the whole database instead of a single row
        if (uri.equals(SIGN_OUT_CONTENT_URI)) {
            deleteDatabase();
            // The third argument, false, asks for no network sync. result is set to 1 whether or
            // not the database held any rows.
            getContext().getContentResolver().notifyChange(uri, null, false);
            result = 1;
        } else {
            // Deletes the single row whose id ends the URI; selection is not consulted here
            // either.
            result = db.delete(DATABASE_TABLE, COLUMN_VIDEO_ID + "=?",
                    new String[]{Long.toString(ContentUris.parseId(uri))});
            if (result > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
        return result;
    }

    private void deleteDatabase() {
        // The open handle would still read the deleted file, so it is closed and a new, empty
        // database is opened in its place.
        db.close();
        // Context.deleteDatabase removes the database file; the new helper on the next line runs
        // onCreate, so the table exists again at once.
        getContext().deleteDatabase(DATABASE_NAME);
        db = new DatabaseHelper(getContext()).getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] requestedProjection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // The projection is fixed, so callers get all eight columns whatever they request, which
        // Video's cursor constructor relies on.
        String[] projection = {
                COLUMN_VIDEO_ID,
                COLUMN_VIDEO_PATH,
                COLUMN_CUSTOMER_ID,
                COLUMN_CUSTOMER_NAME,
                COLUMN_LEAD_ID,
                COLUMN_ORIENTATION,
                COLUMN_CAMERA,
                COLUMN_LEAD_TITLE
        };
        switch (URI_MATCHER.match(uri)) {
            case LIST_VIDEO:
                // Only the list URI honours the caller's selection, arguments and sort order.
                cursor = db.query(DATABASE_TABLE, projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case ITEM_VIDEO:
                cursor = db.query(DATABASE_TABLE,
                        projection,
                        COLUMN_VIDEO_ID + "=?",
                        new String[]{Long.toString(ContentUris.parseId(uri))},
                        null, null, null);
                // The cursor is moved onto the row when one is found, so callers can read it
                // directly; an empty cursor stays before the first row.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        // Ties the cursor to uri, so a notifyChange on that URI from insert, update or delete
        // marks the cursor as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Creates the table the first time the file is opened; any change of version, up or down,
     * drops the table and rebuilds it empty.
     */
    protected static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * With autoincrement, ids of deleted rows are not handed out again. Every other column is
         * NOT NULL, so an insert must supply all seven.
         */
        static final String DATABASE_CREATE = "create table " +
                DATABASE_TABLE + " (" +
                COLUMN_VIDEO_ID + " integer primary key autoincrement, " +
                COLUMN_VIDEO_PATH + " text not null, " +
                COLUMN_CUSTOMER_ID + " integer not null, " +
                COLUMN_CUSTOMER_NAME + " text not null, " +
                COLUMN_LEAD_ID + " integer not null, " +
                COLUMN_ORIENTATION + " integer not null, " +
                COLUMN_CAMERA + " integer not null, " +
                COLUMN_LEAD_TITLE + " text not null);";

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE " + DATABASE_TABLE);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Downgrades reuse the upgrade path; without this override, SQLiteOpenHelper throws
            // when the stored version is higher than DATABASE_VERSION.
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
