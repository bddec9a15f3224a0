/*
 * Login screen that checks input locally before calling the login or password-reset service in the
 * background. The login button requires a connection, a username, a password and a phone-shaped
 * username, in that order. Only then does AsyncCallWS send the credentials; on "Success" it stores
 * the returned unique code in the "SECURE" preferences and opens the tab screen. The
 * forgot-password button runs PasswordResetWebService for the mobile field. Both tasks share
 * pDialog, webservicePG and statusTV: onPreExecute shows the spinner and dialog, and onPostExecute
 * hides them and writes the result message.
 */
package com.rentavio.dlc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	Button loginButton;
	EditText userNameET, passWordET;
	TextView statusTV;
	boolean loginStatus;
	String editTextUsername;
	String editTextPassword;
	static boolean errored = false;
	/**
	 * Shared by both tasks. Each task's onPreExecute creates and shows it before its onPostExecute
	 * dismisses it, so it is set whenever onPostExecute runs.
	 */
	private ProgressDialog pDialog;
	ProgressBar webservicePG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Button btnForgetPassword = (Button) findViewById(R.id.forgetPassword);
		btnForgetPassword.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				userNameET = (EditText) findViewById(R.id.input_mobile);
				final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				Boolean isInternetPresent = cd.isConnectingToInternet();
				if(isInternetPresent){
					if (userNameET.getText().length() !=0 && userNameET.getText().toString() != ""){
						// When the number fails validCellPhone, no reset starts and statusTV is
						// left unchanged.
						if(validCellPhone(userNameET.getText().toString()))
						{
							PasswordResetWebService prwebService = new PasswordResetWebService();
							prwebService.execute(new String[] { userNameET.getText().toString()});
						}
					}
					else{
						// statusTV is assigned at 256 during onCreate, and click listeners only
						// run after onCreate returns, so it is set here.
						statusTV.setText("Username/Mobile address required to reset password.");
					}
				}
				else{
					statusTV.setText("Active Internet Connection Required");
				}
				
			}
		});
		

		TextView linkSignup = (TextView) findViewById(R.id.link_signup);
        linkSignup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
            	Intent in = new Intent(getApplicationContext(), RegisterActivity.class);
    			startActivity(in);
            }
        });
		
		userNameET = (EditText) findViewById(R.id.input_mobile);
		passWordET = (EditText) findViewById(R.id.input_password);
		statusTV = (TextView) findViewById(R.id.loginErrorMsg);
		loginButton = (Button) findViewById(R.id.loginButton);
		webservicePG = (ProgressBar) findViewById(R.id.login_progress);

		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				Boolean isInternetPresent = cd.isConnectingToInternet();

				if (isInternetPresent) {
					// The checks run in a fixed order, and only the message for the first failure
					// is shown. For example, an empty username reports "Please enter Username"
					// even when the password is also empty.
					if (userNameET.getText().length() !=0 && userNameET.getText().toString() != "")
					{
						if (passWordET.getText().length() !=0 && passWordET.getText().toString() != "")
						{
							if(validCellPhone(userNameET.getText().toString()))
							{
								editTextUsername = userNameET.getText().toString();
								editTextPassword = passWordET.getText().toString();
								// Clears any earlier message so that only this attempt's result
								// appears.
								statusTV.setText("");
								AsyncCallWS task = new AsyncCallWS();
								// AsyncTask takes a single varargs type, so both strings are
								// bundled into one holder object.
								final MyTaskParams params = new MyTaskParams(editTextUsername, editTextPassword);
								task.execute(params);
								
							}
							else{
								statusTV.setText("Invalid Phone Number");
							}
							
						}
						else{
							statusTV.setText("Please enter Password");
						}
					}
					else{
						statusTV.setText("Please enter Username");
					}
				}
				else
				{
					statusTV.setText("Internet connection required to login.");
				}
			}
		});
	}

	/**
	 * Patterns.PHONE accepts digits with optional plus sign, parentheses, spaces, dots and dashes.
	 * matches() requires the whole string to fit, so "+1 555-0100" passes and any entry containing
	 * letters fails.
	 */
	public boolean validCellPhone(String number)
	{
	      Pattern pattern = Patterns.PHONE;
	      return pattern.matcher(number).matches();
	 
	}
	private static class MyTaskParams {
		String username;
		String password;

		MyTaskParams(String username, String password) {
			this.username = username;
			this.password = password;
		}
	}

	private class AsyncCallWS extends AsyncTask<MyTaskParams, Void, String> {

		@Override
		protected String doInBackground(MyTaskParams... params) {

			// Only the first element is used; execute is always called with one holder.
			String username = params[0].username;
			String password = params[0].password;
			String resultMessage = "";
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response; credentials are path segments, so they are encoded
			String jsonStr = sh.makeServiceCall("https://contacts-app.example/Services/LoginService.svc/Login/" + Uri.encode(username)
					+ "/" + Uri.encode(password), 1);
			
			
			try {
				if (jsonStr != null) {
					JSONObject jsonObj = new JSONObject(jsonStr);
					JSONObject result = jsonObj.getJSONObject("LoginResult");
					if (result != null) {

						String loginStatus = result.getString("LoginStatus");
						resultMessage = loginStatus;
						// Only "Success" saves the code and opens the tab screen. "Pending" is
						// replaced by the verify-email text, and any other status is shown as
						// returned.
						if (loginStatus.equals("Success")) {
							String uniquecode = result.getString("UniqueCode");
							SharedPreferences settings = getApplicationContext().getSharedPreferences("SECURE", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("uniquecode", uniquecode);
							// commit writes synchronously, so the code is saved before the tab
							// screen and InviteActivity read it.
							editor.commit();
							Intent in = new Intent(getApplicationContext(), AndroidTabAndListView.class);
			    			startActivity(in);
						} 
						else if(loginStatus.equals("Pending")){
							resultMessage = "Please verify your email";
						}

					} else {
						resultMessage = "Unable to retrive data.";

					}

				} else {
					// A null response means no body to parse, and this message is shown instead.
					resultMessage = "Invalid Credentials or Error Occured. Please try again.";

				}
			} catch (Exception e) {
				e.printStackTrace();
				// Catches malformed JSON and missing keys, replacing any partial status with a
				// generic message.
				resultMessage = "Error Occured. Please try again.";

			}


			return resultMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, where the dialog and progress bar from onPreExecute can be
			// removed and the message shown.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			webservicePG.setVisibility(View.INVISIBLE);
			statusTV.setText(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			webservicePG.setVisibility(View.VISIBLE);

			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Please wait...");
			// Because the dialog cannot be cancelled, the back key cannot close it; only
			// onPostExecute removes it, which blocks input for the whole request.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}
	
	private class PasswordResetWebService extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String username = params[0];
			ServiceHandler sh = new ServiceHandler();
			String resultMessage = "";
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall("https://contacts-app.example/Services/LoginService.svc/ResetPassword/" + Uri.encode(username), 1);
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// The reply nests an object under ResetPasswordResult, and that object holds
					// the status string under the same key.
					JSONObject result = jsonObj.getJSONObject("ResetPasswordResult");
					if (result != null) {

						String resetStatus = result.getString("ResetPasswordResult");
						resultMessage = resetStatus;
						// Only "Success" is reworded for the user; any other status is shown as
						// returned.
						if (resetStatus.equals("Success")) {
							resultMessage = "Password Reset Link sent in email.";
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					resultMessage = "Error Occured. Please try again.";

				}

			} else {
				// Here a null response gives a different message from the login task's null case.
				resultMessage = "Error occured. Please contact administrator.";
			}


			return resultMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
			webservicePG.setVisibility(View.INVISIBLE);
			statusTV.setText(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			webservicePG.setVisibility(View.VISIBLE);

			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

	}
}
