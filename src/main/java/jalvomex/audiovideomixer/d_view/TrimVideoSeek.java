/*
 * A range view whose left and right values stay within 0..maxValue, with at least minDiff between
 * them. It draws them as two thumbs over a gray track, with a red line at the slice position. A
 * touch moves whichever thumb was nearer at the press and reports both values to the listener on
 * every event. The setters only redraw and never notify.
 */
package jalvomex.audiovideomixer.d_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar for trimming: two thumbs pick the left and right edges in the units of its max
 * (milliseconds in the mixer), and the slice marks the playing position.
 */
public class TrimVideoSeek extends View {

    public interface OnTrimChangeListener {
        void onTrimChanged(int left, int right);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The thumbs are inset by their radius at both ends, so they are never cut off at the edges.
     * The radius is 12 dp converted to pixels.
     */
    private final float thumbRadius = 12 * getResources().getDisplayMetrics().density;
    private OnTrimChangeListener listener;
    private int maxValue, leftProgress, rightProgress, minDiff, slice;
    /**
     * draggingLeft is chosen on ACTION_DOWN and kept for the move and up events that follow.
     */
    private boolean sliceBlocked, draggingLeft;

    public TrimVideoSeek(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(OnTrimChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
        invalidate();
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        invalidate();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    /**
     * Not applied to values already set; it only bounds later drags.
     */
    public void setProgressMinDiff(int minDiff) {
        this.minDiff = minDiff;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    public void updateSlice() {
        invalidate();
    }

    /**
     * While blocked, positions are dropped. The no-argument updateSlice redraws without changing
     * slice.
     */
    public void updateSlice(int position) {
        if (!sliceBlocked) {
            slice = position;
            invalidate();
        }
    }

    private float toX(int value) {
        // Maps a value to an x between the insets. With width 400 px, radius 12 and max 6000, the
        // value 3000 lands at 12 + 376 × 3000 / 6000 = 200. Taking at least 1 as the divisor
        // avoids dividing by zero before a max is set.
        return thumbRadius + (getWidth() - 2 * thumbRadius) * value / Math.max(maxValue, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(0), y, toX(maxValue), y, paint);
        paint.setColor(Color.rgb(21, 101, 192));
        canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
        canvas.drawCircle(toX(leftProgress), y, thumbRadius, paint);
        canvas.drawCircle(toX(rightProgress), y, thumbRadius, paint);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(thumbRadius / 4);
        canvas.drawLine(toX(slice), 0, toX(slice), getHeight(), paint);
    }

    /**
     * Moves the thumb nearer the touch, within 0..max and at least the min diff from the other.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Equal distances pick the right thumb, so when both thumbs sit at 0 a press moves the
            // right one.
            draggingLeft = Math.abs(x - toX(leftProgress)) < Math.abs(x - toX(rightProgress));
        }
        int value = Math.round((x - thumbRadius) * maxValue / (getWidth() - 2 * thumbRadius));
        value = Math.max(0, Math.min(maxValue, value));
        if (draggingLeft) {
            // Left stops minDiff short of right: with right at 6000 and minDiff 66, left stays at
            // 5934 or below.
            leftProgress = Math.max(0, Math.min(value, rightProgress - minDiff));
        } else {
            rightProgress = Math.min(maxValue, Math.max(value, leftProgress + minDiff));
        }
        invalidate();
        if (listener != null) {
            listener.onTrimChanged(leftProgress, rightProgress);
        }
        return true;
    }
}
