/*
 * Turns a horizontal SeekBar upright: measuring and sizing hand the parent swapped dimensions, and
 * drawing rotates the canvas before the parent draws. Touches are then read here rather than by
 * SeekBar, so that dragging up raises the progress. Changes are reported through this class's own
 * listener interface, which gets start, user-made progress changes and stop. That listener is kept
 * apart from the one SeekBar itself holds.
 */
package com.talteno.RTSPCamera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar standing upright: 0 at the bottom, the max at the top, dragged up and down.
 */
public class VerticalSeekBar extends SeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bar is laid out and drawn as a horizontal one turned a quarter turn.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures with the specs swapped, so it sizes a horizontal bar whose length is
        // this view's height; the measured result is then swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees about the top-left corner would draw the bar above the view;
        // shifting by minus the height brings it back, with the bar's start at the bottom and its
        // end at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: the press also moves the thumb
            case MotionEvent.ACTION_MOVE:
                int old = getProgress();
                // Maps the touch height to progress with 0 at the bottom: with a max of 180 and a
                // height of 400, y 200 gives 180 - 90 = 90 and y 0 gives 180; touches beyond
                // either end give values that SeekBar clamps to its range.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                // Re-runs the size pass with the current size so the parent places the thumb again
                // for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                // Only a real change is reported, so a press landing on the current value gives no
                // onProgressChanged.
                if (listener != null && getProgress() != old) {
                    listener.onProgressChanged(this, getProgress(), true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // Every event is consumed while enabled, so parents never see the touch; a disabled bar
        // has already returned false above and lets it pass.
        return true;
    }
}
