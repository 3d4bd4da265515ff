/*
 * Bundles a pan-tilt-zoom command from the EZ SDK with its action and speed, so they can be passed
 * as one value.
 */
package com.welvera.camera.models;

import com.videogo.openapi.EZConstants;

public class Ptz
{
    private EZConstants.EZPTZCommand command;
    private EZConstants.EZPTZAction action;
    private int speed;

    /**
     * Without an explicit speed, the value is 1.
     */
    public Ptz(EZConstants.EZPTZCommand command, EZConstants.EZPTZAction action)
    {
        this(command, action, 1);
    }

    /**
     * Speed is stored as given, and no range is checked here.
     */
    public Ptz(EZConstants.EZPTZCommand command, EZConstants.EZPTZAction action, int speed)
    {
        this.command = command;
        this.action = action;
        this.speed = speed;
    }

    public EZConstants.EZPTZCommand getCommand()
    {
        return command;
    }

    public void setCommand(EZConstants.EZPTZCommand command)
    {
        this.command = command;
    }

    public EZConstants.EZPTZAction getAction()
    {
        return action;
    }

    public void setAction(EZConstants.EZPTZAction action)
    {
        this.action = action;
    }

    public int getSpeed()
    {
        return speed;
    }

    public void setSpeed(int speed)
    {
        this.speed = speed;
    }
}
