package com.bribetec.uplay;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on a view into swipe callbacks. Override the onSwipe methods you need; the others
 * do nothing.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    // A fling counts as a swipe when it moves at least this far (px) at least this fast (px/s).
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // onDown always returns true, so the down event is always consumed and the view's own
        // onTouchEvent, with its click handling, never sees the gesture start.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Called from onFling on the thread that delivers the touches; all four are empty by default.
     */
    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Must be true, or the detector never sees the rest of the gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The starting event can be null; such a fling is not treated as a swipe.
            if (e1 == null) {
                return false;
            }
            // Pixel differences, positive to the right and downward, so diffY > 0 is a swipe down.
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // The larger movement decides between a horizontal and a vertical swipe.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                // Both limits are strict: 100 px exactly is not enough. diffX -150, diffY 40 and
                // velocityX 800 give a left swipe. Equal diffX and diffY go to the vertical
                // branch.
                if (Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    // True only when a callback ran; a fling under the limits returns false.
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                if (diffY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            return false;
        }
    }
}
