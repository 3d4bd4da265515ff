package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK (stubs/): the session check of the IOTC API.
 */
public class IOTCAPIs {

    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_INVALID_SID = -14;

    private IOTCAPIs() {
    }

    /**
     * 0 and the session's id in info while the session is open, IOTC_ER_INVALID_SID once it is not.
     */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        if (!Camera.isSessionOpen(sid)) {
            return IOTC_ER_INVALID_SID;
        }
        info.SID = sid;
        return IOTC_ER_NoERROR;
    }
}
