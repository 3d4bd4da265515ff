package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK (stubs/): what IOTC_Session_Check tells of a session.
 */
public class St_SInfo {

    public int SID = -1;
}
