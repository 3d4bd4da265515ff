/*
 * A ViewPager that can be locked against paging. While it is locked it never intercepts touches,
 * and on finger lift it measures the horizontal distance from the press. A swipe of at least 150
 * pixels toward an existing previous or next page reports that page's index to the listener, which
 * leaves the page change up to the listener.
 */
package com.welvera.camera.controls;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ExtendedViewPager extends ViewPager {

    private LockListener lockListener;
    private boolean lock;
    /**
     * This holds the X of the last ACTION_DOWN, and the ACTION_UP branch measures its distance
     * from this value.
     */
    private float startDragX;

    public void lock() { this.lock = true; }
    public void unlock() { this.lock = false; }

    public void setLockListener(LockListener lockListener) {
        this.lockListener = lockListener;
    }

    public ExtendedViewPager(@NonNull Context context) {
        super(context);
    }

    public ExtendedViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float diffX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startDragX = x;
                break;
            case MotionEvent.ACTION_UP:
                diffX = x - startDragX;
                // While locked, a long enough swipe is reported to the listener instead of paging
                if (lock && lockListener != null)  {
                    // For example, a press at 400 and a lift at 300 give a diffX of -100, which is
                    // under 150, so nothing is reported.
                    if (Math.abs(diffX) < 150)
                        break;
                    // A finger moving right means the previous page, and on the first page index 0
                    // has no previous page, so nothing is reported.
                    if (startDragX < x){
                        int index = getCurrentItem() - 1;
                        if (index >= 0)
                            lockListener.onSwipeLockedListener(index);
                    }
                    else if (startDragX > x){
                        int index = getCurrentItem() + 1;
                        // When there is no adapter, or the current page is the last one, there is
                        // no next index to report.
                        if (getAdapter() != null && index < getAdapter().getCount())
                            lockListener.onSwipeLockedListener(index);
                    }
                }
        }
        // While locked, returning false lets the child views keep receiving events. While
        // unlocked, the usual ViewPager interception applies.
        return lock ? false : super.onInterceptTouchEvent(event);
    }

    public interface LockListener {
        void onSwipeLockedListener(int indexDisplayed);
    }
}
