package com.videogo.openapi;

/**
 * Stand-in for the EZVIZ SDK's API settings (stubs/): the cloud's addresses, which the simulated
 * cloud of the stand-in does not need.
 */
public class EzvizAPI {

    private static final EzvizAPI instance = new EzvizAPI();

    public static EzvizAPI getInstance() {
        return instance;
    }

    public void setServerUrl(String apiUrl, String webUrl) {
    }
}
