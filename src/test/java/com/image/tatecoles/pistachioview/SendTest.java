package com.image.tatecoles.pistachioview;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.image.tatecoles.pistachioview.Activities.ConfirmSendActivity;
import com.image.tatecoles.pistachioview.Activities.EmailSentActivity;
import com.image.tatecoles.pistachioview.Network.Network;
import com.image.tatecoles.pistachioview.Network.RequestBuilder;
import com.image.tatecoles.pistachioview.Objects.Customer;
import com.image.tatecoles.pistachioview.Objects.Lead;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Objects.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Jobs 12 to 14: send to customer, confirm and upload, and the sent screen. */
@RunWith(RobolectricTestRunner.class)
public class SendTest extends AppTestSupport {

    /** A recorded file with real bytes, whose duration and rotation the media shadow reports. */
    File recordedFile(String rotation) throws Exception {
        File file = File.createTempFile("VID_", ".mp4", context.getFilesDir());
        Files.write(file.toPath(), ("video bytes " + file.getName()).getBytes());
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12400");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
        return file;
    }

    /** A new lead for customer 1 of the stand-in's data, made through the app's own request. */
    long newLead() throws Exception {
        return new Network().makeJSONObjectRequest(new RequestBuilder(context)
                .createLeadRequest("Kitchen refit", "New kitchen", 5000, "2099-01-01", "1")).getLong("id");
    }

    @Test
    public void sendUploadsPostsAndCopiesTheVideoUrl() throws Exception {
        signIn();
        File file = recordedFile("90");
        PassableObject object = new PassableObject(new Customer(1, "Ann Lee"), new Video(0, file.getPath(), 0, 0), new Lead(newLead(), "Kitchen refit"));
        ConfirmSendActivity confirm = open(ConfirmSendActivity.class, new Intent().putExtra("passableObject", object));
        click(confirm, R.id.send_button);
        Intent sent = waitForNext(confirm);
        assertEquals(EmailSentActivity.class.getName(), sent.getComponent().getClassName());
        String url = sent.getStringExtra("videoURL");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }

        EmailSentActivity done = open(EmailSentActivity.class, sent);
        click(done, R.id.copy_button);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
