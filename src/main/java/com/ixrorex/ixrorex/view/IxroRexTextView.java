/*
 * Auto-fitting text view that swaps its typeface for a bundled font chosen from the
 * android:textStyle attribute; the one-argument constructor has no attributes and keeps the
 * default typeface.
 */
package com.ixrorex.ixrorex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.ixrorex.ixrorex.model.FontCache;

import me.grantland.widget.AutofitTextView;

public class IxroRexTextView extends AutofitTextView {
	public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";
	
	public IxroRexTextView(Context context) {
		super(context);
	}

	public IxroRexTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomFont(context, attrs);
	}

	public IxroRexTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomFont(context, attrs);
	}

	private void applyCustomFont(Context context, AttributeSet attrs) {
		Typeface customFont = selectTypeface(context, attrs);
		setTypeface(customFont);
	}
	
	/**
	 * The typeface for the android:textStyle given in attrs; shared with IxroRexButton and
	 * IxroRexEditText.
	 */
	static Typeface selectTypeface(Context context, AttributeSet attrs) {
		return selectTypeface(context, attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", -1));
	}
	
	/**
	 * textStyle flags are normal 0, bold 1, italic 2 and bold|italic 3, so italic maps to
	 * Raleway-Medium and bold italic to OpenSans-Bold; an absent attribute reads as -1, and it and
	 * any other value fall to OpenSans-Light.
	 */
	private static Typeface selectTypeface(Context context, int textStyle) {
		Typeface t;
		switch (textStyle) {
		case 0:
			t = FontCache.getTypeface("Raleway-Light.ttf", context);
			break;
		case 1:
			t = FontCache.getTypeface("Raleway-Bold.ttf", context);
			break;
		case 2:
			t = FontCache.getTypeface("Raleway-Medium.ttf", context);
			break;
		case 3:
			t = FontCache.getTypeface("OpenSans-Bold.ttf", context);
			break;
		case -1:
		default:
			t = FontCache.getTypeface("OpenSans-Light.ttf", context);
			break;
		}
		return t;
	}
	
}
