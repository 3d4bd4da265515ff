package com.ezviz.hcnetsdk;

/**
 * Stand-in for the EZVIZ SDK's local-search result (stubs/): a camera found on the local network.
 */
public class EZSADPDeviceInfo {

    private final String deviceSerial;
    private final String deviceType;
    private final boolean actived;

    public EZSADPDeviceInfo(String deviceSerial, String deviceType, boolean actived) {
        this.deviceSerial = deviceSerial;
        this.deviceType = deviceType;
        this.actived = actived;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public boolean isActived() {
        return actived;
    }
}
