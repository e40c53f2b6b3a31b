/*
 * Paints a pink quadrilateral over the left half of the view, with a right edge that slants from
 * width/2 + 50 at the top to width/2 at the bottom. Painting after super.draw, in an override of
 * draw, puts the shape on top of the background and any content.
 */
package com.image.tatecoles.pistachioview.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.image.tatecoles.pistachioview.R;

public class PinkBackgroundView extends View {
    private Path mPath = new Path();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PinkBackgroundView(Context context) {
        this(context, null);
    }

    public PinkBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinkBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        mPaint.setColor(getContext().getResources().getColor(R.color.colorDeepPink));
        int offset = 50;
        // The path is reused across frames, so reset clears the previous outline before it is
        // rebuilt from the current canvas size.
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(canvas.getWidth() / 2 + offset, 0);
        mPath.lineTo(canvas.getWidth() / 2, canvas.getHeight());
        mPath.lineTo(0, canvas.getHeight());
        mPath.lineTo(0, 0);
        canvas.drawPath(mPath, mPaint);
    }
}
