/*
 * Loads a contact list from a web service for the unique code stored in shared preferences and
 * shows it as rows, each offering call, SMS, email and detail actions. onCreate checks
 * connectivity first. Only when online does it build contactList, wire the row handlers and start
 * GetContacts. The background step of GetContacts fills contactList, and its UI step binds the
 * list or shows a message. Tapping a row swaps its text for an inflated action panel, and
 * long-pressing opens a context menu with the same actions; both read values back from the row's
 * TextViews rather than from contactList, and details go to SingleContactActivity as extras keyed
 * by the JSON names.
 */
package com.rentavio.dlc;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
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

@SuppressWarnings("deprecation")
public class MainActivity extends ListActivity {

	/**
	 * Message view shown in place of the list when no rows load; it is assigned only on the online
	 * path.
	 */
	TextView ErrorMessage;
	// Progress Dialog
	private ProgressDialog pDialog;

	/**
	 * Row data for the adapter, one map per contact keyed by the TAG_ constants; it is created
	 * only when online, so otherwise it stays null.
	 */
	ArrayList<HashMap<String, String>> contactList;

	/**
	 * Same ListView that getListView() returns, kept so onPostExecute can toggle it against
	 * ErrorMessage.
	 */
	ListView listObject;

	/**
	 * Holds the array most recently parsed by GetContacts.
	 */
	JSONArray contacts = null;

	// URL to get contacts JSON
	private static String url = "https://contacts.example/Services/ContactService.svc/GetContactsByUniqueId/";

	// JSON Node names
	private static final String TAG_CONTACTS = "GetContactsByUniqueIdResult";
	/**
	 * TAG_ID, TAG_NAME, TAG_EMAIL and TAG_PHONE_MOBILE each serve three roles: JSON keys read from
	 * every contact, keys of the row maps bound by SimpleAdapter, and extra names sent to
	 * SingleContactActivity, so changing one changes all three.
	 */
	private static final String TAG_ID = "ContactUniqueCode";
	private static final String TAG_NAME = "DisplayName";
	private static final String TAG_EMAIL = "EmailAddress";
	private static final String TAG_PHONE = "phone";
	private static final String TAG_PHONE_MOBILE = "MobileNo";
	private static final String TAG_PHONE_HOME = "home";
	private static final String TAG_PHONE_OFFICE = "office";
	private static final String TAG_ADDRESS = "address";
	private static final String TAG_GENDER = "gender";

	/**
	 * Sets up the screen once; when the connectivity check fails it only shows a message and a
	 * dialog, so no list handlers or load exist in that run.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			contactList = new ArrayList<HashMap<String, String>>();

			ListView lv = getListView();

			listObject = getListView();
			ErrorMessage = (TextView) findViewById(R.id.errorMessage);

			// After this, long-pressing a row calls onCreateContextMenu and then
			// onContextItemSelected.
			registerForContextMenu(lv);

			// On a tap, hides the row's text and inflates an action panel into it; every button in
			// the panel restores the text and empties the panel before it acts.
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					final TextView txt_name = (TextView) view
							.findViewById(R.id.name);
					final TextView txt_email = (TextView) view
							.findViewById(R.id.email);
					final TextView txt_mobile = (TextView) view
							.findViewById(R.id.mobile);
					final TextView txt_uniqueCode = (TextView) view
							.findViewById(R.id.contact_UniqueCode);
					final ImageView img_more = (ImageView) view
							.findViewById(R.id.more);

					// The text views are only hidden, so their text stays readable by the button
					// handlers below.
					txt_name.setVisibility(View.GONE);
					txt_email.setVisibility(View.GONE);
					txt_mobile.setVisibility(View.GONE);
					txt_uniqueCode.setVisibility(View.GONE);
					img_more.setVisibility(View.GONE);

					final RelativeLayout rl_inflate = (RelativeLayout) view
							.findViewById(R.id.rl_inflate);
					rl_inflate.setVisibility(View.VISIBLE);

					// inflating the action buttons layout into rl_inflate of the clicked row
					View child = getLayoutInflater().inflate(R.layout.list_item_inflate, rl_inflate);
					
					//view clicked position name text set to selected view name text according to clicked position
					TextView subName = (TextView) child.findViewById(R.id.name_ref);
					// Shows the contact name inside the panel, because the row's own name view is
					// now hidden.
					subName.setText(txt_name.getText().toString());
					
					//Handle cancel button click and set visibility of text views
					ImageButton btn_cancel = (ImageButton) child.findViewById(R.id.btn_cancel);
					btn_cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
										
							txt_name.setVisibility(View.VISIBLE);
							txt_email.setVisibility(View.VISIBLE);
							txt_mobile.setVisibility(View.VISIBLE);
							txt_uniqueCode.setVisibility(View.VISIBLE);
							img_more.setVisibility(View.VISIBLE);


							rl_inflate.setVisibility(View.GONE);
							// Removing the inflated panel means the next tap on this row inflates
							// one panel instead of adding a second beside it.
							rl_inflate.removeAllViews();
						}
					});
					
					//Handle call button click and set visibility of text views
					ImageButton btn_call = (ImageButton) child.findViewById(R.id.btn_call);
					btn_call.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							txt_name.setVisibility(View.VISIBLE);
							txt_email.setVisibility(View.VISIBLE);
							txt_mobile.setVisibility(View.VISIBLE);
							txt_uniqueCode.setVisibility(View.VISIBLE);
							img_more.setVisibility(View.VISIBLE);


							rl_inflate.setVisibility(View.GONE);
							rl_inflate.removeAllViews();
							// Read after the row is restored; the value is the one SimpleAdapter
							// bound under TAG_PHONE_MOBILE.
							String mobile = txt_mobile.getText().toString();
							
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which Android allows only with the CALL_PHONE permission.
							Intent phoneIntent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + mobile));
							startActivity(phoneIntent);
						}
					});
					
					//Handle sms button click and set visibility of text views
					ImageButton btn_sms = (ImageButton) child.findViewById(R.id.btn_sms);
					btn_sms.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							txt_name.setVisibility(View.VISIBLE);
							txt_email.setVisibility(View.VISIBLE);
							txt_mobile.setVisibility(View.VISIBLE);
							txt_uniqueCode.setVisibility(View.VISIBLE);
							img_more.setVisibility(View.VISIBLE);


							rl_inflate.setVisibility(View.GONE);
							rl_inflate.removeAllViews();
							String mobile = txt_mobile.getText().toString();

							Intent smsIntent = new Intent(
									Intent.ACTION_VIEW);
							smsIntent.setData(Uri.parse("smsto:"));
							// Intent.setType clears the data set on the line before, so the number
							// reaches the messaging app only through the address extra.
							smsIntent.setType("vnd.android-dir/mms-sms");
							smsIntent.putExtra("address", mobile);
							smsIntent.putExtra("sms_body", "");
							startActivity(smsIntent);
						}
					});
					
					//Handle email button click and set visibility of text views
					ImageButton btn_email = (ImageButton) child.findViewById(R.id.btn_email);
					btn_email.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							txt_name.setVisibility(View.VISIBLE);
							txt_email.setVisibility(View.VISIBLE);
							txt_mobile.setVisibility(View.VISIBLE);
							txt_uniqueCode.setVisibility(View.VISIBLE);
							img_more.setVisibility(View.VISIBLE);


							rl_inflate.setVisibility(View.GONE);
							rl_inflate.removeAllViews();
							String email = txt_email.getText().toString();

							Intent intentEmail = new Intent(
									Intent.ACTION_VIEW);
							// ACTION_VIEW on a mailto URI lets the user pick a mail app; the
							// address is taken from the row's email view.
							intentEmail.setData(Uri.parse("mailto:" + email));
							startActivity(intentEmail);
						}
					});
					
					//Handle info button click and set visibility of text views
					ImageButton btn_info = (ImageButton) child.findViewById(R.id.btn_info);
					btn_info.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							txt_name.setVisibility(View.VISIBLE);
							txt_email.setVisibility(View.VISIBLE);
							txt_mobile.setVisibility(View.VISIBLE);
							txt_uniqueCode.setVisibility(View.VISIBLE);
							img_more.setVisibility(View.VISIBLE);


							rl_inflate.setVisibility(View.GONE);
							rl_inflate.removeAllViews();
							
							// All four values come from the row's views, not from contactList, so
							// they match what the row displays.
							String id = txt_uniqueCode.getText().toString();
							String name = txt_name.getText().toString();
							String mobile = txt_mobile.getText().toString();
							String email = txt_email.getText().toString();

							Intent in = new Intent(getApplicationContext(),SingleContactActivity.class);
									
							// Extras use the JSON key names, so for example the name travels under
							// DisplayName.
							in.putExtra(TAG_ID, id);
							in.putExtra(TAG_NAME, name);
							in.putExtra(TAG_EMAIL, email);
							in.putExtra(TAG_PHONE_MOBILE, mobile);
							startActivity(in);
						}
					});
					

				}
			});

			// Calling async task to get json
			new GetContacts().execute();
		} else {

			// Offline path: the text goes into the layout's error view and a dialog repeats it;
			// contactList stays null and GetContacts is never started.
			TextView txtError = (TextView) findViewById(R.id.errorMessage);
			txtError.setText("You can use this application with internet connection only. Please try again after connection internet.");

			showAlertDialog(
					MainActivity.this,
					"No Internet Connection",
					"You can use this application with internet connection only. Please try again after connection internet.",
					false);
		}
	}

	
	
	/**
	 * Builds the long-press menu; its item ids are the CONTEXT_MENU_ constants that
	 * onContextItemSelected switches on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle("Action");
		// All items share group 0 and order 0, so they appear in the order they are added.
		menu.add(0, CONTEXT_MENU_CALL, 0, "Call");
		menu.add(0, CONTEXT_MENU_SMS, 0, "Send SMS");
		menu.add(0, CONTEXT_MENU_EMAIL, 0, "Send Email");

		menu.add(0, CONTEXT_MENU_DETAILS, 0, "Contact Information");

	}

	/**
	 * Menu item ids; each must be distinct, because the switch below tells items apart only by id.
	 */
	private static final int CONTEXT_MENU_CALL = 1;

	private static final int CONTEXT_MENU_SMS = 2;

	private static final int CONTEXT_MENU_EMAIL = 3;

	private static final int CONTEXT_MENU_EDIT = 4;

	private static final int CONTEXT_MENU_DETAILS = 5;

	/**
	 * Reads the long-pressed row's four views, then starts the intent for the chosen item id; an
	 * id with no case does nothing.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
					.getMenuInfo();

			// targetView is the row that was long-pressed, so the values read below belong to that
			// contact.
			View view = info.targetView;

			String id = ((TextView) view.findViewById(R.id.contact_UniqueCode))
					.getText().toString();
			String name = ((TextView) view.findViewById(R.id.name)).getText()
					.toString();
			String mobile = ((TextView) view.findViewById(R.id.mobile))
					.getText().toString();
			String email = ((TextView) view.findViewById(R.id.email)).getText()
					.toString();

			switch (item.getItemId()) {
			case CONTEXT_MENU_CALL:

				Intent phoneIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + mobile));
				startActivity(phoneIntent);

				break;
			case CONTEXT_MENU_SMS:

				Intent smsIntent = new Intent(
						Intent.ACTION_VIEW);
				smsIntent.setData(Uri.parse("smsto:"));
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("address", mobile);
				smsIntent.putExtra("sms_body", "");
				startActivity(smsIntent);

				break;

			case CONTEXT_MENU_EMAIL:

				Intent intentEmail = new Intent(
						Intent.ACTION_VIEW);
				intentEmail.setData(Uri.parse("mailto:" + email));
				startActivity(intentEmail);

				break;

			case CONTEXT_MENU_DETAILS:
				Intent in = new Intent(getApplicationContext(),
						SingleContactActivity.class);

				in.putExtra(TAG_ID, id);
				in.putExtra(TAG_NAME, name);
				in.putExtra(TAG_EMAIL, email);
				in.putExtra(TAG_PHONE_MOBILE, mobile);
				startActivity(in);

				break;
			}
		} catch (Exception ex) {
			// Any failure, such as a missing view or no app for the intent, ends as a short toast
			// with the exception text.
			Toast.makeText(getApplicationContext(), "Error " + ex, Toast.LENGTH_SHORT).show();
		}

		// Returning true marks the selection as handled, even when the toast was shown.
		return true;
	}

	/**
	 * Builds the dialog on the passed context and shows it at once, with the given title, message
	 * and a single OK button.
	 */
	@SuppressWarnings("deprecation")
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			// Nothing else is needed here, since pressing an AlertDialog button dismisses it.
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Async task class to get json by making HTTP call
	 * */
	private class GetContacts extends AsyncTask<Void, Void, Void> {
		// Set when the answer can't be read, shown in place of the empty book's message
		private String error;

		/**
		 * Builds and shows a cancelable message dialog over the activity.
		 */
		protected void ShowDialog(String message) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.this);
			builder.setMessage(message);
			builder.setCancelable(true);

			AlertDialog alert = builder.create();
			alert.show();
		}

		/**
		 * Runs on the UI thread before the background step; the dialog cannot be cancelled, so it
		 * stays until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Showing progress dialog
			pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		/**
		 * Runs off the UI thread: fetches the contacts for the stored unique code and fills
		 * contactList without touching any view.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// The unique code is read from the private SECURE preferences file under the key
			// uniquecode and appended to url.
			SharedPreferences sharedPreferences = getApplicationContext()
					.getSharedPreferences("SECURE", Context.MODE_PRIVATE);
			String uniquecode = sharedPreferences.getString("uniquecode", "");

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url + uniquecode, 1);

			// A null answer is only logged; error stays null, so onPostExecute shows the
			// no-contacts message when the list is empty.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					contacts = jsonObj.getJSONArray(TAG_CONTACTS);

					// looping through All Contacts
					contactList.clear();
					// contactList was cleared just above, so each load replaces rows instead of
					// appending, and array order becomes list order.
					for (int i = 0; i < contacts.length(); i++) {
						JSONObject c = contacts.getJSONObject(i);

						// getString throws JSONException when a key is absent, which ends the
						// loop; rows added before it stay, e.g. a failure at index 2 keeps rows 0
						// and 1, which are then shown while error is not.
						String id = c.getString(TAG_ID);
						String name = c.getString(TAG_NAME);
						String email = c.getString(TAG_EMAIL);
						String mobile = c.getString(TAG_PHONE_MOBILE);

						// tmp hashmap for single contact; the all-zero id is skipped
						if (!id.equals("00000000-0000-0000-0000-000000000000")) {
							HashMap<String, String> contact = new HashMap<String, String>();

							// adding each child node to HashMap key => value
							contact.put(TAG_ID, id);
							contact.put(TAG_NAME, name);
							contact.put(TAG_EMAIL, email);
							contact.put(TAG_PHONE_MOBILE, mobile);

							// adding contact to contact list
							contactList.add(contact);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Read by onPostExecute only when contactList ended up empty.
					error = "Error Occured. Please try again.";
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		/**
		 * Runs on the UI thread after the fetch: closes the progress dialog, then either binds
		 * contactList or shows a message.
		 */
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
				listObject.setVisibility(View.VISIBLE);
				ErrorMessage.setVisibility(View.GONE);

				// Binds by position: TAG_ID goes to contact_UniqueCode, TAG_NAME to name,
				// TAG_EMAIL to email and TAG_PHONE_MOBILE to mobile, the same views the tap and
				// context-menu handlers read back.
				ListAdapter adapter = new SimpleAdapter(MainActivity.this,
						contactList, R.layout.list_item, new String[] { TAG_ID,
								TAG_NAME, TAG_EMAIL, TAG_PHONE_MOBILE },
						new int[] { R.id.contact_UniqueCode, R.id.name,
								R.id.email, R.id.mobile });

				setListAdapter(adapter);
			} else {
				// Empty result: the list is hidden and the message shows error when parsing
				// failed, otherwise the no-contacts text.
				listObject.setVisibility(View.GONE);
				ErrorMessage.setVisibility(View.VISIBLE);
				ErrorMessage
						.setText(error != null ? error : "There are no users in your contactlist. Please send request or visit site for more information.");
			}
		}
	}
}
