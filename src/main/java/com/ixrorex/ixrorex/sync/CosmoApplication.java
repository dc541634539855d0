/*
 * Opens the shared Controller database with the application context when the process starts.
 */
package com.ixrorex.ixrorex.sync;

import android.app.Application;

public class CosmoApplication extends Application{

	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Controller.startup(getApplicationContext());

		
	}
	
}
