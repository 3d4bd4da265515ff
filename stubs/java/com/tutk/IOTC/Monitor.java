package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the TUTK IOTC SDK's software monitor (stubs/): a view that draws the last frame of
 * the camera channel it is attached to.
 */
public class Monitor extends View implements IRegisterIOTCListener {

    private final Paint paint = new Paint();
    private Camera camera;
    private int channel;
    private volatile Bitmap lastFrame;

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableDither(boolean dither) {
        paint.setDither(dither);
    }

    public void attachCamera(Camera camera, int avChannel) {
        this.camera = camera;
        this.channel = avChannel;
        camera.registerIOTCListener(this);
    }

    public void deattachCamera() {
        if (camera != null) {
            camera.unregisterIOTCListener(this);
            camera = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frame = lastFrame;
        if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, long timestamp) {
        if (avChannel == channel) {
            lastFrame = bmp;
            postInvalidate();
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
            byte[] pFrmInfoBuf, boolean isIframe, int codecId, long timestamp) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
            int incompleteFrameCount) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
    }
}
