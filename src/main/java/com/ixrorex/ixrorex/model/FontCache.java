/*
 * Maps an asset path to a Typeface that is loaded once and then reused from a static map shared by
 * the whole process.
 */
package com.ixrorex.ixrorex.model;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets folder, each loaded once.
 */
public class FontCache {

    private static final HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    /**
     * Synchronized because the shared static map is a plain HashMap.
     */
    public static synchronized Typeface getTypeface(String name, Context context) {
        Typeface typeface = fontCache.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                // A failed load returns null and stores nothing, so the next call with the same
                // name tries the asset again.
                return null;
            }
            fontCache.put(name, typeface);
        }
        return typeface;
    }
}
