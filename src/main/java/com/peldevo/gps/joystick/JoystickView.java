/*
 * Turns touches into joystick input and draws it. onTouchEvent records the down point and whether
 * the finger has gone past the system touch slop. moveHandle clamps the finger's offset from the
 * centre to the handle's travel radius, stores it for onDraw and reports it to the moved listener
 * scaled to -RANGE..RANGE. On release or cancel the handle snaps back to the centre, an UP with no
 * drag counts as a click, and listeners hear OnReleased before OnReturnedToCenter. The view
 * measures itself square so the base circle fills it.
 */
package com.peldevo.gps.joystick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Round joystick. The handle follows the finger inside the base circle and its offset from the
 * centre is reported as pan (right positive) and tilt (down positive), each -RANGE..RANGE.
 */
public class JoystickView extends View {

    /**
     * Largest magnitude of pan or tilt; a handle pushed to the edge of its travel along one axis
     * reports ±RANGE there.
     */
    public static final int RANGE = 10;
    private static final int DEFAULT_SIZE_DP = 120;

    private final Paint mBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance in px the finger may wander from the down point, on either axis, before the gesture
     * counts as a drag rather than a tap.
     */
    private final int mTouchSlop;

    private JoystickMovedListener mMovedListener;
    private JoystickClickedListener mClickedListener;

    // Handle offset from the centre, in px.
    private float mHandleX;
    private float mHandleY;
    private float mDownX;
    private float mDownY;
    /**
     * Set once the slop is exceeded and kept until the next ACTION_DOWN, so a finger that wanders
     * off and comes back is still not a click.
     */
    private boolean mDragged;

    public JoystickView(Context context) {
        this(context, null);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBasePaint.setColor(Color.argb(160, 40, 40, 40));
        mHandlePaint.setColor(Color.rgb(240, 240, 240));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnJoystickMovedListener(JoystickMovedListener listener) {
        this.mMovedListener = listener;
    }

    public void setOnJoystickClickedListener(JoystickClickedListener listener) {
        this.mClickedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default of 120 dp in px, e.g. 360 px at density 3; resolveSize lets an EXACTLY spec
        // replace it and AT_MOST cap it, and the smaller side wins so the view is square.
        int def = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float baseRadius() {
        // Uses the laid-out size, so a view forced non-square still gets a circle that fits its
        // shorter side.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float handleRadius() {
        return baseRadius() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, baseRadius(), mBasePaint);
        canvas.drawCircle(cx + mHandleX, cy + mHandleY, handleRadius(), mHandlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragged = false;
                // The handle jumps straight under the touch, so pressing off-centre already
                // reports a movement before any drag.
                moveHandle(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop)
                    mDragged = true;
                moveHandle(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL never counts as a click; only a real UP that stayed within the slop does.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && !mDragged) {
                    // performClick lets View click handling and accessibility see the tap as well
                    // as the clicked listener.
                    performClick();
                    if (mClickedListener != null) mClickedListener.OnClicked();
                }
                // Both interfaces declare OnReleased; one object implementing both hears it once.
                if (mClickedListener != null && mClickedListener != mMovedListener)
                    mClickedListener.OnReleased();
                if (mMovedListener != null) mMovedListener.OnReleased();

                // Reset after the release callbacks, so the centred handle is drawn and the centre
                // event comes last; it fires even if moveHandle already reported the centre.
                mHandleX = 0;
                mHandleY = 0;
                invalidate();
                if (mMovedListener != null) mMovedListener.OnReturnedToCenter();
                return true;
        }
        return super.onTouchEvent(event);
    }

    // Puts the handle under (x, y), clamped to the travel radius, and reports the scaled offset.
    private void moveHandle(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // Distance the handle centre may move while the handle stays inside the base: two thirds
        // of baseRadius, e.g. 180 - 60 = 120 px for a 360 px view.
        float travel = baseRadius() - handleRadius();
        float dist = (float) Math.hypot(dx, dy);
        // The dist > 0 check avoids dividing by zero; scaling keeps the direction and puts the
        // handle on the travel circle, e.g. travel 120 and finger 240 px right gives dx 120.
        if (dist > travel && dist > 0) {
            dx = dx * travel / dist;
            dy = dy * travel / dist;
        }
        mHandleX = dx;
        mHandleY = dy;
        invalidate();

        // travel is 0 before layout, when the width is 0, so nothing is reported then; the handle
        // offset is still stored above.
        if (mMovedListener == null || travel <= 0) return;
        // E.g. dx 60 of travel 120 gives round(5.0) = 5; an offset under 5% of travel on an axis
        // rounds to 0.
        int pan = Math.round(dx / travel * RANGE);
        int tilt = Math.round(dy / travel * RANGE);
        // A centred handle has no bearing, so it stops movement instead of moving at (0, 0).
        if (pan == 0 && tilt == 0) mMovedListener.OnReturnedToCenter();
        else mMovedListener.OnMoved(pan, tilt);
    }
}
