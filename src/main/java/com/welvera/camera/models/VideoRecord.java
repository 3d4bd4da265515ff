/*
 * Tracks one recording: where and under what name the video is stored, its start value, the Timer
 * attached to it and whether recording is still on. Path, name and start are fixed at
 * construction, and only the recording flag and the timer can change.
 */
package com.welvera.camera.models;

import java.util.Timer;

public class VideoRecord
{

    private String videoPath;
    private String videoName;
    private long videoStart;
    private Timer timer;
    private boolean isRecording;

    public VideoRecord(String videoPath,
        String videoName,
        long videoStart,
        Timer timer,
        boolean isRecording)
    {
        this.videoPath = videoPath;
        this.videoName = videoName;
        this.videoStart = videoStart;
        this.timer = timer;
        this.isRecording = isRecording;
    }

    public boolean isRecording()
    {
        return isRecording;
    }

    public void setRecording(boolean recording)
    {
        isRecording = recording;
    }

    public String getVideoPath()
    {
        return videoPath;
    }

    public String getVideoName()
    {
        return videoName;
    }

    public long getVideoStart()
    {
        return videoStart;
    }

    public Timer getTimer()
    {
        return timer;
    }

    /**
     * Replaces the reference only; the previous Timer is not cancelled here.
     */
    public void setTimer(Timer timer)
    {
        this.timer = timer;
    }
}
