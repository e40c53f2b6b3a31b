/*
 * Runs a full-screen video camera screen on the legacy Camera API. The camera previews onto a
 * SurfaceView, a MediaRecorder records from that same unlocked camera, and a finished take goes to
 * PreviewVideoActivity as a Video inside a PassableObject. A take runs setUpCamera, initRecorder,
 * prepareRecorder and then record; an optional delay runs startVideoTimers first, and stopRecord
 * either finishes the take or resets the screen for another. The camera, recorder, facing, port
 * and reverseLandscape fields are shared by these steps, and the recording, isCameraLocked and
 * isCameraPrepared flags decide which steps still act. An orientation listener turns the controls
 * while idle, and Timer tasks post each countdown tick back to the UI thread.
 */
package com.image.tatecoles.pistachioview.Activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.image.tatecoles.pistachioview.Dialogs.LandscapeHintDialogClass;
import com.image.tatecoles.pistachioview.Dialogs.MenuDialogClass;
import com.image.tatecoles.pistachioview.Interfaces.OnFinishRecord;
import com.image.tatecoles.pistachioview.Interfaces.OnPendingVideoClick;
import com.image.tatecoles.pistachioview.Objects.Customer;
import com.image.tatecoles.pistachioview.Objects.Lead;
import com.image.tatecoles.pistachioview.Objects.PassableObject;
import com.image.tatecoles.pistachioview.Objects.Video;
import com.image.tatecoles.pistachioview.R;
import com.image.tatecoles.pistachioview.Utils.CheckForApiError;
import com.image.tatecoles.pistachioview.Utils.CountdownUtils;
import com.image.tatecoles.pistachioview.Views.CircleProgressView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds one camera and one recorder at a time. onStop releases the camera and surfaceDestroyed
 * releases the recorder, and onRestart opens new ones, so camera can be null between those calls
 * and also before the camera permission is given.
 */
public class MainActivity extends AppCompatActivity implements SurfaceHolder.Callback, OnPendingVideoClick, OnFinishRecord {

    ImageButton flashButton;
    ImageButton timerButton;
    RelativeLayout landscapeDialog;

    CircleProgressView stopRecordButtonCircle;

    ImageView pendingVideosButton;
    ImageView flipCameraButton;

    RelativeLayout fakeRecordButton;
    ImageView fakePendingVideosButton;
    ImageView fakeFlipCameraButton;

    Boolean backFacing = true;


    ImageView flashIndicator;

    TextView countdown, timerIndicator, endCountdown, videoCountdown;

    RelativeLayout recordButton;
    RelativeLayout stopRecordButton;

    RelativeLayout bottomRelativeLayout;
    RelativeLayout topRelativeLayout;

    ImageView recordDot;

    /**
     * True while the controls are laid out for portrait. onCreate sets it from the configuration,
     * and after that only the orientation listener changes it. It also picks the recorder's
     * orientation hint and the orientation code stored with the video.
     */
    Boolean port;
    /**
     * Read only while port is false: true for the 70-110 degree range and false for 230-290.
     * prepareRecorder turns true into an orientation hint of 180, and finishedRecord turns it into
     * orientation code 2.
     */
    Boolean reverseLandscape;

    LandscapeHintDialogClass landscapeHintDialog;

    MediaRecorder recorder;
    SurfaceHolder holder;
    SurfaceView video;

    Activity activity;

    Camera camera;
    Camera.Parameters p;
    /**
     * recording is true from recorder.start until a stop. isCameraLocked true means the camera has
     * not yet been unlocked and handed to the recorder; initRecorder does that once and clears it.
     * isCameraPrepared makes prepareRecorder call prepare only once. Only onRestart sets both
     * flags back.
     */
    boolean recording = false;
    boolean isCameraLocked = true;
    boolean isCameraPrepared = false;

    Video passableVideo;

    File videoFile;

    int resumed = 0;

    /**
     * Camera ids passed to Camera.open and CamcorderProfile.get; facing holds the id in use.
     */
    int fCamera = 1, bCamera = 0;

    /**
     * timerMain fires once to start a delayed take, timer1 ticks the delay display, timer ticks
     * the main countdown, and endCountdownTimer ticks the closing counter. stopVideoTimers cancels
     * each one that exists.
     */
    Timer timerMain, timer1, timer, endCountdownTimer;

    /**
     * flashMode is 0 for auto, 1 for torch and any other value for off. In timerMode, 0 means no
     * delay and 1, 2 and 3 give 3, 5 and 10 seconds; startVideoTimers uses any other value as a
     * number of seconds.
     */
    int flashMode;
    int timerMode;

    /**
     * Absolute path of the output file, written by createVideoFile and read by the recorder and
     * finishedRecord.
     */
    String path;
    /**
     * Boxed so that null can mean no camera chosen yet; setUpCamera then picks bCamera.
     */
    Integer facing;
    /**
     * Facing asked for by the starting intent, or -1 when none was given or the intent was already
     * applied.
     */
    int oldFacing;
    /**
     * The same keys name the saved-state entries and the intent extras, so finishedRecord can hand
     * flash, timer and facing forward for the next start of this screen to read.
     */
    final static String FLASH_MODE = "flashMode", TIMER_MODE = "timerMode", FACING = "facing", HAS_LOADED = "hasLoaded";

    /**
     * Saved with the state so that a recreated screen does not apply the intent's facing again
     * over its restored one.
     */
    Boolean hasLoaded = false;
    /**
     * True for the first second after recorder.start; stopRecord ignores every call while it is
     * set.
     */
    Boolean firstSecondOfRecord = false;
    /**
     * Whether the last landscape turn was the reversed one, so the turn back to portrait starts
     * its animation from the matching angle.
     */
    private Boolean wasReversed = false;

    /**
     * Volume up acts as the record or stop button by running the listener of whichever button fits
     * the recording flag. callOnClick returns false when that button has no listener, as the
     * record button has none during a start delay, and the key is then left unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (recording) return stopRecordButton.callOnClick();
            else return recordButton.callOnClick();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the screen, opens the camera and wires the buttons. Restored values are read first,
     * then intent extras replace the flash and timer modes. The intent's facing is used only on
     * the first load, through switchCamera once the views exist.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        checkPermissions();
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_main);
            port = true;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            port = false;
        }
        if(savedInstanceState!=null){
            flashMode = savedInstanceState.getInt(FLASH_MODE, 0);
            timerMode = savedInstanceState.getInt(TIMER_MODE, 0);
            facing = savedInstanceState.getInt(FACING);
            hasLoaded = savedInstanceState.getBoolean(HAS_LOADED);

        }

        topRelativeLayout = findViewById(R.id.top_relative_layout);

        // add orientationEventListener to update UI according to current orientation
        addOrientationListener();

        // getIntExtra defaults to 0, so with no extras these lines reset any restored flash and
        // timer modes to 0.
        flashMode = getIntent().getIntExtra(FLASH_MODE, 0);
        timerMode = getIntent().getIntExtra(TIMER_MODE, 0);
        oldFacing = -1;
        // hasLoaded survives recreation through the bundle, so only the first creation takes the
        // facing from the intent.
        if(!hasLoaded){
            oldFacing = getIntent().getIntExtra(FACING, -1);
            hasLoaded = true;
        }

        // A -1 from the intent is treated as mode 0.
        if(flashMode == -1) flashMode = 0;
        if(timerMode == -1) timerMode = 0;

        video = findViewById(R.id.video);
        holder = video.getHolder();

        // From here, surfaceCreated, surfaceChanged and surfaceDestroyed on this activity follow
        // the preview surface.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // With nothing restored, setUpCamera starts on the back camera.
        setUpCamera();

        // This recorder lives until surfaceDestroyed releases it; onRestart makes the next one.
        recorder = new MediaRecorder();

        flashButton = findViewById(R.id.flash_button);
        timerButton = findViewById(R.id.timer_button);

        pendingVideosButton = findViewById(R.id.pending_videos_button);
        flipCameraButton = findViewById(R.id.flip_camera_button);
        recordButton = findViewById(R.id.record_button);
        stopRecordButton = findViewById(R.id.stop_record_button);

        stopRecordButtonCircle = findViewById(R.id.circle_progress_view);

        fakeFlipCameraButton = findViewById(R.id.fake_flip_camera_button);
        fakePendingVideosButton = findViewById(R.id.fake_pending_videos_button);
        fakeRecordButton = findViewById(R.id.fake_record_button);
        landscapeDialog = findViewById(R.id.landscape_dialog);

        if(!port) stopRecordButtonCircle.setPort(false);
        else stopRecordButtonCircle.setPort(true);

        countdown = findViewById(R.id.countdown);
        endCountdown = findViewById(R.id.end_countdown);
        timerIndicator = findViewById(R.id.timer_indicator);
        videoCountdown = findViewById(R.id.video_countdown);
        recordDot = findViewById(R.id.record_dot);

        bottomRelativeLayout = findViewById(R.id.bottom_relative_layout);

        // switchCamera toggles between the two ids, so one call reaches the intent's facing:
        // facing 0 with oldFacing 1 opens camera 1. It does nothing when no camera is open or the
        // device has only one camera.
        if(oldFacing != facing && oldFacing != -1){
            switchCamera();
        }

        flashButton.setOnClickListener(view -> {
            // The callback's parameter shadows the field, hence this.flashMode. The dialog is
            // shown first and is then positioned by editing its window attributes.
            final MenuDialogClass mdc = new MenuDialogClass(activity, true, port);
            mdc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mdc.setDialogResult(flashMode -> {
                this.flashMode = flashMode;
                setFlash();
            });
            mdc.show();

            Window window = mdc.getWindow();

            WindowManager.LayoutParams wlp = window.getAttributes();

            // Portrait puts the menu 20 px from the top-left corner. Landscape puts it at 60% of
            // the width and 15% of the height, so on a 1080 by 1920 display x is 648 and y is 288.
            wlp.gravity = Gravity.TOP | Gravity.LEFT;
            if(port){
                wlp.x = 20;
                wlp.y = 20;
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                double a = width * 0.60;
                wlp.x = (int) (a);

                a = height * 0.15;
                wlp.y = (int)(a);

                Log.d("testx", String.valueOf(wlp.x));
                Log.d("testy", String.valueOf(wlp.y));
            }
            // Clearing FLAG_DIM_BEHIND keeps the preview undimmed behind the menu.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
        });

        timerButton.setOnClickListener(view -> {
            // Works like the flash menu but passes false as the second argument, and its result
            // sets timerMode and the timer label.
            final MenuDialogClass mdc = new MenuDialogClass(activity, false, port);
            mdc.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mdc.setDialogResult(timerMode -> {
                this.timerMode = timerMode;
                setTimer();
            });
            mdc.show();

            Window window = mdc.getWindow();

            WindowManager.LayoutParams wlp = window.getAttributes();

            // Portrait anchors the menu 20 px from the top-right corner. Landscape anchors it
            // top-left at 60% of the width and 60% of the height, which is 648 and 1152 on a 1080
            // by 1920 display.
            if(port){
                wlp.gravity = Gravity.TOP | Gravity.RIGHT;
                wlp.x = 20;
                wlp.y = 20;
            } else {
                wlp.gravity = Gravity.TOP | Gravity.LEFT;
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                double a = width * 0.60;
                wlp.x = (int) (a);

                a = height * 0.6;
                wlp.y = (int)(a);
            }
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);

        });

        pendingVideosButton.setOnClickListener(view -> {
            pendingVideoClick();
        });

        recordButton.setOnClickListener(view -> {
            startRecord();
        });

        flipCameraButton.setOnClickListener(view -> {
            switchCamera();
        });

        // Applies the starting modes to the camera and to the timer label.
        setFlash();
        setTimer();

        // The landscape hint is shown only in portrait; after this, the orientation listener
        // toggles it.
        if(port){
            landscapeDialog.setVisibility(View.VISIBLE);
        }
        else {
            landscapeDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the controls when the device turns, acting only on a change between portrait and
     * landscape. Each branch checks port first, so repeated readings in one range do nothing, and
     * going from one landscape side to the other has to pass through portrait. Nothing changes
     * while recording is true.
     */
    private void addOrientationListener() {
        OrientationEventListener orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                if(recording) return;
                // 230-290: landscape, 70-110: reverse landscape,
                // -1: orientation unknown (device lying flat), anything else: portrait

                if (orientation >= 230 && orientation <= 290) {
                    if(port){
                        port = false;
                        reverseLandscape = false;
                        animateContent(port, false);
                        wasReversed = false;
                        // The countdown texts turn with the device at once and are not animated.
                        videoCountdown.setRotation(90);
                        endCountdown.setRotation(90);
                        landscapeDialog.setVisibility(View.GONE);
                    }
                } else if (orientation >= 70 && orientation <= 110) {
                    if(port){
                        port = false;
                        reverseLandscape = true;
                        animateContent(port, true);
                        wasReversed = true;
                        videoCountdown.setRotation(-90);
                        endCountdown.setRotation(-90);
                        landscapeDialog.setVisibility(View.GONE);
                    }
                } else if (orientation == -1) {
                } else {
                    if(!port) {
                        port = true;
                        reverseLandscape = false;
                        // animateContent reads wasReversed here, while it still holds the last
                        // landscape side, to pick the angle the animation starts from.
                        animateContent(port, false);
                        videoCountdown.setRotation(0);
                        endCountdown.setRotation(0);
                        landscapeDialog.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // Without an orientation sensor the listener is never enabled, and the controls keep their
        // starting layout.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    /**
     * Swaps the real controls for look-alike copies that carry the rotate animation. It returns
     * without change when the fake record button is not in the layout.
     */
    private void showFakeButtons() {
        if(fakeRecordButton == null){
            return;
        }
        fakeRecordButton.setVisibility(View.VISIBLE);
        fakePendingVideosButton.setVisibility(View.VISIBLE);
        fakeFlipCameraButton.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.INVISIBLE);
        pendingVideosButton.setVisibility(View.INVISIBLE);
        flipCameraButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverses showFakeButtons; animateContent calls it 500 ms later, when the animation ends.
     */
    private void hideFakeButtons() {
        fakeRecordButton.setVisibility(View.INVISIBLE);
        fakePendingVideosButton.setVisibility(View.INVISIBLE);
        fakeFlipCameraButton.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        pendingVideosButton.setVisibility(View.VISIBLE);
        flipCameraButton.setVisibility(View.VISIBLE);
    }

    /**
     * The real buttons jump to their final angle at once while hidden, the fake ones animate to
     * that same angle, and after 500 ms, the length of the animation, the real ones return. The
     * Timer task runs on its own thread, so the swap is posted to the UI thread.
     */
    private void animateContent(final Boolean portrait, Boolean reverse) {
        animateTopBar(portrait, reverse);

        showFakeButtons();

        if(portrait){
            pendingVideosButton.setRotation(0);
            flipCameraButton.setRotation(0);
            recordButton.setRotation(0);
        } else {
            if(reverse){
                pendingVideosButton.setRotation(-90);
                flipCameraButton.setRotation(-90);
                recordButton.setRotation(-90);
            } else {
                pendingVideosButton.setRotation(90);
                flipCameraButton.setRotation(90);
                recordButton.setRotation(90);
            }
        }

        rotatePendingVideosButton(portrait, reverse);
        rotateRecordButton(portrait, reverse);
        rotateFlipButton(portrait, reverse);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    // Stuff that updates the UI
                    hideFakeButtons();
                });
            }
        }, 500);


    }

    private void rotatePendingVideosButton(Boolean portrait, Boolean reverse) {
        RotateAnimation anim = setUpRotateAnimation(portrait, reverse);
        fakePendingVideosButton.startAnimation(anim);

    }

    private void rotateRecordButton(Boolean portrait, Boolean reverse) {
        RotateAnimation anim = setUpRotateAnimation(portrait, reverse);
        fakeRecordButton.startAnimation(anim);
    }

    private void rotateFlipButton(Boolean portrait, Boolean reverse) {
        RotateAnimation anim = setUpRotateAnimation(portrait, reverse);
        fakeFlipCameraButton.startAnimation(anim);
    }

    /**
     * The turn to portrait starts from -90 when the last landscape was reversed and from 90
     * otherwise. The turn to landscape goes from 0 to -90 for reverse and to 90 for normal. The
     * pivot is each view's centre.
     */
    private RotateAnimation setUpRotateAnimation(Boolean portrait, Boolean reverse) {
        RotateAnimation anim = null;
        if(portrait){
            if(wasReversed){
                anim = new RotateAnimation(-90, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                anim = new RotateAnimation(90, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            }
        }
        else {
            if(reverse){
                anim = new RotateAnimation(0, -90,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            } else {
                anim = new RotateAnimation(0, 90,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            }
        }
        // 500 ms matches the delay in animateContent and the length of the top bar animators.
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());

        return anim;
    }

    /**
     * Moves the top bar to a side edge in landscape and back in portrait, running four 500 ms
     * animators together. In landscape it shifts by 43% of the width, left for reverse and right
     * otherwise, moves down by 40% of the height and turns 90 degrees; on 1080 by 1920 that is
     * 464.4 px across and 768 px down. Minimum width is set to the display height in every case,
     * portrait included.
     */
    private void animateTopBar(Boolean portrait, Boolean reverse) {
        ObjectAnimator animation1;
        ObjectAnimator animation2;
        ObjectAnimator animation3;
        ObjectAnimator animation4;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        if(portrait){
            animation1 = ObjectAnimator.ofFloat(topRelativeLayout, "rotation", 0);
            animation1.setDuration(500);
            animation1.start();
            animation2 = ObjectAnimator.ofFloat(topRelativeLayout, "translationX", 0);
            animation2.setDuration(500);
            animation2.start();
            animation3 = ObjectAnimator.ofFloat(topRelativeLayout, "translationY", 0);
            animation3.setDuration(500);
            animation3.start();
            animation4 = ObjectAnimator.ofInt(topRelativeLayout, "minimumWidth", height);
            animation4.setDuration(500);
            animation4.start();
        } else if(reverse){
            animation1 = ObjectAnimator.ofFloat(topRelativeLayout, "translationX", (float) (width * -.43));
            animation1.setDuration(500);
            animation1.start();

            animation2 = ObjectAnimator.ofFloat(topRelativeLayout, "translationY", (float) (height * .4));
            animation2.setDuration(500);
            animation2.start();

            animation3 = ObjectAnimator.ofFloat(topRelativeLayout, "rotation", -90);
            animation3.setDuration(500);
            animation3.start();

            animation4 = ObjectAnimator.ofInt(topRelativeLayout, "minimumWidth", height);
            animation4.setDuration(500);
            animation4.start();
        } else {
            animation1 = ObjectAnimator.ofFloat(topRelativeLayout, "translationX", (float) (width * .43));
            animation1.setDuration(500);
            animation1.start();

            animation2 = ObjectAnimator.ofFloat(topRelativeLayout, "translationY", (float) (height * .4));
            animation2.setDuration(500);
            animation2.start();

            animation3 = ObjectAnimator.ofFloat(topRelativeLayout, "rotation", 90);
            animation3.setDuration(500);
            animation3.start();

            animation4 = ObjectAnimator.ofInt(topRelativeLayout, "minimumWidth", height);
            animation4.setDuration(500);
            animation4.start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        // facing is unboxed here; setUpCamera has given it a value by this point.
        savedInstanceState.putInt(FLASH_MODE, flashMode);
        savedInstanceState.putInt(TIMER_MODE, timerMode);
        savedInstanceState.putInt(FACING, facing);
        savedInstanceState.putBoolean(HAS_LOADED, hasLoaded);
    }

    /**
     * Applies flashMode to the open camera and to the button icon, and does nothing when no camera
     * is open or it has no flash. Auto and torch share one icon, and torch keeps the light on
     * through the video. Each branch reads the parameters afresh and writes them back.
     */
    void setFlash() {
        if(hasFlash()) {
            if (flashMode == 0) {
                flashButton.setImageResource(R.drawable.ic_flash);
                p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                camera.setParameters(p);
            } else if (flashMode == 1) {
                flashButton.setImageResource(R.drawable.ic_flash);
                p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
            } else {
                flashButton.setImageResource(R.drawable.ic_flash_off);
                p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
            }
        }
    }
    private boolean hasFlash() {
        // No camera open yet (the permission is still being asked for) has no flash either.
        if (camera == null) {
            return false;
        }
        Camera.Parameters params = camera.getParameters();
        // getSupportedFlashModes returns null when the camera has no flash, which counts as no
        // support; otherwise support means FLASH_MODE_ON is listed.
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes == null) {
            return false;
        }

        for (String flashMode : flashModes) {
            if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hides the label, then shows it for any non-zero mode. Every mode other than 1 and 2 is
     * labelled 10s, though startVideoTimers takes values above 3 as their own seconds.
     */
    void setTimer() {
        timerIndicator.setVisibility(View.INVISIBLE);
        if (timerMode != 0) {
            timerIndicator.setVisibility(View.VISIBLE);
            if(timerMode == 1) timerIndicator.setText("3s");
            else if(timerMode == 2) timerIndicator.setText("5s");
            else timerIndicator.setText("10s");
        }
    }

    /**
     * The recorder is set up and prepared before either branch, so starting at the end of a
     * countdown needs no further setup. The record listener is removed to block a second start. A
     * stop pressed during the countdown passes false, so no preview opens. A failed prepare has
     * finished the screen, and then nothing is started.
     */
    void startRecord() {
        landscapeDialog.setVisibility(View.GONE);
        recordButton.setVisibility(View.INVISIBLE);
        stopRecordButton.setVisibility(View.VISIBLE);
        recordButton.setOnClickListener(null);
        initRecorder();
        prepareRecorder();
        if(isFinishing()) return;
        if(timerMode == 0){
            // With no delay the take is live at once, so the stop button finishes it.
            stopRecordButton.setOnClickListener(view -> {
                stopRecord(true);
            });
            record();
        }
        else {
            stopRecordButton.setOnClickListener(view -> {
                stopRecord(false);
            });
            startVideoTimers();
        }
    }

    /**
     * Ends a take or cancels a pending one. true sends a live take to finishedRecord, and false
     * stops it and keeps this screen. Every part, the UI reset included, is skipped during the
     * first second after start.
     */
    void stopRecord(Boolean finishRecord) {
        if(!firstSecondOfRecord) {
            recordButton.setVisibility(View.VISIBLE);
            stopRecordButton.setVisibility(View.INVISIBLE);
            videoCountdown.setVisibility(View.INVISIBLE);
            endCountdown.setVisibility(View.INVISIBLE);
            // 90 is the starting value that record counts the end counter down from.
            endCountdown.setText("90");
            flipCameraButton.setVisibility(View.VISIBLE);
            pendingVideosButton.setVisibility(View.VISIBLE);
            flashButton.setVisibility(View.VISIBLE);
            timerButton.setVisibility(View.VISIBLE);
            bottomRelativeLayout.setBackground(ContextCompat.getDrawable(this, R.color.colorDeepPink));
            recordDot.setVisibility(View.INVISIBLE);
            timerIndicator.setVisibility(View.VISIBLE);
            // The record listener that startRecord removed is put back here.
            stopRecordButton.setOnClickListener(null);
            recordButton.setOnClickListener(view -> {
                startRecord();
            });

            stopVideoTimers();

            // During a start delay recording is still false, so only the timers stop and the
            // recorder stays prepared. The next startRecord then finds isCameraLocked false and
            // isCameraPrepared true, skips setup and starts the same recorder.
            if (recording) {
                // stop can throw, as when no data was written; the error is printed and the stop
                // goes on.
                try {
                    recorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isCameraLocked = false;
                recording = false;
                if (finishRecord) finishedRecord();
                else {
                    // Both calls act only when their flags allow it, and the stop above has left
                    // isCameraLocked false.
                    initRecorder();
                    prepareRecorder();
                }
            }
        }
    }

    /**
     * Runs the start delay: it hides the controls, shows the delay count and starts record when
     * the delay ends. Mode 0 records at once.
     */
    void startVideoTimers() {
        bottomRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        flipCameraButton.setVisibility(View.INVISIBLE);
        pendingVideosButton.setVisibility(View.INVISIBLE);
        flashButton.setVisibility(View.INVISIBLE);
        timerButton.setVisibility(View.INVISIBLE);
        timerIndicator.setVisibility(View.INVISIBLE);
        recordDot.setVisibility(View.VISIBLE);
        int seconds;
        if(timerMode == 0){
            record();
            return;
        } else if(timerMode == 1){
            seconds = 3;
        } else if(timerMode == 2){
            seconds = 5;
        } else if(timerMode == 3){
            seconds = 10;
        } else {
            // Modes above 3 count as seconds, so mode 7 gives a 7 second delay.
            seconds = timerMode;
        }
        videoCountdown.setVisibility(View.VISIBLE);
        videoCountdown.setText(String.valueOf(seconds));
        timerMain = new Timer();
        timer1 = new Timer();
        // Ticks every second, starting one second in. With 3 seconds the text shows 2, 1 and 0 and
        // is hidden at 0, and the next tick cancels the task; cancel here is the enclosing
        // TimerTask's.
        timer1.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    if (Integer.parseInt(videoCountdown.getText().toString()) == 0) cancel();
                    decreaseCountdown();
                    if (Integer.parseInt(videoCountdown.getText().toString()) == 0) {
                        videoCountdown.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }, 1000, 1000);
        // Fires once when the delay ends, after 5000 ms for mode 2. It first swaps the stop
        // listener so that stop finishes the take, since record makes it live, then hides the
        // count and starts recording.
        timerMain.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    stopRecordButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            stopRecord(true);
                        }
                    });
                    setCountdownVisibility(false);
                    record();
                    cancel();
                });
            }
        }, 1000 * seconds);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so each start creates new ones.
     */
    void stopVideoTimers() {
        if(timerMain != null) timerMain.cancel();
        if(timer1 != null) timer1.cancel();
        if(timer != null) timer.cancel();
        if(endCountdownTimer != null) endCountdownTimer.cancel();
    }

    /**
     * A call while recording stops the recorder and prepares it again. Otherwise it starts the
     * recorder, which must already be prepared, and starts the countdowns.
     */
    void record() {

        if (recording) {
            recorder.stop();
            recording = false;
            initRecorder();
            prepareRecorder();
        } else {
            recording = true;
            recorder.start();

            // 90 seconds is the take length. The progress circle uses it, the end counter counts
            // down from 90, and finishedRecord resets the main countdown to 01:30; all of this
            // ends before the recorder's own 120 second limit.
            int maxDuration = 90;

            stopRecordButtonCircle.setMaxTime(maxDuration);
            stopRecordButtonCircle.setStartTime(new Date().getTime());
            bottomRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
            flipCameraButton.setVisibility(View.INVISIBLE);
            pendingVideosButton.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);
            timerButton.setVisibility(View.INVISIBLE);
            timerIndicator.setVisibility(View.INVISIBLE);
            recordDot.setVisibility(View.VISIBLE);

            timer = new Timer();
            // Each second the main countdown drops by one; at 00:00 the take is finished and this
            // Timer is stopped.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        decreaseMainCountdown();
                        if(countdown.getText().equals("00:00")){
                            stopRecord(true);
                            cancelMainCountdown();
                        }
                    });
                }
            }, 1000, 1000);

            endCountdownTimer = new Timer();
            // Counts the end counter down once a second and shows it when it reaches 10, so it
            // appears for the last ten seconds; 80 ticks take it from 90 to 10.
            endCountdownTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        int newCount = Integer.valueOf(endCountdown.getText().toString()) - 1;
                        endCountdown.setText(String.valueOf(newCount));
                        if(newCount == 10){
                            endCountdown.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }, 1000, 1000);


            // The local timer below shadows the field, so the field keeps the main countdown Timer
            // that stopVideoTimers and cancelMainCountdown cancel. After 1000 ms the flag is
            // cleared on the UI thread, where stopRecord reads it.
            firstSecondOfRecord = true;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            firstSecondOfRecord = false;
                        }
                    });
                }
            }, 1000);
        }

    }

    public void cancelMainCountdown() {
        timer.cancel();
    }

    /**
     * Configures the recorder once for each unlock of the camera. MediaRecorder needs this order:
     * the camera unlocked and set, then the sources, the output format, the encoders and their
     * rates, the output file and the preview surface, all before prepare. The profile asks for
     * 720p on the camera in use and falls back to QUALITY_HIGH when get throws.
     */
    private void initRecorder() {
        if (isCameraLocked) {
            camera.unlock();
            recorder.setCamera(camera);
            CamcorderProfile camcorderProfile;

            if(facing == fCamera){
                try {
                    camcorderProfile = CamcorderProfile.get(fCamera, CamcorderProfile.QUALITY_720P);
                } catch (Exception e){
                    camcorderProfile = CamcorderProfile.get(fCamera, CamcorderProfile.QUALITY_HIGH);
                }
            } else {
                try {
                    camcorderProfile = CamcorderProfile.get(bCamera, CamcorderProfile.QUALITY_720P);
                } catch (Exception e){
                    camcorderProfile = CamcorderProfile.get(bCamera, CamcorderProfile.QUALITY_HIGH);
                }
            }

            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Profile fields are copied one by one instead of applying the whole profile, so the
            // output format stays DEFAULT.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);

            recorder.setVideoFrameRate(camcorderProfile.videoFrameRate);
            recorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);
            recorder.setVideoEncodingBitRate(camcorderProfile.videoBitRate);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioEncodingBitRate(camcorderProfile.audioBitRate);
            recorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);

            // createVideoFile sets path as a side effect; if it throws, path keeps its earlier
            // value.
            try {
                videoFile = createVideoFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recorder.setOutputFile(path);

            // maximum length of recording: 120s
            recorder.setMaxDuration(120000);

            // The recorder draws on the same surface as the camera preview.
            recorder.setPreviewDisplay(holder.getSurface());
            isCameraLocked = false;
        }
    }

    /**
     * Sets the orientation hint, which must come before prepare, and then prepares, once. Portrait
     * gives 90, or 270 for the front camera; reverse landscape gives 180; normal landscape leaves
     * the default. A failure finishes the screen, and isCameraPrepared is set either way.
     */
    private void prepareRecorder() {
        if (!isCameraPrepared) {
            try {
                if (port) {
                    recorder.setOrientationHint(90);
                    if(facing == fCamera){
                        recorder.setOrientationHint(270);
                    }
                } else if(reverseLandscape){
                    recorder.setOrientationHint(180);
                }
                recorder.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                finish();
            } catch (IOException e) {
                e.printStackTrace();
                finish();
            }
            isCameraPrepared = true;
        }
    }

    void setCountdownVisibility(Boolean visible) {
        if(visible){
            videoCountdown.setVisibility(View.VISIBLE);
        } else videoCountdown.setVisibility(View.INVISIBLE);
    }

    /**
     * camera is null when it could not be opened for lack of permission, and then no preview is
     * attached.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException e) {
            Log.d("tag", "Error setting camera preview: " + e.getMessage());
        }
    }

    /**
     * Restarts the preview on each surface change. Both steps catch any Exception, so a null or
     * unstarted camera only prints a stack trace.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (this.holder.getSurface() == null){
            // preview surface does not exist
            return;
        }
        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e){
            e.printStackTrace();
        }
        // start preview again
        try {
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Stops any take and releases the recorder. A released MediaRecorder cannot be configured or
     * started again, so onRestart makes a new one.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {

        // stop can throw when little or no data was written; the release below still runs.
        if (recording) {
            try {
                recorder.stop();
            } catch (Exception e){
                e.printStackTrace();
            }
            recording = false;

        }
        recorder.release();
    }

    /**
     * Parses the delay count and writes it back one lower, so 5 becomes 4.
     */
    void decreaseCountdown() {
        String length = videoCountdown.getText().toString();
        int val = Integer.parseInt(length);
        val -= 1;
        String outVal = String.valueOf(val);
        videoCountdown.setText(outVal);
    }

    /**
     * CountdownUtils turns the text into an int and back. The value stops at 0, so any tick after
     * 00:00 leaves it there.
     */
    void decreaseMainCountdown() {
        String count = countdown.getText().toString();
        CountdownUtils countdownUtils = new CountdownUtils();
        int val = countdownUtils.getIntFromString(count);
        if(val != 0) val -= 1;

        String returnCount = countdownUtils.getStringFromInt(val);

        countdown.setText(returnCount);
    }

    /**
     * requestPermissions returns at once. onCreate goes on to open the camera before the user
     * answers, and onRequestPermissionsResult starts the screen again if that failed. Request code
     * is 42.
     */
    void checkPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.CAPTURE_VIDEO_OUTPUT,
                Manifest.permission.CAPTURE_AUDIO_OUTPUT,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, 42);
    }

    /**
     * Releases the camera before VideoListActivity opens; onStop follows once this screen is
     * hidden.
     */
    public void pendingVideoClick() {
        if(camera != null){
            camera.stopPreview();
            camera.release();
        }
        startActivity(new Intent(MainActivity.this, VideoListActivity.class));
    }

    /**
     * Hands a finished take to PreviewVideoActivity. It releases the camera, resets the progress
     * circle and the countdown texts, builds the Video and clears this task.
     */
    public void finishedRecord() {

        camera.stopPreview();
        camera.release();

        stopRecordButtonCircle.setMaxTime(0);
        stopRecordButtonCircle.setProgress(0);

        timerIndicator.setVisibility(View.VISIBLE);
        countdown.setText("01:30");
        endCountdown.setText("90");

        Video video;

        // Video takes id 0, the path, camera code 0 for back or 1 for front, and orientation code
        // 0 for portrait, 1 for landscape or 2 for reverse landscape. A front take in reverse
        // landscape gives Video(0, path, 1, 2).
        video = new Video(0, path, facing == bCamera? 0 : 1, port? 0 : reverseLandscape? 2 : 1);

        passableVideo = video;

        // A Customer and a Lead, each with id 0 and name NA, go into the PassableObject with the
        // video.
        Customer customer = new Customer(0, "NA");
        Lead lead = new Lead(0, "NA");



        // Reads a frame and the rotation metadata from the written file, then releases the
        // retriever.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        retriever.setDataSource(path);

        Bitmap thumbnail = retriever.getFrameAtTime();

        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

        Log.d("test", rotation);
        // release() declares IOException on the SDK this is compiled against.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        PassableObject passableObject = new PassableObject(customer, passableVideo, lead);

        // finishAffinity finishes this activity and those below it in the task before
        // PreviewVideoActivity starts. The flash, timer and facing extras let a later MainActivity
        // start with the same settings.
        finishAffinity();

        startActivity(new Intent(this, PreviewVideoActivity.class).putExtra("passableObject", passableObject)
                .putExtra("port", port).putExtra("from", true).putExtra(FACING, facing)
                .putExtra(FLASH_MODE, flashMode).putExtra(TIMER_MODE, timerMode));
    }

    /**
     * Creates an empty .mp4 in the app's external DCIM folder. Its name is VID_, a yyyyMMdd_HHmmss
     * timestamp, an underscore and the digits createTempFile adds. The file is stored in path and
     * videoFile.
     */
    private File createVideoFile() throws IOException {
        // Create a video file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = "VID_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File video = File.createTempFile(videoFileName,  /* prefix */
                ".mp4",         /* suffix */
                storageDir      /* directory */
        );
        path = video.getAbsolutePath();
        videoFile = video;
        return video;
    }

    /**
     * Swaps to the other camera id when a camera is open and the device has more than one;
     * otherwise it does nothing. The old camera is released before the new one opens, and setFlash
     * applies the mode again because the old parameters belonged to the released camera.
     */
    private void switchCamera(){
        int numberOfCameras = Camera.getNumberOfCameras();

        if(camera != null){
            if(numberOfCameras > 1){
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
                if(facing == fCamera){
                    camera = Camera.open(bCamera);
                    facing = bCamera;
                } else {
                    camera = Camera.open(fCamera);
                    facing = fCamera;
                }
                try {
                    camera.setPreviewDisplay(holder);
                    if(port){
                        camera.setDisplayOrientation(90);
                    } else {
                        camera.setDisplayOrientation(90);
                    }
                    setFlash();
                    camera.startPreview();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {

        new CheckForApiError(this, this).sendRequest();

        super.onResume();

        resumed++;
    }

    /**
     * Left empty, so the back key does not leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onStop(){
        super.onStop();
        // Releasing the camera and clearing the field means hasFlash and the surface callbacks see
        // no camera until onRestart opens a new one.
        if(camera != null){
            camera.release();
            camera = null;
        }
    }

    /**
     * onStop released the camera and surfaceDestroyed the recorder, so both are set up afresh.
     */
    @Override
    protected void onRestart(){
        super.onRestart();
        // setUpCamera runs before setFlash, which reads the camera.
        setUpCamera();
        setFlash();
        recorder = new MediaRecorder();
        // Resetting both flags lets initRecorder and prepareRecorder configure the new recorder.
        isCameraLocked = true;
        isCameraPrepared = false;
    }

    /**
     * The camera could not be opened before the permission was given, so the screen starts again
     * once it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results are a cancelled request, as when one was still waiting.
        if(camera == null && grantResults.length > 0 && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            // recreate runs onCreate again, which asks for the permissions once more. When the
            // camera then opens, that second answer finds it open and does not recreate again.
            recreate();
        }
    }

    /**
     * Opens the camera for facing, defaulting to the back camera, and sets up its preview,
     * rotation and focus. onCreate and onRestart both start the camera here.
     */
    private void setUpCamera(){
        // An open camera is released first, because Camera.open fails on a camera that is still
        // held.
        if(camera != null){
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }

        if(facing == null){
            facing = bCamera;
        }

        try{
            camera = Camera.open(this.facing);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Without the camera permission yet the camera stays null, and onRequestPermissionsResult
        // starts the screen again once it is given.
        if(camera == null) return;
        try {
            // surfaceCreated attaches the preview again once the surface exists.
            camera.setPreviewDisplay(this.holder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only portrait turns the preview by 90.
        if(port) camera.setDisplayOrientation(90);

        Camera.Parameters parameters;
        parameters = camera.getParameters();

        // Continuous video focus is set only when the camera lists it as supported.
        if(parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        camera.setParameters(parameters);

        camera.startPreview();
    }
}
