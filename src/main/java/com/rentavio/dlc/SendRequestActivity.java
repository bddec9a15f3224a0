/*
 * Lets the user enter up to five mobile numbers, cleans each one to its last 10 digits, joins the
 * valid ones with commas and sends them in a single share request. The button handler builds
 * paramValue and starts SendRequestTask only when at least one number is valid. The task shows a
 * blocking progress dialog, calls the share service with the stored uniquecode, and on completion
 * clears all five fields and toasts the outcome.
 */
package com.rentavio.dlc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONObject;

public class SendRequestActivity extends Activity {

	/**
	 * Static, so it is shared by all instances of this activity; it is reset at each click, and
	 * the task receives its own copy as an argument.
	 */
	private static String paramValue;
	private ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendrequest);

		Button btnInvite = (Button) findViewById(R.id.btnInvite);
		btnInvite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The five fields are looked up through the button's parent, so they must be
				// siblings of the button in the same RelativeLayout.
				RelativeLayout parentLayout = (RelativeLayout)v.getParent();
				String number1 = ((EditText) parentLayout.findViewById(R.id.txtMobileNo1)).getText().toString();
				String number2 = ((EditText) parentLayout.findViewById(R.id.txtMobileNo2)).getText().toString();
				String number3 = ((EditText) parentLayout.findViewById(R.id.txtMobileNo3)).getText().toString();
				String number4 = ((EditText) parentLayout.findViewById(R.id.txtMobileNo4)).getText().toString();
				String number5 = ((EditText) parentLayout.findViewById(R.id.txtMobileNo5)).getText().toString();

				// true once a number has been added to the comma-separated list
				Boolean firstValue = false;
				
				// Cleared before building, so numbers from an earlier click never carry over.
				paramValue = "";
				number1 = cleanMobileNo(number1);
				number2 = cleanMobileNo(number2);
				number3 = cleanMobileNo(number3);
				number4 = cleanMobileNo(number4);
				number5 = cleanMobileNo(number5);
				
				// The exact-length check also rejects cleaned strings that stripping made shorter,
				// such as "555-123-45", which becomes "55512345" (8 digits).
				if (number1 != null && !number1.isEmpty() && number1.length() == 10)
				{
					firstValue = true;
					paramValue = number1;
				}
				// firstValue decides whether a comma comes before the number: if only fields 2 and
				// 4 are valid, the result is "n2,n4" with no leading comma.
				if (number2 != null && !number2.isEmpty() && number2.length() == 10)
				{
					if(firstValue == false)
					{
						paramValue = number2;
						firstValue = true;
					}
					else
					{
						paramValue = paramValue + "," + number2;
					}
				}
				if (number3 != null && !number3.isEmpty() && number3.length() == 10)
				{
					if(firstValue == false)
					{
						paramValue = number3;
						firstValue = true;
					}
					else
					{
						paramValue = paramValue + "," + number3;
					}
				}
				if (number4 != null && !number4.isEmpty() && number4.length() == 10)
				{
					if(firstValue == false)
					{
						paramValue = number4;
						firstValue = true;
					}
					else
					{
						paramValue = paramValue + "," + number4;
					}
				}
				if (number5 != null && !number5.isEmpty() && number5.length() == 10)
				{
					if(firstValue == false)
					{
						paramValue = number5;
						firstValue = true;
					}
					else
					{
						paramValue = paramValue + "," + number5;
					}
				}
				
				// Every field was empty or invalid, so no request is sent.
				if (paramValue.isEmpty()) {
					Toast.makeText(getApplicationContext(), "Please enter a 10 digit Mobile Number.", Toast.LENGTH_SHORT).show();
					return;
				}
				SendRequestTask task = new SendRequestTask();
		 		task.execute(paramValue);
				
		 		// Shown as soon as the task starts; the real outcome arrives later in
		 		// onPostExecute.
		 		Toast.makeText(getApplicationContext(), "Sending Requests...", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// Strips formatting characters and keeps the last 10 digits
	private String cleanMobileNo(String number)
	{
		String returnValue = "";
		
		// Inputs shorter than 10 characters before stripping return an empty string; only space,
		// '-', '(', ')' and '+' are removed, and any other character stays.
		if(number.length() >= 10)
		{
			number = number.replace(" ", "");
			number = number.replace("-", "");
			number = number.replace("(", "");
			number = number.replace(")", "");
			number = number.replace("+", "");
			
			if(number.length() > 10)
			{
				// Keeps the trailing 10 digits: "+44 7911-123456" strips to "447911123456" and
				// becomes "7911123456".
				number = number.substring(number.length() - 10);
			}
			
			returnValue = number;
		}
		
		return returnValue;
	}
	
	private class SendRequestTask extends AsyncTask<Object, Void, String> {

 	     @Override
 	     protected void onPreExecute() {
 	         super.onPreExecute();
 	         pDialog = new ProgressDialog(SendRequestActivity.this);
             pDialog.setMessage("Please wait...");
             pDialog.setCancelable(false);
             pDialog.show();
 	     }

		 @Override
		 protected String doInBackground(Object... params) {
			 // A comma-separated list of 10-digit numbers, sent as one path segment.
			 String paramValue = params[0].toString();
			 
			 String returnValue = "";
			 ServiceHandler sh = new ServiceHandler();
			 
			 // The same "SECURE" preferences and "uniquecode" key used elsewhere; an empty string
			 // is used when the key is absent.
			 SharedPreferences settings = getApplicationContext().getSharedPreferences("SECURE", Context.MODE_PRIVATE);
			 
			 String uniquecode = settings.getString("uniquecode", "");
		
			 String url = "https://service.example/Services/ContactService.svc/ShareContact/" + uniquecode + "/" + paramValue;
			 
			// Making a request to url and getting response
			 String jsonResponse = sh.makeServiceCall(url, 1);

			 if (jsonResponse != null) {
				 try {
					 // The value is discarded; success only requires a parsable body that contains
					 // the ShareContactResult key.
					 new JSONObject(jsonResponse).getString("ShareContactResult");
					 returnValue = "Requests Sent Successfully.";
				 } catch (Exception e) {
			         e.printStackTrace();
			         returnValue += "Error Occured. Please try again.";
				 }
	        }
		 	else {
		 		returnValue += "Invalid Request or Error Occured. Please try again.";
	        }
			 
			 return returnValue;
		 }

 		 @Override
 		 protected void onPostExecute(String result) {
 			// Guards the dismiss so it is skipped when the dialog is no longer showing.
 			if (pDialog.isShowing())
 	            pDialog.dismiss();
 			
 			((EditText) findViewById(R.id.txtMobileNo1)).setText("");
			((EditText) findViewById(R.id.txtMobileNo2)).setText("");
			((EditText) findViewById(R.id.txtMobileNo3)).setText("");
			((EditText) findViewById(R.id.txtMobileNo4)).setText("");
			((EditText) findViewById(R.id.txtMobileNo5)).setText("");
 			
 			// The fields are cleared above on success and on failure alike, before the result is
 			// shown.
 			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
 			
 		}
	}
}
