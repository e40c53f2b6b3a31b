/*
 * Robolectric tests for CustomerListActivity, opened after sign-in with a placeholder take. Setup
 * waits for the first page of ten customers. Tests check each row's name and letter-header text,
 * and that scrolling near the end loads the next page without holding the main thread. They also
 * cover the delayed server search, the intent a row opens and the add-customer prefill. The last
 * test sets jsonArray by hand and calls processData to check the local filter and the needLetter
 * flags without the server.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.image.tatecoles.pistachioview.Adapters.CustomerListAdapter;
import com.image.tatecoles.pistachioview.AppTestSupport;
import com.image.tatecoles.pistachioview.Objects.Customer;
import com.image.tatecoles.pistachioview.Objects.Lead;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Objects.Video;
import com.image.tatecoles.pistachioview.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: choose a customer. */
@RunWith(RobolectricTestRunner.class)
public class CustomerListTest extends AppTestSupport {
    CustomerListActivity list;

    @Before
    public void openTheList() throws Exception {
        signIn();
        PassableObject take = new PassableObject(new Customer(0, "NA"), new Video(0, "/sdcard/take.mp4", 0, 0), new Lead(0, "NA"));
        list = open(CustomerListActivity.class, new Intent().putExtra("passableObject", take));
        // The first page holds ten rows, so setup waits for exactly that many.
        waitUntil(() -> list.recyclerView != null && rows() == 10);
    }

    int rows() {
        return list.recyclerView.getAdapter().getItemCount();
    }


    /**
     * A hidden view reads as empty text, so a row whose letter header is hidden yields "".
     */
    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void theFirstPageListsWithLetterHeaders() {
        assertEquals("Amy Stone", text(row(list.recyclerView, 0), R.id.name));
        // Rows 0 and 1 share the letter A, so only row 0 shows it, and row 2 starts the B header.
        assertEquals("A", text(row(list.recyclerView, 0), R.id.letter));
        assertEquals("Ann Lee", text(row(list.recyclerView, 1), R.id.name));
        assertEquals("", text(row(list.recyclerView, 1), R.id.letter));
        assertEquals("B", text(row(list.recyclerView, 2), R.id.letter));
    }

    @Test
    public void scrollingNearTheEndAddsTheNextPage() {
        // Scrolling to the last of the ten rows should trigger the next page.
        list.recyclerView.smoothScrollToPosition(9);
        // last[0] is when the previous poll ran and last[1] is the longest gap between polls. A
        // gap of half a second or more fails the test as a load that held the main thread.
        long[] last = {System.nanoTime(), 0};
        waitUntil(() -> {
            last[1] = Math.max(last[1], System.nanoTime() - last[0]);
            last[0] = System.nanoTime();
            return rows() > 10;
        });
        assertTrue("the page load held the main thread", last[1] < 500_000_000L);
        // The adapter's name list grows past the first ten, and index 10 is the first entry of
        // page two.
        assertEquals("Jack King", ((CustomerListAdapter) list.recyclerView.getAdapter()).currentFullNames.get(10));
    }

    @Test
    public void aSearchListsTheMatchesAfterThePause() {
        // The search runs only after the typing pause, so the test polls until the single match is
        // listed.
        type(list, R.id.search_bar, "sto");
        waitUntil(() -> rows() == 1);
        assertEquals("Amy Stone", text(row(list.recyclerView, 0), R.id.name));
    }

    @Test
    public void aRowOpensChooseLeadWithThatCustomer() {
        row(list.recyclerView, 1).performClick();
        Intent next = next(list);
        assertEquals(ChooseLeadActivity.class.getName(), next.getComponent().getClassName());
        PassableObject object = next.getParcelableExtra("passableObject");
        assertEquals("Ann Lee", object.customer.name);
        // The forwarded id is the one at the same index in the activity's ids list, and the take's
        // video path passes through unchanged.
        assertEquals(list.ids.get(1).longValue(), object.customer.id);
        assertEquals("/sdcard/take.mp4", object.video.videoPath);
    }

    @Test
    public void addOpensAnEmptyOrAPrefilledForm() {
        // With an empty search, add opens a form with an empty first name. A two-word search fills
        // the first name and surname, each capitalised.
        click(list, R.id.add_button);
        AddCustomerActivity empty = open(AddCustomerActivity.class, next(list));
        assertEquals("", ((TextView) empty.findViewById(R.id.first_name_edit)).getText().toString());

        type(list, R.id.search_bar, "zoe zed");
        click(list, R.id.add_button);
        AddCustomerActivity prefilled = open(AddCustomerActivity.class, next(list));
        assertEquals("Zoe", ((TextView) prefilled.findViewById(R.id.first_name_edit)).getText().toString());
        assertEquals("Zed", ((TextView) prefilled.findViewById(R.id.surname_edit)).getText().toString());
    }

    @Test
    public void theFilterAndLetterHeadersFollowTheirRules() throws Exception {
        type(list, R.id.search_bar, "le");
        // Cancelling the timer stops the delayed server search, so only processData's local filter
        // acts on the hand-set array.
        list.timer.cancel(); // the rule alone, without the server's search
        list.jsonArray = new JSONArray("[{\"id\":1,\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"email\":\"a@x.co\"},"
                + "{\"id\":2,\"first_name\":\"Bob\",\"last_name\":\"Brown\",\"email\":\"b@x.co\"},"
                + "{\"id\":3,\"first_name\":\"Leo\",\"last_name\":\"Ames\",\"email\":\"c@x.co\"},"
                + "{\"id\":4,\"first_name\":\"amy\",\"last_name\":\"Bell\",\"email\":\"d@x.co\"},"
                + "{\"id\":5,\"first_name\":\"Cy\",\"last_name\":\"\",\"email\":\"e@x.co\"}]");
        // Matching ignores case, since the search "le" keeps the two names containing "Le". The
        // adapter's ids follow the kept names, 1 and 3.
        list.processData(true);
        assertEquals(Arrays.asList("Ann Lee", "Leo Ames"), list.currentFullNames);
        assertEquals(Arrays.asList(1L, 3L), ((CustomerListAdapter) list.recyclerView.getAdapter()).ids);
        // needLetter is computed over the whole array, not the filtered list. With first letters
        // A, B, L, a and C, each is the first use of that exact character, so all five are true,
        // with lowercase a counted apart from A.
        assertEquals(Arrays.asList(true, true, true, true, true), list.needLetter);

        type(list, R.id.search_bar, "ann l");
        list.timer.cancel();
        list.processData(true);
        // "ann l" matches across the first name, the space and the last name, so the combined full
        // name is what is searched.
        assertEquals(Arrays.asList("Ann Lee"), list.currentFullNames);

        list.jsonArray = new JSONArray("[{\"id\":1,\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"email\":\"a@x.co\"},"
                + "{\"id\":2,\"first_name\":\"Bob\",\"last_name\":\"Brown\",\"email\":\"b@x.co\"},"
                + "{\"id\":3,\"first_name\":\"Amy\",\"last_name\":\"Bell\",\"email\":\"d@x.co\"}]");
        list.processData(true);
        // With first letters A, B and A, the third repeats a letter already seen, so only it gets
        // no header.
        assertEquals(Arrays.asList(true, true, false), list.needLetter);
    }
}
