/*
 * Lets the user pick one instrument from a radio list and stores the choice in myPiano's three
 * instrument fields and in the default shared preferences. When the choice changes, it reloads the
 * nine pad sounds in the background. The load task fills pads 0–2, 3–5 and 6–8 from one row of
 * myPiano.pad_sounds, or from the samples string array when the instrument is 10, with the outer
 * groups shifted by the octave fields. Instrument 10 leaves no radio button checked on start, and
 * closing the screen with it selected calls myPiano.set().
 */
package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

@SuppressWarnings("deprecation")
public class myInstruments extends Activity {


	private RadioButton[] Buttons = new RadioButton[12];
	
	public static Dialog dl;

	//**********************************

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set animation
		getWindow().getAttributes().windowAnimations = R.style.InstrumentsAnimation;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instruments);

		myPiano.setback(myInstruments.this, 3);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
		Buttons[0] = (RadioButton)findViewById(R.id.RadioButtonI01);
		Buttons[1] = (RadioButton)findViewById(R.id.RadioButtonI02);
		Buttons[2] = (RadioButton)findViewById(R.id.RadioButtonI03);
		Buttons[3] = (RadioButton)findViewById(R.id.RadioButtonI04);
		Buttons[4] = (RadioButton)findViewById(R.id.RadioButtonI05);
		Buttons[5] = (RadioButton)findViewById(R.id.RadioButtonI06);
		Buttons[6] = (RadioButton)findViewById(R.id.RadioButtonI07);
		Buttons[7] = (RadioButton)findViewById(R.id.RadioButtonI08);
		Buttons[8] = (RadioButton)findViewById(R.id.RadioButtonI09);
		Buttons[9] = (RadioButton)findViewById(R.id.RadioButtonI10);
		Buttons[10] = (RadioButton)findViewById(R.id.RadioButtonI11);
		Buttons[11] = (RadioButton)findViewById(R.id.RadioButtonI11);

		// Hide the navigation bar on KitKat (4.4) and newer
		if(Build.VERSION.SDK_INT  > 18)
			if (myPiano.set_fullscreen) {
				  getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}	
	}

	//**********************************

	@Override
	public void onStart()
	{
		super.onStart();

		for (int i=0; i<12; i++)
			Buttons[i].setChecked(false);
		
		// The value 10 leaves every button cleared; any other value must be 0–11 to index the
		// array.
		if (myPiano.instrument != 10)
			Buttons[myPiano.instrument].setChecked(true);
	}

	//**********************************

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (myPiano.instrument == 10)
			myPiano.set();
	}

	//**********************************

	public void compute(View view)
	{
		// Sounds reload only when the choice changes, and only once all three fields hold it.
		int last = myPiano.instrument;
		
		myPiano.instrument = Integer.decode(view.getTag().toString());
		myPiano.instrument_ = myPiano.instrument;
		myPiano.instrument__ = myPiano.instrument;
		if (last != myPiano.instrument)
			new load().execute();
		
		for (int i=0; i<12; i++)
			Buttons[i].setChecked(false);

		Buttons[myPiano.instrument].setChecked(true);
		myPiano.mRadio.setChecked(true);
		
        // The three patch keys are stored as strings, so readers must parse them back. commit
        // writes synchronously, before finish closes the screen.
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		SharedPreferences.Editor editor = mPreferences.edit();
		
		editor.putString("set_patch", ""+myPiano.instrument);
		editor.putString("set_patch_", ""+myPiano.instrument_);
		editor.putString("set_patch__", ""+myPiano.instrument__);
        editor.commit();
        
		finish();
	}


	@Override
	@SuppressLint("InlinedApi")
	public void finish()
	{
		super.finish();
		if(Build.VERSION.SDK_INT  > 18)
    		overridePendingTransition(R.anim.sv_none, R.anim.sv_dialog_exit_ins);
	}
	
	//**********************************


	public void select(View view)
	{
			finish();
	}

	//**********************************


	private class load extends AsyncTask<String, Void , Void> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs on a worker thread, calling myPiano.addSound with a slot from 0 to 8 and a sound
		 * name picked by instrument and octave.
		 */
		protected Void doInBackground(String... args) {

			int addon = 0;
		    
			// octaves_ shifts the first three pads up by whole groups: 1 keeps indices 0–2, 2 uses
			// 3–5 and 3 uses 6–8. For example, pad 1 with octaves_ 2 reads index 4.
			if(myPiano.octaves_ == 1) addon = 0;
			if(myPiano.octaves_ == 2) addon = 3;
			if(myPiano.octaves_ == 3) addon = 6;
			// The first group follows instrument_, the middle group follows instrument and the
			// last group follows instrument__. compute sets all three to the same value before it
			// starts this task.
			for (int i = 0; i < 3; i++)
				if (myPiano.instrument_ != 10)
					myPiano.addSound(i, myPiano.pad_sounds[myPiano.instrument_][i+addon]);
				else
					myPiano.addSound(i, myPiano.mContext.getResources().getStringArray(R.array.samples)[i+addon]);
			
			
			
			// The middle pads 3–5 always read their own index, with no octave shift.
			for (int i = 3; i < 6; i++)
				if (myPiano.instrument != 10)
					myPiano.addSound(i, myPiano.pad_sounds[myPiano.instrument][i]);
				else
					myPiano.addSound(i, myPiano.mContext.getResources().getStringArray(R.array.samples)[i]);
			
			
			
			// octaves__ shifts the last three pads down: 3 keeps indices 6–8, 2 uses 3–5 and 1
			// uses 0–2. For example, pad 8 with octaves__ 1 reads index 2.
			if(myPiano.octaves__ == 1) addon = -6;
			if(myPiano.octaves__ == 2) addon = -3;
			if(myPiano.octaves__ == 3) addon = 0;
			for (int i = 6; i < 9; i++)
				if (myPiano.instrument__ != 10)
					myPiano.addSound(i, myPiano.pad_sounds[myPiano.instrument__][i+addon]);
				else
					myPiano.addSound(i, myPiano.mContext.getResources().getStringArray(R.array.samples)[i+addon]);
			
			return null;
		}

		protected void onPostExecute(Void valor) {
			
		}
	}
	
	//**********************************
	
}
