/*
 * Checks the screens that keep a take when it cannot be sent. Sending offline from
 * ConfirmSendActivity opens FailureActivity. Its text button stores the take in VideoProvider and
 * shows VideoListActivity, and its first button goes to SendToCustomerActivity.
 * LostConnectionActivity stores the take the same way, or retries according to its to extra.
 * take() builds the shared take and assertStored() reads back the first stored row.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.content.Intent;

import com.image.tatecoles.pistachioview.AppTestSupport;
import com.image.tatecoles.pistachioview.Objects.Customer;
import com.image.tatecoles.pistachioview.Objects.Lead;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Objects.Video;
import com.image.tatecoles.pistachioview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Jobs 15 and 16: the failure and lost-connection screens. */
@RunWith(RobolectricTestRunner.class)
public class SaveForLaterTest extends AppTestSupport {

    /**
     * Camera 1 and orientation 2 are what assertStored checks, so the stored row is shown to keep
     * both values from the Video.
     */
    static PassableObject take(Customer customer, Lead lead) {
        return new PassableObject(customer, new Video(0, "/sdcard/take.mp4", 1, 2), lead);
    }

    /**
     * Reads only row 0, so the stored take must be the first row the provider returns.
     */
    void assertStored(long customerId, String customerName, long leadId, String leadTitle) {
        Video stored = storedVideos().get(0);
        assertEquals("/sdcard/take.mp4", stored.videoPath);
        assertEquals(1, stored.camera);
        assertEquals(2, stored.orientation);
        assertEquals(customerId, stored.customerId);
        assertEquals(customerName, stored.customerName);
        assertEquals(leadId, stored.leadId);
        assertEquals(leadTitle, stored.leadTitle);
    }

    @Test
    public void sendingOfflineOpensFailure() {
        // The connection drops after the screen opens and before the tap, so the send button is
        // what meets the offline state.
        ConfirmSendActivity confirm = open(ConfirmSendActivity.class, new Intent().putExtra("passableObject", take(new Customer(4, "Bob Brown"), new Lead(9, "Porch"))));
        setOnline(false);
        click(confirm, R.id.send_button);
        assertEquals(FailureActivity.class.getName(), next(confirm).getComponent().getClassName());
    }

    @Test
    public void sendLaterStoresTheVideoWithItsCustomerAndLead() {
        FailureActivity failure = open(FailureActivity.class, new Intent().putExtra("passableObject", take(new Customer(4, "Bob Brown"), new Lead(9, "Porch"))));
        click(failure, R.id.text_button);
        assertEquals(VideoListActivity.class.getName(), next(failure).getComponent().getClassName());
        assertStored(4, "Bob Brown", 9, "Porch");
    }

    @Test
    public void tryAgainOpensSendToCustomer() {
        FailureActivity failure = open(FailureActivity.class, new Intent().putExtra("passableObject", take(new Customer(4, "Bob Brown"), new Lead(9, "Porch"))));
        click(failure, R.id.button_1);
        assertEquals(SendToCustomerActivity.class.getName(), next(failure).getComponent().getClassName());
    }

    @Test
    public void lostConnectionSaveStoresTheVideo() {
        LostConnectionActivity lost = open(LostConnectionActivity.class, new Intent().putExtra("passableObject", take(new Customer(0, "NA"), new Lead(0, "NA"))));
        click(lost, R.id.text_button);
        assertEquals(VideoListActivity.class.getName(), next(lost).getComponent().getClassName());
        // A customer and lead of id 0 named NA are stored as id 0 with an empty name and title.
        assertStored(0, "", 0, "");
    }

    @Test
    public void tryAgainStaysOfflineAndResumesOnline() throws Exception {
        signIn(); // so that the session check of the recreated screen toasts nothing
        // The to extra is 1 here; with it, a retry once online opens AddCustomerActivity.
        Intent intent = new Intent().putExtra("passableObject", take(new Customer(0, "NA"), new Lead(0, "NA"))).putExtra("to", 1);
        setOnline(false);
        ShadowChoreographer.setPaused(false); // recreate() needs the window's frames
        LostConnectionActivity lost = open(LostConnectionActivity.class, intent);
        click(lost, R.id.button_1);
        assertEquals("No connection", ShadowToast.getTextOfLatestToast());
        // Offline, the retry only toasts and starts nothing, so next() returns null.
        assertNull(next(lost));

        setOnline(true);
        // After going online, a new instance is opened with the same intent rather than reusing
        // the first one.
        lost = open(LostConnectionActivity.class, intent);
        click(lost, R.id.button_1);
        Intent add = next(lost);
        assertEquals(AddCustomerActivity.class.getName(), add.getComponent().getClassName());
        // Opening the returned intent checks that AddCustomerActivity can start from the extras
        // passed along.
        open(AddCustomerActivity.class, add);
    }
}
