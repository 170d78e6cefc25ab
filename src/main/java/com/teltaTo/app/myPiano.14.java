package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility", "InflateParams" })
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	
	public static int instrument = 0;
	public static int effect1 = 0;
	public static int effect2 = 0;
	public static int effect3 = 0;
	public static int octave1 = 1;
	public static int octaves_ = 1;
	public static int octaves__ = 3;
	public static float volume;
	private static float old_volume;
	private static long delay_;
	private SeekBar mSeekBar;
	private Vibrator vibra;
	public static Drawable[][] Key_image;
	public static int[][] pad_sounds;
	private static boolean set_vibrate;
	private static boolean set_keypresses;
	private static boolean set_stereo;
	private static boolean set_aftertouch;
	private static boolean set_advanced;
	private byte send_channel;
	private byte send_velocity;
	private static TextView[] key;
	public static byte[] MIDI;
	public static float[] Note;
	public static float[] Note_Backup;
	public static int[] Stream;
	public static int[] Stream_;
	public static int[] Stream1;
	private static float[] eff_volume;
	private static float[] eff_volume1;
	private long run_start;
	private long run_end;
	private byte[] midi_note;
	private static DatagramPacket packet;
	private static DatagramSocket socket;
	private String set_channel;
	private boolean set_vibrato ;
	private int sensorv;
	private int sensorp;
	private int delay;
	private boolean Tick;
	private boolean set_loop;
	public long[] Track_Time;
	public float[] Track_Note;
	public long[] Track_TimeOff;
	public float[] Track_Volume;
	public int Track_Counter = 0;
	public boolean playing_track = false;
	private boolean set_midi;
	private float[] Volume;
	private float[] Volume_;
	public static boolean firstTouch ;
	private float after_level;
	private float trem_level;
	public static int instrument_ = 0;
	public static int instrument__ = 0;
	public static Context mContext;
	public static SoundPool mSoundPool;
	final Handler mHandler = new Handler();
	private int time = -1;

	private LinearLayout ParentWindow;

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Tilt on the first axis scales the stored base volume by the sensor-volume percentage.
		// Example: old_volume 0.5, values[0] 4 and sensorv 100 give 0.5 + 0.5*0.5 = 0.75, which is
		// then clamped to 0..1.
		volume = old_volume + old_volume*(event.values[0]/8) * (sensorv/100f) ;
		
		if (volume > 1){
			volume = 1;
		}
		if (volume < 0){
			volume = 0;
		}
		

		// The bar is reset to zero and its maximum set to 100 before the new position is applied.
		// It shows the square root of the volume, so 0.25 reads as 50.
		mSeekBar.setProgress (0);
		mSeekBar.setMax (100);
		mSeekBar.setProgress ((int)(Math.sqrt(volume)*100f));
				
		if(set_midi){
			// MIDI control change: channel volume
			midi_note[0] = (byte) (0xB0 | Byte.decode(set_channel));
			midi_note[1] = 0x07;
			// Maps 0..1 to 0..127 for channel volume; the multiply and divide by 100 cancel out.
			midi_note[2] = (byte) (127 * (volume * 100f) / 100f);
	         packet.setData(midi_note); 
	         try {
				socket.send(packet);
			} catch (IOException e) {
			}	
		}	

		float value = event.values[1];

		// Tilt on the second axis bends the pitch. Example: value 5 at sensorp 100 gives factor
		// 0.1 and a rate of 1.1, and only a positive tilt is raised to the power 1.7.
		float factor = (value/50f)*(sensorp/100f);	

		float pitch = 1f+factor;
		if(event.values[1] >= 0){
			pitch = (float) Math.pow(pitch, 1.7f);		
		}
				
		
		// The pitch-bend byte is centred on 64. Full tilt of one g at sensorp 100 reaches 127 or
		// 1, and the result is clamped to 0..127.
		int value2 = (int)(64f+ 63f*(sensorp/100f)* (value/9.81f));
		// The modulation depth follows the size of the tilt, not its direction.
		int value3 = (int)((127f * (Math.abs(event.values[1])/9.81f)));
		value3 = (int) (value3 * (sensorp/100f));
		if(value2 > 127){
			value2 = 127;
		}
		if(value2 < 0){
			value2 = 0;
		}
		if(value3 > 127){
			value3 = 127;
		}
		if(value3 < 0){
			value3 = 0;
		}
		
		if(set_vibrato){
			if(set_midi){
				// MIDI control change: modulation wheel
		    	midi_note[0] = (byte) (0xB0 | Byte.decode(set_channel));
				midi_note[1] = 0x01;
				midi_note[2] = (byte) value3;
		         packet.setData(midi_note); 
		         try {
					socket.send(packet);
				} catch (IOException e) {
				}	
			}		
		}else{
			if(set_midi){
				// MIDI pitch bend
		    	midi_note[0] = (byte) (0xE0 | Byte.decode(set_channel));
				midi_note[1] = 0x00;
				midi_note[2] = (byte) value2;
		         packet.setData(midi_note); 
		         try {
					socket.send(packet);
				} catch (IOException e) {
				}	
			}		
		}


		// Keys are indexed 1 to 73, and index 0 is never touched. Bent rates are clamped to
		// SoundPool's 0.5..2 range.
		for(int ks1 = 1; ks1 < 74; ks1++){ 
			
			Note[ks1] = Note_Backup[ks1] * (pitch);
			if(Note[ks1] > 2){
				Note[ks1] = 2;
			}
			if(Note[ks1] < 0.5f){
				Note[ks1] = 0.5f;
			}
			// A key that has never sounded may hold no valid stream id, so failures are swallowed
			// to let the loop reach every key.
			try{
				mSoundPool.setRate(Stream[ks1],Note[ks1]);
				if(effect2 < 3 && effect3 > 1){
					mSoundPool.setRate(Stream_[ks1],Note[ks1]);	
				}else if(effect2 == 3){
					// Effect 3 detunes the second stream by 0.25% and effect 4 by 2%; these
					// factors must match the ones used when the note starts.
					mSoundPool.setRate(Stream1[ks1],Note[ks1] + Note[ks1]*0.0025f);	
				}else if(effect2 == 4){
					mSoundPool.setRate(Stream1[ks1],Note[ks1] + Note[ks1]*0.02f);	
				}
				
				
			}catch(Exception   ex){}
			try{
				if(effect3 == 1 || effect3 == 3){
					// While the tremolo tick is on, volume is further scaled by trem_level.
					if(Tick){
						Volume[ks1] = Volume_[ks1] * volume * trem_level;
						mSoundPool.setVolume(Stream[ks1],Volume[ks1] , Volume[ks1]);
						if(effect2 < 3 && effect3 > 1){
							mSoundPool.setVolume(Stream_[ks1],Volume[ks1] , Volume[ks1]);
						}else if(effect2 == 3){
							mSoundPool.setVolume(Stream1[ks1],Volume[ks1] , Volume[ks1]);
						}else if(effect2 == 4){
							// Effect 4 splits the two detuned streams hard left and right.
							mSoundPool.setVolume(Stream[ks1] , Volume[ks1],0);
							mSoundPool.setVolume(Stream1[ks1],0 ,Volume[ks1]);
						}
					}else{
						Volume[ks1] = Volume_[ks1] * volume ;
						mSoundPool.setVolume(Stream[ks1],Volume[ks1] , Volume[ks1]);
						if(effect2 < 3 && effect3 > 1){
							mSoundPool.setVolume(Stream_[ks1],Volume[ks1] , Volume[ks1]);
						}else if(effect2 == 3){
							mSoundPool.setVolume(Stream1[ks1],Volume[ks1] , Volume[ks1]);
						}else if(effect2 == 4){
							mSoundPool.setVolume(Stream[ks1],Volume[ks1] , 0);
							mSoundPool.setVolume(Stream1[ks1],0 , Volume[ks1]);
						}
					}
				}else{
					Volume[ks1] = Volume_[ks1] * volume;
					mSoundPool.setVolume(Stream[ks1],Volume[ks1] , Volume[ks1]);
					if(effect2 < 3 && effect3 > 1){
						mSoundPool.setVolume(Stream_[ks1],Volume[ks1] , Volume[ks1]);
					}else if(effect2 == 3){
						mSoundPool.setVolume(Stream1[ks1],Volume[ks1] , Volume[ks1]);
					}else if(effect2 == 4){
						mSoundPool.setVolume(Stream[ks1],Volume[ks1] , 0);
						mSoundPool.setVolume(Stream1[ks1],0 , Volume[ks1]);
					}
				}
			}catch(Exception    ex){}
			
		}
		
	}
	// Runs on the UI thread through mHandler to show a key's pressed image, with an optional 33 ms
	// buzz.
	public final class Press implements Runnable{

		private int key1 = 1;
		Press(int key){
			key1 = key;
		}
		
		  public void run() {
			  if(set_vibrate){
				  try{
				  vibra.vibrate(33);
				  }catch(Exception   ex){}
			  }
			  key[key1].setBackgroundDrawable(Key_image[key1][1]);
		  }
	}
	public final class UnPress implements Runnable{

		private int key1 = 1;
		UnPress(int key){
			key1 = key;
		}
		
		  public void run() {
			  key[key1].setBackgroundDrawable(Key_image[key1][0]);
		  }
	}
	
	// Loads nine samples into slots 0 to 8 in three groups of three, each group using its own
	// instrument. Instrument 10 reads from the samples resource array instead of pad_sounds.
	private class load extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() { 
			
		} 

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(String... arg0) {
			int addon = 0;
			// The octave setting shifts the first group by 0, 3 or 6 entries.
			if(octaves_ == 1){
				addon = 0;
			}
			if(octaves_ == 2){
				addon = 3;
			}
			if(octaves_ == 3){
				addon = 6;
			}
			for (int i = 0 ; i < 3 ; i++ ){
				if(instrument_ != 10){
					addSound(i,pad_sounds[instrument_][i + addon]);
				}else{
					addSound(i,mContext.getResources().getStringArray(R.array.samples)[i + addon]);
				}
			}
			for (int i = 3 ; i < 6; i++ ){
				if(instrument != 10){
					addSound(i,pad_sounds[instrument][i]);	
				}else{
					addSound(i,mContext.getResources().getStringArray(R.array.samples)[i ]);	
				}			
			}
			// The octave setting shifts the last group back by 6, 3 or 0 entries, so indices 6..8
			// reach down to 0..2.
			if(octaves__ == 1){
				addon = -6;
			}
			if(octaves__ == 2){
				addon = -3;
			}
			if(octaves__ == 3){
				addon = 0;
			}
			for (int i = 6 ; i < 9 ; i++ ){
				if(instrument__ != 10){
					addSound(i,pad_sounds[instrument__][i + addon]);
				}else{
					addSound(i,mContext.getResources().getStringArray(R.array.samples)[i + addon]);
				}
			}
			return null;
		} 



		@Override
		protected void onPostExecute(Void result) {
			
		} 



	}
	// Echo task. The arguments are delay in ms, sample, rate, left and right volume, and the task
	// plays two or three quieter repeats, each one delay apart.
	public static class play_delay extends AsyncTask<Float, Void, Void> {

		@Override
		protected void onPreExecute() { 
		} 

		@Override
		protected Void doInBackground(Float... arg0) {

			try { Thread.sleep( arg0[0].longValue());} catch (InterruptedException e) {}
			if(set_stereo){
				// In stereo the repeats fall off unevenly between the channels; in mono both sides
				// drop equally.
				playSound((arg0[1].intValue()),(arg0[2]), (arg0[3]/3),(arg0[4]/8));
			}else{
				playSound((arg0[1].intValue()),(arg0[2]), (arg0[3]/4),(arg0[4]/4));
			}
			try { Thread.sleep( arg0[0].longValue());} catch (InterruptedException e) {}
			if(set_stereo){
				playSound((arg0[1].intValue()),(arg0[2]), (arg0[3]/36),(arg0[4]/12));
			}else{
				playSound((arg0[1].intValue()),(arg0[2]), (arg0[3]/16),(arg0[4]/16));
			}
			if(set_advanced){
				try { Thread.sleep( arg0[0].longValue());} catch (InterruptedException e) {}
				if(set_stereo){
					playSound((arg0[1].intValue()),(arg0[2]), (arg0[3]/48),(arg0[4]/120));
				}else{
					playSound((arg0[1].intValue()),(arg0[2]), (arg0[3]/72),(arg0[4]/72));
				}
			}
			return null;
		} 



		@Override
		protected void onPostExecute(Void result) {

		} 
	}
	// Brighter echo used when effect3 > 1, with repeats that decay more slowly than in play_delay.
	public static class play_delay_ extends AsyncTask<Float, Void, Void> {

		@Override
		protected void onPreExecute() { 
		} 

		@Override
		protected Void doInBackground(Float... arg0) {

			try { Thread.sleep( arg0[0].longValue());} catch (InterruptedException e) {}
			if(set_stereo){
				playSound((arg0[1].intValue()),(arg0[2]), (arg0[3]/1.5f),(arg0[4]/4));
			}else{
				playSound((arg0[1].intValue()),(arg0[2]), (arg0[3]/3),(arg0[4]/3));
			}
			try { Thread.sleep( arg0[0].longValue());} catch (InterruptedException e) {}
			if(set_stereo){
				playSound((arg0[1].intValue()),(arg0[2]), (arg0[3]/16),(arg0[4]/7));
			}else{
				playSound((arg0[1].intValue()),(arg0[2]), (arg0[3]/10),(arg0[4]/10));
			}
			if(set_advanced){
				try { Thread.sleep( arg0[0].longValue());} catch (InterruptedException e) {}
				if(set_stereo){
					playSound((arg0[1].intValue()),(arg0[2]), (arg0[3]/40),(arg0[4]/72));
				}else{
					playSound((arg0[1].intValue()),(arg0[2]), (arg0[3]/50),(arg0[4]/50));
				}
			}
			return null;
		} 



		@Override
		protected void onPostExecute(Void result) {

		} 
	} 
	private class play_track_task extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() { 
			
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(String... arg0) {
			// Raised priority keeps the timing sleeps close to the recorded gaps.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			if(firstTouch){
				getCoords();
				firstTouch = false;
			}
			// A zero timestamp marks the end of the recorded track, so every event slot in use
			// must hold a nonzero time.
			while(Track_Time[Track_Counter] != 0){

				if(playing_track == false){
					break;
				}
				run_start = System.nanoTime();

				
				// A zero off-time means this event starts a note; a nonzero off-time releases it.
				if(Track_TimeOff[Track_Counter] == 0 ){
					for(int ks1 = 1; ks1 < 74; ks1++){ 
						// The recorded pitch is matched against the unbent base rates, so playback
						// finds the key even while tilt has changed Note.
						if(Track_Note[Track_Counter] == Note_Backup[ks1] ){
							Volume_[ks1] = Track_Volume[Track_Counter];
							Volume[ks1] = Volume_[ks1] * volume;
							// Keys 1 to 30 and keys 31 to 73 each map onto octave groups 0 to 2.
							// The octave picks a block of three samples, with effect1 adding an
							// offset inside the block.
							if(ks1 <= 10){
								octave1 = 0;
							}
							if(ks1 > 10 && ks1 <= 20){
								octave1 = 1;
							}
							if(ks1 > 20 && ks1 <= 30){
								octave1 = 2;
							}
							if(ks1 > 30 && ks1 <= 44){
								octave1 = 0;
							}
							if(ks1 > 44 && ks1 <= 59){
								octave1 = 1;
							}
							if(ks1 > 59){
								octave1 = 2;
							}
							switch (effect2) {
							case 1:
								Stream[ks1] = playSound((octave1*3)+ effect1, Note[ks1], Volume[ks1], Volume[ks1]); 
								if(effect3 > 1) {
									Stream_[ks1] = playSound((octave1*3)+ effect1, Note[ks1], Volume[ks1], Volume[ks1]);
								}								

								if(effect3 > 1){
									new play_delay_().execute(80f,octave1*3f+effect1,	Note[ks1],Volume[ks1], Volume[ks1]);
								}else{
									new play_delay().execute(80f,octave1*3f+effect1,	Note[ks1],Volume[ks1], Volume[ks1]);
								}
								break;
							case 2:
								Stream[ks1] = playSound((octave1*3)+ effect1, Note[ks1], Volume[ks1], Volume[ks1]); 
								if(effect3 > 1) {
									Stream_[ks1] = playSound((octave1*3)+ effect1, Note[ks1], Volume[ks1], Volume[ks1]);
								}
								if(effect3 > 1){
									new play_delay_().execute((float)delay,octave1*3f+effect1,	Note[ks1],Volume[ks1], Volume[ks1]);
								}else{
									new play_delay().execute((float)delay,octave1*3f+effect1,	Note[ks1],Volume[ks1], Volume[ks1]);
								}
								
								
								break;
							case 3:
								Stream[ks1] = playSound((octave1*3)+ effect1, Note[ks1], Volume[ks1] * eff_volume[effect3], Volume[ks1] * eff_volume[effect3]); 
								Stream1[ks1] = playSound((octave1*3)+ effect1, Note[ks1] + Note[ks1]*0.0025f, Volume[ks1] * eff_volume[effect3], Volume[ks1] * eff_volume[effect3]); 
								break;
							case 4:
								Stream[ks1] = playSound((octave1*3)+ effect1, Note[ks1], Volume[ks1] * eff_volume1[effect3], 0); 
								Stream1[ks1] = playSound((octave1*3)+ effect1, Note[ks1] + Note[ks1]*0.02f, 0, Volume[ks1] * eff_volume1[effect3]); 
								break;
							case 0:
								Stream[ks1] = playSound((octave1*3)+ effect1, Note[ks1], Volume[ks1], Volume[ks1]);
								if(effect3 > 1) {
									Stream_[ks1] = playSound((octave1*3)+ effect1, Note[ks1], Volume[ks1], Volume[ks1]);
								}
								break;
							default:
								break;
							}
							
							if(set_keypresses){
								mHandler.post(new Press(ks1));
							}
							if(set_midi){
								// MIDI note on, velocity clamped to 127
								float volume = Track_Volume[Track_Counter];
								volume=(volume>1f) ? 1f : volume;
				    			// Velocity is scaled from 0..1 to 0..127; the clamp above keeps a
				    			// volume over 1 from wrapping past 127 in the byte cast.
				    			send_velocity = (byte)(((byte) ((volume * (127))/1)));
								midi_note[0] = (byte) (0x90 | send_channel);
								midi_note[1] = MIDI[ks1];
								midi_note[2] = (byte) (send_velocity);
								packet.setData(midi_note); 
								try {
									socket.send(packet);
								} catch (IOException e) {
								}
							}	
						}
					}
				}else{
					for(int ks1 = 1; ks1 < 74; ks1++){ 
						if(Track_Note[Track_Counter] == Note_Backup[ks1] ){
							if(set_aftertouch){
								Volume_[ks1] = Track_Volume[Track_Counter] * after_level;
								Volume[ks1] = Volume_[ks1] * volume;
								mSoundPool.setVolume(Stream[ks1],Volume[ks1] , Volume[ks1]);
								mSoundPool.setVolume(Stream1[ks1],Volume[ks1] , Volume[ks1]);
								if(effect2 < 3 && effect3 > 1){
									mSoundPool.setVolume(Stream_[ks1],Volume[ks1] , Volume[ks1]);
								}
							}
							if(set_keypresses){
								mHandler.post(new UnPress(ks1));
							}
							if(set_midi){
								// MIDI note off
				    			midi_note[0] = (byte) (0x80 | send_channel);
								midi_note[1] = MIDI[ks1];
								midi_note[2] = 0x00;
								packet.setData(midi_note); 
								try {
									socket.send(packet);
								} catch (IOException e) {
								}
							}	
						}
					}
				}
				
				Track_Counter++;
				
				// Hard stop at 999 events, so Track_Counter never walks past the recorded arrays.
				if(Track_Counter >= 999){
					break;
				}
				if(set_loop){
					// With looping on, the end marker rewinds to the first event after a 500 ms
					// pause. The continue skips the delay calculation, which would otherwise
					// subtract the end marker's zero time.
					if(Track_Time[Track_Counter] == 0){
						Track_Counter = 0;
						try { Thread.sleep( 500);} catch (InterruptedException e) {}
						time = (int)(-1);
						continue;
					}
				}
				if(Track_Time[Track_Counter] != 0){
					run_end = System.nanoTime();
					// Sleep for the gap between this event's timestamp and the previous one, minus
					// the time already spent dispatching it; event times are in milliseconds and
					// the elapsed nanoseconds are divided by 1,000,000. Example: events at 1000
					// and 1250 with 12 ms of work sleep 238 ms. If dispatch overran the gap, no
					// sleep happens.
					delay_ = (Track_Time[Track_Counter] - Track_Time[Track_Counter-1]) -( (run_end-run_start)/1000000);
					if(delay_ > 0){
						try { Thread.sleep( delay_);} catch (InterruptedException e) {}						
					}
				}
			}
			return null;

		} 

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread once the loop ends by reaching the end, being stopped, or
			// hitting the cap.
			stop_track(ParentWindow);
		} 
	}
}
