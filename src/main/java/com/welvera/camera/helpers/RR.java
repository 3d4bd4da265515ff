/*
 * Resolves resource ids by type and name at runtime through Resources.getIdentifier in the
 * context's own package, so layouts and views can be referenced without compiled R constants. Each
 * typed method only fixes the type string.
 */
package com.welvera.camera.helpers;

import android.content.Context;

public class RR
{
    public static int getId(Context context, String id)
    {
        return getResource(context, "id", id);
    }

    public static int getString(Context context, String string)
    {
        return getResource(context, "string", string);
    }

    public static int getAnim(Context context, String anim)
    {
        return getResource(context, "anim", anim);
    }

    public static int getLayout(Context context, String layout)
    {
        return getResource(context, "layout", layout);
    }

    public static int getMipMap(Context context, String mipMap)
    {
        return getResource(context, "mipmap", mipMap);
    }

    public static int getResource(Context context, String type, String name)
    {
        // getIdentifier returns 0 when no resource matches, and callers receive that 0 unchanged.
        return context.getResources().getIdentifier(name,
            type,
            context.getPackageName());
    }

    public static int getColor(Context context, String color)
    {
        return getResource(context, "color", color);
    }

}
