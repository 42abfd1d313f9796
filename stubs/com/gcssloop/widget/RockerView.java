/*
 * Replacement for the joystick view of com.gcssloop.widget, which no registry serves, written from
 * its one caller (OmniduinoActivity). A base circle with a knob that follows the finger. While a
 * finger presses or drags it, it calls back (1, angle, distance): the angle in whole degrees,
 * counter-clockwise from the right, and the finger's distance from the centre in pixels, at most
 * the base's radius. When the finger lifts it calls back (2, -1, 0).
 */
package com.gcssloop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RockerView extends View {

    public interface RockerListener {
        void callback(int eventType, int currentAngle, float currentDistance);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RockerListener listener;
    private float knobX;
    private float knobY;

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(RockerListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        knobX = w / 2f;
        knobY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.argb(128, 200, 200, 200));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), paint);
        paint.setColor(Color.rgb(30, 120, 220));
        canvas.drawCircle(knobX, knobY, radius() / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = getHeight() / 2f - event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float distance = Math.min((float) Math.hypot(dx, dy), radius());
                double angle = Math.atan2(dy, dx);
                int degrees = (int) Math.round(Math.toDegrees(angle));
                knobX = getWidth() / 2f + distance * (float) Math.cos(angle);
                knobY = getHeight() / 2f - distance * (float) Math.sin(angle);
                invalidate();
                if (listener != null) {
                    listener.callback(1, degrees < 0 ? degrees + 360 : degrees, distance);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = getWidth() / 2f;
                knobY = getHeight() / 2f;
                invalidate();
                if (listener != null) {
                    listener.callback(2, -1, 0);
                }
                break;
        }
        return true;
    }
}
