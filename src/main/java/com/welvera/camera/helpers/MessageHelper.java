/*
 * Turns Message payloads into readable error text taken from arg1, and into a Size parsed from an
 * obj string of the form width:height.
 */
package com.welvera.camera.helpers;

import android.os.Message;

import com.welvera.camera.models.Size;

public class MessageHelper
{
    private MessageHelper()
    {

    }

    public static String getErrorMessage(Message message)
    {
        switch (message.arg1)
        {
            case 400901:
                return "Device is offline.";
            case 400902:
                return "AccessToken is invalid.";
            case 400905:
                return "The privacy mask is enabled by the device.";
            case 400035:
            case 400036:
                return "The device is encrypted.";
            case 400034:
                return "Streaming timed out.";
        }
        // Codes without a case keep their number; for example, arg1 123 gives Fail to start
        // realplay [123].
        return "Fail to start realplay [" + message.arg1 + "].";
    }

    public static Size getSize(Message message)
    {
        if (message.obj == null || !message.obj.toString().contains(":"))
            return null;
        final String[] size = message.obj.toString().split(":");
        // split drops trailing empty parts, so 1920: yields one part and returns null, while
        // 1920:1080 gives Size(1920, 1080). Non-numeric parts make parseInt throw
        // NumberFormatException.
        if (size.length != 2)
            return null;
        return new Size(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
    }
}
