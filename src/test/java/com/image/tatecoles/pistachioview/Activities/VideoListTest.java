/*
 * Fills VideoProvider with three takes at different stages and checks how VideoListActivity lists,
 * resumes, plays, deletes and sends them. Rows are written through the content resolver before the
 * list opens. The RecyclerView is read through row(), which scrolls to the holder and lays it out,
 * and delete dialogs are confirmed through ShadowAlertDialog. Sending goes through
 * ConfirmSendActivity and the server, and what is left is read back with storedVideos().
 */
package com.image.tatecoles.pistachioview.Activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.image.tatecoles.pistachioview.AppTestSupport;
import com.image.tatecoles.pistachioview.Objects.Customer;
import com.image.tatecoles.pistachioview.Objects.Lead;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Objects.Video;
import com.image.tatecoles.pistachioview.Provider.VideoProvider;
import com.image.tatecoles.pistachioview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 17: pending videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest extends AppTestSupport {
    /**
     * The list opened by threeStoredVideos before each test.
     */
    VideoListActivity list;

    /**
     * Inserts a row through the provider and returns its id, parsed from the last path segment of
     * the URI that insert() returns. Camera and orientation are always 0, and the lead id goes
     * under the key leadID.
     */
    long store(String path, long customerId, String customerName, long leadId, String leadTitle) {
        ContentValues values = new ContentValues();
        values.put("videoPath", path);
        values.put("camera", 0);
        values.put("orientation", 0);
        values.put("customerId", customerId);
        values.put("customerName", customerName);
        values.put("leadID", leadId);
        values.put("leadTitle", leadTitle);
        return Long.parseLong(context.getContentResolver().insert(VideoProvider.CONTENT_URI, values).getLastPathSegment());
    }

    /**
     * Row a has no customer or lead, row b has a customer only, and row c has both. The tests
     * expect the list to show them at positions 0, 1 and 2 in that order.
     */
    @Before
    public void threeStoredVideos() {
        store("/sdcard/a.mp4", 0, "", 0, "");
        store("/sdcard/b.mp4", 4, "Bob Brown", 0, "");
        store("/sdcard/c.mp4", 4, "Bob Brown", 9, "Porch");
        list = open(VideoListActivity.class, new Intent());
    }


    /**
     * Taps the positive button of the latest alert dialog, then drains so the deletion it starts
     * has run before the caller checks.
     */
    void confirmDelete() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
    }

    @Test
    public void storedRowsListWithCustomerAndLead() {
        assertEquals(3, list.recyclerView.getAdapter().getItemCount());
        assertEquals("Bob Brown", ((TextView) row(list.recyclerView, 2).findViewById(R.id.name)).getText().toString());
        assertEquals("Porch", ((TextView) row(list.recyclerView, 2).findViewById(R.id.lead_title)).getText().toString());
    }

    @Test
    public void editResumesWhereTheRowStopped() {
        // Each row resumes at its first missing step. No customer opens CustomerListActivity, no
        // lead opens ChooseLeadActivity, and both present opens SendToCustomerActivity carrying
        // lead 9.
        row(list.recyclerView, 0).findViewById(R.id.edit_text).performClick();
        assertEquals(CustomerListActivity.class.getName(), next(list).getComponent().getClassName());
        row(list.recyclerView, 1).findViewById(R.id.edit_text).performClick();
        assertEquals(ChooseLeadActivity.class.getName(), next(list).getComponent().getClassName());
        row(list.recyclerView, 2).findViewById(R.id.edit_text).performClick();
        Intent send = next(list);
        assertEquals(SendToCustomerActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(9, ((PassableObject) send.getParcelableExtra("passableObject")).lead.id);
    }

    @Test
    public void binRemovesTheRowFromTheStoreAndTheList() {
        store("/sdcard/d.mp4", 4, "Bob Brown", 9, "Shed");
        // The open list picks up the new row by itself, so the test waits for the adapter to reach
        // four instead of reopening the screen.
        waitUntil(() -> list.recyclerView.getAdapter().getItemCount() == 4);
        row(list.recyclerView, 0).findViewById(R.id.bin_button).performClick();
        confirmDelete();
        // Four stored rows less the deleted one leaves three.
        assertEquals(3, storedVideos().size());
        waitUntil(() -> list.recyclerView.getAdapter().getItemCount() == 3);
        // the cards move into holders of cards that had no name or no lead title
        assertTrue(row(list.recyclerView, 0).findViewById(R.id.name).getHeight() > 0);
        assertTrue(row(list.recyclerView, 1).findViewById(R.id.lead_title).getHeight() > 0);
    }

    @Test
    public void playOpensThePreviewWhoseDeleteRemovesTheRow() {
        // Row 1 is b.mp4. The preview gets its Video under the video extra with from set to false,
        // unlike a fresh take.
        row(list.recyclerView, 1).findViewById(R.id.play_button).performClick();
        Intent play = next(list);
        assertEquals(PreviewVideoActivity.class.getName(), play.getComponent().getClassName());
        assertFalse(play.getBooleanExtra("from", true));
        assertEquals("/sdcard/b.mp4", ((Video) play.getParcelableExtra("video")).videoPath);

        PreviewVideoActivity preview = open(PreviewVideoActivity.class, play);
        click(preview, R.id.delete);
        // Delete from this preview asks for confirmation. After it, the preview returns to the
        // list and row b is gone, leaving two of the three rows.
        confirmDelete();
        assertEquals(VideoListActivity.class.getName(), next(preview).getComponent().getClassName());
        assertEquals(2, storedVideos().size());
        assertFalse(storedVideos().stream().anyMatch(v -> v.videoPath.equals("/sdcard/b.mp4")));
    }

    /**
     * Builds ConfirmSendActivity through a controller so the test can take the screen through
     * pause, stop and destroy itself. The lead is the NA lead with id 0.
     */
    ActivityController<ConfirmSendActivity> confirm(Video video) {
        PassableObject object = new PassableObject(new Customer(1, "Amy Stone"), video, new Lead(0, "NA"));
        Intent intent = new Intent(context, ConfirmSendActivity.class).putExtra("passableObject", object);
        return Robolectric.buildActivity(ConfirmSendActivity.class, intent).setup();
    }

    @Test
    public void aStoredVideoSentLeavesTheListAndOneNotSentStays() throws Exception {
        signIn();
        // The media shadow reports a duration of 3000 ms and rotation 0 for this file.
        File file = recordedFile("3000", "0");
        long sent = store(file.getPath(), 1, "Amy Stone", 0, "");
        Video video = new Video(sent, file.getPath(), 0, 0);
        video.leadId = newLead(1, "Sent lead");
        ActivityController<ConfirmSendActivity> controller = confirm(video);
        // confirm() gave lead 0, so the lead is replaced by the one just made on the server before
        // the tap.
        controller.get().passableObject.lead = new Lead(video.leadId, "Sent lead");
        click(controller.get(), R.id.send_button);
        waitForNext(controller.get());
        controller.pause().stop().destroy();
        // The three rows from setup plus the sent one make four, and the sent row is removed once
        // sending succeeds.
        assertFalse(storedVideos().stream().anyMatch(v -> v.id == sent));

        ActivityController<ConfirmSendActivity> offline = confirm(storedVideos().get(0));
        setOnline(false);
        click(offline.get(), R.id.send_button);
        offline.pause().stop().destroy();
        // Offline, sending the first stored row keeps it, so the count stays at three.
        assertEquals(3, storedVideos().size());
    }

    @Test
    public void backOpensAFreshCamera() {
        click(list, R.id.back_button);
        assertEquals(MainActivity.class.getName(), next(list).getComponent().getClassName());
        assertTrue(list.isFinishing());
    }
}
