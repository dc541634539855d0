/*
 * Welcome screen: both buttons mark the start screen as seen by setting schermata_iniziale to 1 in
 * Config, then close it; the accedi button also opens AccountActivity.
 */
package com.ixrorex.ixrorex.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.sync.Controller;

public class BeginActivity extends ToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// getSupportActionBar() can return null, so a failure here is only logged and the
			// layout is still set.
			getSupportActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.begin);

		Button button_continua = (Button)findViewById(R.id.button_continua);
		button_continua.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salvaConfig();
				finish();
			}
		});

		Button button_accedi = (Button)findViewById(R.id.button_accedi);
		button_accedi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				salvaConfig();
				// finish() only schedules closing, so starting AccountActivity afterwards still
				// works and leaves the welcome screen off the back stack.
				finish();

				Intent intent = new Intent(BeginActivity.this, AccountActivity.class);
				startActivity(intent);

			}
		});
	
	}
	
	public void salvaConfig() {
		Config config = Controller.getConfig(this);
		
		if (config != null) {
			config.schermata_iniziale = 1;
			Controller.save(config);
		}
	}


}
