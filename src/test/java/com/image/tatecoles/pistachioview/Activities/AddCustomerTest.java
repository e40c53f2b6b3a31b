/*
 * Robolectric tests for AddCustomerActivity that use helpers inherited from AppTestSupport. Each
 * test starts signed in, with the form opened on a placeholder PassableObject and an empty
 * prefilled name. fill types the three fields. Tests then assert on the next started intent, a
 * toast, or the static validate method. Addresses that must be new are made unique with
 * System.nanoTime.
 */
package com.image.tatecoles.pistachioview.Activities;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 9: add a customer. */
@RunWith(RobolectricTestRunner.class)
public class AddCustomerTest extends AppTestSupport {
    AddCustomerActivity form;

    @Before
    public void openTheForm() throws Exception {
        signIn();
        // The placeholder customer, video and lead use id 0 and "NA", so any real value seen later
        // must have been written by the form.
        PassableObject take = new PassableObject(new Customer(0, "NA"), new Video(0, "/sdcard/take.mp4", 0, 0), new Lead(0, "NA"));
        form = open(AddCustomerActivity.class, new Intent().putExtra("name", "").putExtra("passableObject", take));
    }

    void fill(String first, String surname, String email) {
        type(form, R.id.first_name_edit, first);
        type(form, R.id.surname_edit, surname);
        type(form, R.id.email_edit, email);
    }

    @Test
    public void nextStaysInertUntilNamesAndAValidEmailAreIn() throws Exception {
        // The first click has an empty surname. The second has a surname but an address whose
        // domain has no dot. Neither may start an activity.
        fill("Zack", "", "zack." + System.nanoTime() + "@example.com");
        click(form, R.id.next);
        type(form, R.id.surname_edit, "Zulu");
        type(form, R.id.email_edit, "zack@example");
        click(form, R.id.next);
        // The pause and drain let a wrongly started request finish, so assertNull shows that no
        // next screen came, not just that it had not come yet.
        Thread.sleep(300);
        drain();
        assertNull(next(form));

        // A fresh unique address makes the same form valid, so this click must lead on to the lead
        // form.
        type(form, R.id.email_edit, "zack." + System.nanoTime() + "@example.com");
        click(form, R.id.next);
        Intent lead = waitForNext(form);
        assertEquals(AddLeadActivity.class.getName(), lead.getComponent().getClassName());
        PassableObject object = lead.getParcelableExtra("passableObject");
        assertEquals("Zack Zulu", object.customer.name);
        // The customer id must come from the server's reply, not the placeholder 0.
        assertTrue(object.customer.id > 15);
    }

    @Test
    public void aNameWithATrailingSpaceGoesIntoTheFirstName() {
        // The prefilled name ends with a space. The first-name field must hold the name without
        // that space.
        AddCustomerActivity prefilled = open(AddCustomerActivity.class, new Intent().putExtra("name", "zoe ").putExtra("passableObject", form.passableObject));
        assertEquals("zoe", ((TextView) prefilled.findViewById(R.id.first_name_edit)).getText().toString());
    }

    @Test
    public void aDuplicateEmailToastsTheServersMessage() {
        // This address already exists on the server, and the server's refusal text must reach the
        // user as a toast.
        fill("Zara", "Stone", "amy.stone@example.com");
        click(form, R.id.next);
        waitForToast("The email has already been taken.");
    }

    @Test
    public void offlineTheRetryComesBackToThisForm() {
        fill("Zack", "Zulu", "zack@example.com");
        // Going offline before the click makes the request fail, so the form starts
        // LostConnectionActivity instead.
        setOnline(false);
        click(form, R.id.next);
        Intent lost = next(form);
        assertEquals(LostConnectionActivity.class.getName(), lost.getComponent().getClassName());
        // The "to" extra tells the retry screen where to return, and this form uses 1. The default
        // of -1 would show the extra was missing.
        assertEquals(1, lost.getIntExtra("to", -1));
    }

    @Test
    public void validateAcceptsOnlyAnAddressWithADomain() {
        // A plus sign and several domain labels pass. A domain with no dot, or a space before the
        // at sign, fails.
        assertTrue(AddCustomerActivity.validate("ann.lee+work@mail.example.co.uk"));
        assertFalse(AddCustomerActivity.validate("ann@example"));
        assertFalse(AddCustomerActivity.validate("ann lee@example.com"));
    }
}
