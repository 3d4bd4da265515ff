/*
 * Callback interface through which an implementer is told to zoom its surface by a float factor.
 */
package com.tutk.IOTC;

public interface MediaCodecMonitorListener {

    void zoomSurface(float factor);

}
