/*
 * Robolectric tests for AddLeadActivity, opened after sign-in with a newly created server customer
 * and the title "Loft" passed as an extra. pickDate focuses the date field, takes the
 * DatePickerDialog that focusing opens, sets a day offset from today and confirms. repeat builds
 * descriptions of an exact length. Tests check which preview clicks start nothing, the refusal of
 * today's date, the offline hand-off to LostConnectionActivity and the static isNumeric rule.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.image.tatecoles.pistachioview.AppTestSupport;
import com.image.tatecoles.pistachioview.Objects.Customer;
import com.image.tatecoles.pistachioview.Objects.Lead;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Objects.Video;
import com.image.tatecoles.pistachioview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 11: add a lead. */
@RunWith(RobolectricTestRunner.class)
public class AddLeadTest extends AppTestSupport {
    AddLeadActivity form;

    @Before
    public void openTheForm() throws Exception {
        signIn();
        // The customer is created on the server so the lead posted by preview points at a real
        // customer id.
        long customer = newCustomer("Zia", "Form").getLong("id");
        PassableObject object = new PassableObject(new Customer(customer, "Zia Form"), new Video(0, "/sdcard/take.mp4", 0, 0), new Lead(0, "NA"));
        form = open(AddLeadActivity.class, new Intent().putExtra("passableObject", object).putExtra("title", "Loft"));
    }

    /** Picks a date in the picker that focusing the date field opens. */
    void pickDate(int daysFromToday) {
        form.findViewById(R.id.enquiry_date_edit).requestFocus();
        // getLatestDialog returns the most recently shown dialog, so this depends on the focus
        // request having just opened the picker.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls the month and year over, so an offset near a month's end still lands
        // on a valid date.
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button fires the dialog's date-set listener, and drain runs whatever it
        // posted.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
    }

    static String repeat(int n) {
        // A new char array of n elements holds n '\0' characters, and replacing them gives n 'x's:
        // repeat(3) is "xxx".
        return new String(new char[n]).replace('\0', 'x');
    }

    @Test
    public void previewStaysInertUntilAllFourFieldsAndAShortDescription() throws Exception {
        // Three invalid attempts follow. First, a value and a 191-character description but no
        // date. Second, a date but a 192-character description. Third, 191 characters but the
        // value "2,500". Together they pin the length limit between 191 and 192 and require both a
        // date and a numeric value.
        type(form, R.id.value_edit, "2500");
        type(form, R.id.lead_description_edit, repeat(191));
        click(form, R.id.preview);
        pickDate(2);
        type(form, R.id.lead_description_edit, repeat(192));
        click(form, R.id.preview);
        type(form, R.id.lead_description_edit, repeat(191));
        type(form, R.id.value_edit, "2,500");
        click(form, R.id.preview);
        // The wait lets any wrongly started request complete before asserting that nothing came
        // next.
        Thread.sleep(300);
        drain();
        assertNull(next(form));

        type(form, R.id.value_edit, "2500");
        click(form, R.id.preview);
        Intent send = waitForNext(form);
        assertEquals(SendToCustomerActivity.class.getName(), send.getComponent().getClassName());
        PassableObject object = send.getParcelableExtra("passableObject");
        // The lead id must come back from the server in place of the placeholder 0, while the
        // title is carried from the extra.
        assertTrue(object.lead.id > 0);
        assertEquals("Loft", object.lead.title);
    }

    @Test
    public void aDateForTodayIsRefused() {
        // Choosing today shows a toast and leaves the date field empty, so only later days are
        // accepted.
        pickDate(0);
        assertEquals("Please select a date after today", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) form.findViewById(R.id.enquiry_date_edit)).getText().toString());
    }

    @Test
    public void offlineTheRetryComesBackToThisForm() {
        type(form, R.id.value_edit, "2500");
        type(form, R.id.lead_description_edit, "Loft conversion");
        pickDate(2);
        setOnline(false);
        click(form, R.id.preview);
        Intent lost = next(form);
        assertEquals(LostConnectionActivity.class.getName(), lost.getComponent().getClassName());
        // The lead form's return code for the retry screen is 3.
        assertEquals(3, lost.getIntExtra("to", -1));
    }

    @Test
    public void isNumericTakesWhatParsesAsADouble() {
        assertTrue(AddLeadActivity.isNumeric("2500.50"));
        // isNumeric follows Double parsing, so exponent notation passes, while a thousands comma
        // or an empty string fails.
        assertTrue(AddLeadActivity.isNumeric("1e3"));
        assertFalse(AddLeadActivity.isNumeric("12,000"));
        assertFalse(AddLeadActivity.isNumeric(""));
    }
}
