/*
 * Robolectric tests for ChooseLeadActivity on a new server customer with two leads, only the first
 * of which gets an uploaded video during setup. The screen opens with a placeholder video and
 * lead, and setup waits until both rows are loaded. Tests check each row's last-upload text and
 * the choice of next screen from a checked row or a typed title. Another test checks that a choice
 * restored from saved state yields to the row the user then checks.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.image.tatecoles.pistachioview.AppTestSupport;
import com.image.tatecoles.pistachioview.Network.Network;
import com.image.tatecoles.pistachioview.Network.RequestBuilder;
import com.image.tatecoles.pistachioview.Objects.Customer;
import com.image.tatecoles.pistachioview.Objects.Lead;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Objects.Video;
import com.image.tatecoles.pistachioview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** Job 10: choose a lead. */
@RunWith(RobolectricTestRunner.class)
public class ChooseLeadTest extends AppTestSupport {
    ChooseLeadActivity choose;
    long usedLead, freshLead;

    @Before
    public void aCustomerWithTwoLeads() throws Exception {
        signIn();
        long customer = newCustomer("Zeb", "Leads").getLong("id");
        usedLead = newLead(customer, "Used lead");
        freshLead = newLead(customer, "Fresh lead");
        // a video of the used lead: in the bucket, then posted through the app's own request
        String key = "lead/videos/choose-" + System.nanoTime() + ".mp4";
        HttpURLConnection put = (HttpURLConnection) new URL("https://127.0.0.1:8766/pistachioview/" + key).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write("video".getBytes());
        }
        // A 200 status confirms the object is stored before a record points at it.
        assertEquals(200, put.getResponseCode());
        // The used lead's id goes in as text. The resulting record is what gives that row an
        // upload date and leaves the other row unused.
        new Network().makeJSONObjectRequest(new RequestBuilder(context).postVideoRequest(key, 5, false, String.valueOf(usedLead)));

        PassableObject object = new PassableObject(new Customer(customer, "Zeb Leads"), new Video(0, "/sdcard/take.mp4", 0, 0), new Lead(0, "NA"));
        choose = open(ChooseLeadActivity.class, new Intent().putExtra("passableObject", object));
        // The list loads after the activity opens, so setup polls until the adapter holds exactly
        // the two leads.
        waitUntil(() -> choose.recyclerView != null && choose.recyclerView.getAdapter().getItemCount() == 2);
    }


    @Test
    public void rowsShowTheLastUploadOrNotYetUsed() {
        assertEquals("Used lead", ((TextView) row(choose.recyclerView, 0).findViewById(R.id.name)).getText().toString());
        // Row 0 is the used lead, and its text carries today's date in dd MMM yyyy form, the day
        // of the upload just made.
        assertEquals("Video last upload " + new SimpleDateFormat("dd MMM yyyy").format(new Date()),
                ((TextView) row(choose.recyclerView, 0).findViewById(R.id.last_uploaded)).getText().toString());
        assertEquals("Not yet used", ((TextView) row(choose.recyclerView, 1).findViewById(R.id.last_uploaded)).getText().toString());
    }

    @Test
    public void aCheckedRowAndNextOpenSendToCustomer() {
        // Checking row 1 selects the fresh lead, and next then forwards that lead's id and title.
        row(choose.recyclerView, 1).findViewById(R.id.radio).performClick();
        click(choose, R.id.next);
        Intent send = next(choose);
        assertEquals(SendToCustomerActivity.class.getName(), send.getComponent().getClassName());
        PassableObject object = send.getParcelableExtra("passableObject");
        assertEquals(freshLead, object.lead.id);
        assertEquals("Fresh lead", object.lead.title);
    }

    @Test
    public void aRestoredChoiceGivesWayToTheRowTheUserChecks() {
        Bundle saved = new Bundle();
        // Position 1, the fresh lead, is handed in as the saved choice.
        saved.putInt("leadSelectedPosition", 1);
        ChooseLeadActivity restored = Robolectric.buildActivity(ChooseLeadActivity.class, choose.getIntent()).setup(saved).get();
        waitUntil(() -> restored.recyclerView != null && restored.recyclerView.getAdapter().getItemCount() == 2);
        row(restored.recyclerView, 0).findViewById(R.id.radio).performClick();
        // Rebinding row 1 must not reapply the restored choice over the user's click on row 0.
        restored.recyclerView.getAdapter().notifyItemChanged(1); // bound again, as after scrolling
        drain();
        click(restored, R.id.next);
        // The used lead's id is forwarded, so the user's check replaced the restored position.
        assertEquals(usedLead, ((PassableObject) next(restored).getParcelableExtra("passableObject")).lead.id);
    }

    @Test
    public void aTypedTitleOpensAddLead() {
        // With a title typed, next opens the add-lead form and passes the title as an extra.
        type(choose, R.id.lead_title_edit, "Garden room");
        click(choose, R.id.next);
        Intent add = next(choose);
        assertEquals(AddLeadActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Garden room", add.getStringExtra("title"));
    }
}
