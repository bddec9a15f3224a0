/*
 * Shows one contact's full profile, fetched from a web service, and lets the user change that
 * contact's display name. onCreate reads the contact code from the launching intent and shows it.
 * It then starts GetContactDetailTask and wires the update button to UpdateUserNameTask. Both
 * tasks send the "uniquecode" value stored in the SECURE preferences along with the contact code.
 * Each task shows the shared pDialog before its background work, dismisses it afterwards, and
 * reports failures as short messages instead of throwing.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SingleContactActivity extends Activity {
	private static final String TAG_NAME = "name";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_PHONE_MOBILE = "mobile";
	private static final String TAG_ID = "ContactUniqueCode";

	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new dialog, and each
	 * onPostExecute dismisses whatever dialog the field holds at that moment, so overlapping tasks
	 * act on the later one.
	 */
	private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_contact);

		try
		{
			ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
			Boolean isInternetPresent = cd.isConnectingToInternet();
			// When the check reports no connection, the code label stays empty, no fetch starts
			// and the update button gets no listener; an exception anywhere in this block is
			// swallowed with the same result.
			if (isInternetPresent) {				
				Intent in = getIntent();
				String id = in.getStringExtra(TAG_ID);

				//adding code to display usercode
				TextView lblContactUserCode = (TextView) findViewById(R.id.contact_UniqueCodeDisplay);
				// The label also holds the code for later: the update click reads the contact code
				// back from this view, not from the intent.
				lblContactUserCode.setText(id);

				// Getting complete contact details in background thread
				GetContactDetailTask dtask = new GetContactDetailTask();
				// String concatenation turns a missing extra into the text "null", which is then
				// sent as the contact code.
				dtask.execute(new String[] { "" + id });
				
			
				Button btnUpdate=(Button)findViewById(R.id.btnUpdate);
				btnUpdate.setOnClickListener(new View.OnClickListener() 
				{						
					@Override
					public void onClick(View v) 
					{
							String valDisplayName = ((EditText)findViewById(R.id.txtDisplayName)).getText().toString();
							String valContactUniqueCode =  ((TextView)findViewById(R.id.contact_UniqueCodeDisplay)).getText().toString();
							
							// An empty name stops here with a message and no request; a name made
							// only of spaces still passes this check.
							if(valDisplayName.length() == 0)
							{
								Toast.makeText(getApplicationContext(), "Display Name Required",Toast.LENGTH_LONG).show();
							}						
							else
							{
								Toast.makeText(getApplicationContext(), "Updating...",Toast.LENGTH_SHORT).show();
								UpdateUserNameTask utask = new UpdateUserNameTask();
								// Argument order matters: doInBackground reads index 0 as the
								// contact code and index 1 as the new name.
								utask.execute(valContactUniqueCode,valDisplayName);

							}
					}
				});	
			
			}
		}catch(Exception ex) {}
		

	}

	

	/**
	 * Background Async Task to Get complete contact details
	 * */
	private class GetContactDetailTask extends AsyncTask<String, Void, String[]> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SingleContactActivity.this);
			pDialog.setMessage("Please wait...");
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting complete contact details in background thread
		 * */
		protected String[] doInBackground(String... params) {

			// Assigned on every path: 20 profile fields on success, or a single message on any
			// failure, which onPostExecute tells apart by length.
			String[] result;
			try {

				// params comes from the execute() call: params[0] is the id of profile.
				String ContactUniqueCode = params[0];
				
				SharedPreferences secure = getApplicationContext().getSharedPreferences("SECURE", Context.MODE_PRIVATE);
				String uniquecode = secure.getString("uniquecode", "");
				// Creating service handler class instance
				ServiceHandler sh1 = new ServiceHandler();
				
				// Both path segments go through Uri.encode, so a code containing '/' or spaces
				// cannot split or break the path.
				String Url = "https://contacts-service.example/Services/ContactService.svc/Getprofiledetails/"+Uri.encode(ContactUniqueCode)+"/"+Uri.encode(uniquecode);
				// Getting Details JSON Object from URL
				String jsonStrProfile = sh1.makeServiceCall(Url, 1);
				
				// A null response gets the same message as the outer catch.
				if (jsonStrProfile != null) 
				{
					try 
					{
						
						// Getting JSON object
						JSONObject jsonObjResult = new JSONObject(jsonStrProfile);
						// Getting JSON object
						JSONObject jsonObj = jsonObjResult.getJSONObject("GetprofiledetailsfromuniquecodeResult");

						// getString throws when a key is missing, so one absent field sends the
						// whole parse to the catch below and no partial profile is shown.
						String strMobileNo = jsonObj.getString("mobileno");
						String strSalutation = jsonObj.getString("salutation");
						String strFirstName = jsonObj.getString("firstname");
						String strLastName = jsonObj.getString("lastname");
						String strDisplayName = jsonObj.getString("displayname");
						String strContactNo1 = jsonObj.getString("contactno1");
						String strContactNo2 =  jsonObj.getString("contactno2");
						String strWhatsAppNo = jsonObj.getString("whatsappno");
						String strContactNoResi = jsonObj.getString("contactnoresi");
						String strEmail1 = jsonObj.getString("email1");
						String strEmail2 = jsonObj.getString("email2");
						String strWebsite = jsonObj.getString("website");
						String strCompany =  jsonObj.getString("company");
						String strDesignation =  jsonObj.getString("designation");
						String strAddress1 = jsonObj.getString("address1");
						String strAddress2 =  jsonObj.getString("address2");
						String strCity = jsonObj.getString("city");
						String strState = jsonObj.getString("state");
						String strPinCode = jsonObj.getString("pincode");
						String strCountry = jsonObj.getString("country");
				
						// Index order is the contract with onPostExecute: 0 mobile, 1-3
						// salutation/first/last, 4-7 phone numbers, 8-9 emails, 10 website, 11
						// company, 12 designation, 13-14 addresses, 15 city, 16 state, 17 pincode,
						// 18 country, 19 display name (read earlier but placed last).
						result = new String[] {strMobileNo,strSalutation,strFirstName,strLastName,strContactNo1,strContactNo2,strWhatsAppNo,strContactNoResi,strEmail1,strEmail2,strWebsite,strCompany,strDesignation,strAddress1,strAddress2,strCity,strState,strPinCode,strCountry,strDisplayName};

					}catch (Exception e) {

						e.printStackTrace();
						result = new String[] {"Error Occured. Please try again."};
					}

				} 
				else {
					result = new String[] {"Invalid Request or Error Occured. Please try again."};			
				}
			}catch (Exception ex) {
				result = new String[] {"Invalid Request or Error Occured. Please try again."};
			}
			return result;
		}



		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String[] result) {
			// dismiss the dialog after getting the contact details
			try{
				
				// Dismissed before the length check so the dialog also closes on the error path.
				if (pDialog.isShowing())
					pDialog.dismiss();
				// An error result carries only a message
				if (result.length < 20) {
					// Any array shorter than 20 entries is an error that carries only its message
					// in index 0.
					Toast.makeText(getApplicationContext(), result[0], Toast.LENGTH_SHORT).show();
					return;
				}
				// updating UI with the contact details
				TextView lblMobileDisplay = (TextView)findViewById(R.id.lblMobileNo);
				lblMobileDisplay.setText("Mobile : " + result[0]);
				TextView lblFullNameDisplay = (TextView)findViewById(R.id.lblFullName);
				// Example: salutation "Dr", first "A", last "B" gives "Name : Dr A B"; empty parts
				// still leave their separating spaces.
				lblFullNameDisplay.setText("Name : " +result[1] + " " + result[2]+ " " + result[3]);
				TextView lblContactNo1Display = (TextView)findViewById(R.id.lblContactNo1);
				lblContactNo1Display.setText("Primary Contact No. : " + result[4]);
				TextView lblContactNo2Display = (TextView)findViewById(R.id.lblContactNo2);
				lblContactNo2Display.setText("Secondary Contact No. : " + result[5]);
				TextView lblWhatsAppNumberDisplay = (TextView)findViewById(R.id.lblWhatsAppNumber);
				lblWhatsAppNumberDisplay.setText("Whats App No." + result[6]);
				TextView lblResidentNumberDisplay = (TextView)findViewById(R.id.lblResidentNumber);
				lblResidentNumberDisplay.setText("Resident No." + result[7]);
				
				TextView lblPrimaryEmailDisplay = (TextView)findViewById(R.id.lblPrimaryEmail);
				lblPrimaryEmailDisplay.setText("Primary email : " + result[8]);
				TextView lblSecondaryEmailDisplay = (TextView)findViewById(R.id.lblSecondaryEmail);
				lblSecondaryEmailDisplay.setText("Secondary email : " + result[9]);
				
				TextView lblWebsiteDisplay = (TextView)findViewById(R.id.lblWebsite);
				lblWebsiteDisplay.setText("Website : " + result[10]);
				
				TextView lblCompanyDisplay = (TextView)findViewById(R.id.lblCompany);
				lblCompanyDisplay.setText("Company : " + result[11]);
				
				TextView lblDesignationDisplay = (TextView)findViewById(R.id.lblDesignation);
				lblDesignationDisplay.setText("Designation : " + result[12]);
				
				TextView lblAddress1Display = (TextView)findViewById(R.id.lblAddress1);
				lblAddress1Display.setText("Address : " + result[13]);
				
				TextView lblAddress2Display = (TextView)findViewById(R.id.lblAddress2);
				lblAddress2Display.setText("Address : " + result[14]);
				
				TextView lblCityDisplay = (TextView)findViewById(R.id.lblCity);
				// City and pin code share one label: city "X" with pincode "123" shows "City : X
				// (123)".
				lblCityDisplay.setText("City : " + result[15]+" ("+ result[17] + ")");
				TextView lblStateDisplay = (TextView)findViewById(R.id.lblState);
				lblStateDisplay.setText("State " + result[16]);
				TextView lblCountryDisplay = (TextView)findViewById(R.id.lblCountry);
				lblCountryDisplay.setText("Country : " + result[18]);
				
				EditText txtDisplayName = (EditText)findViewById(R.id.txtDisplayName);
				// The display name goes into the editable field, so the update button starts from
				// the server's current value.
				txtDisplayName.setText(result[19]);
				
				
				
			}
			catch(Exception ex)
			{

			}

		}

	}
	
	/**
	 * Takes (contact code, new display name) and returns a message that onPostExecute shows as a
	 * toast.
	 */
	private class UpdateUserNameTask extends AsyncTask<Object, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SingleContactActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Object... arg0) {
			// toString needs both arguments to be non-null; the click handler passes two Strings
			// taken from getText().toString().
			String ContactUniqueCode = arg0[0].toString();
			String DisplayName = arg0[1].toString();
			
			SharedPreferences secure = getApplicationContext().getSharedPreferences("SECURE", Context.MODE_PRIVATE);
			// Same stored value the fetch uses; here it goes into the query string with the
			// contact code and new name, each URL-encoded so '&' or spaces in a name cannot
			// corrupt the parameters.
			String uniquecode = secure.getString("uniquecode", "");
			// Creating service handler class instance
			ServiceHandler sh1 = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStrProfile = sh1
					.makeServiceCall(
							"https://contacts-service.example/Services/ContactService.svc/UpdateDisplayName?UserUniqueCode="
									+ URLEncoder.encode(uniquecode) + "&ContactUniqueCode="
									+ URLEncoder.encode(ContactUniqueCode) + "&DisplayName="
									+ URLEncoder.encode(DisplayName),
									1);
			String result = "";
			if (jsonStrProfile != null) {
				try {
					// Getting JSON object
					JSONObject jsonObj = new JSONObject(jsonStrProfile);
					String status = jsonObj.getString("UpdateDisplayNameResult");
					// Exact, case-sensitive match: any other status text, including "success" in
					// lower case, is reported as a failure.
					if (status.equals("Success"))
					{
						result = "Contact Updated Successfully.";						
					}
					else
					{
						result = "Contact Updating Failed.";						
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Reached when the response is not JSON or lacks UpdateDisplayNameResult.
					result = "Error Occurred. Please try again. ";
				}

			} else {
				result = "Invalid Request or Error Occurred. Please try again.";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pDialog.isShowing())
				pDialog.dismiss();
			Toast.makeText(getApplicationContext(), result,
					Toast.LENGTH_SHORT).show();
		}
		
	}
}
