/*
 * Lets the user pick effect settings and shows the choice as wire drawings between the options.
 * The first radio group writes myPiano.effect1 (0–2), the second writes myPiano.effect2 (0–4), and
 * the two check boxes are packed into myPiano.effect3 as a two-bit value. onStart copies the
 * static values back into the controls and redraws all three wires. compute1 and compute2 are the
 * View handlers that store a new choice and redraw only the wires that depend on it. All state
 * lives in myPiano's static fields, so reopening the screen shows what was last stored there.
 */
package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

@SuppressWarnings("deprecation")
public class myEffects extends Activity {


	/**
	 * Index i is the button for effect1 value i, which is why the resource ids are not in order.
	 * onStart indexes this array directly with effect1, so that value has to stay within 0–2.
	 */
	private RadioButton[] Buttons1 = new RadioButton[3];
	/**
	 * Same scheme for effect2: the index equals the stored value, 0–4.
	 */
	private RadioButton[] Buttons2 = new RadioButton[5];
	/**
	 * Box1 and Box2 together encode effect3; compute1 packs them and onStart unpacks them.
	 */
	private CheckBox Box1;
	private CheckBox Box2;

	/**
	 * Three wire images: wireA depends only on effect1, wireC only on effect2, and wireB on both.
	 */
	private LinearLayout wireA;
	private LinearLayout wireB;
	private LinearLayout wireC;
	
	//**********************************

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set animation
		getWindow().getAttributes().windowAnimations = R.style.EffectsAnimation;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.effects);

		//wires
		wireA = (LinearLayout)findViewById(R.id.linearLayout1);
		wireB = (LinearLayout)findViewById(R.id.linearLayout2);
		wireC = (LinearLayout)findViewById(R.id.linearLayout3);

		//radiobuttons
		Buttons1[0] = (RadioButton)findViewById(R.id.RadioButtonE02);
		Buttons1[1] = (RadioButton)findViewById(R.id.RadioButtonE01);
		Buttons1[2] = (RadioButton)findViewById(R.id.RadioButtonE03);
		Buttons2[0] = (RadioButton)findViewById(R.id.RadioButtonE13);
		Buttons2[1] = (RadioButton)findViewById(R.id.RadioButtonE11);
		Buttons2[2] = (RadioButton)findViewById(R.id.RadioButtonE15);
		Buttons2[3] = (RadioButton)findViewById(R.id.RadioButtonE12);
		Buttons2[4] = (RadioButton)findViewById(R.id.RadioButtonE14);
		Box1 = (CheckBox)findViewById(R.id.checkBox1);
		Box2 = (CheckBox)findViewById(R.id.checkBox2);
		
		myPiano.setback(myEffects.this, 3);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Hide the navigation bar on KitKat (4.4) and newer
		if(Build.VERSION.SDK_INT  > 18)
			if (myPiano.set_fullscreen) {
				  // Sticky immersive mode keeps the navigation bar hidden even after the user
				  // swipes it into view. It is applied only when the shared fullscreen flag is
				  // set.
				  getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}	
		
	}

	
	@Override
	@SuppressLint("InlinedApi")
	public void finish()
	{
		super.finish();
		// The exit transition is set right after super.finish so that it replaces the default
		// animation for this close. On API 18 and below the default animation plays.
		if(Build.VERSION.SDK_INT  > 18)
    		overridePendingTransition(R.anim.sv_none, R.anim.sv_dialog_exit_fx);
	}
	//**********************************

	public void select(View view)
	{
		// Closes the screen without storing anything, because compute1 and compute2 already write
		// each choice as it is made.
		finish();
	}

	//**********************************

	@Override
	public void onStart()
	{
		super.onStart();
		//effect
		Buttons1[myPiano.effect1].setChecked(true);
		Buttons2[myPiano.effect2].setChecked(true);
		//box effect
		if (myPiano.effect3 == 0){Box1.setChecked(false);
			Box2.setChecked(false);}
		if (myPiano.effect3 == 1){Box1.setChecked(true);
			Box2.setChecked(false);}
		if (myPiano.effect3 == 2){Box1.setChecked(false);
			Box2.setChecked(true);}
		if (myPiano.effect3 == 3){Box1.setChecked(true);
			Box2.setChecked(true);}

	 	//wires 0
	 	if (myPiano.effect1 == 0){wireA.setBackgroundResource(R.drawable.effect_wire_a_1_2);
			//b2
			if (myPiano.effect2 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_3);
			// In each effect1 block, the wireB image is chosen by effect1 and then effect2. For
			// example, effect1 0 with effect2 3 picks effect_wire_b_2_2, and effect1 2 with
			// effect2 0 picks effect_wire_b_3_3.
			if (myPiano.effect2 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_1);
			if (myPiano.effect2 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_5);
			if (myPiano.effect2 == 3)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_2);
			if (myPiano.effect2 == 4)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_4);
	 	}
	 	//wires 1
	 	if (myPiano.effect1 == 1){wireA.setBackgroundResource(R.drawable.effect_wire_a_1_1);
			//b1
			if (myPiano.effect2 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_3);
			if (myPiano.effect2 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_1);
			if (myPiano.effect2 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_5);
			if (myPiano.effect2 == 3)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_2);
			if (myPiano.effect2 == 4)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_4);
	 	}
	 	//wires 2
	 	if (myPiano.effect1 == 2){wireA.setBackgroundResource(R.drawable.effect_wire_a_1_3);
			//b3
			if (myPiano.effect2 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_3);
			if (myPiano.effect2 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_1);
			if (myPiano.effect2 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_5);
			if (myPiano.effect2 == 3)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_2);
			if (myPiano.effect2 == 4)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_4);
	 	}
		//c1
		if (myPiano.effect2 == 0){wireC.setBackgroundResource(R.drawable.effect_wire_c_3_1);
			// These blocks set wireB a second time, with the same image the effect1 blocks chose.
			// The final picture therefore does not depend on which block runs last.
			if (myPiano.effect1 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_3);
			if (myPiano.effect1 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_3);
			if (myPiano.effect1 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_3);
	 	}	
		//c2
		if (myPiano.effect2 == 1){wireC.setBackgroundResource(R.drawable.effect_wire_c_1_1);
			if (myPiano.effect1 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_1);
			if (myPiano.effect1 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_1);
			if (myPiano.effect1 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_1);
	 	}	
		//c3
		if (myPiano.effect2 == 2){wireC.setBackgroundResource(R.drawable.effect_wire_c_5_1);
			if (myPiano.effect1 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_5);
			if (myPiano.effect1 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_5);
			if (myPiano.effect1 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_5);
	 	}	
		//c4
		if (myPiano.effect2 == 3){wireC.setBackgroundResource(R.drawable.effect_wire_c_2_1);
			if (myPiano.effect1 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_2);
			if (myPiano.effect1 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_2);
			if (myPiano.effect1 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_2);
	 	}	
		//c5
		if (myPiano.effect2 == 4){wireC.setBackgroundResource(R.drawable.effect_wire_c_4_1);
			if (myPiano.effect1 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_4);
			if (myPiano.effect1 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_4);
			if (myPiano.effect1 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_4);
	 	}	
		
	}

	//**********************************

	public void compute1(View view)
	{
			// The box states are packed fresh on every call: Box1 adds 1 and Box2 adds 2. So only
			// Box2 checked gives 2, and both checked give 3.
			int effect3 = 0;
			if(Box1.isChecked()) effect3++;
			if(Box2.isChecked()) effect3 = effect3 + 2;
			myPiano.effect3 = effect3;

			//first compute
			if (view.getTag().toString().compareTo("Null") != 0)
				{
			// A view whose tag is the text Null only refreshes effect3 above. Any other tag is
			// parsed as the new effect1, and Integer.decode throws NumberFormatException if it is
			// not a number. The redraw below covers only wireA and wireB, because wireC does not
			// depend on effect1.
			myPiano.effect1 = Integer.decode(view.getTag().toString());
	 	//wires 0
	 	if (myPiano.effect1 == 0){wireA.setBackgroundResource(R.drawable.effect_wire_a_1_2);
			//b2
			if (myPiano.effect2 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_3);
			if (myPiano.effect2 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_1);
			if (myPiano.effect2 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_5);
			if (myPiano.effect2 == 3)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_2);
			if (myPiano.effect2 == 4)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_4);
	 	}
	 	//wires 1
	 	if (myPiano.effect1 == 1){wireA.setBackgroundResource(R.drawable.effect_wire_a_1_1);
			//b1
			if (myPiano.effect2 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_3);
			if (myPiano.effect2 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_1);
			if (myPiano.effect2 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_5);
			if (myPiano.effect2 == 3)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_2);
			if (myPiano.effect2 == 4)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_4);
	 	}
	 	//wires 2
	 	if (myPiano.effect1 == 2){wireA.setBackgroundResource(R.drawable.effect_wire_a_1_3);
			//b3
			if (myPiano.effect2 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_3);
			if (myPiano.effect2 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_1);
			if (myPiano.effect2 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_5);
			if (myPiano.effect2 == 3)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_2);
			if (myPiano.effect2 == 4)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_4);
	 	}
				};
			//first compute
	}

	//**********************************

	public void compute2(View view)
	{
		//second compute
		myPiano.effect2 = Integer.decode(view.getTag().toString());
		//c1
		if (myPiano.effect2 == 0){wireC.setBackgroundResource(R.drawable.effect_wire_c_3_1);
			// effect2 comes straight from the view's tag, and wireA stays as effect1 left it. For
			// example, tag 2 picks effect_wire_c_5_1, and with effect1 at 1 it picks
			// effect_wire_b_1_5.
			if (myPiano.effect1 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_3);
			if (myPiano.effect1 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_3);
			if (myPiano.effect1 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_3);
	 	}	
		//c2
		if (myPiano.effect2 == 1){wireC.setBackgroundResource(R.drawable.effect_wire_c_1_1);
			if (myPiano.effect1 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_1);
			if (myPiano.effect1 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_1);
			if (myPiano.effect1 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_1);
	 	}	
		//c3
		if (myPiano.effect2 == 2){wireC.setBackgroundResource(R.drawable.effect_wire_c_5_1);
			if (myPiano.effect1 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_5);
			if (myPiano.effect1 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_5);
			if (myPiano.effect1 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_5);
	 	}	
		//c4
		if (myPiano.effect2 == 3){wireC.setBackgroundResource(R.drawable.effect_wire_c_2_1);
			if (myPiano.effect1 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_2);
			if (myPiano.effect1 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_2);
			if (myPiano.effect1 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_2);
	 	}	
		//c5
		if (myPiano.effect2 == 4){wireC.setBackgroundResource(R.drawable.effect_wire_c_4_1);
			if (myPiano.effect1 == 0)wireB.setBackgroundResource(R.drawable.effect_wire_b_2_4);
			if (myPiano.effect1 == 1)wireB.setBackgroundResource(R.drawable.effect_wire_b_1_4);
			if (myPiano.effect1 == 2)wireB.setBackgroundResource(R.drawable.effect_wire_b_3_4);
	 	}	
		//second compute
	}

	//**********************************

}
