/*
 * A subclass of the support library divider that only forwards the context and orientation, giving
 * the app a local class name.
 */
package com.ixrorex.ixrorex.view;

import android.content.Context;

/**
 * The support library's divider between list rows.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
