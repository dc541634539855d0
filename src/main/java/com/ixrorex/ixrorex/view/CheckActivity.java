/*
 * Abstract Activity for screens that follow a check: callbacks for the start, each CheckResponse,
 * completion of all checks, and errors with or without a status.
 */
package com.ixrorex.ixrorex.view;

import android.app.Activity;

import com.ixrorex.ixrorex.sync.CheckResponse;

public abstract class CheckActivity extends Activity {

	public abstract void startChecking();
	
	public abstract void endCheckingWithResponse(CheckResponse cr);

	public abstract void endCheckAll();
	
	public abstract void error();

	public abstract void error(String status);
	
}
