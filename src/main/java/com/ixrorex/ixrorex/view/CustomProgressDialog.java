/*
 * ProgressDialog with its own theme and layout that shows the marker_progress bar while the dialog
 * is up and hides it on dismissal.
 */
package com.ixrorex.ixrorex.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

public class CustomProgressDialog extends ProgressDialog {

	private ProgressBar pd;
	
	public CustomProgressDialog(Context context) {
		super(context, R.style.DialogTheme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_custom_progress_dialog);
		pd = (ProgressBar)findViewById(R.id.marker_progress);
		
	}	
	
	@Override
	public void show() {
		super.show();
		// The first super.show() runs onCreate, which assigns pd; the null checks cover dismiss()
		// before any show.
		if (pd != null) pd.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
        if (pd != null) pd.setVisibility(View.INVISIBLE);
	}
	
}
