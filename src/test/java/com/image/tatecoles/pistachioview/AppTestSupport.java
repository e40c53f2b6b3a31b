package com.image.tatecoles.pistachioview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.image.tatecoles.pistachioview.Network.Network;
import com.image.tatecoles.pistachioview.Network.RequestBuilder;
import com.image.tatecoles.pistachioview.Objects.Video;
import com.image.tatecoles.pistachioview.Provider.VideoProvider;
import com.image.tatecoles.pistachioview.Repositor.VideoRepositor;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the job tests: the stand-in backend is running, the app is signed out and online, and
 * background work reaches the main thread while a test waits.
 */
public abstract class AppTestSupport {
    public static final String USER = "sam.seller@example.com", PASSWORD = "pistachio1";
    public static final String LAPSED_USER = "lapsed.user@example.com", LAPSED_PASSWORD = "pistachio2";

    protected Context context;

    @Before
    public void startApp() throws Exception {
        StandIn.ensureRunning();
        context = RuntimeEnvironment.getApplication();
        Network.responseCode = 200;
        // Frames run only when drain() moves the clock: a running TimeAnimator (the progress
        // views) would otherwise keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        setOnline(true);
    }

    /** Signs in through the app's own login request and stores the token as LoginActivity does. */
    protected String signIn() throws Exception {
        String token = new Network().makeJSONObjectRequest(new RequestBuilder(context).loginRequest(USER, PASSWORD)).getString("access_token");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("access_token", token).commit();
        return token;
    }

    /** A new customer of the stand-in, made through the app's own request. */
    protected JSONObject newCustomer(String first, String last) throws Exception {
        String email = first.toLowerCase() + "." + System.nanoTime() + "@example.com";
        return new Network().makeJSONObjectRequest(new RequestBuilder(context).createCustomerRequest(first, last, email, ""));
    }

    /** A new lead for the customer, made through the app's own request. */
    protected long newLead(long customerId, String title) throws Exception {
        return new Network().makeJSONObjectRequest(new RequestBuilder(context)
                .createLeadRequest(title, "About " + title, 5000, "2099-01-01", String.valueOf(customerId))).getLong("id");
    }

    /** A recorded file with real bytes, whose duration and rotation the media shadow reports. */
    protected File recordedFile(String durationMs, String rotation) throws Exception {
        File file = File.createTempFile("VID_", ".mp4", context.getFilesDir());
        Files.write(file.toPath(), ("video bytes " + file.getName()).getBytes());
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation);
        return file;
    }

    /** The rows VideoProvider holds. */
    protected List<Video> storedVideos() {
        try (Cursor cursor = context.getContentResolver().query(VideoProvider.CONTENT_URI, null, null, null, null)) {
            return new VideoRepositor(cursor).getVideos();
        }
    }

    protected String storedToken() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("access_token", null);
    }

    protected void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (online) {
            shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), activity);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Idles the main looper until the condition holds, failing after 20 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            drain();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next screen the activity started, passing over permission prompts; null if none. */
    protected static Intent next(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Waits for the activity to start another screen, and returns that intent. */
    protected static Intent waitForNext(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = next(activity)) != null);
        return next[0];
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        drain();
    }

    /** The list's row at that position, scrolled into view and laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        drain();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper's tasks and one frame. */
    protected static void drain() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
