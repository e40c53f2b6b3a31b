/*
 * Drives LoginActivity through its form: logIn() opens the screen, types both fields and taps the
 * button. The tests check which screen comes next, whether the access token is stored and which
 * toast appears. They cover good, empty, wrong and lapsed credentials, and a token that is already
 * stored.
 */
package com.image.tatecoles.pistachioview;

import android.content.Intent;

import com.image.tatecoles.pistachioview.Activities.LoginActivity;
import com.image.tatecoles.pistachioview.Activities.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    LoginActivity logIn(String email, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, R.id.login_button);
        return login;
    }

    @Test
    public void goodCredentialsSaveTheTokenAndOpenTerms() {
        LoginActivity login = logIn(USER, PASSWORD);
        Intent next = waitForNext(login);
        assertEquals(TermsActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(storedToken());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aStoredTokenSkipsTheForm() throws Exception {
        signIn();
        LoginActivity login = open(LoginActivity.class, new Intent());
        // With a token already stored, TermsActivity is started while the screen opens, so next()
        // finds it without waiting.
        assertEquals(TermsActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        LoginActivity login = logIn(USER, "");
        // The sleep lets any request that had started finish before drain(). So no next screen and
        // no toast mean no request was made.
        Thread.sleep(500);
        drain();
        assertNull(next(login));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aWrongPasswordToastsTheServersMessage() {
        LoginActivity login = logIn(USER, "wrong");
        waitForToast("The user credentials were incorrect.");
        assertNull(next(login));
        // The failed reply leaves no token in the preferences.
        assertNull(storedToken());
    }

    @Test
    public void aLapsedAccountRestartsTheLoginForm() {
        LoginActivity login = logIn(LAPSED_USER, LAPSED_PASSWORD);
        Intent next = waitForNext(login);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // startApp resets Network.responseCode to 200 before each test, so 402 here comes from
        // this login's reply.
        assertEquals(402, com.image.tatecoles.pistachioview.Network.Network.responseCode);
        assertTrue(login.isFinishing());
    }
}
