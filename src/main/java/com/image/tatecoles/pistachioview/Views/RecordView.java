/*
 * Draws a thick white ring centred on the view's top-left corner, so only a quarter arc falls
 * inside the bounds. onMeasure squares the view on its height when port is true and on its width
 * otherwise, and stores the side for onDraw.
 */
package com.image.tatecoles.pistachioview.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RecordView extends View {
    int height = 0;
    int width = 0;
    boolean port = true;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPort(boolean port) {
        this.port = port;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (port) {
            int measuredHeight = getMeasuredHeight();
            this.setMeasuredDimension(measuredHeight, measuredHeight);
            height = measuredHeight;
            width = height;
        } else {
            int measuredWidth = getMeasuredWidth();
            this.setMeasuredDimension(measuredWidth, measuredWidth);
            width = measuredWidth;
            height = width;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int margin = 30;
        int startX = width/2;
        int startY = height/2;
        // Uses integer division: width 300 gives (300 - 60) / 2 = 120 before conversion to float.
        float radius = (width-margin*2)/2;

        // White ring centred on the top-left corner
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(30);
        // In the 120 example, the ring radius becomes 168 and the stroke is 30 px wide.
        canvas.drawCircle(0, 0, radius*1.4f, paint);
    }
}
