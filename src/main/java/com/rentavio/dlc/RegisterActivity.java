/*
 * Collects a registration form, checks it on the UI thread, then sends the values as a URL-encoded
 * query string to a register service from a background task and shows the outcome in a toast.
 * onCreate wires the button, and the click handler starts RegisterTask only when every check
 * passes. RegisterTask shows a blocking progress dialog in onPreExecute, makes the call in
 * doInBackground, and in onPostExecute dismisses the dialog, toasts the result and opens
 * LoginActivity only on the exact success text. The activity and the task share the pDialog field.
 */
package com.rentavio.dlc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class RegisterActivity extends Activity {
	TextView statusTV;

	/**
	 * Created by RegisterTask.onPreExecute and dismissed in its onPostExecute, so it is null until
	 * the first request starts.
	 */
	private ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		statusTV = (TextView) findViewById(R.id.loginErrorMsg);

		Button btnRegister = (Button) findViewById(R.id.btnRegister);
		
		btnRegister.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String number1 = ((EditText) findViewById(R.id.txtMobileNo)).getText().toString();
				// The phone-pattern check runs before the field checks below, so a malformed
				// number gets the generic "Please fill details" toast instead of a field-specific
				// message.
				if (validCellPhone(number1)) {
					String valMobileNo = ((EditText) findViewById(R.id.txtMobileNo)).getText().toString();
					String valEmailAddress = ((EditText) findViewById(R.id.txtEmailAddress)).getText().toString();
					String valFirstName = ((EditText) findViewById(R.id.txtFirstName)).getText().toString();
					String valLastName = ((EditText) findViewById(R.id.txtLastName)).getText().toString();
					String valPassword = ((EditText) findViewById(R.id.txtPassword)).getText().toString();
					String valRepeatPassword = ((EditText) findViewById(R.id.txtRepeatPassword)).getText().toString();
					String valReferralCode = ((EditText) findViewById(R.id.txtReferralCode)).getText().toString();
					
					// The checks run in this order and only the first one that fails shows its
					// toast, so at most one message appears and no request is sent.
					if (valMobileNo.length() == 0) {
		    			Toast.makeText(getApplicationContext(), "Mobile Number Required", Toast.LENGTH_LONG).show();
		    		}
					else if (valEmailAddress.length() == 0) {
		    			Toast.makeText(getApplicationContext(), "Email Id Required", Toast.LENGTH_LONG).show();
		    		}
					else if (valFirstName.length() == 0) {
		    			Toast.makeText(getApplicationContext(), "First Name Required", Toast.LENGTH_LONG).show();
		    		}
					else if (valLastName.length() == 0) {
		    			Toast.makeText(getApplicationContext(), "Last Name Required", Toast.LENGTH_LONG).show();
		    		}
					else if (valPassword.length() == 0 || valRepeatPassword.length() == 0) {
		    			Toast.makeText(getApplicationContext(), "Password Required", Toast.LENGTH_LONG).show();
		    		}
					else if (valPassword.length() < 6) {
		    			Toast.makeText(getApplicationContext(), "Minimum 6 Character/Number Password Required", Toast.LENGTH_LONG).show();
		    		}
					else if (!valPassword.equals(valRepeatPassword)) {
		    			Toast.makeText(getApplicationContext(), "Passwords does not Matched.", Toast.LENGTH_LONG).show();
		    		}
					else {
						RegisterTask task = new RegisterTask();
				 		// The order of these arguments is the index contract that doInBackground
				 		// reads by position.
				 		task.execute(valMobileNo, valEmailAddress, valFirstName, valLastName, valPassword, valRepeatPassword, valReferralCode);
					}
				}
				else {
					Toast.makeText(getApplicationContext(), "Please fill details in Form.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public boolean validCellPhone(String number)
	{
		// matches() requires the whole string to fit the platform phone pattern, not just a part
		// of it.
		return Patterns.PHONE.matcher(number).matches();
	}
	
	private class RegisterTask extends AsyncTask<Object, Void, String> {
		
 		 @Override
 	     protected void onPreExecute() {
 	         super.onPreExecute();
 	         // Non-cancelable, so the dialog blocks the screen until onPostExecute dismisses it.
 	         pDialog = new ProgressDialog(RegisterActivity.this);
             pDialog.setMessage("Please wait...");
             pDialog.setCancelable(false);
             pDialog.show();
 	     }

		 @Override
		 protected String doInBackground(Object... params) {
			 // Indexes follow the execute() argument order; the referral code is at index 6.
			 String paramMobileNo = params[0].toString();
			 String paramEmailAddress = params[1].toString();
			 String paramFirstName = params[2].toString();
			 String paramLastName = params[3].toString();
			 String paramPassword = params[4].toString();
			 String paramReferralCode = params[6].toString();
			 
			 String contentResponse = "";
			 ServiceHandler sh = new ServiceHandler();

			 // Each value is URL-encoded so that characters such as spaces, '&' or '=' in user
			 // input stay inside their own query parameter; for example "Mary Ann" is sent as
			 // "Mary+Ann".
			 String url = "https://service.example/Services/LoginService.svc/Register?mobile=" + URLEncoder.encode(paramMobileNo) + "&emailAddress=" + URLEncoder.encode(paramEmailAddress) + "&firstname=" + URLEncoder.encode(paramFirstName) + "&lastname=" + URLEncoder.encode(paramLastName) + "&password=" + URLEncoder.encode(paramPassword) + "&referralcode=" + URLEncoder.encode(paramReferralCode) + "";
			 
			 // Making a request to url and getting response
			 contentResponse = sh.makeServiceCall(url, 1);

			 String returnValue = "";
			 
			 // A null response gives the "Invalid Request" message; a body that is not JSON or has
			 // no RegisterResult key throws and gives the catch message.
			 if (contentResponse != null) {
				 try {
					 JSONObject jObj = new JSONObject(contentResponse);
					 String status = jObj.getString("RegisterResult");
					 // onPostExecute compares this full string, so a status of "Success" produces
					 // "Request Sent, Status=Success", which opens the login screen.
					 returnValue = "Request Sent, Status=" + status;
				 } catch (Exception e) {
			         e.printStackTrace();
			         returnValue = "Error Occured. Please try again.";
				 }
	        }
		 	else {
		 		returnValue = "Invalid Request or Error Occured. Please try again.";
	        }
			 
			 return returnValue;
		 }

 		 @Override
 		 protected void onPostExecute(String result) {
 			// Guards the dismiss so it is skipped when the dialog is no longer showing.
 			if (pDialog.isShowing())
 	            pDialog.dismiss();
 			
 			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
 			
			// Only a registered user goes on to log in; otherwise the form stays as filled
			if (result.equals("Request Sent, Status=Success")) {
				Intent myIntent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(myIntent);
			}
			
 		}
	}
}
