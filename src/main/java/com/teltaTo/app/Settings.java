/*
 * Shows the app's preference screen from the settings XML and wires up two entries. One entry
 * opens the myUsage screen. The other wipes every stored preference and puts the shared myPiano
 * fields back to their starting values before closing.
 */
package com.teltaTo.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class Settings extends PreferenceActivity {

	//**********************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.settings);
		
		Preference set_custom = findPreference("set_custom");
		set_custom.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
            @Override
            public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(getBaseContext(), myUsage.class));
            	return true;
        	}	   			
		});
		
		Preference set_reset = findPreference("set_reset");
		set_reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                // Clearing the stored values leaves the static myPiano fields unchanged in memory,
                // so the next lines reset them by hand. commit writes synchronously, before the
                // toast appears and finish closes the screen.
                mPreferences.edit().clear().commit();
				
	    		myPiano.effect1 = 0;
	    		myPiano.effect2 = 0;
	    		myPiano.effect3 = 0;
	    		myPiano.instrument = 0;
	    		myPiano.volume = 0.93f;
            	
	    		myPiano.Show_Toast(getApplicationContext(), "Default settings loaded", Toast.LENGTH_SHORT);
				finish();
            	return true;
        	}	   			
		});
	}
}
