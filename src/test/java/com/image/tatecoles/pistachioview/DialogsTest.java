/*
 * Shows LandscapeHintDialogClass and CustomDialogClass over an opened TermsActivity and checks
 * what they do. The hint's layout must contain text with the word landscape. The custom dialog's
 * text button must store the take in VideoProvider and start VideoListActivity. texts() gathers
 * every TextView's text under a view, so the check does not depend on view ids.
 */
package com.image.tatecoles.pistachioview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.image.tatecoles.pistachioview.Activities.TermsActivity;
import com.image.tatecoles.pistachioview.Activities.VideoListActivity;
import com.image.tatecoles.pistachioview.Dialogs.CustomDialogClass;
import com.image.tatecoles.pistachioview.Dialogs.LandscapeHintDialogClass;
import com.image.tatecoles.pistachioview.Objects.Customer;
import com.image.tatecoles.pistachioview.Objects.Lead;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Objects.Video;
import com.image.tatecoles.pistachioview.Provider.VideoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 20: the dialog classes. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends AppTestSupport {

    /**
     * Walks the tree depth first, appending each TextView's text and a newline in child order. A
     * view that is neither a TextView nor a ViewGroup adds nothing.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void theLandscapeHintShowsItsLayout() {
        // TermsActivity serves only as a host activity for the dialog's window.
        LandscapeHintDialogClass hint = new LandscapeHintDialogClass(open(TermsActivity.class, new Intent()));
        hint.show();
        assertTrue(texts(hint.getWindow().getDecorView()).contains("landscape"));
    }

    @Test
    public void theCheckDialogSavesTheVideoAndOpensTheList() {
        Activity activity = open(TermsActivity.class, new Intent());
        PassableObject object = new PassableObject(new Customer(0, "NA"), new Video(0, "/sdcard/take.mp4", 1, 2), new Lead(0, "NA"));
        CustomDialogClass dialog = new CustomDialogClass(activity, 3, object);
        dialog.show();
        dialog.findViewById(R.id.text_button).performClick();

        assertEquals(VideoListActivity.class.getName(), next(activity).getComponent().getClassName());
        try (Cursor row = context.getContentResolver().query(VideoProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            // Video(Cursor) reads the row the cursor is on, so moveToFirst must come first.
            Video stored = new Video(row);
            assertEquals("/sdcard/take.mp4", stored.videoPath);
            assertEquals(1, stored.camera);
            assertEquals(2, stored.orientation);
            // The passed object must carry the stored row's id after the save, so the dialog
            // writes that id back into object.video.
            assertEquals(stored.id, object.video.id);
        }
    }
}
