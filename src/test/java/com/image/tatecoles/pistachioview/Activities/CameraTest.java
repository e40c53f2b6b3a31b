/*
 * Robolectric tests for MainActivity's recording screen on a simulated phone with a back camera at
 * id 0 and a front camera at id 1, each with a 720p MPEG-4 profile. Tests drive the record and
 * stop buttons, the volume-up key, the timer and flash dialogs and the flip button. They then
 * inspect the shadow MediaRecorder's state, the camera parameters and the intent that opens
 * PreviewVideoActivity. Because a stop within the first second is ignored, timing checks sleep
 * past one second and drain the looper. A Camera shadow gated on the camera permission tests that
 * the screen waits and then opens the camera once the permission is granted.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.Manifest;
import android.animation.AnimationHandler;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.image.tatecoles.pistachioview.AppTestSupport;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 6: record a video, the flash and timer menus, flip camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest extends AppTestSupport {
    MainActivity main;

    @Before
    public void phoneWithTwoCameras() {
        // Both cameras and their profiles are registered before open, which creates the activity.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            // The first value is the profile duration. The rest describe 1280x720 H.264 video at 5
            // Mbit/s and 30 fps, with stereo AAC audio at 128 kbit/s and 48 kHz.
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                    90, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                    5_000_000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128_000, 48_000, 2));
        }
        main = open(MainActivity.class, new Intent());
    }

    /** The file the recorder writes to, which the phone reports as shot in portrait. */
    File recordingFile() {
        // Exactly one file must be in the app's DCIM folder, so this must follow a single start of
        // recording.
        File[] files = main.getExternalFilesDir(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, files.length);
        // The shadow retriever keys metadata by path, so the rotation can only be registered once
        // the file exists.
        ShadowMediaMetadataRetriever.addMetadata(files[0].getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        return files[0];
    }

    void afterTheFirstSecond() throws InterruptedException {
        // 1100 ms gets past the one-second window in which a stop is ignored. drain then runs the
        // main-looper tasks that fell due in that real time.
        Thread.sleep(1100);
        drain();
    }

    void assertPreviewOf(File file) {
        Intent preview = waitForNext(main);
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        PassableObject object = preview.getParcelableExtra("passableObject");
        assertEquals(file.getPath(), object.video.videoPath);
        // Camera 0 is the back camera. The orientation is expected as 0 even though the file
        // reports a 90-degree rotation.
        assertEquals(0, object.video.camera);
        assertEquals(0, object.video.orientation);
    }

    @Test
    public void recordThenStopOpensThePreviewOfTheFile() throws Exception {
        // With no timer set, recording starts on the click, so the file exists straight away.
        click(main, R.id.record_button);
        File file = recordingFile();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(main.recorder).getState());
        click(main, R.id.stop_record_button);
        assertEquals("a stop in the first second is ignored", ShadowMediaRecorder.STATE_RECORDING, shadowOf(main.recorder).getState());
        afterTheFirstSecond();
        click(main, R.id.stop_record_button);
        assertPreviewOf(file);
        afterTheFirstSecond();
        // One second after the stop, the countdown still reads 90 rather than a lower number.
        assertEquals("the end countdown stopped with the take", "90", ((TextView) main.findViewById(R.id.end_countdown)).getText().toString());
    }

    @Test
    public void recordingWorksAfterLeavingAndComingBack() {
        // A separate controller lets the test drive the lifecycle. surfaceDestroyed is called by
        // hand to mimic the surface going away before pause and stop.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = controller.get();
        main.surfaceDestroyed(main.holder);
        controller.pause().stop();
        controller.restart().resume();
        click(main, R.id.record_button);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(main.recorder).getState());
        // After restart and resume, the recorder must be attached to the camera the activity now
        // holds.
        assertEquals(main.camera, shadowOf(main.recorder).getCamera());
    }

    /** A phone whose camera opens only once the app holds the camera permission. */
    @Implements(Camera.class)
    public static class CameraBehindPermission extends ShadowCamera {
        /**
         * Counts opens that passed the permission check. The permission test expects exactly one
         * after the grant.
         */
        static int opened;

        @Implementation
        protected static Camera open(int cameraId) {
            // Without the grant the shadow throws, so the activity must cope with the camera
            // failing to open.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            opened++;
            return ShadowCamera.open(cameraId);
        }
    }

    @Test
    @Config(shadows = CameraBehindPermission.class)
    public void beforeThePermissionTheScreenWaitsThenOpensTheCamera() {
        // main was opened in setup with this shadow active and no grant, so it holds no camera.
        assertNull(main.camera);
        // Leaving and coming back before the answer still finds no camera, and must not crash.
        ActivityController<MainActivity> waiting = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        waiting.pause().stop().restart().resume();
        assertNull(waiting.get().camera);
        ShadowChoreographer.setPaused(false); // recreate() needs the window's frames
        // The grant is recorded on the application first, so checkSelfPermission passes when the
        // activity reacts to the result delivered by hand below.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        drain();
        // Exactly one open passed the check, the one that followed the grant.
        assertEquals(1, CameraBehindPermission.opened);
    }

    @Test
    public void aSecondStartOfTheProgressCircleStopsTheFirstAnimator() {
        // The global count of running animations is taken first, so the test measures only what
        // the progress circle leaves behind.
        int running = AnimationHandler.getAnimationCount();
        main.stopRecordButtonCircle.setMaxTime(90);
        main.stopRecordButtonCircle.setStartTime(1000);
        main.stopRecordButtonCircle.setStartTime(2000);
        // Three starts in a row. If a start did not stop the previous animator, extra animators
        // would still be counted after the drain.
        main.stopRecordButtonCircle.setStartTime(0);
        drain();
        assertEquals(running, AnimationHandler.getAnimationCount());
    }

    @Test
    public void theVolumeUpKeyStartsAndStops() throws Exception {
        // Volume up acts as the record button when idle and, past the first second, as stop while
        // recording.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        File file = recordingFile();
        afterTheFirstSecond();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertPreviewOf(file);
    }

    @Test
    public void theThreeSecondTimerDelaysTheStart() throws Exception {
        click(main, R.id.timer_button);
        // output2 in the timer dialog is the three-second option, as the indicator then reads
        // "3s".
        ShadowDialog.getLatestDialog().findViewById(R.id.output2).performClick();
        TextView indicator = main.findViewById(R.id.timer_indicator);
        assertEquals("3s", indicator.getText().toString());
        assertEquals(View.VISIBLE, indicator.getVisibility());

        click(main, R.id.record_button);
        // With the timer set, the record click shows a countdown from 3 instead of recording at
        // once.
        assertEquals("3", ((TextView) main.findViewById(R.id.video_countdown)).getText().toString());
        Thread.sleep(2000);
        drain();
        // Two seconds in, the recorder is prepared but not recording. waitUntil then polls until
        // the countdown ends and recording starts.
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, shadowOf(main.recorder).getState());
        waitUntil(() -> shadowOf(main.recorder).getState() == ShadowMediaRecorder.STATE_RECORDING);
    }

    @Test
    public void theFlashMenuSetsTorchAndOff() {
        // The supported modes are set on the shadow parameters so the menu's torch and off choices
        // can be applied.
        shadowOf(main.camera.getParameters()).setSupportedFlashModes("auto", "on", "off", "torch");
        click(main, R.id.flash_button);
        // output2 chooses torch and output3 chooses off. Each choice sets the camera's flash mode
        // and swaps the button's icon.
        ShadowDialog.getLatestDialog().findViewById(R.id.output2).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, main.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash, shadowOf(((ImageButton) main.findViewById(R.id.flash_button)).getDrawable()).getCreatedFromResId());

        click(main, R.id.flash_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.output3).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, main.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_off, shadowOf(((ImageButton) main.findViewById(R.id.flash_button)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void flipSwitchesBetweenBackAndFront() {
        // The back camera, id 0, opens first. Each flip reopens the other id, and facing follows
        // it.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(main, R.id.flip_camera_button);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(main.facing == 1);
        click(main, R.id.flip_camera_button);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }
}
