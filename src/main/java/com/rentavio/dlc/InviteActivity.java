/*
 * Shows the user's referral code and lets the user share an invitation that contains it. When a
 * connection is present, a background task reads the unique code saved at login, asks the referral
 * service for that user's code, and writes the reply or an error text into the referral label. The
 * invite button builds a plain-text message from the label's current text and sends it through
 * ACTION_SEND. Without a connection, neither the task nor the button listener is set up.
 */
package com.rentavio.dlc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

public class InviteActivity extends Activity {
	
	private static String paramValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sendinvite);
		final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		// If there is no connection, the label keeps its layout text and the button has no
		// listener, so tapping it does nothing.
		if(isInternetPresent){	
			GetReferralCodeTask task = new GetReferralCodeTask();
			task.execute();
			Button btnInvite = (Button) findViewById(R.id.btnInvite);
	        btnInvite.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v){
	        		Intent sendIntent = new Intent();
	        		sendIntent.setAction(Intent.ACTION_SEND);
	        		
	        		// The code is read from the label at click time. A click made before the task
	        		// finishes shares whatever the label holds at that moment, as does a click
	        		// after a failure, which shares the error text.
	        		TextView refCode =  (TextView) findViewById(R.id.lblReferralCode);
	        		String strReferralCode = refCode.getText().toString();
	        		String shareBody = "Now always be in touch and get my updated contact details. Please download RentaVio (Digital Live Contact Book) from \"http://contacts-app.example/downloadapk.ashx\". Use "+strReferralCode+" as Referral Code while Registration.";
	        		sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
	        		// The text/plain type lets any app that accepts plain text offer itself as a
	        		// share target.
	        		sendIntent.setType("text/plain");
	        		startActivity(sendIntent);
	            }
	        });
		}
	}
	private class GetReferralCodeTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			String resultMessage = "";
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			
			SharedPreferences settings = getApplicationContext().getSharedPreferences("SECURE", Context.MODE_PRIVATE);
			// This is the unique code that LoginActivity stored after a successful login.
			String uniquecode = settings.getString("uniquecode", "");
			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(
					"https://contacts-app.example/Services/ContactService.svc/GetUserReferralCode?UserUniqueCode=" + uniquecode, 1);
			// A null response skips parsing and returns the generic failure message.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					
					// If the body is not JSON or lacks this key, the exception goes to the catch
					// block.
					String result = jsonObj.getString("GetUserReferralCodeResult");
					resultMessage = result;

				} catch (Exception e) {
					e.printStackTrace();
					// The throw can only happen before the assignment at 159, so resultMessage is
					// still its initial value and the appended text is the whole message.
					resultMessage += "Error Occured. Please try again.";

				}

			} else {
				resultMessage = "Invalid Request or Error Occured. Please try again.";

			}

			return resultMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so the label can be updated here with the code
			// or the error text.
			TextView refCode =  (TextView) findViewById(R.id.lblReferralCode);
			refCode.setText(result);
		}
	}
}
