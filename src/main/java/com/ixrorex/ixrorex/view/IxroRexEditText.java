/*
 * An EditText whose typeface is chosen from its XML attributes by IxroRexTextView.selectTypeface.
 * When built in code without attributes, it keeps the default typeface.
 */
package com.ixrorex.ixrorex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class IxroRexEditText extends EditText {

	public IxroRexEditText(Context context) {
		super(context);
	}

	public IxroRexEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(IxroRexTextView.selectTypeface(context, attrs));
	}

	public IxroRexEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(IxroRexTextView.selectTypeface(context, attrs));
	}
}
