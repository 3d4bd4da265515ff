package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the TUTK IOTC SDK's hardware-decoding monitor (stubs/): a plain SurfaceView, as the
 * plug-in decodes in software.
 */
public class MediaCodecMonitor extends SurfaceView {

    public MediaCodecMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
