/*
 * Lists the actions the plugin accepts, each with its JavaScript action name and the exact
 * argument count that execute requires.
 */
package com.renvovia.plugins.ralnorio.eagleCamera;

enum EagleCameraMethod {

    WATCH("watch", 5), // UID, Name, User, Password, Channel
    GET_INFO("getInfo", 3), // UID, User, Password
    CHANGE_PASSWORD("changePassword", 4); // UID, User, Password, New password
    
    private String name;

    private int expectedParameters;

    EagleCameraMethod(String aName, int aExpectedParameters) {
        name = aName;
        expectedParameters = aExpectedParameters;
    }

    public int getExpectedParameters() {
        return expectedParameters;
    }

    /**
     * Linear search on the action name; returns null for an unknown name, which execute reports as
     * not found.
     */
    public static EagleCameraMethod fromName(String aMethodName) {
        for (EagleCameraMethod eagleCameraAction : values()) {
            if (eagleCameraAction.name.equals(aMethodName)) {
                return eagleCameraAction;
            }
        }
        return null;
    }
}
