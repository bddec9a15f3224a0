/*
 * Shows a single request passed in by intent: the DisplayName extra fills the name label, and the
 * RelatedContactId extra is written into a tag label that is made invisible at start, along with
 * the AddUser and RejectUser views.
 */
package com.rentavio.dlc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

	public class SingleManageRequestActivity  extends Activity{
		private static final String TAG_NAME = "DisplayName";
		private static final String TAG_REQUEST_ID = "RelatedContactId";
		private static final String TAG_ID = "ContactUniqueCode";
		/**
		 * Static, so these values are shared by every instance of this screen and overwritten by
		 * each onCreate.
		 */
		private static String name ;
	    private static String requestId ;
	    private TextView lblName;
	    @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_managerequest_single);

			// getting intent data
			Intent in = getIntent();

			// Get values from previous intent
			 name = in.getStringExtra(TAG_NAME);
			 requestId = in.getStringExtra(TAG_REQUEST_ID);

			// Displaying all values on the screen
			 lblName = (TextView) findViewById(R.id.name_label);
			 TextView txtTag = (TextView) findViewById(R.id.name_tag);
			 txtTag.setVisibility(View.INVISIBLE);
			 findViewById(R.id.AddUser).setVisibility(View.INVISIBLE);
			 findViewById(R.id.RejectUser).setVisibility(View.INVISIBLE);

			lblName.setText(name);
			txtTag.setText(requestId);
			
		}
}
