/*
 * Turns press-and-hold on a view into a pan/tilt/zoom move for one fixed command. Pressing starts
 * a new PtzControlTask with a start action, and lifting or cancelling starts another with a stop
 * action, both for the same device. The tasks get no listener, so an SDK failure is logged inside
 * the task and never reported back here.
 */
package com.welvera.camera.services;

import android.view.MotionEvent;
import android.view.View;

import com.welvera.camera.models.HikDevice;
import com.welvera.camera.models.Ptz;
import com.welvera.camera.tasks.PtzControlTask;
import com.videogo.openapi.EZConstants.EZPTZAction;
import com.videogo.openapi.EZConstants.EZPTZCommand;

public class PtzButtonTouchListener implements View.OnTouchListener {

    private HikDevice deviceInfo;
    private EZPTZCommand command;

    public PtzButtonTouchListener(HikDevice deviceInfo, EZPTZCommand command) {
        this.deviceInfo = deviceInfo;
        this.command = command;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Down, up and cancel are consumed; a cancelled touch stops the move too, without a click.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startPtzTask(EZPTZAction.EZPTZActionSTART);
                return true;
            case MotionEvent.ACTION_UP:
                startPtzTask(EZPTZAction.EZPTZActionSTOP);
                view.performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                startPtzTask(EZPTZAction.EZPTZActionSTOP);
                return true;
            // Move events and other actions, such as extra pointers, return false and send no
            // command.
            default:
                return false;
        }
    }

    /**
     * Up and down use the two-argument Ptz; every other command passes a third argument of 2.
     */
    private void startPtzTask(EZPTZAction action) {
        if(command == EZPTZCommand.EZPTZCommandDown || command == EZPTZCommand.EZPTZCommandUp) {
            new PtzControlTask(deviceInfo).execute(new Ptz(command, action));
        } else {
            new PtzControlTask(deviceInfo).execute(new Ptz(command, action, 2));
        }
    }
}
