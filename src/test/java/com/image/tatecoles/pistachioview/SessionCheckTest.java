package com.image.tatecoles.pistachioview;

import android.content.Intent;

import com.image.tatecoles.pistachioview.Activities.LoginActivity;
import com.image.tatecoles.pistachioview.Activities.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 18: a screen resumed after the account lapsed signs the user out. */
@RunWith(RobolectricTestRunner.class)
public class SessionCheckTest extends AppTestSupport {

    @Test
    public void aLapsedAccountIsSentBackToLoginWithTheTokenCleared() throws Exception {
        signIn();
        Path users = StandIn.usersFile != null ? StandIn.usersFile : Paths.get("stubs", "users.txt");
        String before = new String(Files.readAllBytes(users), StandardCharsets.UTF_8);
        Files.write(users, before.replace(USER + "|" + PASSWORD + "|false", USER + "|" + PASSWORD + "|true").getBytes(StandardCharsets.UTF_8));
        try {
            TermsActivity terms = open(TermsActivity.class, new Intent());
            Intent next = waitForNext(terms);
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertNull(storedToken());
        } finally {
            Files.write(users, before.getBytes(StandardCharsets.UTF_8));
        }
    }
}
