package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Stand-in for the TUTK IOTC SDK (stubs/): what a camera reports to its registered listeners, from
 * the camera's own threads.
 */
public interface IRegisterIOTCListener {

    void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, long timestamp);

    void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
            byte[] pFrmInfoBuf, boolean isIframe, int codecId, long timestamp);

    void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
            int incompleteFrameCount);

    void receiveSessionInfo(Camera camera, int resultCode);

    void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

    void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
