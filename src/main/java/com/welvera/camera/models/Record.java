package com.welvera.camera.models;

/**
 * One recording on a camera's SD card, as the page gets it: start and stop time in epoch
 * milliseconds.
 */
public class Record
{
    private long startTime;
    private long stopTime;

    /**
     * Example: 1709280000000 to 1709280900000 is a recording of 900000 ms, 15 minutes.
     */
    public Record(long startTime, long stopTime)
    {
        this.startTime = startTime;
        this.stopTime = stopTime;
    }
}
