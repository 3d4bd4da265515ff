/*
 * A TextureView whose three constructors pass their arguments straight to TextureView, so the view
 * can be built in code or inflated from a layout, with or without a default style.
 */
package com.welvera.camera.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The TextureView that a player draws into.
 */
public class ExtendedTextureView extends TextureView {

    public ExtendedTextureView(Context context) {
        super(context);
    }

    public ExtendedTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
