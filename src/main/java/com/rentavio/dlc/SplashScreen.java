package com.rentavio.dlc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashScreen extends Activity {

	// Splash screen timer
	private static int SPLASH_TIME_OUT = 1000;
	// Runs the timer; cleared when the splash screen is left before it fires
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		handler.postDelayed(new Runnable() {

			/*
			 * Showing splash screen with a timer.
			 */

			@Override
			public void run() {
          
				String uniquecode = getApplicationContext().getSharedPreferences("SECURE", Context.MODE_PRIVATE).getString("uniquecode", "");
				if(uniquecode.length()>0)
				{
					// Start Main Screen of the app

					Intent in = new Intent(getApplicationContext(),AndroidTabAndListView.class);
					startActivity(in);

				}
				else
				{
					Intent in = new Intent(getApplicationContext(),LoginActivity.class);
					startActivity(in);
                }
				// close this activity
				finish();
			}
			
		}, SPLASH_TIME_OUT);
	
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}}
