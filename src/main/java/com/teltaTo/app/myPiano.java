package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Timer;

@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility", "InflateParams" })
public class myPiano extends Activity implements SensorEventListener,View.OnTouchListener,SeekBar.OnSeekBarChangeListener
{

	private FrameLayout Cont__;
	public static Context mContext;
	
	private ViewGroup.LayoutParams lp;
	
	public static LinearLayout space;
	public static LinearLayout space_;

	private LinearLayout BackWindow;
	private LinearLayout ParentWindow;

	private ImageView Button_Play;
	private ImageView Button_Rec;
 
	private LinearLayout VolumeCnt;
	private LinearLayout RecCnt;
	private TextView VremeTxt;
	
	public static RadioButton mRadio;
	private static RadioButton mRadio1;
	
	
	public static int instrument__ = 0;
	public static int instrument_ = 0;
	public static int instrument = 0;
	
	public static int effect1 = 0;
	public static int effect2 = 0;
	public static int effect3 = 0;

	public static int octave1 = 1;
	public static int octave = 1;
	public static int octaves_ = 1;
	public static int octaves__ = 3;
	public static int dback = 1;

	public Dialog dl1;
	
	final Handler mHandler = new Handler();
	final Handler iHandler = new Handler();
	public static Dialog dl;
	
	// Every per-key array holds 74 entries so one key index can be used in all of them; an index
	// of 74 or more throws.
	public int[][] Key = new int[74][5];
	public int[] Key_sound = new int[74];
	public int [][]Key_image_ = new int [74][2];
	
	// The recorded track keeps at most 1000 events, split over these four parallel arrays, all
	// indexed by Track_Counter.
	public long[] Track_Time = new long [1000];
	public float[] Track_Note = new float [1000];
	public long[] Track_TimeOff = new long [1000];
	public float[] Track_Volume = new float [1000];
	private float[] Volume = new float [74];
	private float[] Volume_ = new float [74];
	
	private myLinearLayout mButton;
	public static int width = 0;
	public static int widtho = 0;
	public static float dpitopx = 1;

	public static int[][][] pad_ = new int [9][2][2];

	private static TextView[] key = new TextView[74];
	public static Drawable[][][] pad = new Drawable[9][2][2];
	public static Drawable[][] Key_image = new Drawable[74][2];
	public static boolean firstTouch = true;
	public static boolean[] Key_enabled = new boolean [74];
	public static boolean[] Key_pressed = new boolean [74];
	// 23 rows of 9 sounds; the 9 matches the first dimension of pad and pad_.
	public static int[][] pad_sounds = new int [23][9];
	public static int[] Stream = new int [74];
	public static int[] Stream_ = new int [74]; 
	public static int[] Stream1 = new int [74];
	
	private int octaves = 1;
	private int keys = 1;
	private int keys_ = 0;
	private int keys__ = 0;
	private float offset = 1f;

	// Four volume factors, one per effect setting, chosen by the same index.
	private static float [] eff_volume = new float []{0.6f, 0.6f, 1f, 1f, };
	private static float [] eff_volume1 = new float []{0.9f, 0.9f, 1f, 1f, };
	
	// Parallel to Note and both sized 74 like the per-key arrays; index 0 is a placeholder, so
	// real keys start at 1.
	public static byte[] MIDI = new byte[] {0,30, 32, 34, 37, 39, 42, 44, 46, 49, 51, 54, 56, 58, 61, 63, 66, 68, 70, 73, 75, 78, 80, 82, 85, 87, 90, 92, 94, 97, 99,29, 31, 33, 35, 36, 38, 40, 41, 43, 45, 47, 48, 50, 52, 53, 55, 57, 59, 60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77,77, 79, 81, 83, 84, 86, 88, 89, 91, 93, 95, 96, 98, 100};    
	// Playback rate for each key, used as a pitch factor; a rate of 2.0 plays one octave above the
	// base sample.
	public static float Note[] = {    0.0f , 0.5297315f, 0.594603f, 0.6674207f, 0.7936988f, 0.8908987f, 1.059463f, 1.1892061f, 1.3348377f, 1.5873978f, 1.7817941f, 0.5297316f, 0.5946031f, 0.6674208f, 0.7936989f, 0.8908988f, 1.0594631f, 1.1892062f, 1.3348378f, 1.5873979f, 1.7817942f, 0.5297317f, 0.5946032f, 0.6674209f, 0.793699f, 0.8908989f, 1.0594633f, 1.1892064f, 1.3348379f, 1.587398f, 1.7817943f, 0.4999999f, 0.5612295f, 0.6299595f, 0.7071045f, 0.7491507f, 0.8408957f, 0.9438726f, 0.9999999f, 1.1224589f, 1.2599189f, 1.4142126f, 1.498305f, 1.6817914f, 1.887752f, 0.5f, 0.5612296f, 0.6299596f, 0.7071046f, 0.7491508f, 0.8408958f, 0.9438727f, 1.0f, 1.122459f, 1.259919f, 1.4142127f, 1.4983051f, 1.6817915f, 1.8877522f, 2.0f, 0.5000001f, 0.5612297f, 0.6299597f, 0.7071047f, 0.7491509f, 0.8408959f, 0.9438728f, 1.0000001f, 1.1224592f, 1.2599192f, 1.4142128f, 1.4983052f, 1.6817917f, 1.8877523f};
	// Holds a second copy of the same rates, so Note can be changed at runtime and later reset
	// from these values.
	public static float Note_Backup[] = {    0.0f , 0.5297315f, 0.594603f, 0.6674207f, 0.7936988f, 0.8908987f, 1.059463f, 1.1892061f, 1.3348377f, 1.5873978f, 1.7817941f, 0.5297316f, 0.5946031f, 0.6674208f, 0.7936989f, 0.8908988f, 1.0594631f, 1.1892062f, 1.3348378f, 1.5873979f, 1.7817942f, 0.5297317f, 0.5946032f, 0.6674209f, 0.793699f, 0.8908989f, 1.0594633f, 1.1892064f, 1.3348379f, 1.587398f, 1.7817943f, 0.4999999f, 0.5612295f, 0.6299595f, 0.7071045f, 0.7491507f, 0.8408957f, 0.9438726f, 0.9999999f, 1.1224589f, 1.2599189f, 1.4142126f, 1.498305f, 1.6817914f, 1.887752f, 0.5f, 0.5612296f, 0.6299596f, 0.7071046f, 0.7491508f, 0.8408958f, 0.9438727f, 1.0f, 1.122459f, 1.259919f, 1.4142127f, 1.4983051f, 1.6817915f, 1.8877522f, 2.0f, 0.5000001f, 0.5612297f, 0.6299597f, 0.7071047f, 0.7491509f, 0.8408959f, 0.9438728f, 1.0000001f, 1.1224592f, 1.2599192f, 1.4142128f, 1.4983052f, 1.6817917f, 1.8877523f};

	private short[] buffer;	 
	private short[] buffer1;	        
	private short[] bufferl; 
	private short[] bufferr;
	private short[] buffern;
	private short[] buffere;
	public static SoundPool mSoundPool;
    private static HashMap<Integer, Integer> mSoundPoolMap;
    private static AudioManager  mAudioManager;
    private static SensorManager sm;
    private static DatagramSocket socket;
    private static DatagramPacket packet;
    private static InetAddress address;
    
    private String set_keys	= "1";
    private String set_patch	= "0";
    private String set_keys_ = "0";
    private String set_keys__ = "0";
    private String set_patch_ = "0";
    private String set_patch__ = "0";
    private String set_octaves	= "1";
    private String set_octaves_ = "1";
    private String set_octaves__ = "3";
    private String set_channel = "0";
    
    // Settings are kept as strings, as stored, and turned into the int fields below such as delay
    // and sensorv.
    private String set_delay 	= "500";
    private String set_sensorv 	= "50";
    private String set_sensorp 	= "50";
    // The default of 4 matches poly and lastPoliphony, so the first comparison sees no change.
    private String set_poliphony	= "4";
    private String set_background= "1";
    private String set_dbackground= "1";
    private String set_trem_delay = "100";
    private String set_after_level = "33";
    private String set_trem_level= "33";
    private static boolean set_stereo = true;
    private static boolean set_vibrate = false;
    private static boolean set_keypresses = true;
    private static boolean set_aftertouch = false;
    private boolean set_alternative  = false;
    private boolean set_broadcast = false;
    private boolean set_instrument  = true;
    private static boolean set_advanced = false;
    private boolean set_velocity = false;
    private boolean set_vibrato = false;
    private boolean set_names_  = false;
    private boolean set_names1 = false;
    private boolean set_sensor	= false;
    private boolean set_screen	= true;
    private boolean set_names	= false;
    private boolean set_rate	= false;
    static boolean set_fullscreen	= true;
    private boolean set_keep	= false;
    private boolean set_loop	= false;
    private boolean set_midi	= false;
    private boolean set_agc		= false;
    
    private boolean Tick		= false;
    
    private boolean dont		= false;
    private boolean SD			= false;
	
	private SeekBar mSeekBar;

	private int time	= -1;	
	private static long delay_	= 0;
	private FrameLayout Cont;
	private FrameLayout Cont_;
	private int delay	= 500;
	private int fingers	= 0;
	private static int action = 0;
	private int sensorv		= 50;
	private int sensorp		= 50;
	private int startValue	= 0;
	private int lastPoliphony = 4;
	// The last* fields hold the values last applied, so a change in settings can be detected by
	// comparing.
	private int lastOctaves__ = 3;
	private int lastOctaves_ = 1;
	private int lastPatch__ = 0;
	private int lastPatch_ = 0;
	private int lastPatch = 0;
	private long run_start	= 0;
	private long run_end	= 0;

    private int poly		= 4;
    private int back	= 1;

	private int delta_ms	= 0;
	private Timer myTimer;
	private Timer myTimer1;
	public boolean err		= false;
	public boolean running	= false;
	public boolean recording = false;
	public boolean firstStart = true;
	// The ranges start_b to end_b and start_w to end_w give the first and last key indexes of the
	// black and white rows.
	private static int end_b = 20;
	private static int end_w = 58;
	private static int start_b = 11;
	private static int start_w = 45;
	
	public boolean playing_track = false;
	public boolean recording_track = false;
	
	public String path		= "";
	public String filename	= "";
	private AdView adView;
	
    public int Track_Counter = 0;
   
	private int buffersize	= 0;
	private Vibrator     vibra;
	private byte[] buf;
	
	// Three bytes make one short MIDI message: status, note and velocity.
	private byte[] midi_note = new byte[3];
	// send_velocity is 127, the highest MIDI velocity.
	private byte send_channel = 1;
	private byte send_velocity = 127;
	
	// A set_after_level of "33" maps to 0.33, a fraction of full volume.
	private float after_level = 0.33f;
	private float trem_level = 0.33f;
	private int trem_delay = 100;
	private float pressure = 1f;
	public static float volume = 0.93f;
	// Holds the volume before the last change so it can be put back.
	private static float old_volume = 0.93f;
	
	private LinearLayout ad;
    
    private LinearLayout Whites_zero;
    private LinearLayout Blacks_zero;

	// RIFF/WAVE header
	private byte[] header = new byte[] {
				'R','I','F','F',52,(byte) 177,2,00,'W','A','V','E','f','m','t',' ',
				16,00,00,00,01,00,01,00,68,(byte) 172,00,00,(byte) 136,88,1,00,2,00,16,00,
				'd','a','t','a',16,(byte) 177,2,00,00};
	// MIDI tempo, SMPTE/key and time signature meta events
	private byte[] header2 = new byte[] {
				0,
				(byte) 255,
				'Q',
				0x03,
				0x07,
				(byte) 161,
				0x20,
				00,
				(byte) 255,
				'Y',
				0x02,
				00,
				00,
				00,
				(byte) 255,
				'X',
				0x04,
				0x04,2,0x30,8,00,
				(byte) 192};
	
	// MIDI file header followed by the start of the track chunk
	private byte[] header1 = new byte[] {
				'M','T','h','d',00,00,00,06,00,00,00,01,00,16,
				'M','T','r','k',00,00};

	// end of track meta event
	private byte[] footer = new byte[] {1,(byte) 255,0x2F,0x00};
	
	// Runs through mHandler, which is made on the activity's creating thread, so the TextView is
	// touched on that thread.
	private final Runnable mUpdate = new Runnable() {
		public void run() {
			
			// A time below zero stands for no running count, so the label is reset, not formatted.
			if (time<0)
				VremeTxt.setText("0:00");
			else
				VremeTxt.setText(String.format("%01d", time/60) + ":" + String.format("%02d", time-(time/60)*60));
		}
	};
	// The immersive flags need a newer API level than the lint check assumes, so its warning is
	// silenced here.
	@SuppressLint({ "NewApi", "InlinedApi" })
	private final Runnable iUpdate = new Runnable() {
		public void run() {
			
			// Immersive sticky mode hides the navigation bar, but the system can clear it, so this
			// runnable reposts itself every second to set the flags again.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			// The loop stops as soon as set_fullscreen is false, because the runnable is only
			// re-queued while the flag holds.
			if(set_fullscreen)
				iHandler.postDelayed(iUpdate, 1000);
		}
	};
}
