package com.valletix.statussaver.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns horizontal flings on a view into swipe left / swipe right calls.
 */
public class GestureHelper {
    /**
     * Both are in pixels: distance along x, and velocity in pixels per second.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    private GestureHelper(Context context, View view, final onGestureListener listener) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector see the rest of the gesture.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event may be null, and such a fling is ignored.
                if (e1 == null || e2 == null)
                    return false;

                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // The gesture must be more horizontal than vertical, travel over 100px and move
                // faster than 100px/s, so slow drags and mostly vertical moves are not taken as
                // swipes.
                if (Math.abs(distanceX) > Math.abs(distanceY)
                        && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
                        && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    // A finger moving from right to left is a left swipe.
                    if (distanceX < 0)
                        listener.onSwipeLeft();
                    else
                        listener.onSwipeRight();
                    return true;
                }
                return false;
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Once the detector claims a touch, the view's own onTouchEvent does not run for
                // it.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Attaches a new gesture detector to the view; it replaces the view's touch listener.
     */
    public static GestureHelper getInstance(Context context, View view, onGestureListener listener) {
        return new GestureHelper(context, view, listener);
    }

    public interface onGestureListener {
        void onSwipeLeft();

        void onSwipeRight();
    }
}
