/*
 * Draws a horizontal progress bar: a dark gray track with a pink fill whose end animates from an
 * old percentage toward a new one. setNewPercentDone records the target and freezes the currently
 * drawn position as the new starting point. setMaxTime and setStartTime then drive a TimeAnimator
 * whose ticks compute the fraction of elapsed time, and onDraw interpolates between the two
 * percentages by that fraction. onMeasure keeps the measured size in width and height for drawing.
 */
package com.image.tatecoles.pistachioview.Views;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.image.tatecoles.pistachioview.R;

import java.util.Date;

public class LineProgressView extends View {
    int width =0;
    int height =0;
    private long startTime = 0;
    private long maxTime = 0;
    private TimeAnimator mAnimator;
    private float mProgress = 0;
    /**
     * Both percentages use a 0 to 100 scale, and the drawn end lies mProgress of the way from the
     * old one to the new one.
     */
    private float mOldPercentDone = 0;
    private float mNewPercentDone = 0;
    public LineProgressView(Context context) {
        this(context, null);
    }
    public LineProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Progress of the animation from the old percentage to the new one, from 0 to 1.
     */
    float getProgress() { return mProgress; }
    float getOldPercent() {return mOldPercentDone;}
    float getNewPercent() { return mNewPercentDone; }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setNewPercentDone(float percentDone) {
        //percentDone is between 0 and 100
        mOldPercentDone = (mNewPercentDone - mOldPercentDone) * getProgress() + mOldPercentDone;
        mNewPercentDone = percentDone;
    }

    /**
     * Stops the ticks without changing the start time, so the bar stays at its last drawn
     * position.
     */
    public void resetAnimator(){
        if (mAnimator!=null) {
            mAnimator.pause();
            mAnimator = null;
        }
    }

    public void setStartTime(long time) {
        startTime = time;
        // A zero time stops ticking; a non-zero time builds a new animator whose frames call
        // updateProgress.
        if (time == 0){
            if (mAnimator!=null) {
                mAnimator.pause();
            }
            mAnimator = null;
        }
        else{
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
        // Converts seconds to milliseconds to match the Date.getTime difference in updateProgress.
        maxTime = (time * 1000);
    }
    private void updateProgress(){
        if (startTime == 0){
            setProgress(0);
            return;
        }
        if (maxTime==0){
            setProgress(0);
            return;
        }
        long currentTime = (new Date()).getTime();
        // Fraction of the duration that has elapsed: 5000 ms of 10000 gives 0.5.
        float progress = (float)(currentTime-startTime)/(float)maxTime;
        setProgress(progress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight  = getMeasuredHeight();
        int measuredWidth =getMeasuredWidth();
        // Leaves the measured size unchanged; this override only records it for onDraw.
        this.setMeasuredDimension(measuredWidth,measuredHeight);
        width=measuredWidth;
        height=measuredHeight;
}

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float leftOffset = 40;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getContext().getResources().getColor(R.color.colorDarkGray));
        // The track runs along the vertical centre with a 40 px margin on each side.
        canvas.drawLine(leftOffset, height/2, width-leftOffset, height/2, paint);
        paint.setColor(getContext().getResources().getColor(R.color.colorDeepPink));
        float progressLength = (width-leftOffset*2);
        // Example: width 1080 gives a 1000 px length, and old 20, new 60 and progress 0.5 give 200
        // + (600 - 200) * 0.5 + 40 = 440.
        float end = (progressLength*getOldPercent()/100) + ( ((progressLength*getNewPercent()/100)
                - (progressLength * getOldPercent()/100))*getProgress() )+ leftOffset;
        canvas.drawLine(leftOffset, height/2, end, height/2, paint);

    }
}
