// Stand-in for the dilating-dots progress bar: a view that can be hidden at once.
package com.zl.reik.dilatingdotsprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DilatingDotsProgressBar extends View {

    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideNow() {
        setVisibility(View.GONE);
    }
}
