/*
 * An ImageView that only passes its layout attributes on to its parent, so XML layouts can declare
 * it.
 */
package com.ixrorex.ixrorex.paginae;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the attachment viewer.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
