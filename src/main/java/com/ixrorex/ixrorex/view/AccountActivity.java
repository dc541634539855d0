/*
 * Account screen: shows either the login fields or the logged-in user, sends credentials to the
 * sync login endpoint, and stores the returned user data in the shared Config. The config field is
 * loaded by reload(), and the username and password fields set in login() are read back in
 * loadedData() when the server answers, so loadedData relies on a prior login() call in the same
 * instance. reload() redraws every control from Config and runs after each login or logout, while
 * the list-price switch writes its choice straight into Config.
 */
package com.ixrorex.ixrorex.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.sync.Check;
import com.ixrorex.ixrorex.sync.ConnectionLoader;
import com.ixrorex.ixrorex.sync.ConnectionLoaderDelegate;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.sync.HttpHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AccountActivity extends ToolbarActivity implements ConnectionLoaderDelegate, SyncDelegate {

	Button button_sincronizza;
	Button button_login;
	Button button_registrati;
	
	EditText input_username;
	EditText input_password;
	
	Config config;
	TextView label_login;
	TextView label_aggiornamento;
	TextView label_iva;

	LinearLayout show_list_price_container;
	Switch show_list_price;
	
	String username;
	String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.account);
		
		label_login = (TextView)findViewById(R.id.label_login);
		label_aggiornamento = (TextView)findViewById(R.id.label_aggiornamento);
		label_iva = (TextView)findViewById(R.id.label_iva);
		
		button_sincronizza = (Button)findViewById(R.id.button_sincronizza);
		button_sincronizza.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sincronizza();
			}
		});
		
		button_login = (Button)findViewById(R.id.button_login);
		button_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		button_registrati = (Button)findViewById(R.id.button_registrati);
		button_registrati.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button registers when logged out and logs out when logged in; reload()
				// swaps its label to match.
				if (config == null || config.user_id == null || config.user_id <= 0) {
					registrati();
				} else {
					logout();
				}
			}
		});
		
		input_username = (EditText)findViewById(R.id.input_username);
		input_password = (EditText)findViewById(R.id.input_password);
		
		show_list_price = (Switch)findViewById(R.id.show_list_price);
			
		show_list_price_container = (LinearLayout)findViewById(R.id.show_list_price_container);
		
		show_list_price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {

				// config is still null during onCreate until reload() runs, so a change fired then
				// is not saved.
				if (config != null) {
					if (isChecked) {
						config.visualizza_prezzo_listino = 1;
					} else {
						config.visualizza_prezzo_listino = 0;
					}
					
					Controller.save(config);
				}
			}
		});
		
		// Uses a local Config because the config field is still null here; if setChecked(true)
		// fires the listener now, the listener's null check skips the save.
		Config c = Controller.getConfig(this);
		if (c != null) {
			if (c.visualizza_prezzo_listino == 1) {
				show_list_price.setChecked(true);
			}
		}
			
		reload();
		
	}
	
	public void reload() {
		config = Controller.getConfig(this);
		// A user counts as logged in only when user_id is set and positive; 0 or null shows the
		// login form.
		if (config != null && config.user_id != null && config.user_id > 0) {

			//logged in
			label_login.setText("" + ((config.user_nome == null) ? "" : config.user_nome + " ") + ((config.user_cognome == null) ? "" : config.user_cognome));
			input_username.setVisibility(View.GONE);
			input_password.setVisibility(View.GONE);
			button_login.setVisibility(View.GONE);
			button_registrati.setText(getResources().getString(R.string.logout_button));
			
			// Only installatore and agente users get the list-price switch and the VAT-exclusive
			// note; any other tipo hides the switch.
			if (config.user_tipo != null && (config.user_tipo.equals("installatore") || config.user_tipo.equals("agente"))) {
				show_list_price_container.setVisibility(View.VISIBLE);
				show_list_price.setVisibility(View.VISIBLE);
				label_iva.setText("Tutti i prezzi sono IVA esclusa salvo ove espressamente indicato.");
			} else {
				show_list_price_container.setVisibility(View.GONE);
				show_list_price.setVisibility(View.GONE);
			}

		} else {
			
			//logged out
			label_login.setText(getResources().getString(R.string.login));
			input_username.setVisibility(View.VISIBLE);
			input_password.setVisibility(View.VISIBLE);
			button_login.setVisibility(View.VISIBLE);
			button_registrati.setText(getResources().getString(R.string.registrati_button));
			show_list_price_container.setVisibility(View.GONE);
		}
		
		setLastSync();
	}
	
	public void login() {
		
		username = input_username.getText().toString();
		if (username == null)  {
			username = "";
		}
		username = username.trim();

		password = input_password.getText().toString();
		if (password == null) {
			password = "";
		}
		password = password.trim();

		if (!username.isEmpty() && !password.isEmpty()) {
			
			// The password is replaced by its MD5 hash before use, so both the SHA1 check and the
			// value later saved in config.user_password are built from the hash, not the typed
			// text.
			password = Controller.md5(password);
			
			String secret = Controller.getSecret();
			String check = "";

			try {
				// If hashing fails the check stays empty and the request is still sent.
				check = Controller.SHA1(username+password+secret);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String version = Controller.getVersion(this);
			String device = Controller.getDevice(this);

            HashMap<String, String> dict = new HashMap<>();

			dict.put("device", device);
			dict.put("version", version);
			dict.put("check", check);
			dict.put("username", username);
			dict.put("password", password);
			
			// The reply comes back through the ConnectionLoaderDelegate callbacks loadedData() and
			// didFail().
			new ConnectionLoader(this, this, HttpHandler.URL + "/syncapp/login",null,dict);
			
		} else {
			Controller.showDialog(getResources().getString(R.string.login_inserisci), this);
		}
		
	}
	
	public void logout() {
		// Clears every user field; username and password become empty strings while the rest
		// become null, and a null user_id is what reload() reads as logged out.
		config.user_id = null;
		config.user_cognome = null;
		config.user_nome = null;
		config.user_azienda = null;
		config.user_codice = null;
		config.user_password = "";
		config.user_tipo = null;
		config.user_username = "";
		config.visualizza_prezzo_listino = 0;
		
		Controller.save(config);
		
		reload();
		
		Controller.showDialog(getResources().getString(R.string.logout_riuscito_message), this);
		// Set after reload() because reload() only writes this label for installatore or agente
		// users.
		label_iva.setText("Tutti i prezzi sono compresi di IVA");
	}
	
	public void registrati() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.catalog-shop.example/admin#registrati"));
		startActivity(browserIntent);
	}

	
	public void sincronizza() {
		new Check(this, true);
	}
	
	public void setLastSync() {
		
		Config c = Controller.getConfig(this);
		
		// last_sync is stored as year-month-day with time and shown as day/month/year only; an
		// unparsable value falls through to the never-synced text.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if (c != null && c.last_sync != null && !c.last_sync.isEmpty()) {
			try {
				Date date = formatter.parse(c.last_sync);
				formatter = new SimpleDateFormat("dd/MM/yyyy");
				label_aggiornamento.setText(getResources().getString(R.string.aggiornamento) + ": " + formatter.format(date));
				return;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		label_aggiornamento.setText(getResources().getString(R.string.no_sincronizzazione));
	}
	
	@Override
	public void loadedData(String data) {
		try {
			if (data == null) {
				data = "";
			}
			data = data.trim();
			
			System.out.println("data: " + data);
			
			// A successful reply has "ok" on its first line and, on the second line, the fields
			// tipo, id, nome, cognome, azienda and codice separated by "||". A missing line or too
			// few fields throws, which is caught below and shown as a failed login.
			String rows[] = data.split("\n");
			
			String response = rows[0].trim();
			if (response.trim().equals("ok")) {
				
				String row[] = rows[1].trim().split("\\|\\|",-1);
				
				config.user_tipo = row[0];
				config.user_id = Controller.parseInt(row[1]);

				config.user_nome = row[2];
				config.user_cognome = row[3];
				config.user_azienda = row[4];
				config.user_codice = row[5];
				// username and password come from the last login() call, the password already
				// MD5-hashed.
				config.user_username = username;
				config.user_password = password;
				
				Controller.save(config);
				
				input_username.setText("");
				input_password.setText("");
				
				reload();
				
				Controller.showDialog(getResources().getString(R.string.benvenuto) + " " + ((config.user_nome == null) ? "" : config.user_nome) + " " + ((config.user_cognome == null) ? "" : config.user_cognome) + ", " + getResources().getString(R.string.login_riuscito), this);
				return;
				
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

		Controller.showDialog(getResources().getString(R.string.login_non_riuscito), this);
	}

	@Override
	public void didFail() {
		Controller.showDialog(getResources().getString(R.string.login_non_riuscito), this);
	}
	
	@Override
	public void backFromSync() {
		Controller.showSchermataIniziale(this);
	}
	

}
