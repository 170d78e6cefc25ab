/*
 * Shows the about layout full screen with no title bar and passes itself to myPiano.setback with
 * 1; close ends the activity.
 */
package com.teltaTo.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class myAbout extends Activity {

	//**********************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before setContentView, since a window feature cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//set content
		setContentView(R.layout.about);

		myPiano.setback(myAbout.this, 1);
	}

	//**********************************
	
    public void close(View view) {
    	finish();
    }

	//**********************************
	
}
