package com.image.tatecoles.pistachioview;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.image.tatecoles.pistachioview.Activities.ConfirmSendActivity;
import com.image.tatecoles.pistachioview.Activities.EmailSentActivity;
import com.image.tatecoles.pistachioview.Activities.MainActivity;
import com.image.tatecoles.pistachioview.Activities.SendToCustomerActivity;
import com.image.tatecoles.pistachioview.Activities.VideoUploadedActivity;
import com.image.tatecoles.pistachioview.Objects.Customer;
import com.image.tatecoles.pistachioview.Objects.Lead;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Objects.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 12 to 14: send to customer, confirm and upload, the sent and uploaded screens. */
@RunWith(RobolectricTestRunner.class)
public class SendTest extends AppTestSupport {

    PassableObject chosen(File file) throws Exception {
        return new PassableObject(new Customer(1, "Amy Stone"), new Video(0, file.getPath(), 0, 0), new Lead(newLead(1, "Kitchen refit"), "Kitchen refit"));
    }

    /** Uploads through ConfirmSendActivity and returns the result screen's intent. */
    Intent upload(PassableObject object, int button) {
        ConfirmSendActivity confirm = open(ConfirmSendActivity.class, new Intent().putExtra("passableObject", object));
        click(confirm, button);
        return waitForNext(confirm);
    }

    /** The body values the app logged for its POST api/leads/{id}/videos. */
    static String postedValues() {
        return ShadowLog.getLogsForTag("values").get(0).msg;
    }

    static void done(Activity screen) {
        click(screen, R.id.button_1);
        assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sendToCustomerShowsTheChoiceAndHandsItOn() throws Exception {
        signIn();
        PassableObject object = chosen(recordedFile("1000", "0"));
        SendToCustomerActivity send = open(SendToCustomerActivity.class, new Intent().putExtra("passableObject", object).putExtra("tryAgain", true));
        assertEquals("Amy Stone", ((TextView) send.findViewById(R.id.name)).getText().toString());
        assertEquals("Kitchen refit", ((TextView) send.findViewById(R.id.lead_title)).getText().toString());
        click(send, R.id.send_button);
        Intent confirm = next(send);
        assertEquals(ConfirmSendActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(object.lead.id, ((PassableObject) confirm.getParcelableExtra("passableObject")).lead.id);
        assertTrue(confirm.getBooleanExtra("tryAgain", false));
    }

    @Test
    public void sendUploadsPostsAndCopiesTheVideoUrl() throws Exception {
        signIn();
        File file = recordedFile("12400", "90");
        byte[] take = new byte[12 << 20]; // over the SDK's 5 MiB part size, so it goes up in parts
        new Random(7).nextBytes(take);
        Files.write(file.toPath(), take);
        Intent sent = upload(chosen(file), R.id.send_button);
        assertEquals(EmailSentActivity.class.getName(), sent.getComponent().getClassName());
        assertTrue(postedValues(), postedValues().endsWith(", 13, true, TOP_RIGHT]"));
        String url = sent.getStringExtra("videoURL");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }

        EmailSentActivity emailSent = open(EmailSentActivity.class, sent);
        click(emailSent, R.id.copy_button);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        done(emailSent);
    }

    @Test
    public void customiseUploadsWithoutSending() throws Exception {
        signIn();
        Intent uploaded = upload(chosen(recordedFile("12000", "270")), R.id.customise_text);
        assertEquals(VideoUploadedActivity.class.getName(), uploaded.getComponent().getClassName());
        assertTrue(postedValues(), postedValues().endsWith(", 13, false, BOTTOM_LEFT]"));
        done(open(VideoUploadedActivity.class, uploaded));
    }
}
