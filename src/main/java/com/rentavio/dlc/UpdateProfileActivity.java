/*
 * Loads the profile tied to the unique code stored in the private SECURE preferences from a web
 * service into nineteen edit fields when the screen opens, and sends the edited values back when
 * the update button is pressed. Both requests run as AsyncTasks, and each task's onPreExecute puts
 * a modal progress dialog in the shared pDialog field that its onPostExecute dismisses. The field
 * order (mobile number, salutation, first and last name, contact numbers, emails, website,
 * company, designation, addresses, city, state, pin code, country) is the same in the fetch result
 * array, the update task's arguments and the update query string, so a change to one means
 * changing all three.
 */
package com.rentavio.dlc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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

public class UpdateProfileActivity extends Activity {

	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new dialog, so it holds whichever
	 * dialog was created last, and onPostExecute dismisses it only if it is still showing.
	 */
	private ProgressDialog pDialog;
	TextView statusTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updateprofile);
		
		// The fetch and the button listener are set up only when ConnectionDetector reports a
		// connection; otherwise the form stays empty and pressing the button does nothing.
		ConnectionDetector cd;
        Boolean isInternetPresent = false;
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
	        statusTV = (TextView) findViewById(R.id.loginErrorMsg);
	        // The fetch is asynchronous, so the listener below is attached before the fields are
	        // filled, and a press made meanwhile sends whatever the fields hold at that moment.
	        FetchUserTask fetchtask = new FetchUserTask();
	        fetchtask.execute();
	        Button updateButton = (Button)findViewById(R.id.btnUpdateProfile);
	        updateButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v)
	            {
	            	// Only the mobile number is validated; every other field is sent as typed,
	            	// empty values included.
	            	String paramMobileNo = ( (EditText) findViewById(R.id.txtMobileNo)).getText().toString();	
	            	if(validCellPhone(paramMobileNo)) {
		            	String paramSalutation = ( (EditText) findViewById(R.id.txtSalutation)).getText().toString();
		            	String paramFirstName = ( (EditText) findViewById(R.id.txtFirstName)).getText().toString();
		            	String paramLastName = ( (EditText) findViewById(R.id.txtLastName)).getText().toString();
		            	String paramContactNo1 = ( (EditText) findViewById(R.id.txtContactNo1)).getText().toString();
		            	String paramContactNo2 = ( (EditText) findViewById(R.id.txtContactNo2)).getText().toString();
		            	String paramWhatsAppNo = ( (EditText) findViewById(R.id.txtWhatsAppNumber)).getText().toString();
		            	String paramContactNoResi = ( (EditText) findViewById(R.id.txtResidentNumber)).getText().toString();
		            	String paramEmail1 = ( (EditText) findViewById(R.id.txtPrimaryEmail)).getText().toString();
		            	String paramEmail2 = ( (EditText) findViewById(R.id.txtSecondaryEmail)).getText().toString();
		            	String paramWebsite = ( (EditText) findViewById(R.id.txtWebsite)).getText().toString();
		            	String paramCompany = ( (EditText) findViewById(R.id.txtCompany)).getText().toString();
		            	String paramDesignation = ( (EditText) findViewById(R.id.txtDesignation)).getText().toString();
		            	String paramAddress1 = ( (EditText) findViewById(R.id.txtAddress1)).getText().toString();
		            	String paramAddress2 = ( (EditText) findViewById(R.id.txtAddress2)).getText().toString();
		            	String paramCity = ( (EditText) findViewById(R.id.txtCity)).getText().toString();
		            	String paramState = ( (EditText) findViewById(R.id.txtState)).getText().toString();
		            	String paramPinCode = ( (EditText) findViewById(R.id.txtPinCode)).getText().toString();
		            	String paramCountry = ( (EditText) findViewById(R.id.txtCountry)).getText().toString();
		            	// If no unique code was ever stored, the empty default is sent as
		            	// UniqueCode.
		            	SharedPreferences secure = getApplicationContext().getSharedPreferences(
		            			"SECURE", Context.MODE_PRIVATE);
		            	String paramUniqueCode = secure.getString("uniquecode", "");
		            	// The argument order must match the indexes 0 to 19 read in
		            	// UpdateProfileTask.doInBackground, with the unique code last at index 19.
		            	UpdateProfileTask updateTask = new UpdateProfileTask();
		                updateTask.execute(paramMobileNo,paramSalutation,paramFirstName,paramLastName,paramContactNo1,paramContactNo2,paramWhatsAppNo,
		                		paramContactNoResi,paramEmail1,paramEmail2,paramWebsite,paramCompany,paramDesignation,paramAddress1,paramAddress2,paramCity,paramState,
		                		paramPinCode,paramCountry,paramUniqueCode);
	            	} else {
	            		Toast.makeText(getApplicationContext(), "Invalid Mobile Number " + paramMobileNo, Toast.LENGTH_SHORT).show();
	            	}
	            }
	        });
        }
	}
	
	/**
	 * Uses matches(), so the whole string must fit Android's phone pattern rather than just
	 * contain a number; for example, a value containing letters fails and produces the
	 * invalid-number toast.
	 */
	public boolean validCellPhone(String number)
	{
	    return Patterns.PHONE.matcher(number).matches();
	}
	
	/**
	 * Returns either a nineteen-element array of profile values in form order or a one-element
	 * array holding an error message, and onPostExecute tells the two apart by length.
	 */
	private class FetchUserTask extends AsyncTask<Void, Void, String[]> {
      	  @Override
      	  protected void onPreExecute() {
      		  
      		  super.onPreExecute();
      		  // The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
      		  pDialog = new ProgressDialog(UpdateProfileActivity.this);
			  pDialog.setMessage("Please wait...");      			
			  pDialog.setCancelable(false);
			  pDialog.show();

      	  }

      	  @Override
      	  protected String[] doInBackground(Void... params) {
      		  String[] result = null;
      		  try {
	      		  SharedPreferences secure = getApplicationContext().getSharedPreferences(
	            			"SECURE", Context.MODE_PRIVATE);
	          	  // The same code is placed in both path segments of the Getprofiledetails request
	          	  // URL.
	          	  String uniquecode= secure.getString("uniquecode", "");
	        	  // Creating service handler class instance
	      		  ServiceHandler sh = new ServiceHandler();
	      		  // Making a request to url and getting response
	      		  
	      		  String jsonStr = sh.makeServiceCall("https://contacts-api.example/Services/ContactService.svc/Getprofiledetails/"+uniquecode+"/"+uniquecode, 1);
	      		  
	      		  // A null response is reported as a connection error, with no attempt to parse
	      		  // it.
	      		  if(jsonStr != null) {
	      			  try {  
		      			      JSONObject jsonObjResult = new JSONObject(jsonStr);
		      				  // The profile sits under the GetprofiledetailsfromuniquecodeResult
		      				  // key; if that object or any of the nineteen keys is missing,
		      				  // getString throws and the catch below turns the whole result into
		      				  // an error message.
		      				  JSONObject jsonObj = jsonObjResult.getJSONObject("GetprofiledetailsfromuniquecodeResult");
		      				  String strMobileNo = jsonObj.getString("mobileno");
		      				  String strSalutation = jsonObj.getString("salutation");
		      				  String strFirstName = jsonObj.getString("firstname");
		      				  String strLastName = jsonObj.getString("lastname");
		      				  String strContactNo1 = jsonObj.getString("contactno1");
		      				  String strContactNo2 = jsonObj.getString("contactno2");
		      				  String strWhatsAppNo = jsonObj.getString("whatsappno");
		      				  String strContactNoResi = jsonObj.getString("contactnoresi");
		      				  String strEmail1 = jsonObj.getString("email1");
		      				  String strEmail2 = jsonObj.getString("email2");
		      				  String strWebsite = jsonObj.getString("website");
		      				  String strCompany = jsonObj.getString("company");
		      				  String strDesignation = jsonObj.getString("designation");
		      				  String strAddress1 = jsonObj.getString("address1");
		      				  String strAddress2 = jsonObj.getString("address2");
		      				  String strCity = jsonObj.getString("city");
		      				  String strState = jsonObj.getString("state");
		      				  String strPinCode = jsonObj.getString("pincode");
		      				  String strCountry = jsonObj.getString("country");
		      				  
		      				  // Index order here must match the setText calls in onPostExecute,
		      				  // for example index 6 is the WhatsApp number and index 18 the
		      				  // country.
		      				  result = new String[]{strMobileNo,strSalutation,strFirstName,strLastName,strContactNo1,strContactNo2,strWhatsAppNo,strContactNoResi,strEmail1,strEmail2,strWebsite,strCompany,strDesignation,strAddress1,strAddress2,strCity,strState,strPinCode,strCountry};
	      			  } catch (Exception e) {
	      				  e.printStackTrace();
	      				  result = new String[]{"Error Occured. Please try again."};
	      			  }	      			  
	      		  } else {
	      			  result = new String[]{"Error Occured. Or No Internet connection."};
	      		  }
      		  } catch (Exception e) {
      			  result = new String[]{"Error Occured. Or No Internet connection."};
      		  }
      		  return result;

      	  }

      	  @Override
      	  protected void onPostExecute(String[] result) {

      		  // The dialog is dismissed before the result check so it also closes when only an
      		  // error message came back.
      		  if (pDialog.isShowing())
      			  pDialog.dismiss();
      		  // An error result carries only a message
      		  if (result.length < 19) {
      			  // In the short array, element 0 is the message built in doInBackground.
      			  Toast.makeText(getApplicationContext(), result[0], Toast.LENGTH_SHORT).show();
      			  return;
      		  }
      		    ((EditText) findViewById(R.id.txtMobileNo)).setText(result[0]);
      		    ((EditText) findViewById(R.id.txtSalutation)).setText(result[1]);
      		    ((EditText) findViewById(R.id.txtFirstName)).setText(result[2]);
      		    ((EditText) findViewById(R.id.txtLastName)).setText(result[3]);
      		    ((EditText) findViewById(R.id.txtContactNo1)).setText(result[4]);
      		    ((EditText) findViewById(R.id.txtContactNo2)).setText(result[5]);
      		    ((EditText) findViewById(R.id.txtWhatsAppNumber)).setText(result[6]);
      		    ((EditText) findViewById(R.id.txtResidentNumber)).setText(result[7]);
      		    ((EditText) findViewById(R.id.txtPrimaryEmail)).setText(result[8]);
      		    ((EditText) findViewById(R.id.txtSecondaryEmail)).setText(result[9]);
      		    ((EditText) findViewById(R.id.txtWebsite)).setText(result[10]);
      		    ((EditText) findViewById(R.id.txtCompany)).setText(result[11]);
      		    ((EditText) findViewById(R.id.txtDesignation)).setText(result[12]);
      		    ((EditText) findViewById(R.id.txtAddress1)).setText(result[13]);
      		    ((EditText) findViewById(R.id.txtAddress2)).setText(result[14]);
      		    ((EditText) findViewById(R.id.txtCity)).setText(result[15]);
      		    ((EditText) findViewById(R.id.txtState)).setText(result[16]);
      		    ((EditText) findViewById(R.id.txtPinCode)).setText(result[17]);
      		    ((EditText) findViewById(R.id.txtCountry)).setText(result[18]);
      		 
      	  }
      }
	
	/**
	 * Takes twenty values as Object in the order built by the click listener and returns a message
	 * string that onPostExecute shows in a toast.
	 */
	private class UpdateProfileTask extends AsyncTask<Object, Void, String> {

    	@Override
    	protected void onPreExecute() {
		  
    		super.onPreExecute();
    		pDialog = new ProgressDialog(UpdateProfileActivity.this);
			pDialog.setMessage("Please wait...");        			
			pDialog.setCancelable(false);
			pDialog.show();
		  
    	}

    	@Override
    	protected String doInBackground(Object... params) {
		  
    		// This default is returned when an exception escapes before result is reassigned, for
    		// example a missing argument or a failing request, because the outer catch is empty.
    		String result = "Error Occured or No Internet Connection. Please try again.";
    		try {
		  		String paramMobileNo = params[0].toString();
		  		String paramSalutation = params[1].toString();
		  		String paramFirstName = params[2].toString();
		  		String paramLastName = params[3].toString();
		  		String paramContactNo1 = params[4].toString();
		  		String paramContactNo2 = params[5].toString();
		  		String paramWhatsAppNo = params[6].toString();
		  		String paramContactNoResi = params[7].toString();
		  		String paramEmail1 = params[8].toString();
		  		String paramEmail2 = params[9].toString();
		  		String paramWebsite = params[10].toString();
		  		String paramCompany = params[11].toString();
		  		String paramDesignation = params[12].toString();
		  		String paramAddress1 = params[13].toString();
		  		String paramAddress2 = params[14].toString();
		  		String paramCity = params[15].toString();
		  		String paramState = params[16].toString();
		  		String paramPinCode = params[17].toString();
		  		String paramCountry = params[18].toString();
		  		String paramUniqueCode = params[19].toString();
		  		// Stays empty except in the null-response branch, so the parse-failure message
		  		// below gets no prefix.
		  		String resultMessage = "";
		  		ServiceHandler sh = new ServiceHandler();
			  // Each value is form-encoded before going into the query string, so "A & B" is sent
			  // as "A+%26+B" and cannot break the parameter list.
			  String jsonStr = sh.makeServiceCall("https://contacts-api.example/Services/ContactService.svc/UpdateProfile?MobileNo="+URLEncoder.encode(paramMobileNo)+
					  "&Salutation="+URLEncoder.encode(paramSalutation)+
					  "&FirstName="+URLEncoder.encode(paramFirstName)+
					  "&LastName="+URLEncoder.encode(paramLastName)+
					  "&ContactNo1="+URLEncoder.encode(paramContactNo1)+
					  "&ContactNo2="+URLEncoder.encode(paramContactNo2)+
					  "&WhatsAppNo="+URLEncoder.encode(paramWhatsAppNo)+
					  "&ContactNoResi="+URLEncoder.encode(paramContactNoResi)+
					  "&Email1="+URLEncoder.encode(paramEmail1)+
					  "&Email2="+URLEncoder.encode(paramEmail2)+
					  "&Website="+URLEncoder.encode(paramWebsite)+
					  "&Company="+URLEncoder.encode(paramCompany)+
					  "&Designation="+URLEncoder.encode(paramDesignation)+
					  "&Address1="+URLEncoder.encode(paramAddress1)+
					  "&Address2="+URLEncoder.encode(paramAddress2)+
					  "&City="+URLEncoder.encode(paramCity)+
					  "&State="+URLEncoder.encode(paramState)+
					  "&PinCode="+URLEncoder.encode(paramPinCode)+
					  "&Country="+URLEncoder.encode(paramCountry)+
					  "&UniqueCode="+URLEncoder.encode(paramUniqueCode), 1);
	  		  // On success, the string under UpdateProfileResult is returned unchanged and shown
	  		  // to the user as the outcome.
	  		  if(jsonStr != null) {
	  			  try {
		  				  JSONObject jsonObj = new JSONObject(jsonStr);
		  		  		  result = jsonObj.getString("UpdateProfileResult");	      				  
	  			  } catch (Exception e) {
	  				  e.printStackTrace();
	  				  result = resultMessage + "Error Occured. Please try again."; 
	  			  } 
	  		  } else {
	  			  resultMessage = "Invalid Request or Error Occured. Please try again.";  
	  			  result = resultMessage;
	  		  }
    		} catch (Exception e) {}
    		return result;
		  
    	}

    	@Override
    	protected void onPostExecute(String result) {
		  
    		// Whatever the outcome, success text or error message, it is shown in the same short
    		// toast.
    		if (pDialog.isShowing())
    			pDialog.dismiss();			 
    		Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
		  
    	}
    }
}
