/*
 * Drives PreviewVideoActivity opened as a fresh take and checks what each of its buttons does.
 * Play swaps between the video view and the still image. Delete goes back to MainActivity with the
 * camera settings it was given. Tick moves on to CustomerListActivity, or to
 * LostConnectionActivity when offline.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.content.Intent;
import android.view.View;

import com.image.tatecoles.pistachioview.AppTestSupport;
import com.image.tatecoles.pistachioview.Objects.Customer;
import com.image.tatecoles.pistachioview.Objects.Lead;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Objects.Video;
import com.image.tatecoles.pistachioview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: preview a fresh take. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest extends AppTestSupport {

    /**
     * Opens the preview with a video of camera 1 and orientation 0, a customer and lead of id 0
     * named NA, and from set to true. Facing 1, flashMode 1 and timerMode 2 are the values the
     * delete test expects to get back.
     */
    PreviewVideoActivity freshTake() {
        PassableObject object = new PassableObject(new Customer(0, "NA"), new Video(0, "/sdcard/take.mp4", 1, 0), new Lead(0, "NA"));
        return open(PreviewVideoActivity.class, new Intent().putExtra("passableObject", object).putExtra("port", true)
                .putExtra("from", true).putExtra("facing", 1).putExtra("flashMode", 1).putExtra("timerMode", 2));
    }

    @Test
    public void playShowsTheVideoAndATapStopsIt() {
        PreviewVideoActivity preview = freshTake();
        click(preview, R.id.play_button);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.video).getVisibility());
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.video_image).getVisibility());
        click(preview, R.id.video);
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.video).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.video_image).getVisibility());
    }

    @Test
    public void deleteOfAFreshTakeReturnsToTheCameraWithItsSettings() {
        PreviewVideoActivity preview = freshTake();
        click(preview, R.id.delete);
        // next() skips started intents that have no component, so permission prompts are not taken
        // for the next screen.
        Intent main = next(preview);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Each extra is read with -1 as its default, so a missing extra fails the check instead of
        // matching by chance.
        assertEquals(1, main.getIntExtra("facing", -1));
        assertEquals(1, main.getIntExtra("flashMode", -1));
        assertEquals(2, main.getIntExtra("timerMode", -1));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void tickOpensCustomersOnlineAndLostConnectionOffline() {
        PreviewVideoActivity preview = freshTake();
        click(preview, R.id.tick);
        assertEquals(CustomerListActivity.class.getName(), next(preview).getComponent().getClassName());

        // The same activity is reused offline. The first started intent was already taken by
        // next(), so the second next() sees only the one from the second tap.
        setOnline(false);
        click(preview, R.id.tick);
        Intent lost = next(preview);
        assertEquals(LostConnectionActivity.class.getName(), lost.getComponent().getClassName());
        assertEquals(0, lost.getIntExtra("to", -1));
    }
}
