/*
 * Backs a list of contacts, showing a name and phone number per row, with a name search and a
 * per-row action bar. _data is the visible list that getCount, getItem and getView read, and
 * arraylist is a copy of the starting entries from which filter rebuilds _data. Tapping a row
 * hides its text and inflates an action bar into rl_inflate with cancel, call, SMS and invite
 * buttons; each button first restores the row. Invite reduces the phone to its last 10 digits and
 * sends it to the share service on a background task, which shows a progress dialog and toasts the
 * result.
 */
package com.rentavio.dlc;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SelectUserAdapter extends BaseAdapter{

	/**
	 * The constructor stores the caller's list reference, and filter clears and refills it in
	 * place, so the caller's list changes with every search.
	 */
	public List<SelectUser> _data;
	Context _c;
	ViewHolder holder;
	RoundImage roundedImage;
	
	/**
	 * Snapshot of the entries present at construction; filter always rebuilds from this, so items
	 * added to _data later are lost on the next filter.
	 */
	private ArrayList<SelectUser> arraylist;
	
	private ProgressDialog pDialog;

	public SelectUserAdapter (List<SelectUser> selectUsers, Context context){
	   _data = selectUsers;
	   _c = context;
	
	// Used for getting Search Filter
	this.arraylist = new ArrayList<SelectUser>();
    this.arraylist.addAll(_data);
    
	}

	@Override
	public int getCount() {
	   return _data.size();
	}

	@Override
	public Object getItem(int i) {
	   return _data.get(i);
	}

	@Override
	public long getItemId(int i) {
	   // The row id is simply its position in the current, possibly filtered, list.
	   return i;
	}

	
	static class ViewHolder {
	        ImageView imageView;
	        Button button;
	        TextView phone;
	        TextView title;
	    }
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

	   // A layout is inflated only when the list supplies no recycled row; otherwise the recycled
	   // row's views are reset below.
	   if(view==null) {

	    LayoutInflater inflater = (LayoutInflater)_c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    view = inflater.inflate(R.layout.activity_usercontactbookitem, null);
	    Log.e("View 1", "View 1");
	    
	   }
	   else {
		   Log.e("View 2", "View 2");
	   }

	   // here view can not be null 
	  
	   holder= new ViewHolder();

	   holder.title = (TextView) view.findViewById(R.id.name);
	   holder.phone = (TextView) view.findViewById(R.id.no);
	   // A reused row may still have its action bar open for another contact
	   holder.title.setVisibility(View.VISIBLE);
	   holder.phone.setVisibility(View.VISIBLE);
	   view.findViewById(R.id.email).setVisibility(View.VISIBLE);
	   view.findViewById(R.id.more).setVisibility(View.VISIBLE);
	   RelativeLayout rl_inflate = (RelativeLayout) view.findViewById(R.id.rl_inflate);
	   rl_inflate.setVisibility(View.GONE);
	   // Removing children clears an action bar inflated for an earlier contact, so a later tap
	   // does not stack a second bar.
	   rl_inflate.removeAllViews();
	   
	   
	   SelectUser selectUser = _data.get(i);
	    
	    holder.title.setText(selectUser.getName());
	    holder.phone.setText(selectUser.getPhone());

	   view.setTag(selectUser);

	 // Inside onClick, "view" is the tapped row, which shadows the getView parameter, so all
	 // lookups below act on the row that was clicked.
	 view.setOnClickListener(new View.OnClickListener() {
	    
	   public void onClick(View view) {
		   
		Log.e("count", "clicked onClick from view");
	    
	    final TextView txt_name = (TextView) view.findViewById(R.id.name);
		final TextView txt_email = (TextView) view.findViewById(R.id.email);
		final TextView txt_phone = (TextView) view.findViewById(R.id.no);
		final ImageView img_more = (ImageView) view.findViewById(R.id.more);

		txt_name.setVisibility(View.GONE);
		txt_email.setVisibility(View.GONE);
		txt_phone.setVisibility(View.GONE);
		img_more.setVisibility(View.GONE);
		
		final RelativeLayout rl_inflate = (RelativeLayout) view.findViewById(R.id.rl_inflate);
		rl_inflate.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) _c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing rl_inflate as the root attaches the bar to it and returns rl_inflate, so the
		// button lookups search inside that container.
		View popupView = inflater.inflate(R.layout.activity_usercontact_inflate, rl_inflate);
		TextView subName = (TextView) popupView.findViewById(R.id.name_ref);
		// The bar's label is copied from the row's displayed name, not read from the SelectUser
		// object.
		subName.setText(txt_name.getText().toString());

		ImageButton btn_cancel = (ImageButton) popupView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				// Cancel only restores the row's text and removes the bar.
				txt_name.setVisibility(View.VISIBLE);
				txt_email.setVisibility(View.VISIBLE);
				txt_phone.setVisibility(View.VISIBLE);
				img_more.setVisibility(View.VISIBLE);
				
				rl_inflate.setVisibility(View.GONE);
				rl_inflate.removeAllViews();
			}
		});

		ImageButton btn_call = (ImageButton) popupView.findViewById(R.id.btn_call);
		btn_call.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				txt_name.setVisibility(View.VISIBLE);
				txt_email.setVisibility(View.VISIBLE);
				txt_phone.setVisibility(View.VISIBLE);
				img_more.setVisibility(View.VISIBLE);

				rl_inflate.setVisibility(View.GONE);
				rl_inflate.removeAllViews();

				// The number is taken from the row's displayed text as is, with formatting
				// included.
				String number = txt_phone.getText().toString();
				// ACTION_CALL dials immediately rather than opening the dialer, which requires the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
				_c.startActivity(intent);
			}
		});

		ImageButton btn_sms = (ImageButton) popupView.findViewById(R.id.btn_sms);
		btn_sms.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				txt_name.setVisibility(View.VISIBLE);
				txt_email.setVisibility(View.VISIBLE);
				txt_phone.setVisibility(View.VISIBLE);
				img_more.setVisibility(View.VISIBLE);
				
				rl_inflate.setVisibility(View.GONE);
				rl_inflate.removeAllViews();

				String smsBody = "";
				String number = txt_phone.getText().toString();
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("smsto:"));
				sendIntent.setType("vnd.android-dir/mms-sms");
				// The number and an empty message body are passed as the "address" and "sms_body"
				// extras.
				sendIntent.putExtra("address", number);
				sendIntent.putExtra("sms_body", smsBody);
				_c.startActivity(sendIntent);
			}
		});
		
		ImageButton btn_invite = (ImageButton) popupView.findViewById(R.id.btn_invite);
		btn_invite.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				txt_name.setVisibility(View.VISIBLE);
				txt_email.setVisibility(View.VISIBLE);
				txt_phone.setVisibility(View.VISIBLE);
				img_more.setVisibility(View.VISIBLE);
				
				rl_inflate.setVisibility(View.GONE);
				rl_inflate.removeAllViews();
				
				String number = txt_phone.getText().toString();
				
				// Length is tested on the raw text before stripping, so "(555) 12" (8 characters)
				// is rejected with the "Cannot send" toast.
				if(number.length() >= 10)
				{
					number = number.replace(" ", "");
					number = number.replace("-", "");
					number = number.replace("(", "");
					number = number.replace(")", "");
					number = number.replace("+", "");
					
					// For example, "+1 555-123-4567" strips to "15551234567" (11 digits) and is
					// cut to "5551234567".
					if(number.length() > 10)
					{
						number = number.substring(number.length() - 10);
					}
					
					SendRequestTask task = new SendRequestTask();
					task.execute(number);
					
					// Shown as soon as the task starts; the real outcome arrives later in
					// onPostExecute.
					Toast.makeText(_c, "Sending Requests...", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(_c, "Cannot send request to " + number, Toast.LENGTH_SHORT).show();
				}
			}
		});
	   }
	  
	  });
	  
	  
	   return view;
	}
	
	// Search filter by name
	public void filter(String charText) {
		// Lower-casing both the query and each name with the default locale makes the match
		// case-insensitive: "an" matches "Anna".
		charText = charText.toLowerCase(Locale.getDefault());
		_data.clear();
		// An empty query restores every entry from the snapshot.
		if (charText.length() == 0) {
			_data.addAll(arraylist);
		} 
		else 
		{
			for (SelectUser user : arraylist) 
			{
				if (user.getName().toLowerCase(Locale.getDefault()).contains(charText)) 
				{
					_data.add(user);
				}
			}
		}
		// Tells the list to redraw with the new contents of _data.
		notifyDataSetChanged();
	}
	
	private class SendRequestTask extends AsyncTask<Object, Void, String> {

 	     @Override
 	     protected void onPreExecute() {
 	         super.onPreExecute();
 	         // The dialog is built on the adapter's context, so that context must be able to show
 	         // windows, such as an Activity.
 	         pDialog = new ProgressDialog(_c);
             pDialog.setMessage("Please wait...");
             pDialog.setCancelable(false);
             pDialog.show();
 	     }

		 @Override
		 protected String doInBackground(Object... params) {
			 String paramValue = params[0].toString();
			 
			 String returnValue = "";
			 ServiceHandler sh = new ServiceHandler();
			 
			 // The stored "uniquecode" is read from "SECURE" preferences and defaults to an empty
			 // string when it is absent.
			 SharedPreferences settings = _c.getSharedPreferences("SECURE", Context.MODE_PRIVATE);
			 
			 String uniquecode = settings.getString("uniquecode", "");
		
			 // The code and the cleaned 10-digit number are appended as path segments without
			 // encoding.
			 String url = "https://service.example/Services/ContactService.svc/ShareContact/" + uniquecode + "/" + paramValue;
			 
			 // Making a request to url and getting response
			 String jsonResponse = sh.makeServiceCall(url, 1);

			 if (jsonResponse != null) {
				 try {
					 // The value is discarded; only a parsable body that contains the
					 // ShareContactResult key counts as success.
					 new JSONObject(jsonResponse).getString("ShareContactResult");
					 returnValue = "Requests Sent Successfully.";
				 } catch (Exception e) {
			         e.printStackTrace();
			         // returnValue is still empty here, so appending gives just the error text.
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
 			
 			Toast.makeText(_c, result, Toast.LENGTH_SHORT).show();
 			
 		}
	}
	
}
