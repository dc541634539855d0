/*
 * Turns one line of sync data into a Command, given the current Activity.
 */
package com.ixrorex.ixrorex.sync;

import android.app.Activity;

public interface IParser {
	Command parse(String line, Activity activity);
}
