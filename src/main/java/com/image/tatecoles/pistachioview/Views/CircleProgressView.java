/*
 * Draws a pink arc whose sweep grows with elapsed wall-clock time, as a circular timer ring.
 * setMaxTime sets the duration in seconds, and setStartTime sets a start instant in epoch
 * milliseconds. A non-zero start launches a TimeAnimator that, on every frame, turns elapsed time
 * into a fraction through updateProgress and setProgress, and setProgress invalidates so onDraw
 * repaints. onMeasure forces a square whose side follows the port flag and keeps that side in
 * width and height for onDraw.
 */
package com.image.tatecoles.pistachioview.Views;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.image.tatecoles.pistachioview.R;

import java.util.Date;

public class CircleProgressView extends View {
    /**
     * Square side cached by onMeasure; onDraw reads these fields instead of getWidth and
     * getHeight.
     */
    int height = 0;
    int width = 0;
    boolean port = true;
    private long startTime = 0;
    /**
     * Duration in milliseconds, set through setMaxTime.
     */
    private long maxTime = 0;
    private TimeAnimator mAnimator;
    private float mProgress = 0;
    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Progress of this circle, from 0 (empty) to 1 (full arc).
     */
    float getProgress() { return mProgress; }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setStartTime(long time) {
        startTime = time;
        // A zero time stops and drops the animator, and the last progress stays drawn until
        // setProgress is called again.
        if (time == 0){
            if (mAnimator!=null) {
                mAnimator.pause();
            }
            mAnimator = null;
        }
        else{
            // TimeAnimator calls back every frame. Each tick recomputes progress from wall-clock
            // time, so totalTime and deltaTime are not used. An animator from an earlier start
            // is paused first.
            if (mAnimator != null) {
                mAnimator.pause();
            }
            mAnimator = new TimeAnimator();
            mAnimator.setTimeListener(new TimeAnimator.TimeListener() {
                @Override
                public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                    updateProgress();
                }
            });
            mAnimator.start();
        }
    }
    public void setMaxTime(long time){
        // Converts seconds to milliseconds to match the Date.getTime scale used in updateProgress,
        // so 30 becomes 30000.
        maxTime = (time * 1000);
    }
    private void updateProgress(){
        // Both guards show an empty arc rather than dividing by an unset start or duration.
        if (startTime == 0){
            setProgress(0);
            return;
        }
        if (maxTime==0){
            setProgress(0);
            return;
        }
        long currentTime = (new Date()).getTime();
        // Example: a start 15000 ms ago with maxTime 30000 gives 0.5, which draws a half circle.
        float progress = (float)(currentTime-startTime)/(float)maxTime;
        setProgress(progress);
    }

    public void setPort(boolean port) {
        this.port = port;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When port is true the view is sized by its height, otherwise by its width;
        // setMeasuredDimension must be called inside onMeasure.
        if (port) {
            int measuredHeight  = getMeasuredHeight();
            this.setMeasuredDimension(measuredHeight,measuredHeight);
            height = measuredHeight;
            width=height;
        }else{
            int measuredWidth =getMeasuredWidth();
            this.setMeasuredDimension(measuredWidth,measuredWidth);
            width=measuredWidth;
            height=width;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getContext().getResources().getColor(R.color.colorDeepPink));
        paint.setStrokeWidth(8);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The 12 px inset keeps the 8 px stroke, which extends 4 px on either side of the arc
        // path, inside the view.
        int offset = 12;

        float left = offset;
        float top = offset;
        float right = width-offset;
        float bottom = height-offset;
        RectF rf = new RectF(left, top, right, bottom);
        // Angle -88 starts just past 12 o'clock, because Android measures angles clockwise from 3
        // o'clock; progress 0.5 sweeps 180 degrees clockwise.
        canvas.drawArc(rf, -88, getProgress()*360, false, paint);
    }
}
