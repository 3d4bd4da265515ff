package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK (stubs/): the camera's snapshot callback.
 */
public interface CameraListener {

    void OnSnapshotComplete();
}
