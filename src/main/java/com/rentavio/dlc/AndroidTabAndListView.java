/*
 * Builds a two-tab screen and its options menu. The first tab hosts MainActivity and the second
 * hosts UserContactBookActivity, each under a title and icon. Menu selections open other screens,
 * open a help web page, or log out. Logout overwrites the unique code that LoginActivity stores in
 * the private "SECURE" preferences, then returns to the login screen and closes the tabs.
 */
package com.rentavio.dlc;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

public class AndroidTabAndListView extends TabActivity {
	
	/**
	 * Each constant serves as both the tab tag passed to newTabSpec and the visible indicator
	 * label, so changing one changes both.
	 */
	private static final String MAIN_SPEC = "RentaVio Book";
	private static final String CONTACT_BOOK_SPEC = "Contact Book";
	  @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_tabs);
	        
	        TabHost tabHost = getTabHost();

	        // Tab for the RentaVio book
	        TabHost.TabSpec mainSpec = tabHost.newTabSpec(MAIN_SPEC);
	        // setting Title and Icon for the Tab
	        mainSpec.setIndicator(MAIN_SPEC, getResources().getDrawable(R.drawable.ic_launcher));
	        // Tab content is given as an intent, so the TabHost runs the named activity inside the
	        // tab rather than showing a plain view.
	        Intent mainIntent = new Intent(this, MainActivity.class);
	        mainSpec.setContent(mainIntent);
	 
	        // Tab for the user's contact book
	        TabHost.TabSpec contactBookSpec = tabHost.newTabSpec(CONTACT_BOOK_SPEC);
	        contactBookSpec.setIndicator(CONTACT_BOOK_SPEC, getResources().getDrawable(R.drawable.icon_controlpanel));
	        Intent contactBookIntent = new Intent(this, UserContactBookActivity.class);
	        contactBookSpec.setContent(contactBookIntent);
	 
	        // Adding all TabSpec to TabHost
	        tabHost.addTab(mainSpec);
	        tabHost.addTab(contactBookSpec);
	    }
	 
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.layout.menu, menu);
	        
	        // Returning true lets the inflated menu be shown.
	        return true;
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        switch (item.getItemId()) {
	            // Each handled case breaks to the final return true, which tells the framework the
	            // selection was consumed.
	            case R.id.menu_manageRequest:
	            	Intent in = new Intent(getApplicationContext(), ManageRequestActivity.class);
	    			startActivity(in);
	            	break;
	            case R.id.menu_sendRequest:
	            	Intent intent = new Intent(getApplicationContext(), SendRequestActivity.class);
	            	startActivity(intent);
	               break;
	            case R.id.menu_updateProfile:
	            	Intent intentupdateProfile = new Intent(getApplicationContext(), UpdateProfileActivity.class);
	            	startActivity(intentupdateProfile);
	               break;
	            case R.id.menu_share:
	            	Intent intentShare = new Intent(getApplicationContext(), InviteActivity.class);
	            	startActivity(intentShare);
	            	break;
				case R.id.menu_Help:
					// ACTION_VIEW hands the URI to whatever app handles web links, so the help
					// page opens outside this app.
					Uri uri = Uri.parse("http://google.com");
					Intent websiteIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(websiteIntent);
					break;
	            case R.id.menu_Logout:
	            	// This is the same preferences file and key that LoginActivity writes on
	            	// success and InviteActivity reads. commit writes synchronously, so the value
	            	// is replaced before the login screen starts.
	            	SharedPreferences settings = getApplicationContext().getSharedPreferences("SECURE", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("uniquecode", "");
					editor.commit();
					Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intentLogin);
					// Finishing removes the tab screen from the back stack, so pressing back on
					// the login screen does not return here.
					finish();
	            	break;
	            // Refresh still returns true, so it is consumed without doing anything.
	            case R.id.menu_refresh:
	               // Not implemented here
	               break;
	            default:
	               // Items not listed here go to the superclass for its default handling.
	               return super.onOptionsItemSelected(item);
	        }
	 
	        return true;
	    }
}
