/*
 * Groups the device list with the access token, the app key and the serial of the selected camera,
 * and finds that camera's position in the list.
 */
package com.welvera.camera.models;

import java.util.ArrayList;

public class HikEntry
{
    private ArrayList<HikDevice> cameras;
    private String accessToken;
    private String appKey;
    private String currentCameraSerial;


    public ArrayList<HikDevice> getCameras()
    {
        return cameras;
    }

    public void setCameras(ArrayList<HikDevice> cameras)
    {
        this.cameras = cameras;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public String getCurrentCameraSerial()
    {
        return currentCameraSerial;
    }

    public void setCurrentCameraSerial(String currentCameraSerial)
    {
        this.currentCameraSerial = currentCameraSerial;
    }
    /**
     * Does a linear search comparing each device serial to currentCameraSerial. With serials A and
     * B and current B it returns 1, and it returns -1 when none match. cameras must be set before
     * this is called.
     */
    public int getCurrentCameraNumber()
    {
        for (int i = 0; i < cameras.size(); i++)
        {
            if (cameras.get(i).getSerial().equals(currentCameraSerial))
                return i;
        }
        return -1;
    }

    public String getAppKey()
    {
        return appKey;
    }

    public void setAppKey(String appKey)
    {
        this.appKey = appKey;
    }

}
