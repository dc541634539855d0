// Stand-in for JazzyViewPager: a support ViewPager that keeps the page view of each position;
// transition effects are accepted and not animated.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet
    }

    private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The effect is ignored here, unlike the real JazzyViewPager, which animates page changes with
     * it.
     */
    public void setTransitionEffect(TransitionEffect effect) {
    }

    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    public View findViewFromObject(int position) {
        return (View) objects.get(position);
    }
}
