/*
 * Works out the activity's current orientation as an ActivityInfo screen-orientation value. That
 * value is then used to pin the activity to that orientation, to release the pin, or to test for
 * portrait. getOrientation combines display rotation with which side is longer, so it handles
 * devices whose natural orientation is either portrait or landscape.
 */
package com.welvera.camera.helpers;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;

public class ScreenHelper
{
    private ScreenHelper()
    {
    }

    /**
     * These values match the ActivityInfo.SCREEN_ORIENTATION_* constants, so they can be passed
     * straight to setRequestedOrientation.
     */
    private static final int LANDSCAPE = 0;
    private static final int PORTRAIT = 1;
    private static final int REVERSE_PORTRAIT = 9;
    private static final int REVERSE_LANDSCAPE = 8;
    private static final int UNSPECIFIED = -1;

    public static int getOrientation(Activity activity)
    {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        final int rotation = display.getRotation();
        Point point = new Point();
        display.getSize(point);
        final int width = point.x;
        final int height = point.y;
        switch (rotation)
        {
            // Unknown rotation values are handled like ROTATION_0, and a square display returns
            // LANDSCAPE there.
            default:
            case Surface.ROTATION_0:
                if (height > width)
                    return PORTRAIT;
                return LANDSCAPE;
            // A portrait-natural phone at 90 degrees is wider than tall and gives LANDSCAPE. A
            // landscape-natural tablet at 90 degrees is taller than wide and gives
            // REVERSE_PORTRAIT.
            case Surface.ROTATION_90:
                if (width > height)
                    return LANDSCAPE;
                return REVERSE_PORTRAIT;
            case Surface.ROTATION_180:
                if (height > width)
                    return REVERSE_PORTRAIT;
                return REVERSE_LANDSCAPE;
            case Surface.ROTATION_270:
                if (width > height)
                    return REVERSE_LANDSCAPE;
                return PORTRAIT;
        }
    }

    public static void lockOrientation(Activity activity)
    {
        activity.setRequestedOrientation(getOrientation(activity));
    }

    public static boolean isPortrait(Activity activity){
        int orientation = getOrientation(activity);
        return (orientation == PORTRAIT || orientation == REVERSE_PORTRAIT);
    }

    public static void unlockOrientation(Activity activity)
    {
        activity.setRequestedOrientation(UNSPECIFIED);
    }
}
