package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility", "InflateParams" })
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	public static int instrument__ = 0,instrument_ = 0,instrument = 0,octaves_ = 1,octaves__ = 3,dback = 1;
	public static float dpitopx = 1;
	public static float[] Note,Note_Backup;
	private int octaves = 1,keys = 1,keys_ = 0,keys__ = 0;
	private float offset = 1;
	private String set_keys,set_patch,set_keys_,set_keys__,set_patch_,set_patch__,set_octaves,set_octaves_,set_octaves__,set_channel,set_delay,set_sensorv,set_sensorp,set_poliphony,set_background,set_dbackground,set_trem_delay,set_after_level,set_trem_level;
	private boolean set_alternative,set_broadcast,set_instrument,set_velocity,set_vibrato,set_names_,set_names1,set_sensor,set_screen,set_names,set_rate,set_keep,set_loop,set_midi,set_agc;
	private LinearLayout ParentWindow,BackWindow;
	private static DatagramPacket packet;
	private static DatagramSocket socket;
	private static InetAddress address;
	private static TextView[] key;
	final Handler iHandler = new Handler();
	private static SensorManager sm;
	private int delay,sensorv,sensorp,lastPoliphony,lastOctaves__,lastOctaves_,lastPatch__,lastPatch_,lastPatch,poly,back;
	private byte [] midi_note;
	private byte send_channel;
	public static SoundPool mSoundPool;
	private float after_level,trem_level;
	private int trem_delay;
	private static boolean set_stereo,set_vibrate,set_keypresses,set_aftertouch,set_advanced;
	static boolean set_fullscreen;
	private final Runnable iUpdate;

	@SuppressLint({ "FloatMath", "NewApi", "InlinedApi" })
	@Override
	public void onStart() {
		super.onStart();
		// All preferences are re-read on every start, so changes made in the settings screen apply
		// on return.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		set_alternative = sharedPreferences.getBoolean("set_alternative", false);
		set_aftertouch = sharedPreferences.getBoolean("set_aftertouch", false);
		set_keypresses = sharedPreferences.getBoolean("set_keypresses", true);
		set_fullscreen = sharedPreferences.getBoolean("set_fullscreen", true);
		set_instrument = sharedPreferences.getBoolean("set_instrument", true);
		set_broadcast = sharedPreferences.getBoolean("set_broadcast", false);
		set_advanced = sharedPreferences.getBoolean("set_advanced", false);
		set_velocity = sharedPreferences.getBoolean("set_velocity", false);
		set_vibrate = sharedPreferences.getBoolean("set_vibrate", false);
		set_vibrato = sharedPreferences.getBoolean("set_vibrato", false);
		set_sensor = sharedPreferences.getBoolean("set_sensor", false);
		set_names1 = sharedPreferences.getBoolean("set_names1", false);
		set_names_ = sharedPreferences.getBoolean("set_names_", false);
		set_screen = sharedPreferences.getBoolean("set_screen", true);
		set_stereo = sharedPreferences.getBoolean("set_stereo", true);
		set_names  = sharedPreferences.getBoolean("set_names", false);
		set_rate   = sharedPreferences.getBoolean("set_rate", false);
		set_midi   = sharedPreferences.getBoolean("set_midi", false);
		set_keep   = sharedPreferences.getBoolean("set_keep", false);
		set_loop   = sharedPreferences.getBoolean("set_loop", false);
		set_agc	   = sharedPreferences.getBoolean("set_agc", false);

		// These values are stored as strings and converted below.
		set_keys   = sharedPreferences.getString("set_keys"  ,"1"  );
		set_patch  = sharedPreferences.getString("set_patch" ,"0"  );
		set_keys_  = sharedPreferences.getString("set_keys_" ,"0"  );
		set_delay  = sharedPreferences.getString("set_delay" ,"500");
		set_keys__ = sharedPreferences.getString("set_keys__","0"  );
		set_patch_ = sharedPreferences.getString("set_patch_","0"  );
		set_patch__= sharedPreferences.getString("set_patch__","0");
		set_octaves= sharedPreferences.getString("set_octaves","1" );
		set_octaves_ = sharedPreferences.getString("set_octaves_","1" );
		set_octaves__ = sharedPreferences.getString("set_octaves__","3" );
		set_channel= sharedPreferences.getString("set_channel","0" );
		set_sensorv= sharedPreferences.getString("set_sensorv","50");
		set_sensorp= sharedPreferences.getString("set_sensorp","50");
		set_poliphony=sharedPreferences.getString("set_poliphony","4");
		set_background=sharedPreferences.getString("set_background","1");
		set_trem_level=sharedPreferences.getString("set_trem_level","33");
		set_trem_delay=sharedPreferences.getString("set_trem_delay","100");
		set_dbackground=sharedPreferences.getString("set_dbackground","1");
		set_after_level=sharedPreferences.getString("set_after_level","33");
		
		// Each numeric preference is parsed with a fallback equal to its default string, so a
		// malformed value behaves like an unset one.
		try { sensorv = Integer.parseInt(set_sensorv);} catch(NumberFormatException nfe) {sensorv=50;}
		try { sensorp = Integer.parseInt(set_sensorp);} catch(NumberFormatException nfe) {sensorp=50;}
		// The delay is clamped to 1..1000; for example "0" becomes 1 and "5000" becomes 1000.
		try { delay = Integer.parseInt(set_delay);} catch(NumberFormatException nfe) {delay=500;}
		if (delay < 1){ delay = 1; }
		if (delay > 1000){ delay = 1000; }
		// Levels are stored as whole percentages and scaled to 0..1. For example, "33" gives 0.33
		// and "150" is clamped to 1.
		try { after_level = Integer.parseInt(set_after_level)/100f;} catch(NumberFormatException nfe) {after_level=0.33f;}
		if (after_level < 0){ after_level = 0f; }
		if (after_level > 1f){ after_level = 1f; }
		try { trem_level = Integer.parseInt(set_trem_level)/100f;} catch(NumberFormatException nfe) {trem_level=0.33f;}
		if (trem_level < 0){ trem_level = 0f; }
		if (trem_level > 1f){ trem_level = 1f; }
		// The tremolo delay uses the same 1..1000 clamp as delay.
		try { trem_delay = Integer.parseInt(set_trem_delay);} catch(NumberFormatException nfe) {trem_delay=100;}
		if (trem_delay < 1){ trem_delay = 1; }
		if (trem_delay > 1000){ trem_delay = 1000; }
		
		// Byte.decode and Integer.decode accept "0x" hex and leading-zero octal, so "010" parses
		// as 8. A bad channel string falls back to 1 even though the stored default is "0".
		try { send_channel = Byte.decode(set_channel);} catch(NumberFormatException nfe) {send_channel=1;}
		try { keys = Integer.decode(set_keys);} catch(NumberFormatException nfe) {nfe.printStackTrace(); keys=1;}
		try { keys_ = Integer.decode(set_keys_)    ;} catch(NumberFormatException nfe) {nfe.printStackTrace(); keys_=0;}
		try { poly = Integer.decode(set_poliphony)  ;} catch(NumberFormatException nfe) {nfe.printStackTrace(); poly=4;}
		try { keys__ = Integer.decode(set_keys__)    ;} catch(NumberFormatException nfe) {nfe.printStackTrace(); keys__=0;}
		try { back = Integer.decode(set_background)   ;} catch(NumberFormatException nfe) {nfe.printStackTrace(); back=1;}
		try { octaves = Integer.decode(set_octaves)  ;} catch(NumberFormatException nfe) {nfe.printStackTrace(); octaves=1;}
		try { dback = Integer.decode(set_dbackground)   ;} catch(NumberFormatException nfe) {nfe.printStackTrace(); dback=1;}
		try { octaves_ = Integer.decode(set_octaves_);} catch(NumberFormatException nfe) {nfe.printStackTrace(); octaves_=1;}
		try { octaves__ = Integer.decode(set_octaves__);} catch(NumberFormatException nfe) {nfe.printStackTrace(); octaves__=3;}
		try { instrument = Integer.decode(set_patch);  } catch(NumberFormatException nfe) {nfe.printStackTrace(); instrument=0;}
		try { instrument_ = Integer.decode(set_patch_); } catch(NumberFormatException nfe) {nfe.printStackTrace(); instrument_=0;}
		try { instrument__ = Integer.decode(set_patch__);} catch(NumberFormatException nfe) {nfe.printStackTrace(); instrument__=0;}

		// The sound pool is rebuilt only when the polyphony, one of the three patches or one of
		// the two octave settings differs from what was last loaded, so returning from settings
		// with nothing changed skips the reload.
		if (lastPoliphony != poly || lastPatch != instrument || lastPatch_ != instrument_ || lastPatch__ != instrument__ || lastOctaves_ !=octaves_ ||lastOctaves__ !=octaves__){
			// On the first start mSoundPool is still null, so release() throws and the catch
			// swallows it; a new pool is then always created by initSounds.
			try {mSoundPool.release(); mSoundPool = null;} catch(Exception ex1) {}
			initSounds(getApplicationContext(), poly);
			lastPoliphony = poly;
			lastPatch = instrument;
			lastPatch_ = instrument_;
			lastPatch__ = instrument__;
			// Samples load in the background after the pool and the last-seen values are set, so
			// the next onStart compares against the new patch set.
			new load().execute();
		}
		ParentWindow.setKeepScreenOn(set_screen);
		ParentWindow.setBackgroundColor(Color.BLACK);
		BackWindow.setBackgroundColor(Color.TRANSPARENT);
		// A value of 0 for keys_ or keys__ means "same as keys". This must run before redraw() so
		// the layout uses the resolved counts.
		if(keys_==0){
			keys_ = keys;
		}
		if(keys__==0){
			keys__ = keys;
		}
		redraw();

		try {
			// The socket binds local port 9002 and sends to port 9000 at the broadcast address.
			// Any failure here is ignored and leaves socket, address and packet as they were.
			socket = new DatagramSocket(9002);
			socket.setBroadcast(true);
			socket.setTrafficClass(0x20);
			// A 1 ms timeout keeps any receive call from blocking the UI thread.
			socket.setSoTimeout(1);
			socket.setReceiveBufferSize(1);
			socket.setSendBufferSize(3);
			address = getBroadcastAddress();
			// The packet wraps the first 3 bytes of midi_note, so midi_note must already hold at
			// least 3 bytes. Later writes into that array change what the packet sends.
			packet = new DatagramPacket(midi_note, 3, address, 9000);
		} catch (Exception ex1) { }
		if(set_sensor){
			sm = (SensorManager)getSystemService(SENSOR_SERVICE); 
			List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.isEmpty()) {
				Show_Toast(getApplicationContext(), "Sorry, your device doesn't have a tilt sensor", Toast.LENGTH_SHORT);
			}
			else{
				// Unregistering first keeps repeated onStart calls from stacking listener
				// registrations. The catch covers sm still being null when the sensor was never
				// enabled.
				try { sm.unregisterListener(myPiano.this); } catch(Exception ex) {}
				sm.registerListener(myPiano.this, sensors.get(0), SensorManager.SENSOR_DELAY_FASTEST);
			}
		}
		else{
			// When tilt is off, sm may never have been assigned, so the null case is swallowed
			// here as well.
			try { sm.unregisterListener(myPiano.this); } catch(Exception ex) {}
		}

		// Note entries 1 to 73 are reset from the backup on every start, so index 0 is never
		// touched and both arrays need at least 74 slots.
		for (int i = 1; i < 74; i++){
			Note[i]=Note_Backup[i];
		}
		// Above API 18, fullscreen posts iUpdate to the handler. Otherwise any pending iUpdate is
		// removed before the flag is set, so no queued run overrides it.
		if (Build.VERSION.SDK_INT>18){
			if (set_fullscreen){
				iHandler.post(iUpdate);
			}
			else {
				iHandler.removeCallbacks(iUpdate);
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
		// Labels are cleared first so that turning off sharp names leaves keys 1 to 30 blank.
		if (set_names){
			for (int i = 1; i < 74; i++){
				key[i].setText("");
			}
			// Keys 1 to 30 carry sharp names and keys 31 to 73 carry natural names. set_names1
			// controls the sharp labels and set_names_ adds octave numbers to both sets.
			if (set_names1){
				if (set_names_){
					key[1].setText("F#1");
					key[2].setText("G#1");
					key[3].setText("A#1");
					key[4].setText("C#2");
					key[5].setText("D#2");
					key[6].setText("F#2");
					key[7].setText("G#2");
					key[8].setText("A#2");
					key[9].setText("C#3");
					key[10].setText("D#3");
					key[11].setText("F#3");
					key[12].setText("G#3");
					key[13].setText("A#3");
					key[14].setText("C#4");
					key[15].setText("D#4");
					key[16].setText("F#4");
					key[17].setText("G#4");
					key[18].setText("A#4");
					key[19].setText("C#5");
					key[20].setText("D#5");
					key[21].setText("F#5");
					key[22].setText("G#5");
					key[23].setText("A#5");
					key[24].setText("C#6");
					key[25].setText("D#6");
					key[26].setText("F#6");
					key[27].setText("G#6");
					key[28].setText("A#6");
					key[29].setText("C#7");
					key[30].setText("D#7");
				}
				else {
					key[1].setText("F#");
					key[2].setText("G#");
					key[3].setText("A#");
					key[4].setText("C#");
					key[5].setText("D#");
					key[6].setText("F#");
					key[7].setText("G#");
					key[8].setText("A#");
					key[9].setText("C#");
					key[10].setText("D#");
					key[11].setText("F#");
					key[12].setText("G#");
					key[13].setText("A#");
					key[14].setText("C#");
					key[15].setText("D#");
					key[16].setText("F#");
					key[17].setText("G#");
					key[18].setText("A#");
					key[19].setText("C#");
					key[20].setText("D#");
					key[21].setText("F#");
					key[22].setText("G#");
					key[23].setText("A#");
					key[24].setText("C#");
					key[25].setText("D#");
					key[26].setText("F#");
					key[27].setText("G#");
					key[28].setText("A#");
					key[29].setText("C#");
					key[30].setText("D#");
				}
			}
			if (set_names_){
				key[31].setText("F1");
				key[32].setText("G1");
				key[33].setText("A1");
				key[34].setText("B1");
				key[35].setText("C2");
				key[36].setText("D2");
				key[37].setText("E2");
				key[38].setText("F2");
				key[39].setText("G2");
				key[40].setText("A2");
				key[41].setText("B2");
				key[42].setText("C3");
				key[43].setText("D3");
				key[44].setText("E3");
				key[45].setText("F3");
				key[46].setText("G3");
				key[47].setText("A3");
				key[48].setText("B3");
				key[49].setText("C4");
				key[50].setText("D4");
				key[51].setText("E4");
				key[52].setText("F4");
				key[53].setText("G4");
				key[54].setText("A4");
				key[55].setText("B4");
				key[56].setText("C5");
				key[57].setText("D5");
				key[58].setText("E5");
				key[59].setText("F5");
				key[60].setText("F5");
				key[61].setText("G5");
				key[62].setText("A5");
				key[63].setText("B5");
				key[64].setText("C6");
				key[65].setText("D6");
				key[66].setText("E6");
				key[67].setText("F6");
				key[68].setText("G6");
				key[69].setText("A6");
				key[70].setText("B6");
				key[71].setText("C7");
				key[72].setText("D7");
				key[73].setText("E7");
			}
			else{
				key[31].setText("F");
				key[32].setText("G");
				key[33].setText("A");
				key[34].setText("B");
				key[35].setText("C");
				key[36].setText("D");
				key[37].setText("E");
				key[38].setText("F");
				key[39].setText("G");
				key[40].setText("A");
				key[41].setText("B");
				key[42].setText("C");
				key[43].setText("D");
				key[44].setText("E");
				key[45].setText("F");
				key[46].setText("G");
				key[47].setText("A");
				key[48].setText("B");
				key[49].setText("C");
				key[50].setText("D");
				key[51].setText("E");
				key[52].setText("F");
				key[53].setText("G");
				key[54].setText("A");
				key[55].setText("B");
				key[56].setText("C");
				key[57].setText("D");
				key[58].setText("E");
				key[59].setText("F");
				key[60].setText("F");
				key[61].setText("G");
				key[62].setText("A");
				key[63].setText("B");
				key[64].setText("C");
				key[65].setText("D");
				key[66].setText("E");
				key[67].setText("F");
				key[68].setText("G");
				key[69].setText("A");
				key[70].setText("B");
				key[71].setText("C");
				key[72].setText("D");
				key[73].setText("E");}
			// Above two octaves the label size drops to 75 %; for example, an offset of 20 gives
			// 15.
			for (int i = 1; i < 74; i++){
				if (octaves > 2){
					key[i].setTextSize(offset*0.75f);
				}
				else{
					key[i].setTextSize(offset);
				}
			}
			for (int i = 1; i < 74; i++){
				// The bottom padding is 10 dp converted with dpitopx; for example, a dpitopx of 2
				// gives 20 px.
				key[i].setPadding(0, 0, 0, (int) (10*dpitopx));
			}
			for (int i = 1; i < 74; i++){
				key[i].setTextColor(0xFF777777);
			}
			for (int i = 1; i < 74; i++){
				// A one-dp white shadow offset down and right is applied to every label.
				key[i].setShadowLayer(dpitopx, dpitopx, dpitopx, 0xffffffff);
			}
		}
		else{
			// With names off, every label from 1 to 73 is blanked, so text left from an earlier
			// start does not remain.
			for (int i = 1; i < 74; i++){
				key[i].setText("");
			}
		}
	}

}
