package com.image.tatecoles.pistachioview;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.image.tatecoles.pistachioview.Objects.Video;
import com.image.tatecoles.pistachioview.Provider.VideoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** Job 19: the local store of pending videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoProviderTest {
    ContentResolver resolver;

    @Before
    public void resolver() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    static ContentValues row(String path) {
        ContentValues values = new ContentValues();
        values.put("videoPath", path);
        values.put("camera", 1);
        values.put("orientation", 2);
        values.put("customerId", 4);
        values.put("customerName", "Bob Brown");
        values.put("leadID", 9);
        values.put("leadTitle", "Porch");
        return values;
    }

    Video item(long id) {
        try (Cursor cursor = resolver.query(ContentUris.withAppendedId(VideoProvider.CONTENT_URI, id), null, null, null, null)) {
            return new Video(cursor);
        }
    }

    int count() {
        try (Cursor cursor = resolver.query(VideoProvider.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void insertQueryUpdateAndDeleteByTheUrisId() {
        long first = ContentUris.parseId(resolver.insert(VideoProvider.CONTENT_URI, row("/sdcard/a.mp4")));
        long second = ContentUris.parseId(resolver.insert(VideoProvider.CONTENT_URI, row("/sdcard/b.mp4")));
        assertEquals(first + 1, second);
        assertEquals(2, count());
        Video stored = item(second);
        assertEquals("/sdcard/b.mp4", stored.videoPath);
        assertEquals("Porch", stored.leadTitle);
        assertEquals(2, stored.orientation);

        ContentValues lead = new ContentValues();
        lead.put("leadTitle", "Roof");
        assertEquals(1, resolver.update(ContentUris.withAppendedId(VideoProvider.CONTENT_URI, first), lead, null, null));
        assertEquals("Roof", item(first).leadTitle);
        assertEquals("Porch", item(second).leadTitle);

        assertEquals(1, resolver.delete(ContentUris.withAppendedId(VideoProvider.CONTENT_URI, first), null, null));
        assertEquals(1, count());
        assertEquals(0, resolver.delete(ContentUris.withAppendedId(VideoProvider.CONTENT_URI, first), null, null));
    }

    @Test
    public void aMissingColumnOrACallersIdIsRejected() {
        ContentValues noCamera = row("/sdcard/a.mp4");
        noCamera.remove("camera");
        assertThrows(SQLException.class, () -> resolver.insert(VideoProvider.CONTENT_URI, noCamera));
        ContentValues withId = row("/sdcard/a.mp4");
        withId.put("id", 7);
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(VideoProvider.CONTENT_URI, withId));
        assertEquals(0, count());
    }

    @Test
    public void theSignOutUriWipesEveryRow() {
        resolver.insert(VideoProvider.CONTENT_URI, row("/sdcard/a.mp4"));
        resolver.insert(VideoProvider.CONTENT_URI, row("/sdcard/b.mp4"));
        assertEquals(1, resolver.delete(VideoProvider.SIGN_OUT_CONTENT_URI, null, null));
        assertEquals(0, count());
    }

    @Test
    public void anUnknownUriIsRejected() {
        Uri unknown = Uri.parse("content://" + VideoProvider.AUTHORITY + "/customers");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
    }
}
