package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"DefaultLocale", "ClickableViewAccessibility", "InflateParams"})
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, 
SeekBar.OnSeekBarChangeListener 
{
    public static SoundPool mSoundPool;
    private static DatagramPacket packet;
    private static SensorManager sm;
    private static DatagramSocket socket;
    private AdView adView;
    private ViewGroup.LayoutParams lp;
    public static int effect2 = 0;
    public static int effect3 = 0;
    public static float dpitopx = 1;
    public static int[][][] pad_;
    private static TextView[] key;
    public static Drawable[][][] pad;
    public static Drawable[][] Key_image;
    public static boolean firstTouch;
    public static int[] Stream;
    public static int[] Stream_;
    public static int[] Stream1;         
    private int octaves = 1;
    private int keys = 1;
    private int keys_ = 0;
    private int keys__= 0;
    public boolean playing_track = false;
    public boolean recording_track = false;
    public int[][] Key_image_;
    private float[] Volume;
    private Timer myTimer;
    private Timer myTimer1;
    private SeekBar mSeekBar;
    private LinearLayout ParentWindow;
    private LinearLayout BackWindow;
    private LinearLayout VolumeCnt;
    private LinearLayout RecCnt;
    private LinearLayout Whites_zero;
    private LinearLayout Blacks_zero;
    private FrameLayout Cont_;
    private FrameLayout Cont__;
    private TextView VremeTxt;
    private static RadioButton mRadio1;
    private Vibrator vibra;
    private boolean dont;
    private int back;
    private float trem_level;
    private int trem_delay;
    private boolean Tick;
    private static float[] eff_volume;
    private static float[] eff_volume1;
    private static boolean set_vibrate;
    private String set_channel;
    private boolean set_midi;
    private byte[] midi_note;
    public static float volume;
    private static float old_volume;
    private static int end_b;
    private static int end_w;
    private static int start_b;
    private static int start_w;
    private boolean set_keep;

	// Applies the chosen background and octave layout, then reassigns key images for every visible
	// key. Resets firstTouch and clears dont, and restarts the tremolo timer through setTremolo.
	public void redraw() {
    	switch (back) {
		case 1:
            BackWindow.setBackgroundResource(R.drawable.background);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff77ffff);
			break;
		case 2:
            BackWindow.setBackgroundResource(R.drawable.background1);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff000000);
			break;
		case 3:
            BackWindow.setBackgroundResource(R.drawable.background2);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff000000);
			break;
		case 4:
            BackWindow.setBackgroundResource(R.drawable.background3);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff000000);
			break;
		case 5:
            BackWindow.setBackgroundResource(R.drawable.background4);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff77ffff);
			break;
		case 6:
            BackWindow.setBackgroundResource(R.drawable.background5);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff77ffff);
			break;
		case 7:
			ParentWindow.setBackgroundResource(R.drawable.back_gradient1);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff77ffff);
			break;
		case 8:
			ParentWindow.setBackgroundResource(R.drawable.back_gradient2);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff77ffff);
			break;
		case 9:
			ParentWindow.setBackgroundResource(R.drawable.back_gradient3);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff77ffff);
			break;
		case 10:
			ParentWindow.setBackgroundResource(R.drawable.back_gradient4);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff77ffff);
			break;
		case 11:
			ParentWindow.setBackgroundResource(R.drawable.back_gradient5);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff77ffff);
			break;
		case 12:
			ParentWindow.setBackgroundResource(R.drawable.back_gradient6);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff77ffff);
			break;
		case 13:
			ParentWindow.setBackgroundResource(R.drawable.back_gradient7);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff000000);
			break;
		case 14:
			ParentWindow.setBackgroundResource(R.drawable.back_pattern);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff77ffff);
			break;
		case 15:
			BackWindow.setBackgroundResource(R.drawable.background6);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff000000);
			break;
		case 16:
			BackWindow.setBackgroundResource(R.drawable.background7);
			VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff000000);
			break;
		}
    	// Each octave case sets the visible key index ranges: black keys run start_b..end_b and
    	// white keys run start_w..end_w. Cases outside 1..7 leave the previous ranges in place.
    	switch (octaves) {
		case 1:
			Cont_.setVisibility(android.view.View.GONE);
			Cont__.setVisibility(android.view.View.GONE);
			Whites_zero.setVisibility(android.view.View.GONE);
			Blacks_zero.setVisibility(android.view.View.GONE);
			key[0+59].setVisibility(android.view.View.GONE);
			key[0].setVisibility(android.view.View.GONE);
			start_b = 0+14;
			end_b = 0+20;
			start_w = 0+49;
			end_w = 0+58;
			break;
		case 2:
			Cont_.setVisibility(android.view.View.GONE);
			Cont__.setVisibility(android.view.View.GONE);
			Whites_zero.setVisibility(android.view.View.GONE);
			Blacks_zero.setVisibility(android.view.View.GONE);
			key[0+59].setVisibility(android.view.View.VISIBLE);
			key[0].setVisibility(android.view.View.VISIBLE);
			start_b = 0+14;
			end_b = 0+20;
			start_w = 0+49;
			end_w = 0+59;
			// A layout weight of 31 * 31 = 961 sizes key[0] against its siblings in the same
			// LinearLayout.
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 31 * 31);
			key[0].setLayoutParams(lp);
			break;
		case 3:
			Cont_.setVisibility(android.view.View.GONE);
			Cont__.setVisibility(android.view.View.GONE);
			Whites_zero.setVisibility(android.view.View.VISIBLE);
			Blacks_zero.setVisibility(android.view.View.VISIBLE);
			key[0+59].setVisibility(android.view.View.GONE);
			key[0].setVisibility(android.view.View.GONE);
			start_b = 0+11;
			end_b = 0+20;
			start_w = 0+45;
			end_w = 0+58;
			// 24 * 32 = 768, slightly more than the 745 weight given to Blacks_zero below.
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 24 * 32);
			Whites_zero.setLayoutParams(lp);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 745);
			Blacks_zero.setLayoutParams(lp);
			break;
		case 4:
			Cont_.setVisibility(android.view.View.GONE);
			Cont__.setVisibility(android.view.View.GONE);
			Whites_zero.setVisibility(android.view.View.VISIBLE);
			Blacks_zero.setVisibility(android.view.View.VISIBLE);
			key[0+59].setVisibility(android.view.View.VISIBLE);
			key[0].setVisibility(android.view.View.VISIBLE);
			start_b = 0+11;
			end_b = 0+20;
			start_w = 0+45;
			end_w = 0+59;
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 973);
			key[0].setLayoutParams(lp);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 785);
			Whites_zero.setLayoutParams(lp);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 765);
			Blacks_zero.setLayoutParams(lp);
			break;
		case 5:
			Cont_.setVisibility(android.view.View.VISIBLE);
			Cont__.setVisibility(android.view.View.GONE);
			Whites_zero.setVisibility(android.view.View.VISIBLE);
			Blacks_zero.setVisibility(android.view.View.VISIBLE);
			key[0+59].setVisibility(android.view.View.GONE);
			key[0].setVisibility(android.view.View.GONE);
			start_b = 0+1;
			end_b = 0+20;
			start_w = 0+31;
			end_w = 0+58;
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 24 * 32);
			Whites_zero.setLayoutParams(lp);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 745);
			Blacks_zero.setLayoutParams(lp);
			break;
		case 6:
			Cont_.setVisibility(android.view.View.GONE);
			Cont__.setVisibility(android.view.View.VISIBLE);
			Whites_zero.setVisibility(android.view.View.VISIBLE);
			Blacks_zero.setVisibility(android.view.View.VISIBLE);
			key[0+59].setVisibility(android.view.View.GONE);
			key[0].setVisibility(android.view.View.GONE);
			start_b = 0+11;
			end_b = 0+30;
			start_w = 0+45;
			end_w = 0+73;
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 24 * 32);
			Whites_zero.setLayoutParams(lp);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 745);
			Blacks_zero.setLayoutParams(lp);
			break;
		case 7:
			Cont_.setVisibility(android.view.View.VISIBLE);
			Cont__.setVisibility(android.view.View.VISIBLE);
			Whites_zero.setVisibility(android.view.View.VISIBLE);
			Blacks_zero.setVisibility(android.view.View.VISIBLE);
			key[0+59].setVisibility(android.view.View.GONE);
			key[0].setVisibility(android.view.View.GONE);
			start_b = 0+1;
			end_b = 0+30;
			start_w = 0+31;
			end_w = 0+73;
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 24 * 32);
			Whites_zero.setLayoutParams(lp);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 745);
			Blacks_zero.setLayoutParams(lp);
			break;
		}
 
    	// Black keys 1..10 take images from set keys_, 11..20 from set keys and 21 and up from set
    	// keys__. Index 1 of the middle dimension of pad and pad_ holds the black-key pair.
    	for(int g = start_b; g <= end_b; g++) {
    		if (g <= 0+10) {
                Key_image[g][0] = pad[keys_][1][0];
                Key_image[g][1] = pad[keys_][1][1];
                Key_image_[g][0] = pad_[keys_][1][0];
                Key_image_[g][1] = pad_[keys_][1][1];
    		}
    		if (g > 0+10 && g <= 0+20) {
                Key_image[g][0] = pad[keys][1][0];
                Key_image[g][1] = pad[keys][1][1];
                Key_image_[g][0] = pad_[keys][1][0];
                Key_image_[g][1] = pad_[keys][1][1];
    		}
    		if (g > 0+20) {
                Key_image[g][0] = pad[keys__][1][0];
                Key_image[g][1] = pad[keys__][1][1];
                Key_image_[g][0] = pad_[keys__][1][0];
                Key_image_[g][1] = pad_[keys__][1][1];
    		}
    		// Slot 0 of Key_image_ is used as the resting image, so every visible key is redrawn
    		// in its unpressed state.
    		key[g].setBackgroundResource(Key_image_[g][0]);
    	}

        // White keys up to 44 use keys_, 45..59 use keys and 60 and up use keys__, with index 0 of
        // the middle dimension selecting the white-key pair.
        for(int g = start_w; g <= end_w; g++) {
    		if (g <= 0+44) {
                Key_image[g][0] = pad[keys_][0][0];
                Key_image[g][1] = pad[keys_][0][1];
                Key_image_[g][0] = pad_[keys_][0][0];
                Key_image_[g][1] = pad_[keys_][0][1];
    		}
    		if (g > 0+44 && g <= 0+59) {
                Key_image[g][0] = pad[keys][0][0];
                Key_image[g][1] = pad[keys][0][1];
                Key_image_[g][0] = pad_[keys][0][0];
                Key_image_[g][1] = pad_[keys][0][1];
    		}
    		if (g > 0+59) {
                Key_image[g][0] = pad[keys__][0][0];
                Key_image[g][1] = pad[keys__][0][1];
                Key_image_[g][0] = pad_[keys__][0][0];
                Key_image_[g][1] = pad_[keys__][0][1];
    		}
    		key[g].setBackgroundResource(Key_image_[g][0]);
    	}

    	// Restarting the tremolo here makes it pick up any change to effect3 or trem_delay made
    	// before the redraw.
    	setTremolo();
        firstTouch = true;
        dont = false;
    }

    // Releases the sound pool, socket, timers, sensor listener and ad view. The process is killed
    // unless dont is set, and dont is set just before another of the app's screens or dialogs is
    // opened.
    @Override public void onDestroy() {
	    try {
            // Wrapped in a try because mSoundPool is static and may already be null.
            mSoundPool.release();
	    	mSoundPool = null;
	    }
	    catch (Exception ignored) {}
	    if(socket != null) socket.close();
	    playing_track = false;
	    recording_track = false;

		if (myTimer != null) {
			// purge then cancel stops both timers, so no tick can run against the released sound
			// pool.
			myTimer.purge();
			myTimer.cancel();
			myTimer = null;
			recording_track = false;
			playing_track = false;
		}
		if (myTimer1 != null) {
			myTimer1.purge();
			myTimer1.cancel();
			myTimer1 = null;
		}

		try {
			sm.unregisterListener(this);
		} catch (Exception ignored) {}
		if (adView != null) adView.destroy();
	    super.onDestroy();
	    if (!dont) android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onPause() {
	    if (adView!=null)adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
	    if (adView!=null)adView.resume();
        super.onResume();
	    setTremolo();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

    @Override
    public void onStop() {
	    super.onStop();
	    // Playback or recording is stopped when the screen goes away, unless set_keep is on.
	    if (!set_keep && (playing_track || recording_track)) {
            stop_track(ParentWindow);
        }
    }
    
    @Override
    public void onBackPressed() {
    	// Clearing dont lets onDestroy kill the process on a normal back exit.
    	dont = false;
    	super.onBackPressed();
    }
    
	public void effx(View view) {
		dont = true;
		startActivity(new Intent(getBaseContext(), myEffects.class));
	}
	
	public void about (View view) throws InterruptedException {
		dont = true;
		startActivity(new Intent(getBaseContext(), myAbout.class));
	}
	
	// The context must be an Activity, otherwise the cast throws ClassCastException.
	public static final void rotate(boolean portrait, Context context) { 
	     if (portrait) { 
	          ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
	     } else { 
	          ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
	     } 
	}
	
	public void menu(View view) {
		this.openOptionsMenu();
	}

	// mRadio1 is static, so this fails with a NullPointerException if it was never assigned.
	public static void set() {
		mRadio1.setChecked(true);
	}
	  
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
        {
	    case R.id.load_set:
	    	// Every item that leaves this screen sets dont first, so onDestroy does not kill the
	    	// process while the app is still in use. Only Exit clears it.
	    	dont = true;
	    	Load();
	        break;
	    case R.id.save_set:
	    	dont = true;
	    	Save();
	        break;
	    case R.id.tone_effect:
	    	dont = true;
	    	startActivity(new Intent(getBaseContext(), myEffects.class));
	        break;
		case R.id.settings:
			dont = true;
	    	startActivity(new Intent(getBaseContext(), Settings.class));
	        break;
	    case R.id.about:
	    	dont = true;
	    	startActivity(new Intent(getBaseContext(), myAbout.class));
	        break;
	    case R.id.exit:
			dont = false;
		    finish();
	        break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
	}
	
	@Override
	public void openOptionsMenu() {
	    Configuration config = getResources().getConfiguration();
	    // On screens larger than SCREENLAYOUT_SIZE_LARGE, the configuration is briefly reported as
	    // LARGE so the options menu opens, then the real value is restored.
	    if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >
	         Configuration.SCREENLAYOUT_SIZE_LARGE)  {
	        int originalScreenLayout = config.screenLayout;
	        config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	        super.openOptionsMenu();
	        config.screenLayout = originalScreenLayout;
	    } else {
	        super.openOptionsMenu();
	    }
	}
	
	@Override 
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == mSeekBar && fromUser) {
			// The volume curve is squared. For example, progress 50 gives 0.25 and progress 100
			// gives 1.0.
			volume = (float) Math.pow(progress/100.00f, 2.00);
			old_volume = volume;
			// A short buzz when the slider hits either end gives tactile feedback. Failures are
			// ignored.
			if ((progress == 0 || progress == 100) && set_vibrate) {
				try {
                	vibra.vibrate(33);
                }
                catch(Exception ignored) {}
			}
			if (set_midi) {
				// MIDI control change, controller 7 (channel volume)
				midi_note[0] = (byte) (Byte.decode(set_channel)|(byte) 0xffffffB0);
            	midi_note[1] = (byte) 0x07;
            	// Maps 0..100 to MIDI 0..127. For example, progress 50 gives 63, because the value
            	// is truncated.
            	midi_note[2] = (byte) (127.00f*progress/100.00f);
            	packet.setData(midi_note);
            	try {
					socket.send(packet);
				} catch (IOException ignored) {}
            }
        }
	}
	
	// The tremolo runs only when effect3 is 1 or 3. Any existing timer is cancelled first, so
	// there is never more than one running.
	public void setTremolo() {
    	if(effect3 == 1 || effect3 == 3) {
    		if (myTimer1 != null) {
    			myTimer1.purge();
    			myTimer1.cancel();
    			myTimer1 = null;
    		}
    		myTimer1 = new Timer();
			TimerTask tajmer = new TimerTask() {
			@Override
			public void run() {
			try {
				if (Tick) {
					// Streams 1..73 are touched and index 0 is skipped. Every other tick restores
					// full volume, and the ticks in between scale it by trem_level.
					for(int s = 1; s < 74; s++) {

						if (effect3 == 1 || effect3 == 3) {
        					mSoundPool.setVolume(Stream[s], Volume[s], Volume[s]);
        					// Stream_ is adjusted only when effect3 is 3, since that is the only
        					// value above 1 that reaches this line.
        					if(effect3 > 1) mSoundPool.setVolume(Stream_[s], Volume[s],Volume[s]);
        					if (effect2 == 3) mSoundPool.setVolume(Stream1[s], Volume[s]*eff_volume[effect3], Volume[s]*eff_volume[effect3]);
                            if (effect2 == 4) mSoundPool.setVolume(Stream1[s], Volume[s]*eff_volume1[effect3], Volume[s]*eff_volume1[effect3]);
						}
					}
					Tick = false;
				}
				else {
					for(int s = 1; s < 74; s++) {
						if (effect3 == 1 || effect3 == 3) {
							mSoundPool.setVolume(Stream[s], Volume[s]*trem_level, Volume[s]*trem_level);
							if(effect3 > 1) mSoundPool.setVolume(Stream_[s], Volume[s]*trem_level,Volume[s]*trem_level);
							if (effect2 == 3) mSoundPool.setVolume(Stream1[s], Volume[s]*eff_volume[effect3]*trem_level, Volume[s]*eff_volume[effect3]*trem_level);
							if (effect2 == 4) mSoundPool.setVolume(Stream1[s], Volume[s]*eff_volume1[effect3]*trem_level, Volume[s]*eff_volume1[effect3]*trem_level);
						}
					}
					Tick = true;
				}
			} catch (Exception ignored) {}
			}
			};
			// trem_delay must be positive or scheduleAtFixedRate throws IllegalArgumentException.
			// One full tremolo cycle spans two periods.
			myTimer1.scheduleAtFixedRate(tajmer, 0, trem_delay);
    	} else {
    		if (myTimer1 != null) {
    			myTimer1.purge();
    			myTimer1.cancel();
    			myTimer1 = null;
    		}
    	}
    }

	// Toggles between the volume and record panels, animating one in and the other out.
	public void swap(View view) {
		if(VolumeCnt.getVisibility() == android.view.View.GONE) {
			Animation animationIn = AnimationUtils.loadAnimation(this,R.anim.sv_app_enter);
			Animation animationOut = AnimationUtils.loadAnimation(this,R.anim.sv_app_exit);
			VolumeCnt.startAnimation(animationIn);
			RecCnt.startAnimation(animationOut);
			RecCnt.setVisibility(android.view.View.GONE);
			VolumeCnt.setVisibility(android.view.View.VISIBLE);
			// The Badge and swap button are raised again after the panel so they stay on top and
			// remain tappable.
			VolumeCnt.bringToFront();
			((LinearLayout)findViewById(R.id.Badge)).bringToFront();
			((ImageView)findViewById(R.id.Button_Swap)).bringToFront();
			} else {
			Animation animationOut = AnimationUtils.loadAnimation(this,R.anim.sv_app_exit);
			Animation animationIn = AnimationUtils.loadAnimation(this,R.anim.sv_app_enter);
			VolumeCnt.startAnimation(animationOut);
			RecCnt.startAnimation(animationIn);
			VolumeCnt.setVisibility(android.view.View.GONE);
			RecCnt.setVisibility(android.view.View.VISIBLE);
			RecCnt.bringToFront();
			((LinearLayout)findViewById(R.id.Badge)).bringToFront();
			((ImageView)findViewById(R.id.Button_Swap)).bringToFront();
			}
	}
}
