/*
 * Checks that accepting the terms opens MainActivity and finishes the terms screen. It also checks
 * that ForgotPasswordActivity acts only on text with an at sign, returning to LoginActivity on a
 * known address and toasting the server's message on an unknown one. forgot() types the address
 * and taps send.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.content.Intent;

import com.image.tatecoles.pistachioview.AppTestSupport;
import com.image.tatecoles.pistachioview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 2 and 3: the terms after login, and forgot password. */
@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest extends AppTestSupport {

    @Test
    public void acceptingTheTermsOpensTheCamera() {
        TermsActivity terms = open(TermsActivity.class, new Intent());
        click(terms, R.id.accept_button);
        assertEquals(MainActivity.class.getName(), next(terms).getComponent().getClassName());
        assertTrue(terms.isFinishing());
    }

    ForgotPasswordActivity forgot(String email) {
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, new Intent());
        type(forgot, R.id.email_edit, email);
        click(forgot, R.id.button);
        return forgot;
    }

    @Test
    public void sendDoesNothingUntilTheTextHasAnAt() throws Exception {
        signIn(); // so that the screen's session check toasts nothing
        ForgotPasswordActivity forgot = forgot("sam.seller");
        // The sleep gives any background request time to finish, and drain() then delivers its
        // result. So the two nulls below mean nothing was sent, rather than no answer having come
        // yet.
        Thread.sleep(500);
        drain();
        assertNull(next(forgot));
        assertNull(org.robolectric.shadows.ShadowToast.getLatestToast());
    }

    @Test
    public void aKnownEmailIsSentAndReturnsToLogin() {
        ForgotPasswordActivity forgot = forgot(USER);
        Intent login = waitForNext(forgot);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        waitForToast("Email sent to given address");
    }

    @Test
    public void anUnknownEmailToastsTheServersMessage() {
        // The returned activity is not needed; only the toast carrying the server's reply is
        // checked.
        forgot("nobody@example.com");
        waitForToast("We can't find a user with that email address.");
    }
}
