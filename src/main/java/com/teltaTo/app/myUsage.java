/*
 * Shows a full-screen scrollable usage page whose buttons scroll it up or down by a third of its
 * visible height, or close it.
 */
package com.teltaTo.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

@SuppressWarnings("deprecation")
public class myUsage extends Activity {

	//**********************************

	private ScrollView scroller;

	//**********************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//set content
		setContentView(R.layout.usage);

		myPiano.setback(myUsage.this, 1);

     	scroller = (ScrollView)findViewById(R.id.dialog_usage_scroller);  
		
	}

	//**********************************
	
    public void up(View view) {
    	// Integer division happens before negation, so a 900 px tall view scrolls 300 px up. The
    	// ScrollView keeps the position within its content.
    	scroller.scrollBy(0,scroller.getHeight()/3 * -1);
    }

	//**********************************

    public void down(View view) {
    	scroller.scrollBy(0,scroller.getHeight()/3);
    }
	
	//**********************************
	
    public void close(View view) {
    	finish();
    }

	//**********************************
	
}
