/*
 * Dialog that shows the landscape_dialog layout and feeds its own touch events to a
 * GestureDetector. The detector's listener answers false for single taps and flings and keeps the
 * library defaults for other gestures. As a result, onTouchEvent reports only what the detector
 * itself claims as handled.
 */
package com.image.tatecoles.pistachioview.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.image.tatecoles.pistachioview.R;

public class LandscapeHintDialogClass extends Dialog {

    public Activity activity;
    private final MyGestureDetector gestDetec;
    private final GestureDetector gestureDetector;

    private final View.OnTouchListener gestureListener;

    public LandscapeHintDialogClass(Activity _activity) {
        super(_activity);

        this.activity = _activity;

        this.gestDetec = new MyGestureDetector();
        // The gestureListener built next reuses this same detector, so both paths share one
        // gesture state.
        this.gestureDetector = new GestureDetector(gestDetec);
        this.gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.landscape_dialog);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // This returns true only when the detector reports the event handled; otherwise the event
        // counts as unconsumed by the dialog.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
