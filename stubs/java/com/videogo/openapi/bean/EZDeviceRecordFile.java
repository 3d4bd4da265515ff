package com.videogo.openapi.bean;

import java.util.Calendar;

/**
 * Stand-in for the EZVIZ SDK's SD-card recording (stubs/): its start and stop time.
 */
public class EZDeviceRecordFile {

    private final Calendar startTime = Calendar.getInstance();
    private final Calendar stopTime = Calendar.getInstance();

    public EZDeviceRecordFile(long start, long stop) {
        startTime.setTimeInMillis(start);
        stopTime.setTimeInMillis(stop);
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getStopTime() {
        return stopTime;
    }
}
