/*
 * A TabLayout whose tabs can be locked. While it is locked, touches on a tab's text view are
 * consumed so the tab cannot be selected, and each finger lift reports that tab's position to the
 * listener. Every added tab must carry a TextView custom view, which is given the unselected text
 * size and is dimmed unless the tab is already selected.
 */
package com.welvera.camera.controls;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ExtendedTabLayout extends TabLayout {

    public static int selectedTextSize = 28;
    public static int unselectedTextSize = 20;

    /**
     * This flag is read at touch time, so lock and unlock take effect on tabs already added
     * without adding them again.
     */
    private boolean lock;
    private LockListener lockListener;

    public void lock() { this.lock = true; }
    public void unlock() { this.lock = false; }

    public void setLockListener(LockListener lockListener) {
        this.lockListener = lockListener;
    }

    public ExtendedTabLayout(Context context) {
        super(context, null);
    }

    public ExtendedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ExtendedTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void addTab(@NonNull Tab tab, final int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // A selected tab is fully opaque and any other tab is drawn at 0.7 alpha.
        float alpha = tab.isSelected() ? 1f : 0.7f;
        // If the custom view is not a TextView, this cast throws. If there is no custom view, the
        // calls that follow throw.
        TextView tabTxt = (TextView) (tab.getCustomView());
        tabTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, unselectedTextSize);
        tabTxt.setAlpha(alpha);
        // While locked, touches on the tab are consumed and reported to the listener instead
        tabTxt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (lockListener != null && lock && event.getAction() == MotionEvent.ACTION_UP)
                    lockListener.onTabChangedLocked(position);
                // Returning true while locked consumes every action, not only the lift, so the tab
                // never sees the press.
                return lock;
            }
        });

    }


    public interface LockListener{
        void onTabChangedLocked(int positionSelected);
    }
}
