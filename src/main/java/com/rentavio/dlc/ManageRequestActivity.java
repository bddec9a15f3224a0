/*
 * Lists pending contact requests for the unique code in shared preferences and lets the user
 * approve or reject each one. onCreate starts GetManageRequest only when online; it builds a fresh
 * contactList in the background and binds it, or shows a message when nothing loads. A row's
 * approve or reject view calls myClickHandler, which reads the row's name and request id from its
 * views and runs ApproveRejectRequestTask. That task shows a toast and then starts a new
 * GetManageRequest, so the list reloads after each decision, and tapping a row opens
 * SingleManageRequestActivity.
 */
package com.rentavio.dlc;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageRequestActivity extends ListActivity {
	/**
	 * Row maps keyed by the TAG_ constants; each load assigns a new list.
	 */
	ArrayList<HashMap<String, String>> contactList;
	JSONArray requestobjects = null;
	// URL to get contacts JSON
	private static String url = "https://contacts.example/Services/ContactService.svc/ManageRequestList/";
	// JSON Node names
	private static final String TAG_REQUESTLIST = "ManageRequestListResult";
	/**
	 * JSON keys read for each request and also keys of the row maps; the name and request id
	 * double as extra names for SingleManageRequestActivity.
	 */
	private static final String TAG_ID = "ContactUniqueCode";
	private static final String TAG_NAME = "DisplayName";
	private static final String TAG_REQUEST_ID = "RelatedContactId";
	private static TextView lblName;
	TextView ErrorMessage;
	private static String requestId;
	private static String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_managerequest);

		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		// With no connection nothing is loaded and no message is set.
		if (isInternetPresent) {
			ErrorMessage = (TextView) findViewById(R.id.errorMessage);
			contactList = new ArrayList<HashMap<String, String>>();
			getListView();
			// Calling async task to get json
			new GetManageRequest().execute();
		}
	}

	// Opens the tapped request on its own screen; the row's data comes from the shown list, as a
	// reload replaces contactList before its adapter is set
	@SuppressWarnings("unchecked")
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		HashMap<String, String> request = (HashMap<String, String>) l.getItemAtPosition(position);
		Intent in = new Intent(getApplicationContext(), SingleManageRequestActivity.class);
		// Extras are keyed DisplayName and RelatedContactId, the same names read from the JSON.
		in.putExtra(TAG_NAME, request.get(TAG_NAME));
		in.putExtra(TAG_REQUEST_ID, request.get(TAG_REQUEST_ID));
		startActivity(in);
	}

	/**
	 * Works for any view two levels below a row's RelativeLayout; the row's views give the name
	 * and request id, and only the AddUser id counts as approval, while any other view rejects.
	 */
	public void myClickHandler(View v) {
		try {
			// name_label holds the display name, because the adapter below binds TAG_NAME to it
			// after TAG_ID.
			TextView lblName = (TextView) ((RelativeLayout) v.getParent()
					.getParent()).findViewById(R.id.name_label);
			String name = lblName.getText().toString();
			TextView requestId = (TextView) ((RelativeLayout) v.getParent()
					.getParent()).findViewById(R.id.name_tag);
			String reqId = requestId.getText().toString();

			if (v.getId() == R.id.AddUser) {
				ApproveRejectRequestTask tasks = new ApproveRejectRequestTask();
				// Arguments are positional: request id, the approval flag as text, then the user
				// name, matching params[0] to params[2] in the task.
				tasks.execute(reqId, "true", name);
			} else {
				ApproveRejectRequestTask tasks = new ApproveRejectRequestTask();
				tasks.execute(reqId, "false", name);
			}
		} catch (Exception ex) {
			// A row layout without the expected parents or views ends here as a toast.
			Toast.makeText(getApplicationContext(), "Error " + ex,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Async task class to get json by making HTTP call
	 * */
	private class GetManageRequest extends AsyncTask<Void, Void, Void> {
		// Each load shows and dismisses its own dialog
		private ProgressDialog pDialog;
		// Set when the answer can't be read, shown in place of the empty list's message
		private String error;

		protected void ShowDialog(String message) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ManageRequestActivity.this);
			builder.setMessage(message);
			builder.setCancelable(true);

			AlertDialog alert = builder.create();
			alert.show();
		}

		/**
		 * Each run creates its own non-cancelable dialog, so overlapping reloads do not share one.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(ManageRequestActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			SharedPreferences sharedPreferences = getApplicationContext()
					.getSharedPreferences("SECURE", Context.MODE_PRIVATE);
			String uniquecode = sharedPreferences.getString("uniquecode", "");
			// Uses the same unique code and call pattern as the contact list; a null answer is
			// only logged and leaves contactList as it was, so the previous rows are bound again.
			String jsonStr = sh.makeServiceCall(url + uniquecode, 1);
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					requestobjects = jsonObj.getJSONArray(TAG_REQUESTLIST);

					// looping through All Contacts, into a new list: the shown adapter keeps the old one
					contactList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < requestobjects.length(); i++) {
						JSONObject c = requestobjects.getJSONObject(i);

						String id = c.getString(TAG_ID);
						String name = c.getString(TAG_NAME);
						String requestId = c.getString(TAG_REQUEST_ID);

						// tmp hashmap for single contact
						HashMap<String, String> contact = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						contact.put(TAG_ID, id);
						contact.put(TAG_NAME, name);
						contact.put(TAG_REQUEST_ID, requestId);

						// adding contact to contact list
						contactList.add(contact);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Shown only when no rows were parsed; a new list is created before the loop,
					// so a failure at index 2 still keeps rows 0 and 1.
					error = "Error Occured. Please try again.";
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();
			/**
			 * Updating parsed JSON data into ListView
			 * */
			if (contactList.size() > 0) {

				// SimpleAdapter binds the keys in order, so name_label first gets the id and is
				// then overwritten by the name; name_tag carries the request id that
				// myClickHandler reads.
				ListAdapter adapter = new SimpleAdapter(
						ManageRequestActivity.this,
						contactList,
						R.layout.activity_managerequest_single,
						new String[] { TAG_ID, TAG_NAME, TAG_REQUEST_ID },
						new int[] { R.id.name_label, R.id.name_label,
								R.id.name_tag });

				setListAdapter(adapter);
			} else {
				// Removing the adapter clears rows left from an earlier load, e.g. after the last
				// request is approved.
				setListAdapter(null);
				ErrorMessage.setText(error != null ? error : "Hurray ! There are no pending requests.");

			}
		}
	}

	/**
	 * Sends one approve or reject decision, then reports it in a toast and reloads the list.
	 */
	private class ApproveRejectRequestTask extends
			AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... params) {
			String message = "";
			String requestId = params[0].toString();
			String approval = params[1].toString();
			String user = params[2].toString();
			// Send the approval or rejection of the request to the service

			ServiceHandler sh = new ServiceHandler();
			// The path is the request id, a slash, then true or false, e.g. id 42 approved gives
			// ApproveRejectRequest/42/true.
			String jsonStr = sh
					.makeServiceCall(
							"https://contacts.example/Services/ContactService.svc/ApproveRejectRequest/"
									+ requestId
									+ "/"
									+ approval,
							1);

			try {
				if (jsonStr != null) {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// The value is not used; getString only checks that the result key exists and
					// throws JSONException otherwise.
					jsonObj.getString("ApproveRejectRequestResult");

					// With user U, true yields U's Request Approved; an approval other than true
					// or false leaves the message empty.
					if (approval.equals("true")) {
						message = user + "'s Request Approved";
					} else if (approval.equals("false")) {
						message = user + "'s Request Rejected";
					}
				} else {
					message = "Invalid Request or Error Occured. Please try again.";
				}
			} catch (Exception e) {
				e.printStackTrace();
				// message is still empty when parsing fails, so the toast shows only the error
				// text.
				message = message + "Error Occured. Please try again.";
			}

			return message;
		}

		@Override
		protected void onPostExecute(String message) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
					.show();
			// Reloads the request list after every decision, whether or not it succeeded.
			new GetManageRequest().execute();
		}

	}
}
