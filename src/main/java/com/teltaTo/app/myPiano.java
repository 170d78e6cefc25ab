/*
 * Turns a multi-touch view into playable piano keys. onCreate binds 74 key views, skin drawables
 * and raw sound ids. onStart reads the preferences and reloads the SoundPool through initSounds
 * and the load task when the sound settings change. onTouch hit-tests every pointer against key
 * rectangles cached by getCoords, then plays and releases keys, records events and can send 3-byte
 * MIDI messages over UDP broadcast. A recorded track is four parallel 1000-slot arrays that
 * play_track_task replays, the save dialogs write as serialized arrays or as a MIDI file, and
 * Import_MIDI fills from a MIDI file. The sampler records two seconds of microphone audio (rec),
 * writes nine processed WAV files (sav) and reloads them as instrument 10.
 */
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
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import android.graphics.Color;
import android.hardware.Sensor;
import android.widget.Toast;
import java.util.List;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import java.io.IOException;
import java.util.TimerTask;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import java.io.FileOutputStream;
import java.util.ArrayList;
import android.os.Environment;
import android.widget.CheckBox;
import java.util.Collections;
import java.util.Comparator;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.view.View.OnClickListener;
import android.widget.TextView.OnEditorActionListener;
import java.io.ObjectOutputStream;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.hardware.SensorEvent;
import android.os.AsyncTask;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.widget.ProgressBar;

/**
 * The activity listens to three inputs itself: accelerometer events move the master volume and the
 * rate of every key (onSensorChanged), touches on the key container play and release keys
 * (onTouch), and the slider sets the master volume (onProgressChanged).
 */
@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility", "InflateParams" })
public class myPiano extends Activity implements SensorEventListener,View.OnTouchListener,SeekBar.OnSeekBarChangeListener
{

	// Container of the upper key row. getCoords adds its top to black keys above index 20 and
	// white keys above index 59, and redraw shows it only for layouts 6 and 7.
	private FrameLayout Cont__;
	// Context stored by initSounds. addSound loads raw resources and files from its files
	// directory through it, so initSounds must run before any addSound call.
	public static Context mContext;
	
	// Scratch layout parameters that redraw rebuilds for each weight it applies; the field is only
	// a holder between construction and setLayoutParams.
	private ViewGroup.LayoutParams lp;
	
	public static LinearLayout space;
	public static LinearLayout space_;

	// ParentWindow takes the gradient and pattern backgrounds of modes 7 to 14 and the
	// keep-screen-on flag; BackWindow takes the picture backgrounds of modes 1 to 6, 15 and 16.
	private LinearLayout BackWindow;
	private LinearLayout ParentWindow;

	// Transport icons. Both switch to their pressed images while a track records or plays, and
	// stop_track puts the plain images back.
	private ImageView Button_Play;
	private ImageView Button_Rec;
 
	// VolumeCnt and RecCnt share one place on screen. swap shows one and hides the other, and
	// loading a track calls swap when RecCnt is hidden so the transport buttons become visible.
	private LinearLayout VolumeCnt;
	private LinearLayout RecCnt;
	// Elapsed-time readout, written only by mUpdate on the main thread.
	private TextView VremeTxt;
	
	// When mRadio is checked, settings opens the instrument list; otherwise it starts the sampler
	// dialog. mRadio1 is toggled after a sample is loaded from a file, and the static set() checks
	// it.
	public static RadioButton mRadio;
	private static RadioButton mRadio1;
	
	
	// Instrument index for each key row, used as the first index into pad_sounds by the load task:
	// instrument_ fills sound slots 0 to 2, instrument slots 3 to 5, and instrument__ slots 6 to
	// 8. The value 10 means the recorded sample files instead of raw resources.
	public static int instrument__ = 0;
	public static int instrument_ = 0;
	public static int instrument = 0;
	
	// Effect selectors read on every key press. effect1 is added to 3*octave to pick one of a
	// row's three loaded variants. effect2 picks the play mode (0 to 4). effect3 turns on the
	// tremolo timer (1 or 3) and a doubled stream (above 1). This class only resets them to 0 in
	// onCreate.
	public static int effect1 = 0;
	public static int effect2 = 0;
	public static int effect3 = 0;

	// octave is the row (0, 1 or 2) of the key onTouch is handling, and octave1 is the same value
	// for play_track_task. octaves_ and octaves__ choose which column group of pad_sounds the
	// lower and upper rows load.
	public static int octave1 = 1;
	public static int octave = 1;
	public static int octaves_ = 1;
	public static int octaves__ = 3;
	// Dialog background colour, 1 to 8, read by setback and Show_Toast; any other value leaves the
	// layout's own background.
	public static int dback = 1;

	// dl1 holds the confirmation or info box and dl the main list dialog. Listeners reach them
	// through these fields, so opening a new one replaces the reference the earlier listeners will
	// use.
	public Dialog dl1;
	
	// Both handlers are created on the main thread with the activity. Work posted from timers and
	// background tasks (mUpdate, Press, UnPress) therefore runs where views may be changed.
	// iHandler only carries the immersive-mode refresh.
	final Handler mHandler = new Handler();
	final Handler iHandler = new Handler();
	public static Dialog dl;
	
	// Touch rectangle per key index, filled by getCoords: [1] left, [2] top in key-container
	// coordinates, [3] width, [4] height. Slot [0] is never written. onTouch tests each pointer
	// against it with strict inequalities, so a touch exactly on an edge misses.
	public int[][] Key = new int[74][5];
	public int[] Key_sound = new int[74];
	// Background resource id per key, [0] released and [1] pressed, set by redraw. redraw and
	// stop_track restore keys from the released id.
	public int [][]Key_image_ = new int [74][2];
	
	// A recorded track as four parallel arrays of 1000 slots. Each entry holds a time in ms, a
	// flag (0 press, 1 release), the key's Note_Backup value and a 0..1 volume. A zero time ends
	// the track, so writers leave a zero after the last event and readers stop at the first zero.
	public long[] Track_Time = new long [1000];
	public float[] Track_Note = new float [1000];
	public long[] Track_TimeOff = new long [1000];
	public float[] Track_Volume = new float [1000];
	// Volume_ holds a key's touch level (pressure or track volume). Volume is the level actually
	// given to SoundPool after the master volume, aftertouch or tremolo is applied;
	// onSensorChanged rebuilds Volume from Volume_ when the master volume moves.
	private float[] Volume = new float [74];
	private float[] Volume_ = new float [74];
	
	// The single view that receives all key touches. The key TextViews inside it are hit-tested by
	// position and have no listeners of their own.
	private myLinearLayout mButton;
	public static int width = 0;
	public static int widtho = 0;
	// Screen density, used to turn dp sizes (padding, shadows) into pixels and, in onCreate, the
	// pixel width into dp.
	public static float dpitopx = 1;

	// Resource ids per key skin: [skin 1..8][0 white / 1 black][0 up / 1 down]. pad holds the same
	// images as drawables. Skin 0 is never filled, which is why onStart replaces a 0 in keys_ or
	// keys__ with keys.
	public static int[][][] pad_ = new int [9][2][2];

	// Key views by index. 1..10, 11..20 and 21..30 are the black keys of the lower, middle and
	// upper rows; 31..44, 45..59 and 60..73 are the white keys of the same rows. Index 0 is an
	// extra view that redraw shows, together with 59, only in layouts 2 and 4.
	private static TextView[] key = new TextView[74];
	public static Drawable[][][] pad = new Drawable[9][2][2];
	public static Drawable[][] Key_image = new Drawable[74][2];
	// When true, the next touch or track playback first calls getCoords. redraw sets it again
	// because a layout change moves the keys.
	public static boolean firstTouch = true;
	// Key_enabled is true while a key is up and may start a sound; onTouch clears it on press and
	// sets it on release, so a held key plays once. Key_pressed is rebuilt on every touch event
	// from the current pointers.
	public static boolean[] Key_enabled = new boolean [74];
	public static boolean[] Key_pressed = new boolean [74];
	// Raw sound resource per [instrument][column]. Columns form three groups of three: load always
	// takes 3..5 for the middle row and picks a group for each outer row, and effect1 then picks a
	// column inside a group.
	public static int[][] pad_sounds = new int [23][9];
	// Stream ids returned by playSound for each key. Stream is the main stream, Stream_ the
	// doubled copy when effect3 is above 1, and Stream1 the second voice of effect2 modes 3 and 4.
	// They are kept so volume, rate and tremolo can change while the note sounds.
	public static int[] Stream = new int [74];
	public static int[] Stream_ = new int [74]; 
	public static int[] Stream1 = new int [74];
	
	// Layout mode 1..7 from the preferences. redraw turns it into visible rows and key index
	// ranges, and onTouch uses octaves > 4 to decide whether key 59 takes touches.
	private int octaves = 1;
	// Skin numbers for the middle (keys), lower (keys_) and upper (keys__) rows, used as the first
	// index into pad and pad_.
	private int keys = 1;
	private int keys_ = 0;
	private int keys__ = 0;
	// Base text size for key labels: screen width in dp divided by 35. For example, 1080 px at
	// density 3 is 360 dp, which gives about 10.3.
	private float offset = 1f;

	// Gain factors indexed by effect3 (0..3): eff_volume for the two streams of effect2 mode 3 and
	// eff_volume1 for mode 4. The tremolo timer applies the same factors, so the balance between
	// the voices holds.
	private static float [] eff_volume = new float []{0.6f, 0.6f, 1f, 1f, };
	private static float [] eff_volume1 = new float []{0.9f, 0.9f, 1f, 1f, };
	
	// Note number sent over the network and written to MIDI files for each key index. Import_MIDI
	// searches it to turn a note number back into a key.
	public static byte[] MIDI = new byte[] {0,30, 32, 34, 37, 39, 42, 44, 46, 49, 51, 54, 56, 58, 61, 63, 66, 68, 70, 73, 75, 78, 80, 82, 85, 87, 90, 92, 94, 97, 99,29, 31, 33, 35, 36, 38, 40, 41, 43, 45, 47, 48, 50, 52, 53, 55, 57, 59, 60, 62, 64, 65, 67, 69, 71, 72, 74, 76, 77,77, 79, 81, 83, 84, 86, 88, 89, 91, 93, 95, 96, 98, 100};    
	// Playback rate given to SoundPool for each key index. onSensorChanged overwrites it with
	// tilted values and onStart copies Note_Backup back. Note_Backup must stay unchanged: it is
	// also the value stored in Track_Note and compared by exact float equality when tracks are
	// played, exported and imported.
	public static float Note[] = {    0.0f , 0.5297315f, 0.594603f, 0.6674207f, 0.7936988f, 0.8908987f, 1.059463f, 1.1892061f, 1.3348377f, 1.5873978f, 1.7817941f, 0.5297316f, 0.5946031f, 0.6674208f, 0.7936989f, 0.8908988f, 1.0594631f, 1.1892062f, 1.3348378f, 1.5873979f, 1.7817942f, 0.5297317f, 0.5946032f, 0.6674209f, 0.793699f, 0.8908989f, 1.0594633f, 1.1892064f, 1.3348379f, 1.587398f, 1.7817943f, 0.4999999f, 0.5612295f, 0.6299595f, 0.7071045f, 0.7491507f, 0.8408957f, 0.9438726f, 0.9999999f, 1.1224589f, 1.2599189f, 1.4142126f, 1.498305f, 1.6817914f, 1.887752f, 0.5f, 0.5612296f, 0.6299596f, 0.7071046f, 0.7491508f, 0.8408958f, 0.9438727f, 1.0f, 1.122459f, 1.259919f, 1.4142127f, 1.4983051f, 1.6817915f, 1.8877522f, 2.0f, 0.5000001f, 0.5612297f, 0.6299597f, 0.7071047f, 0.7491509f, 0.8408959f, 0.9438728f, 1.0000001f, 1.1224592f, 1.2599192f, 1.4142128f, 1.4983052f, 1.6817917f, 1.8877523f};
	public static float Note_Backup[] = {    0.0f , 0.5297315f, 0.594603f, 0.6674207f, 0.7936988f, 0.8908987f, 1.059463f, 1.1892061f, 1.3348377f, 1.5873978f, 1.7817941f, 0.5297316f, 0.5946031f, 0.6674208f, 0.7936989f, 0.8908988f, 1.0594631f, 1.1892062f, 1.3348378f, 1.5873979f, 1.7817942f, 0.5297317f, 0.5946032f, 0.6674209f, 0.793699f, 0.8908989f, 1.0594633f, 1.1892064f, 1.3348379f, 1.587398f, 1.7817943f, 0.4999999f, 0.5612295f, 0.6299595f, 0.7071045f, 0.7491507f, 0.8408957f, 0.9438726f, 0.9999999f, 1.1224589f, 1.2599189f, 1.4142126f, 1.498305f, 1.6817914f, 1.887752f, 0.5f, 0.5612296f, 0.6299596f, 0.7071046f, 0.7491508f, 0.8408958f, 0.9438727f, 1.0f, 1.122459f, 1.259919f, 1.4142127f, 1.4983051f, 1.6817915f, 1.8877522f, 2.0f, 0.5000001f, 0.5612297f, 0.6299597f, 0.7071047f, 0.7491509f, 0.8408959f, 0.9438728f, 1.0000001f, 1.1224592f, 1.2599192f, 1.4142128f, 1.4983052f, 1.6817917f, 1.8877523f};

	// Sampler buffers of 16-bit samples. buffer holds the recording and buffer1 one AudioRecord
	// read. bufferl holds the 8 kHz capture, buffern the processed dry sample, and bufferr and
	// buffere the copies that rsave and esave mix delayed taps into.
	private short[] buffer;	 
	private short[] buffer1;	        
	private short[] bufferl; 
	private short[] bufferr;
	private short[] buffern;
	private short[] buffere;
	// Static so play_delay and play_delay_, which are static classes, can play through playSound.
	// It is released and recreated when polyphony, instruments or octave banks change.
	public static SoundPool mSoundPool;
    // Maps sound slot 0..8 to the sample id returned by SoundPool.load; playSound looks slots up
    // here.
    private static HashMap<Integer, Integer> mSoundPoolMap;
    private static AudioManager  mAudioManager;
    private static SensorManager sm;
    // UDP socket bound in onStart to local port 9002 with broadcast enabled, and one reusable
    // packet aimed at port 9000 of the broadcast address. Every MIDI message rewrites midi_note
    // and sends this packet.
    private static DatagramSocket socket;
    private static DatagramPacket packet;
    private static InetAddress address;
    
    // Raw preference strings. onCreate decodes the defaults written here; onStart replaces them
    // from the shared preferences and decodes them again.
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
    
    // These strings take the same path as the ones above, and each has a matching number that
    // onStart clamps.
    private String set_delay 	= "500";
    private String set_sensorv 	= "50";
    private String set_sensorp 	= "50";
    private String set_poliphony	= "4";
    private String set_background= "1";
    private String set_dbackground= "1";
    private String set_trem_delay = "100";
    private String set_after_level = "33";
    private String set_trem_level= "33";
    // set_stereo and set_advanced are static because the static echo tasks read them from a
    // background thread.
    private static boolean set_stereo = true;
    private static boolean set_vibrate = false;
    private static boolean set_keypresses = true;
    private static boolean set_aftertouch = false;
    // Flags copied in onStart. set_alternative uses the touch size instead of pressure,
    // set_velocity turns either on, set_broadcast sends to every address, and set_instrument
    // decides whether Export_MIDI writes the instrument byte.
    private boolean set_alternative  = false;
    private boolean set_broadcast = false;
    private boolean set_instrument  = true;
    // set_advanced adds a third echo in both echo tasks.
    private static boolean set_advanced = false;
    private boolean set_velocity = false;
    private boolean set_vibrato = false;
    private boolean set_names_  = false;
    private boolean set_names1 = false;
    private boolean set_sensor	= false;
    private boolean set_screen	= true;
    private boolean set_names	= false;
    private boolean set_rate	= false;
    // Static so the dialogs built by the rec and sav tasks can read it when they start.
    static boolean set_fullscreen	= true;
    private boolean set_keep	= false;
    private boolean set_loop	= false;
    private boolean set_midi	= false;
    private boolean set_agc		= false;
    
    // Tremolo phase. The timer in setTremolo flips it on every run, and onSensorChanged reads it
    // so a tilt update keeps the current phase.
    private boolean Tick		= false;
    
    // Set to true before opening another screen of this app and to false for back and exit.
    // onDestroy kills the process only when it is false.
    private boolean dont		= false;
    // When true, the load and save dialogs browse external storage starting at path; a listing
    // that fails resets it to false.
    private boolean SD			= false;
	
	// The volume slider, wired to this activity in onCreate.
	private SeekBar mSeekBar;

	// Seconds counter shown by mUpdate. -1 displays 0:00, and the first timer tick after a start
	// raises it to 0.
	private int time	= -1;	
	// Time play_track_task sleeps before the next event.
	private static long delay_	= 0;
	private FrameLayout Cont;
	private FrameLayout Cont_;
	// Echo spacing in ms for effect2 mode 2, clamped to 1..1000 in onStart.
	private int delay	= 500;
	private int fingers	= 0;
	// Touch action with the pointer index bits removed.
	private static int action = 0;
	// Tilt sensitivity percentages: sensorv scales the volume change and sensorp the pitch change
	// in onSensorChanged.
	private int sensorv		= 50;
	private int sensorp		= 50;
	// Index of the 1000-sample block where save finds the start of the sound; samples before it
	// are dropped.
	private int startValue	= 0;
	// Values the sounds were last loaded with. onStart reloads only when a current value differs
	// from one of these.
	private int lastPoliphony = 4;
	private int lastOctaves__ = 3;
	private int lastOctaves_ = 1;
	private int lastPatch__ = 0;
	private int lastPatch_ = 0;
	private int lastPatch = 0;
	// Nanosecond timestamps around one playback event, used to take the processing time off the
	// next sleep.
	private long run_start	= 0;
	private long run_end	= 0;

    // poly is the SoundPool stream limit; back selects the screen background, 1..16.
    private int poly		= 4;
    private int back	= 1;

	// Milliseconds per MIDI tick, computed by Import_MIDI and used later by its track-click
	// listener.
	private float delta_ms	= 0;
	// myTimer ticks the seconds display during recording and playback; myTimer1 runs the tremolo.
	// Each is cancelled and cleared before it is replaced.
	private Timer myTimer;
	private Timer myTimer1;
	// Result flag written by the rec and sav background tasks and read in their onPostExecute on
	// the main thread.
	public boolean err		= false;
	public boolean running	= false;
	public boolean recording = false;
	public boolean firstStart = true;
	// Inclusive key index ranges that redraw sets for the visible black (start_b..end_b) and white
	// (start_w..end_w) keys. getCoords, onTouch, stop_track and redraw walk only these ranges.
	private static int end_b = 20;
	private static int end_w = 58;
	private static int start_b = 11;
	private static int start_w = 45;
	
	// Transport state; both false means idle. rec_track and play_track start only when both are
	// false.
	public boolean playing_track = false;
	public boolean recording_track = false;
	
	// Current folder of every external-storage dialog. It is empty until a dialog first opens
	// there, then keeps the last folder visited.
	public String path		= "";
	// Base name for the sampler's files ("sample" from recs), also set to the name chosen in the
	// save dialogs so their overwrite listeners can read it back.
	public String filename	= "";
	private AdView adView;
	
    // Next free slot while recording and the current event while playing; stop_track resets it to
    // 0.
    public int Track_Counter = 0;
   
	// Minimum AudioRecord buffer in bytes. Reads use half of it as a count of shorts.
	private int buffersize	= 0;
	private Vibrator     vibra;
	// Bytes of the last MIDI file read by Import_MIDI; its track-click listener parses them later.
	private byte[] buf;
	
	// The three bytes of the MIDI message being sent, wrapped by packet. send_channel comes from
	// set_channel, and becomes 1 when that string does not decode.
	private byte[] midi_note = new byte[3];
	private byte send_channel = 1;
	private byte send_velocity = 127;
	
	// after_level scales a note's volume on release when aftertouch is on, trem_level scales the
	// quiet half of the tremolo, and trem_delay is the tremolo step in ms. onStart clamps both
	// levels to 0..1 and the delay to 1..1000.
	private float after_level = 0.33f;
	private float trem_level = 0.33f;
	private int trem_delay = 100;
	// Touch level of the pointer being handled, 0..1; stays 1 when velocity is off.
	private float pressure = 1f;
	// Master volume 0..1, the square of the slider fraction. old_volume keeps the slider value, so
	// tilt changes are computed from it and not from the last tilted value.
	public static float volume = 0.93f;
	private static float old_volume = 0.93f;
	
	// Holder for the ad banner; its entry animation runs once an ad loads.
	private LinearLayout ad;
    
    // Spacer views before the black and white rows. redraw changes their weights to shift the rows
    // in layouts 3 to 7.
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
	
	// Shows time as minutes and two-digit seconds; for example, 75 gives 1:15. It is posted
	// through mHandler because the timers run on their own threads.
	private final Runnable mUpdate = new Runnable() {
		public void run() {
			
			if (time<0)
				VremeTxt.setText("0:00");
			else
				VremeTxt.setText(String.format("%01d", time/60) + ":" + String.format("%02d", time-(time/60)*60));
		}
	};
	// Re-applies the immersive flags once a second while set_fullscreen is on, since the system
	// can bring the bars back. It stops rescheduling itself once the flag is off.
	@SuppressLint({ "NewApi", "InlinedApi" })
	private final Runnable iUpdate = new Runnable() {
		public void run() {
			
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			if(set_fullscreen)
				iHandler.postDelayed(iUpdate, 1000);
		}
	};

	
	
	@SuppressLint({ "CutPasteId", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window flags and the no-title request come before setContentView, because window
		// features cannot be requested after content is set.
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// Banner added to the Ad slot and loaded with a plain request.
		ad = (LinearLayout) findViewById(R.id.Ad);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); 
		ad.addView(adView);

		AdRequest request = new AdRequest.Builder().build(); 
		adView.loadAd(request);
		adView.setAdListener(new AdListener() 
		{
			@Override
			public void onAdLoaded() 
			{
				ad.startAnimation(AnimationUtils.loadAnimation(myPiano.this, R.anim.ad));
			}
		});
		
		// The slider reports changes to onProgressChanged; onSensorChanged also moves it from
		// code.
		mSeekBar = (SeekBar)findViewById(R.id.SeekBar01);
		mSeekBar.setOnSeekBarChangeListener(this);

		mButton = (myLinearLayout) findViewById(R.id.Container);
		mButton.setOnTouchListener(this);

		space = (LinearLayout) findViewById(R.id.space);
		space_ = (LinearLayout) findViewById(R.id.space_);
		
		VremeTxt = (TextView) findViewById(R.id.VremeTxt);
		ParentWindow = (LinearLayout) findViewById(R.id.Parent);
		BackWindow = (LinearLayout) findViewById(R.id.Background);
		Whites_zero = (LinearLayout) findViewById(R.id.Whites_zero);
		Blacks_zero = (LinearLayout) findViewById(R.id.Blacks_zero);
		VolumeCnt = (LinearLayout) findViewById(R.id.VolumeCnt);
		Cont__ = (FrameLayout) findViewById(R.id.Cont__);
		Cont_ = (FrameLayout) findViewById(R.id.Cont_);
		Cont = (FrameLayout) findViewById(R.id.Cont);
		RecCnt = (LinearLayout) findViewById(R.id.RecCnt);

		Button_Rec = (ImageView) findViewById(R.id.Button_Rec);
		Button_Play = (ImageView) findViewById(R.id.Button_Play);

		// The set_* strings still hold their declared defaults here, because onStart has not run
		// yet. Only polyphony and the dialog background are read from the preferences at this
		// point.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());		
		try {
			octaves_ = Integer.decode(set_octaves_);	
		}
		catch (NumberFormatException error) {
			error.printStackTrace();
			octaves_ = 1;
		}
		
		try {
			octaves__ = Integer.decode(set_octaves__);	
		}
		catch (NumberFormatException error) {
			error.printStackTrace();
			octaves__ = 3;
		}
		
		try {		
			instrument= Integer.decode(set_patch);	
		}
		catch (NumberFormatException error) {
			error.printStackTrace();
			instrument = 0;
		}
		
		try {		
			instrument_= Integer.decode(set_patch_);	
		}
		catch (NumberFormatException error) {
			error.printStackTrace();
			instrument_ = 0;
		}
		try {		
			instrument__= Integer.decode(set_patch__);	
		}
		catch (NumberFormatException error) { 
			error.printStackTrace();
			instrument__ = 0;
		}
		// Polyphony is needed now because initSounds sizes the SoundPool with it.
		try {		
			lastPoliphony = Integer.decode(prefs.getString("set_poliphony", "4"));
		}
		catch (NumberFormatException error) {
			error.printStackTrace();
			lastPoliphony = 4;
		}	
		try {		
			dback = Integer.decode(prefs.getString("set_dbackground", "1"));
		}
		catch (NumberFormatException error) {
			error.printStackTrace();
			dback = 1;
		}	
		try {  
		vibra = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		} catch (Exception e) { }

		// The SoundPool and slot map must exist before the load task at the end of onCreate fills
		// them.
		initSounds(getBaseContext(), lastPoliphony);
		// These copies hold the instrument and octave values the sounds were loaded with. onStart
		// compares the live fields against them and updates them when it reloads.
		lastPatch__ = instrument__;
		lastPatch_ = instrument_;
		lastPatch = instrument;
		lastOctaves_ = octaves_;
		lastOctaves__ = octaves__;
		// Effects start off each time the activity is created.
		effect1 = 0;
		effect2 = 0;
		effect3 = 0;
		// Notes
		key[0] = (TextView) findViewById(R.id.f_2);
		// Each key index is bound to its view in the order that getCoords, onTouch and the MIDI
		// and Note tables use, so changing an id here changes which note that view plays.
		key[1] = (TextView) findViewById(R.id.f_0_);		
		key[2] = (TextView) findViewById(R.id.g_0_);
		key[3] = (TextView) findViewById(R.id.a_0_);
		key[4] = (TextView) findViewById(R.id.c_1_);
		key[5] = (TextView) findViewById(R.id.d_1_);
		key[6] = (TextView) findViewById(R.id.f_1_);
		key[7] = (TextView) findViewById(R.id.g_1_);
		key[8] = (TextView) findViewById(R.id.a_1_);
		key[9] = (TextView) findViewById(R.id.c_2_);
		key[10] = (TextView) findViewById(R.id.d_2_);

		// Middle-row black keys, indexes 11..20.
		key[11] = (TextView) findViewById(R.id.f_0);
		key[12] = (TextView) findViewById(R.id.g_0);
		key[13] = (TextView) findViewById(R.id.a_0);
		key[14] = (TextView) findViewById(R.id.c_1);
		key[15] = (TextView) findViewById(R.id.d_1);
		key[16] = (TextView) findViewById(R.id.f_1);
		key[17] = (TextView) findViewById(R.id.g_1);
		key[18] = (TextView) findViewById(R.id.a_1);
		key[19] = (TextView) findViewById(R.id.c_2);
		key[20] = (TextView) findViewById(R.id.d_2);

		// Upper-row black keys, indexes 21..30.
		key[21] = (TextView) findViewById(R.id.f_0__);
		key[22] = (TextView) findViewById(R.id.g_0__);
		key[23] = (TextView) findViewById(R.id.a_0__);
		key[24] = (TextView) findViewById(R.id.c_1__);
		key[25] = (TextView) findViewById(R.id.d_1__);
		key[26] = (TextView) findViewById(R.id.f_1__);
		key[27] = (TextView) findViewById(R.id.g_1__);
		key[28] = (TextView) findViewById(R.id.a_1__);
		key[29] = (TextView) findViewById(R.id.c_2__);
		key[30] = (TextView) findViewById(R.id.d_2__);

		// Lower-row white keys, indexes 31..44.
		key[31] = (TextView) findViewById(R.id.f0_);
		key[32] = (TextView) findViewById(R.id.g0_);
		key[33] = (TextView) findViewById(R.id.a0_);
		key[34] = (TextView) findViewById(R.id.b0_);
		key[35] = (TextView) findViewById(R.id.c1_);
		key[36] = (TextView) findViewById(R.id.d1_);
		key[37] = (TextView) findViewById(R.id.e1_);
		key[38] = (TextView) findViewById(R.id.f1_);
		key[39] = (TextView) findViewById(R.id.g1_);
		key[40] = (TextView) findViewById(R.id.a1_);
		key[41] = (TextView) findViewById(R.id.b1_);
		key[42] = (TextView) findViewById(R.id.c2_);
		key[43] = (TextView) findViewById(R.id.d2_);
		key[44] = (TextView) findViewById(R.id.e2_);

		// Middle-row white keys, indexes 45..59.
		key[45] = (TextView) findViewById(R.id.f0);
		key[46] = (TextView) findViewById(R.id.g0);
		key[47] = (TextView) findViewById(R.id.a0);
		key[48] = (TextView) findViewById(R.id.b0);
		key[49] = (TextView) findViewById(R.id.c1);
		key[50] = (TextView) findViewById(R.id.d1);
		key[51] = (TextView) findViewById(R.id.e1);
		key[52] = (TextView) findViewById(R.id.f1);
		key[53] = (TextView) findViewById(R.id.g1);
		key[54] = (TextView) findViewById(R.id.a1);
		key[55] = (TextView) findViewById(R.id.b1);
		key[56] = (TextView) findViewById(R.id.c2);
		key[57] = (TextView) findViewById(R.id.d2);
		key[58] = (TextView) findViewById(R.id.e2);
		key[59] = (TextView) findViewById(R.id.f2);

		// Upper-row white keys, indexes 60..73.
		key[60] = (TextView) findViewById(R.id.f0__);
		key[61] = (TextView) findViewById(R.id.g0__);
		key[62] = (TextView) findViewById(R.id.a0__);
		key[63] = (TextView) findViewById(R.id.b0__);
		key[64] = (TextView) findViewById(R.id.c1__);
		key[65] = (TextView) findViewById(R.id.d1__);
		key[66] = (TextView) findViewById(R.id.e1__);
		key[67] = (TextView) findViewById(R.id.f1__);
		key[68] = (TextView) findViewById(R.id.g1__);
		key[69] = (TextView) findViewById(R.id.a1__);
		key[70] = (TextView) findViewById(R.id.b1__);
		key[71] = (TextView) findViewById(R.id.c2__);
		key[72] = (TextView) findViewById(R.id.d2__);
		key[73] = (TextView) findViewById(R.id.e2__);
		// Pads
		pad[1][0][0] = getResources().getDrawable(R.drawable.white_up);
		// Skins 1 to 8 as loaded drawables. onTouch swaps these in directly on press and release.
		pad[1][0][1] = getResources().getDrawable(R.drawable.white_down);
		pad[1][1][0] = getResources().getDrawable(R.drawable.black_up);
		pad[1][1][1] = getResources().getDrawable(R.drawable.black_down);

		pad[2][0][0] = getResources().getDrawable(R.drawable.white1_up);
		pad[2][0][1] = getResources().getDrawable(R.drawable.white1_down);
		pad[2][1][0] = getResources().getDrawable(R.drawable.black1_up);
		pad[2][1][1] = getResources().getDrawable(R.drawable.black1_down);

		pad[3][0][0] = getResources().getDrawable(R.drawable.white2_up);
		pad[3][0][1] = getResources().getDrawable(R.drawable.white2_down);
		pad[3][1][0] = getResources().getDrawable(R.drawable.black2_up);
		pad[3][1][1] = getResources().getDrawable(R.drawable.black2_down);
		
		pad[4][0][0] = getResources().getDrawable(R.drawable.white3_up);
		pad[4][0][1] = getResources().getDrawable(R.drawable.white3_down);
		pad[4][1][0] = getResources().getDrawable(R.drawable.black3_up);
		pad[4][1][1] = getResources().getDrawable(R.drawable.black3_down);
		
		pad[5][0][0] = getResources().getDrawable(R.drawable.white0_up);
		pad[5][0][1] = getResources().getDrawable(R.drawable.white4_down);
		pad[5][1][0] = getResources().getDrawable(R.drawable.black0_up);
		pad[5][1][1] = getResources().getDrawable(R.drawable.black4_down);
		
		pad[6][0][0] = getResources().getDrawable(R.drawable.white2_up);
		pad[6][0][1] = getResources().getDrawable(R.drawable.white5_down);
		pad[6][1][0] = getResources().getDrawable(R.drawable.black5_up);
		pad[6][1][1] = getResources().getDrawable(R.drawable.black5_down);
		
		pad[7][0][0] = getResources().getDrawable(R.drawable.white0_up);
		pad[7][0][1] = getResources().getDrawable(R.drawable.white0_down);
		pad[7][1][0] = getResources().getDrawable(R.drawable.black0_up);
		pad[7][1][1] = getResources().getDrawable(R.drawable.black0_down);
		
		pad[8][0][0] = getResources().getDrawable(R.drawable.white6_up);
		pad[8][0][1] = getResources().getDrawable(R.drawable.white6_down);
		pad[8][1][0] = getResources().getDrawable(R.drawable.black6_up);
		pad[8][1][1] = getResources().getDrawable(R.drawable.black6_down);

		// The same skins as resource ids, which redraw and stop_track pass to
		// setBackgroundResource.
		pad_[1][0][0] = R.drawable.white_up;
		pad_[1][0][1] = R.drawable.white_down;
		pad_[1][1][0] = R.drawable.black_up;
		pad_[1][1][1] = R.drawable.black_down;
		
		pad_[2][0][0] = R.drawable.white1_up ;
		pad_[2][0][1] = R.drawable.white1_down;
		pad_[2][1][0] = R.drawable.black1_up;
		pad_[2][1][1] = R.drawable.black1_down;
		
		pad_[3][0][0] = R.drawable.white2_up;
		pad_[3][0][1] = R.drawable.white2_down;
		pad_[3][1][0] = R.drawable.black2_up;
		pad_[3][1][1] = R.drawable.black2_down;
		
		pad_[4][0][0] = R.drawable.white3_up;
		pad_[4][0][1] = R.drawable.white3_down;
		pad_[4][1][0] = R.drawable.black3_up;
		pad_[4][1][1] = R.drawable.black3_down;
		
		pad_[5][0][0] = R.drawable.white0_up;
		pad_[5][0][1] = R.drawable.white4_down;
		pad_[5][1][0] = R.drawable.black0_up;
		pad_[5][1][1] = R.drawable.black4_down;
		
		pad_[6][0][0] = R.drawable.white2_up;
		pad_[6][0][1] = R.drawable.white5_down;
		pad_[6][1][0] = R.drawable.black5_up;
		pad_[6][1][1] = R.drawable.black5_down;
		
		pad_[7][0][0] = R.drawable.white0_up;
		pad_[7][0][1] = R.drawable.white0_down;
		pad_[7][1][0] = R.drawable.black0_up;
		pad_[7][1][1] = R.drawable.black0_down;
		
		pad_[8][0][0] = R.drawable.white6_up;
		pad_[8][0][1] = R.drawable.white6_down;
		pad_[8][1][0] = R.drawable.black6_up;
		pad_[8][1][1] = R.drawable.black6_down;
		// Sounds
		pad_sounds[0][0] = R.raw.piano_;
		// Row 0 columns 0..2, 3..5 and 6..8 are the three column groups that load chooses between.
		pad_sounds[0][1] = R.raw.pianor_;
		pad_sounds[0][2] = R.raw.pianoe_;
		pad_sounds[0][3] = R.raw.piano;
		pad_sounds[0][4] = R.raw.pianor;
		pad_sounds[0][5] = R.raw.pianoe;
		pad_sounds[0][6] = R.raw.piano__;
		pad_sounds[0][7] = R.raw.pianor__;
		pad_sounds[0][8] = R.raw.pianoe__;
				
		pad_sounds[1][0] = R.raw.piano1_;
		pad_sounds[1][1] = R.raw.piano1r_;
		pad_sounds[1][2] = R.raw.piano1e_;
		pad_sounds[1][3] = R.raw.piano1;
		pad_sounds[1][4] = R.raw.piano1r;
		pad_sounds[1][5] = R.raw.piano1e;
		pad_sounds[1][6] = R.raw.piano1__;
		pad_sounds[1][7] = R.raw.piano1r__;
		pad_sounds[1][8] = R.raw.piano1e__;
		
		pad_sounds[2][0] = R.raw.epiano_;
		pad_sounds[2][1] = R.raw.epianor_;
		pad_sounds[2][2] = R.raw.epianoe_;
		pad_sounds[2][3] = R.raw.epiano;
		pad_sounds[2][4] = R.raw.epianor;
		pad_sounds[2][5] = R.raw.epianoe;
		pad_sounds[2][6] = R.raw.epiano__;
		pad_sounds[2][7] = R.raw.epianor__;
		pad_sounds[2][8] = R.raw.epianoe__;
	
		pad_sounds[3][0] = R.raw.rhodes_;
		pad_sounds[3][1] = R.raw.rhodesr_;
		pad_sounds[3][2] = R.raw.rhodese_;
		pad_sounds[3][3] = R.raw.rhodes;
		pad_sounds[3][4] = R.raw.rhodesr;
		pad_sounds[3][5] = R.raw.rhodese;
		pad_sounds[3][6] = R.raw.rhodes__;
		pad_sounds[3][7] = R.raw.rhodesr__;
		pad_sounds[3][8] = R.raw.rhodese__;
		
		pad_sounds[4][0] = R.raw.organ_;
		pad_sounds[4][1] = R.raw.organr_;
		pad_sounds[4][2] = R.raw.organe_;
		pad_sounds[4][3] = R.raw.organ;
		pad_sounds[4][4] = R.raw.organr;
		pad_sounds[4][5] = R.raw.organe;
		pad_sounds[4][6] = R.raw.organ__;
		pad_sounds[4][7] = R.raw.organr__;
		pad_sounds[4][8] = R.raw.organe__;
		
		pad_sounds[5][0] = R.raw.synth_;
		pad_sounds[5][1] = R.raw.synthr_;
		pad_sounds[5][2] = R.raw.synthe_;
		pad_sounds[5][3] = R.raw.synth;
		pad_sounds[5][4] = R.raw.synthr;
		pad_sounds[5][5] = R.raw.synthe;
		pad_sounds[5][6] = R.raw.synth__;
		pad_sounds[5][7] = R.raw.synthr__;
		pad_sounds[5][8] = R.raw.synthe__;
		
		pad_sounds[6][0] = R.raw.bass_;
		pad_sounds[6][1] = R.raw.bassr_;
		pad_sounds[6][2] = R.raw.basse_;
		pad_sounds[6][3] = R.raw.bass;
		pad_sounds[6][4] = R.raw.bassr;
		pad_sounds[6][5] = R.raw.basse;
		pad_sounds[6][6] = R.raw.bass__;
		pad_sounds[6][7] = R.raw.bassr__;
		pad_sounds[6][8] = R.raw.basse__;
		
		pad_sounds[7][0] = R.raw.vibra_;
		pad_sounds[7][1] = R.raw.vibrar_;
		pad_sounds[7][2] = R.raw.vibrae_;
		pad_sounds[7][3] = R.raw.vibra;
		pad_sounds[7][4] = R.raw.vibrar;
		pad_sounds[7][5] = R.raw.vibrae;
		pad_sounds[7][6] = R.raw.vibra__;
		pad_sounds[7][7] = R.raw.vibrar__;
		pad_sounds[7][8] = R.raw.vibrae__;
		
		pad_sounds[8][0] = R.raw.pizzicato_;
		pad_sounds[8][1] = R.raw.pizzicator_;
		pad_sounds[8][2] = R.raw.pizzicatoe_;
		pad_sounds[8][3] = R.raw.pizzicato;
		pad_sounds[8][4] = R.raw.pizzicator;
		pad_sounds[8][5] = R.raw.pizzicatoe;	
		pad_sounds[8][6] = R.raw.pizzicato__;
		pad_sounds[8][7] = R.raw.pizzicator__;
		pad_sounds[8][8] = R.raw.pizzicatoe__;
		
		pad_sounds[9][0] = R.raw.sax_;
		pad_sounds[9][1] = R.raw.saxr_;
		pad_sounds[9][2] = R.raw.saxe_;
		pad_sounds[9][3] = R.raw.sax;
		pad_sounds[9][4] = R.raw.saxr;
		pad_sounds[9][5] = R.raw.saxe;
		pad_sounds[9][6] = R.raw.sax__;
		pad_sounds[9][7] = R.raw.saxr__;
		pad_sounds[9][8] = R.raw.saxe__;
		
		// Instrument 10 is the recorded sample, which load reads from files instead, so load never
		// looks up this row.
		pad_sounds[10][0] = 0;
		pad_sounds[10][1] = 0;
		pad_sounds[10][2] = 0;
		pad_sounds[10][3] = 0;
		pad_sounds[10][4] = 0;
		pad_sounds[10][5] = 0;
		pad_sounds[10][6] = 0;
		pad_sounds[10][7] = 0;
		pad_sounds[10][8] = 0;
	
		pad_sounds[11][0] = R.raw.guitar_;
		pad_sounds[11][1] = R.raw.guitarr_;
		pad_sounds[11][2] = R.raw.guitare_;
		pad_sounds[11][3] = R.raw.guitar;
		pad_sounds[11][4] = R.raw.guitarr;
		pad_sounds[11][5] = R.raw.guitare;
		pad_sounds[11][6] = R.raw.guitar__;
		pad_sounds[11][7] = R.raw.guitarr__;
		pad_sounds[11][8] = R.raw.guitare__;

		// Hardware volume keys adjust the music stream, the stream SoundPool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 	
		mRadio = (RadioButton) findViewById(R.id.RadioButton01);
		mRadio1 = (RadioButton) findViewById(R.id.RadioButton02);

		// A missing or unreadable font asset leaves the default typeface.
		try {
			VremeTxt.setTypeface(Typeface.createFromAsset(getAssets(),"lcd.ttf"));
		} catch (Exception e){}

		// Density and width set the label size once for the life of the activity.
		dpitopx = getBaseContext().getResources().getDisplayMetrics().density;
		Display display = getWindowManager().getDefaultDisplay(); 
		offset = (display.getWidth()/dpitopx)/35;
		width = display.getWidth();
		// Keys start up; index 0 is never enabled.
		for (int i = 1; i < 74; i++) {
			Key_enabled[i] = true;
		}
		// Clears the track so rec_track sees an empty track (Track_Time[0] == 0) and starts
		// without asking.
		for (int i=0;i<1000;i++) {
			Track_Time[i] = 0;
			Track_TimeOff[i] = 0;
			Track_Note[i] = 0;
			Track_Volume[i] = 0;
		}
		// Software layers for the two control panels on newer versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { 
			VolumeCnt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			RecCnt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
    	// permitAll lifts the main-thread network check. That lets onTouch, onProgressChanged and
    	// onSensorChanged send UDP packets directly from the main thread.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) { 
    		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			StrictMode.setThreadPolicy(policy);
    	}
		// Loads the AsyncTask class on the main thread before any task is created; a failure is
		// ignored.
		try {
			Class.forName("android.os.AsyncTask");
		} catch(Throwable ignore) {}
		// Fills the nine sound slots in the background, then shows the first-run notice if needed.
		new load().execute();
		Show_Disclaimer();
	}


	@SuppressLint({ "FloatMath", "NewApi", "InlinedApi" })
	@Override
	public void onStart() {
		// Runs each time the screen becomes visible, so changes made in Settings or the effects
		// screen take effect here. It rereads the preferences, reloads sounds if needed, redraws
		// the layout, and sets up the socket and the sensor.
		super.onStart();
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
		
		// Each number falls back to its default when its string does not parse; delay is then
		// clamped, so "0" gives 1 and "5000" gives 1000.
		try { sensorv = Integer.parseInt(set_sensorv);} catch(NumberFormatException nfe) {sensorv=50;}
		try { sensorp = Integer.parseInt(set_sensorp);} catch(NumberFormatException nfe) {sensorp=50;}
		try { delay = Integer.parseInt(set_delay);} catch(NumberFormatException nfe) {delay=500;}
		if (delay < 1){ delay = 1; }
		if (delay > 1000){ delay = 1000; }
		// Percent strings become factors: "33" gives 0.33, and "150" gives 1.5, which is clamped
		// to 1.
		try { after_level = Integer.parseInt(set_after_level)/100f;} catch(NumberFormatException nfe) {after_level=0.33f;}
		if (after_level < 0){ after_level = 0f; }
		if (after_level > 1f){ after_level = 1f; }
		try { trem_level = Integer.parseInt(set_trem_level)/100f;} catch(NumberFormatException nfe) {trem_level=0.33f;}
		if (trem_level < 0){ trem_level = 0f; }
		if (trem_level > 1f){ trem_level = 1f; }
		try { trem_delay = Integer.parseInt(set_trem_delay);} catch(NumberFormatException nfe) {trem_delay=100;}
		if (trem_delay < 1){ trem_delay = 1; }
		if (trem_delay > 1000){ trem_delay = 1000; }
		
		// Byte.decode and Integer.decode also accept hex and octal forms such as "0x0A".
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

		// A reload happens only when a value that decides which sounds are loaded differs from
		// what was loaded; effect changes need no reload.
		if (lastPoliphony != poly || lastPatch != instrument || lastPatch_ != instrument_ || lastPatch__ != instrument__ || lastOctaves_ !=octaves_ ||lastOctaves__ !=octaves__){
			// The old pool is released before initSounds replaces it; a missing pool is caught.
			try {mSoundPool.release(); mSoundPool = null;} catch(Exception ex1) {}
			initSounds(getApplicationContext(), poly);
			lastPoliphony = poly;
			lastPatch = instrument;
			lastPatch_ = instrument_;
			lastPatch__ = instrument__;
			lastOctaves_ = octaves_;
			lastOctaves__ = octaves__;
			// load must follow initSounds because addSound writes into the new pool and map.
			new load().execute();
		}
		ParentWindow.setKeepScreenOn(set_screen);
		ParentWindow.setBackgroundColor(Color.BLACK);
		BackWindow.setBackgroundColor(Color.TRANSPARENT);
		// A zero skin for the lower or upper row means "same as the middle row". This has to
		// happen before redraw reads the skins.
		if(keys_==0){
			keys_ = keys;
		}
		if(keys__==0){
			keys__ = keys;
		}
		redraw();

		// Each start tries to bind port 9002 again. If that fails, the exception is swallowed and
		// socket, address and packet keep the values they had before.
		try {
			socket = new DatagramSocket(9002);
			socket.setBroadcast(true);
			// Traffic class 0x20 marks outgoing packets. The 1 ms timeout and the tiny receive
			// buffer only affect receiving, and this class only sends on the socket.
			socket.setTrafficClass(0x20);
			socket.setSoTimeout(1);
			socket.setReceiveBufferSize(1);
			socket.setSendBufferSize(3);
			// The broadcast address depends on set_broadcast, which was read above.
			address = getBroadcastAddress();
			packet = new DatagramPacket(midi_note, 3, address, 9000);
		} catch (Exception ex1) { }
		// The accelerometer is registered only when tilt control is on; the first sensor of that
		// type is used at the fastest rate.
		if(set_sensor){
			sm = (SensorManager)getSystemService(SENSOR_SERVICE); 
			List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.isEmpty()) {
				Show_Toast(getApplicationContext(), "Sorry, your device doesn't have a tilt sensor", Toast.LENGTH_SHORT);
			}
			else{
				// Unregistering first keeps a repeated onStart from adding a second registration.
				try { sm.unregisterListener(myPiano.this); } catch(Exception ex) {}
				sm.registerListener(myPiano.this, sensors.get(0), SensorManager.SENSOR_DELAY_FASTEST);
			}
		}
		else{
			try { sm.unregisterListener(myPiano.this); } catch(Exception ex) {}
		}

		// Puts the untilted rates back so a tilt from before is not kept.
		for (int i = 1; i < 74; i++){
			Note[i]=Note_Backup[i];
		}
		// On API levels above 18, the immersive refresh loop is started; otherwise the loop is
		// removed and only the fullscreen flag is set.
		if (Build.VERSION.SDK_INT>18){
			if (set_fullscreen){
				iHandler.post(iUpdate);
			}
			else {
				iHandler.removeCallbacks(iUpdate);
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
		// Labels: set_names turns them on, set_names1 adds black key names, and set_names_ adds
		// octave numbers. All labels are cleared first so a turned-off option leaves no old text.
		if (set_names){
			for (int i = 1; i < 74; i++){
				key[i].setText("");
			}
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
			// White keys always get names when labels are on; set_names_ chooses whether octave
			// numbers follow.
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
			// Smaller text for layouts with more than two octaves, where keys are narrower.
			for (int i = 1; i < 74; i++){
				if (octaves > 2){
					key[i].setTextSize(offset*0.75f);
				}
				else{
					key[i].setTextSize(offset);
				}
			}
			for (int i = 1; i < 74; i++){
				// Resting padding. onTouch changes it while a key is held so the label moves with
				// the pressed image.
				key[i].setPadding(0, 0, 0, (int) (10*dpitopx));
			}
			for (int i = 1; i < 74; i++){
				key[i].setTextColor(0xFF777777);
			}
			// White text shadow offset by one dp.
			for (int i = 1; i < 74; i++){
				key[i].setShadowLayer(dpitopx, dpitopx, dpitopx, 0xffffffff);
			}
		}
		else{
			// With names off, every label is cleared.
			for (int i = 1; i < 74; i++){
				key[i].setText("");
			}
		}
	}


	// Applies the background, key layout and row skins from back, octaves, keys, keys_ and keys__,
	// then restarts the tremolo and forces a new coordinate pass. Values outside the switch cases
	// leave the previous background or layout in place.
	public void redraw() {
    	// Cases 1 to 6, 15 and 16 set a picture on BackWindow; 7 to 14 set a gradient or pattern
    	// on ParentWindow. The readout shadow colour is chosen to stand out on each background.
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
    	// Each layout decides which row containers and spacers are visible and which key indexes
    	// are live. For example, layout 1 keeps only the middle row's black keys 14..20 and white
    	// keys 49..58.
    	switch (octaves) {
		case 1:
			Cont_.setVisibility(View.GONE);
			Cont__.setVisibility(View.GONE);
			Whites_zero.setVisibility(View.GONE);
			Blacks_zero.setVisibility(View.GONE);
			key[59].setVisibility(View.GONE);
			key[0].setVisibility(View.GONE);
			start_b = 14;
			end_b = 20;
			start_w = 49;
			end_w = 58;
			break;
		case 2:
			Cont_.setVisibility(View.GONE);
			Cont__.setVisibility(View.GONE);
			Whites_zero.setVisibility(View.GONE);
			Blacks_zero.setVisibility(View.GONE);
			key[59].setVisibility(View.VISIBLE);
			key[0].setVisibility(View.VISIBLE);
			start_b = 14;
			end_b = 20;
			start_w = 49;
			end_w = 59;
			// Layout 2 shows view 0 and key 59. The weight 31*31 = 961 sizes view 0 against the
			// keys beside it.
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 31 * 31);
			key[0].setLayoutParams(lp);
			break;
		case 3:
			Cont_.setVisibility(View.GONE);
			Cont__.setVisibility(View.GONE);
			Whites_zero.setVisibility(View.VISIBLE);
			Blacks_zero.setVisibility(View.VISIBLE);
			key[59].setVisibility(View.GONE);
			key[0].setVisibility(View.GONE);
			start_b = 11;
			end_b = 20;
			start_w = 45;
			end_w = 58;
			// Layouts 3 to 7 show the spacer views, and their weights shift the rows.
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 24 * 32);
			Whites_zero.setLayoutParams(lp);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 745);
			Blacks_zero.setLayoutParams(lp);
			break;
		case 4:
			Cont_.setVisibility(View.GONE);
			Cont__.setVisibility(View.GONE);
			Whites_zero.setVisibility(View.VISIBLE);
			Blacks_zero.setVisibility(View.VISIBLE);
			key[59].setVisibility(View.VISIBLE);
			key[0].setVisibility(View.VISIBLE);
			start_b = 11;
			end_b = 20;
			start_w = 45;
			end_w = 59;
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 973);
			key[0].setLayoutParams(lp);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 785);
			Whites_zero.setLayoutParams(lp);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 765);
			Blacks_zero.setLayoutParams(lp);
			break;
		// Layout 5 adds the lower row container, so the ranges start at 1 and 31.
		case 5:
			Cont_.setVisibility(View.VISIBLE);
			Cont__.setVisibility(View.GONE);
			Whites_zero.setVisibility(View.VISIBLE);
			Blacks_zero.setVisibility(View.VISIBLE);
			key[59].setVisibility(View.GONE);
			key[0].setVisibility(View.GONE);
			start_b = 1;
			end_b = 20;
			start_w = 31;
			end_w = 58;
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 24 * 32);
			Whites_zero.setLayoutParams(lp);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 745);
			Blacks_zero.setLayoutParams(lp);
			break;
		// Layout 6 adds the upper row container, so the ranges run to 30 and 73.
		case 6:
			Cont_.setVisibility(View.GONE);
			Cont__.setVisibility(View.VISIBLE);
			Whites_zero.setVisibility(View.VISIBLE);
			Blacks_zero.setVisibility(View.VISIBLE);
			key[59].setVisibility(View.GONE);
			key[0].setVisibility(View.GONE);
			start_b = 11;
			end_b = 30;
			start_w = 45;
			end_w = 73;
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 24 * 32);
			Whites_zero.setLayoutParams(lp);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 745);
			Blacks_zero.setLayoutParams(lp);
			break;
		// Layout 7 shows all three rows: black keys 1..30 and white keys 31..73.
		case 7:
			Cont_.setVisibility(View.VISIBLE);
			Cont__.setVisibility(View.VISIBLE);
			Whites_zero.setVisibility(View.VISIBLE);
			Blacks_zero.setVisibility(View.VISIBLE);
			key[59].setVisibility(View.GONE);
			key[0].setVisibility(View.GONE);
			start_b = 1;
			end_b = 30;
			start_w = 31;
			end_w = 73;
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 24 * 32);
			Whites_zero.setLayoutParams(lp);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 745);
			Blacks_zero.setLayoutParams(lp);
			break;
		}
 
    	// Each visible black key gets the black skin of its row: indexes up to 10 use keys_,
    	// 11..20 use keys, and above 20 use keys__.
    	for(int g = start_b; g <= end_b; g++) {
    		if (g <= 10) {
                Key_image[g][0] = pad[keys_][1][0];
                Key_image[g][1] = pad[keys_][1][1];
                Key_image_[g][0] = pad_[keys_][1][0];
                Key_image_[g][1] = pad_[keys_][1][1];
    		}
    		if (g > 10 && g <= 20) {
                Key_image[g][0] = pad[keys][1][0];
                Key_image[g][1] = pad[keys][1][1];
                Key_image_[g][0] = pad_[keys][1][0];
                Key_image_[g][1] = pad_[keys][1][1];
    		}
    		if (g > 20) {
                Key_image[g][0] = pad[keys__][1][0];
                Key_image[g][1] = pad[keys__][1][1];
                Key_image_[g][0] = pad_[keys__][1][0];
                Key_image_[g][1] = pad_[keys__][1][1];
    		}
    		// Each key starts in its released image.
    		key[g].setBackgroundResource(Key_image_[g][0]);
    	}

        // White keys follow the same rule, with the row bounds 44 and 59.
        for(int g = start_w; g <= end_w; g++) {
    		if (g <= 44) {
                Key_image[g][0] = pad[keys_][0][0];
                Key_image[g][1] = pad[keys_][0][1];
                Key_image_[g][0] = pad_[keys_][0][0];
                Key_image_[g][1] = pad_[keys_][0][1];
    		}
    		if (g > 44 && g <= 59) {
                Key_image[g][0] = pad[keys][0][0];
                Key_image[g][1] = pad[keys][0][1];
                Key_image_[g][0] = pad_[keys][0][0];
                Key_image_[g][1] = pad_[keys][0][1];
    		}
    		if (g > 59) {
                Key_image[g][0] = pad[keys__][0][0];
                Key_image[g][1] = pad[keys__][0][1];
                Key_image_[g][0] = pad_[keys__][0][0];
                Key_image_[g][1] = pad_[keys__][0][1];
    		}
    		key[g].setBackgroundResource(Key_image_[g][0]);
    	}

    	// Rebuilds the tremolo timer with the current effect3 and trem_delay.
    	setTremolo();
        // The keys may have moved, so the next touch recomputes the touch rectangles.
        firstTouch = true;
        dont = false;
    }


    // Frees the sound pool, socket, timers, sensor and banner, then ends the process unless the
    // user only moved to another screen of this app.
    @Override public void onDestroy() {
	    try {
            mSoundPool.release();
	    	mSoundPool = null;
	    }
	    catch (Exception ignored) {}
	    // Closing the socket frees port 9002 for the next bind.
	    if(socket != null) socket.close();
	    playing_track = false;
	    recording_track = false;

		// Cancelling the timer also clears the transport flags, so a running play_track_task
		// leaves its loop at its next check.
		if (myTimer != null) {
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
	    // Killing the process also ends any background task still running.
	    if (!dont) android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    public void onPause() {
	    // The banner is paused and resumed with the activity.
	    if (adView!=null)adView.pause();
        super.onPause();
    }


    @Override
    public void onResume() {
	    if (adView!=null)adView.resume();
        super.onResume();
	    // Effects may have changed on another screen, so the tremolo is rebuilt on every resume.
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
	    // Recording or playback stops when the screen is left, unless the keep option is on.
	    if (!set_keep && (playing_track || recording_track)) {
            stop_track(ParentWindow);
        }
	    // The tilt listener is taken again by onStart.
	    try { sm.unregisterListener(this); } catch (Exception ignored) {}
    }

    
    @Override
    public void onBackPressed() {
    	// Back leaves the app, so onDestroy may end the process.
    	dont = false;
    	super.onBackPressed();
    }

    
	// Opening another screen sets dont, so onDestroy, if it comes, does not kill the process.
	public void effx(View view) {
		dont = true;
		startActivity(new Intent(getBaseContext(), myEffects.class));
	}

	
	public void about (View view) throws InterruptedException {
		dont = true;
		startActivity(new Intent(getBaseContext(), myAbout.class));
	}

	
	// Locks the orientation of the given activity; the context must be an Activity or the cast
	// fails.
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


	// Checks the sample radio button; onCreate must have run so mRadio1 is set.
	public static void set() {
		mRadio1.setChecked(true);
	}

	  
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each entry that opens another screen or dialog sets dont. Exit clears it and finishes,
		// which leads to the process being killed in onDestroy.
		switch (item.getItemId())
        {
	    case R.id.load_set:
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
		// Only user changes count; setProgress calls from onSensorChanged arrive with fromUser
		// false and leave old_volume alone.
		if (seekBar == mSeekBar && fromUser) {
			// Square law: progress 50 gives 0.25 and 100 gives 1.
			volume = (float) Math.pow(progress/100.00f, 2.00);
			old_volume = volume;
			// A short buzz marks the two ends of the slider.
			if ((progress == 0 || progress == 100) && set_vibrate) {
				try {
                	vibra.vibrate(33);
                }
                catch(Exception ignored) {}
			}
			if (set_midi) {
				// MIDI control change, controller 7 (channel volume)
				midi_note[0] = (byte) (Byte.decode(set_channel) | 0xB0);
            	// The controller value scales progress to 0..127; for example, 50 gives 63.
            	midi_note[1] = 0x07;
            	midi_note[2] = (byte) (127.00f*progress/100.00f);
            	packet.setData(midi_note);
            	try {
					socket.send(packet);
				} catch (IOException ignored) {}
            }
        }
	}

	
	// Starts or stops the tremolo. For effect3 1 or 3, a timer runs every trem_delay ms and
	// switches all 73 keys' streams between full Volume and Volume times trem_level. With
	// trem_level 0.33 and a 100 ms step, the level drops to a third every other step, a 200 ms
	// cycle. Any other effect3 value cancels the timer.
	public void setTremolo() {
    	if(effect3 == 1 || effect3 == 3) {
    		// A running timer is cancelled first so only one tremolo runs.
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
				// A run that finds Tick true restores the full level and clears it; the next run
				// lowers the level and sets it, so the two halves alternate.
				if (Tick) {
					for(int s = 1; s < 74; s++) {

						if (effect3 == 1 || effect3 == 3) {
        					mSoundPool.setVolume(Stream[s], Volume[s], Volume[s]);
        					// Inside this test effect3 is 1 or 3, so the doubled stream is only
        					// adjusted for 3.
        					if(effect3 > 1) mSoundPool.setVolume(Stream_[s], Volume[s],Volume[s]);
        					// The effect2 streams keep their mode gain, so the tremolo does not
        					// change the balance between the two voices.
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
			// Starts at once. A failure inside a run, such as a released pool, is swallowed and
			// the next run tries again.
			myTimer1.scheduleAtFixedRate(tajmer, 0, trem_delay);
    	} else {
    		if (myTimer1 != null) {
    			myTimer1.purge();
    			myTimer1.cancel();
    			myTimer1 = null;
    		}
    	}
    }


	public void swap(View view) {
		// The hidden panel slides in and the other slides out. The badge and swap button are then
		// raised so the incoming panel does not cover them.
		if(VolumeCnt.getVisibility() == View.GONE) {
			Animation animationIn = AnimationUtils.loadAnimation(this,R.anim.sv_app_enter);
			Animation animationOut = AnimationUtils.loadAnimation(this,R.anim.sv_app_exit);
			VolumeCnt.startAnimation(animationIn);
			RecCnt.startAnimation(animationOut);
			RecCnt.setVisibility(View.GONE);
			VolumeCnt.setVisibility(View.VISIBLE);
			VolumeCnt.bringToFront();
			((LinearLayout)findViewById(R.id.Badge)).bringToFront();
			((ImageView)findViewById(R.id.Button_Swap)).bringToFront();
			} else {
			Animation animationOut = AnimationUtils.loadAnimation(this,R.anim.sv_app_exit);
			Animation animationIn = AnimationUtils.loadAnimation(this,R.anim.sv_app_enter);
			VolumeCnt.startAnimation(animationOut);
			RecCnt.startAnimation(animationIn);
			VolumeCnt.setVisibility(View.GONE);
			RecCnt.setVisibility(View.VISIBLE);
			RecCnt.bringToFront();
			((LinearLayout)findViewById(R.id.Badge)).bringToFront();
			((ImageView)findViewById(R.id.Button_Swap)).bringToFront();
			}
	}



    // Starts recording when idle. The timer only drives the clock; onTouch appends the events
    // while recording_track is true. If a track already exists, a dialog asks first, and yes
    // clears the track and calls this method again.
    public void rec_track(View view) {
        if (!recording_track && !playing_track) {
            // An empty track (first time zero) starts at once.
            if (Track_Time[0] == 0) {
                Button_Rec.setImageResource(R.drawable.record_icon_pressed);
                Button_Play.setImageResource(R.drawable.play_icon_pressed);
                myTimer = new Timer();
                TimerTask tajmer = new TimerTask() {
                    public void run() {
                        time++;
                        mHandler.post(mUpdate);
                    }
                };
                recording_track = true;
                // Clears the arrays so old events past the new end marker cannot be replayed.
                for (int i = 0; i < 1000; i++) {
                    Track_Time[i]=0;
                    Track_TimeOff[i]=0;
                    Track_Note[i]=0;
                    Track_Volume[i] = 0;
                }
                try {
                    vibra.vibrate(33);
                } catch (Exception ignored) {}
                // The first tick fires at once, taking time from -1 to 0.
                myTimer.scheduleAtFixedRate(tajmer, 0, 1000);
            } else {
                dl1 = new Dialog(this, R.style.myDialog) {
                    @SuppressLint({"InlinedApi", "NewApi"})
                    public void onStart() {
                        super.onStart();
                        getWindow().getAttributes().windowAnimations = R.style.InstrumentsAnimation;
                        requestWindowFeature(Window.FEATURE_NO_TITLE);
                        setContentView(R.layout.box_dialog);
                        // The dialog's views exist only after show runs onStart and
                        // setContentView, so they are looked up after show.
                        setback(dl1,2);
                        if (Build.VERSION.SDK_INT > 18) {
                            if (set_fullscreen)
                                dl1.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    }
                };
                dl1.show();
                ((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Overwrite active track?");
                ((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < 1000; i++) {
                            Track_Time[i] = 0;
                            Track_TimeOff[i] = 0;
                            Track_Note[i] = 0;
                            Track_Volume[i] = 0;
                        }
                        dl1.dismiss();
                        rec_track(ParentWindow);
                    }
                });
                ((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dl1.dismiss();
                    }
                });
            }
        }
    }

    public void play_track(View view) {
        // Plays only when idle and the track is not empty.
        if (!recording_track && !playing_track && Track_Time[0] != 0) {
            Button_Play.setImageResource(R.drawable.play_icon_pressed);
            Button_Rec.setImageResource(R.drawable.record_icon_pressed);
            myTimer = new Timer();
            TimerTask tajmer = new TimerTask() {
                public void run() {
                    time++;
                    mHandler.post(mUpdate);
                }
            };
            playing_track=true;
            myTimer.scheduleAtFixedRate(tajmer, 0, 1000);
            // The task plays the events, and its onPostExecute calls stop_track when the track
            // ends.
            new play_track_task().execute();
        }
    }


    // Stops recording or playback. For recording, it writes the end marker at the next free slot.
    // The key images are reset only after playback; when nothing was playing, the method returns
    // before the reset loops.
    public void stop_track(View view) {
        int ks;
        if (recording_track) {
            if (myTimer != null) {
                myTimer.purge();
                myTimer.cancel();
                myTimer = null;
                recording_track = false;
                // The zero at Track_Counter ends the track for players and savers.
                Track_Time[Track_Counter]=0;
                Track_Counter=0;
                time=-1;
                mHandler.post(mUpdate);
            }
            Button_Rec.setImageResource(R.drawable.record_icon);
            Button_Play.setImageResource(R.drawable.play_icon);
        }
        // With playing_track false, play_track_task also leaves its loop.
        if (playing_track) {
            if (myTimer != null) {
                myTimer.purge();
                myTimer.cancel();
                myTimer = null;
                playing_track = false;
                Track_Counter = 0;
                time = -1;
                mHandler.post(mUpdate);
            }
            Button_Rec.setImageResource(R.drawable.record_icon);
            Button_Play.setImageResource(R.drawable.play_icon);
        } else
            return;

        // Restores the released images of keys that Press left down.
        for (ks = start_b; ks <= end_b; ks++) {
            if (set_keypresses)
                key[ks].setBackgroundResource(Key_image_[ks][0]);
        }
        for (ks = start_w; ks <= end_w; ks++) {
            if (set_keypresses)
                key[ks].setBackgroundResource(Key_image_[ks][0]);
        }
    }

    // Chooses between the instrument list and the sampler, based on the first radio button.
    public void settings(View view) throws InterruptedException {
        mRadio = (RadioButton) findViewById(R.id.RadioButton01);
        if (mRadio.isChecked()) {
            startActivity(new Intent(getBaseContext(), myInstruments.class));
        } else {
            dl = new Dialog(this, R.style.myDialog) {
                @SuppressLint({"NewApi", "InlinedApi"})
                public void onStart() {
                    super.onStart();
                    getWindow().getAttributes().windowAnimations = R.style.SamplerAnimation;
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    setContentView(R.layout.box_dialog);
                    setback(dl,2);
                    if (Build.VERSION.SDK_INT > 18) {
                        if (set_fullscreen)
                            dl.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            };
            dl.show();
            ((TextView) dl.findViewById(R.id.dialog_box_text)).setText("Record new sample?");
            // When sample.wav already exists in the files directory, the no button is relabelled
            // to reuse it, with its text shrunk to fit.
            try {
                openFileInput("sample.wav").close();
                Button btn = ((Button) dl.findViewById(R.id.dialog_box_no));
                btn.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        btn.getTextSize() / 1.3f);
                btn.setText("No, use existing");
            } catch (IOException ignored) {
            }
            ((Button) dl.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dl.dismiss();
                    // All three rows switch to the sample before recording starts; the sav task
                    // reloads the sounds when it is done.
                    instrument = 10;
                    instrument_ = 10;
                    instrument__ = 10;
                    recs();
                }
            });
            ((Button) dl.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reuses an existing sample by reloading the sounds; without one, the radio
                    // button goes back.
                    try {
                        openFileInput("sample.wav").close();
                        instrument = 10;
                        instrument_ = 10;
                        instrument__ = 10;
                        new load().execute();
                    } catch (IOException e) {
                        mRadio.toggle();
                    }
                    dl.dismiss();
                }
            });
        }
    }


    // Runs the recording task. The file names that sav writes are built from "sample".
    public void recs() {
        System.gc();
        vibra.vibrate(33);
        filename = "sample";
        new rec().execute();
    }



    // Writes the recording as the dry sample. It scales buffer to its loudest sample, cuts leading
    // quiet audio in 1000-sample blocks, and copies the result into buffern, bufferr and buffere,
    // which esave and rsave use next.
    public void save(String fileName) {
        try {
            OutputStream os = openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            DataOutputStream dos = new DataOutputStream(bos);
            int peakValue;

            peakValue = 0;
            startValue = 0;

            // Average absolute level per block of 1000 samples; entry i/1000 is stored when i is a
            // multiple of 1000, then the sum restarts.
            short[] gridVolume = new short[882];
            float gridVolumeVal = 0.0f;
            for (int i = 0; i < 88200; i++) {
                // peakValue ends as the largest absolute sample.
                if (buffer[i] > peakValue || buffer[i] * -1 > peakValue) {
                    peakValue = (buffer[i] < 0 ? buffer[i] * -1 : buffer[i]);
                }
                gridVolumeVal = gridVolumeVal + (buffer[i] < 0 ? buffer[i] * -1 : buffer[i]);
                if (i % 1000 == 0) {
                    gridVolume[i / 1000] = (short) (gridVolumeVal / 1000);
                    gridVolumeVal = 0;
                }
            }
            // Gain that brings the peak to 32766; a peak of 8000 gives about 4.096.
            float gainValue = 32766.0f / peakValue;
            // The first block whose scaled average rises more than 1000 above the block before
            // marks the start, and startValue is one block earlier. For example, a jump at block 5
            // gives startValue 4, so the first 4000 samples are dropped.
            for (short i = 2; i < 88; i++) {
                if ((gridVolume[i] * gainValue) - (gridVolume[i - 1] * gainValue) > 1000.0) {
                    startValue = i - 1;
                    break;
                }
            }

            // Gain is applied only from the start block on, since the earlier samples are dropped.
            for (int i = (startValue) * 1000; i < 88200; i++) {
                buffer[i] = (short)(buffer[i] * gainValue);
            }

            // Shifts left by startValue blocks into the three work buffers; the tail past the
            // shifted data keeps what those buffers already held.
            for(int i = 0; i < 88200; i++) {
                if (i + ((startValue) * 1000) < 88200) {
                    buffern[i] = buffer[i + ((startValue) * 1000)];
                    bufferr[i] = buffer[i + ((startValue) * 1000)];
                    buffere[i] = buffer[i + ((startValue) * 1000)];
                }
            }
            // buffer now holds the trimmed data, which savehi and savelo resample next.
            for(int i = 0; i < 88200; i++) {
                buffer[i] = buffern[i];
            }
            // The 45 header bytes come first, then the 88200 samples as 176400 bytes in
            // ByteBuffer's default big-endian order.
            for (int i = 0; i < 45; i++) {
                dos.write(header[i]);
            }
            ByteBuffer bytebuffer = ByteBuffer.allocate(176400);
            ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
            shortbuffer.put(buffern);
            byte[] outData = bytebuffer.array();
            dos.write(outData);
            dos.close();
        } catch (Throwable t) {
            // Failures are logged under the app tag.
            Log.e("My Piano", "Recording save failed");
        }
    }


    // Writes a copy built from every fourth sample: the first 22050 samples of buffern come from
    // buffer and the rest stay zero. The work buffers are reallocated, so the esave and rsave
    // calls after this one process the new data.
    public void savehi(String fileName) {
        try {
            OutputStream os = openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            DataOutputStream dos = new DataOutputStream(bos);
            buffern = new short[88200];
            bufferr = new short[88200];
            buffere = new short[88200];
            int p = 0;
            for (int i = 0; i < 88200; i++) {
                if (i%4==0) {
                    buffern[p] = buffer[i];
                    p++;
                }
            }
            // The reverb and echo copies start from the same dry data.
            System.arraycopy(buffern,0,bufferr,0,88200);
            System.arraycopy(buffern,0,buffere,0,88200);
            for (int i = 0; i < 45; i++) {
                dos.write(header[i]);
            }
            ByteBuffer bytebuffer = ByteBuffer.allocate(176400);
            ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
            shortbuffer.put(buffern);
            byte[] outData = bytebuffer.array();
            dos.write(outData);
            dos.close();
        } catch (Throwable t) {
            Log.e("My Piano", "Recording save failed");
        }
    }


    // Writes a copy where each of the first 22050 samples of buffer is repeated four times,
    // filling all 88200 slots; the work buffers are reallocated as in savehi.
    public void savelo(String fileName) {
        try {
            OutputStream os = openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            DataOutputStream dos = new DataOutputStream(bos);
            buffern = new short[88200];
            bufferr = new short[88200];
            buffere = new short[88200];
            for (int i = 0; i < 88200; i++) {
                buffern[i] = buffer[(i/4)];
            }
            System.arraycopy(buffern,0,bufferr,0,88200);
            System.arraycopy(buffern,0,buffere,0,88200);
            for (int i = 0; i < 45; i++) {
                dos.write(header[i]);
            }
            ByteBuffer bytebuffer = ByteBuffer.allocate(176400);
            ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
            shortbuffer.put(buffern);
            byte[] outData = bytebuffer.array();
            dos.write(outData);
            dos.close();
        } catch (Throwable t) {
            Log.e("My Piano", "Recording save failed");
        }
    }


    // Mixes fifteen delayed copies of buffern into bufferr, at 2000-sample steps from 2000 to
    // 30000, with gains falling from 0.18 to 0.005, then writes bufferr. The taps read buffern,
    // not bufferr, so nothing feeds back.
    public void rsave(String fileName) {
        try {
            OutputStream os = openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i = 0; i < 88200; i++) {
                // Each tap adds only where the delayed index still fits in the buffer.
                if (i + 2000 < 88200) {
                    // The sum is checked as an int before it is stored in the short; for example,
                    // 30000 plus a tap of 5000 is 35000, stored as 32767.
                    if (bufferr[i+2000] + (short) (buffern[i] * 0.18f) <= 32767 && bufferr[i+2000] + (short) (buffern[i] * 0.18f) >= -32768) {
                        bufferr[i+2000] += (short) (buffern[i] * 0.18f);
                    } else {
                        bufferr[i+2000] = (bufferr[i+2000] + (short) (buffern[i] * 0.18f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 4000 < 88200) {
                    if (bufferr[i+4000] + (short) (buffern[i] * 0.16f) <= 32767 && bufferr[i+4000] + (short) (buffern[i] * 0.16f) >= -32768) {
                        bufferr[i + 4000] += (short) (buffern[i] * 0.16f);
                    } else {
                        bufferr[i + 4000] = (bufferr[i + 4000] + (short) (buffern[i] * 0.16f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 6000 < 88200) {
                    if ( bufferr[i+6000] + (short) (buffern[i] * 0.13f) <= 32767 && bufferr[i+6000] + (short) (buffern[i] * 0.13f) >= -32768) {
                        bufferr[i + 6000] += (short) (buffern[i] * 0.13f);
                    } else {
                        bufferr[i + 6000] = (bufferr[i + 6000] + (short) (buffern[i] * 0.13f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 8000 < 88200) {
                    if (bufferr[i+8000] + (short) (buffern[i] * 0.11f) <= 32767 && bufferr[i+8000] + (short) (buffern[i] * 0.11f) >= -32768) {
                        bufferr[i + 8000] += (short) (buffern[i] * 0.11f);
                    } else {
                        bufferr[i + 8000] = (bufferr[i + 8000] + (short) (buffern[i] * 0.11f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 10000 < 88200) {
                    if (bufferr[i+10000] + (short) (buffern[i] * 0.1f) <= 32767 && bufferr[i+10000] + (short) (buffern[i] * 0.1f) >= -32768) {
                        bufferr[i + 10000] += (short) (buffern[i] * 0.1f);
                    } else {
                        bufferr[i + 10000] = (bufferr[i + 10000] + (short) (buffern[i] * 0.1f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 12000 < 88200) {
                    if (bufferr[i+12000] + (short) (buffern[i] * 0.09f) <= 32767 && bufferr[i+12000] + (short) (buffern[i] * 0.09f) >= -32768) {
                        bufferr[i + 12000] += (short) (buffern[i] * 0.09f);
                    } else {
                        bufferr[i + 12000] = (bufferr[i + 12000] + (short) (buffern[i] * 0.09f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 14000 < 88200) {
                    if (bufferr[i+14000] + (short) (buffern[i] * 0.08f) <= 32767 && bufferr[i+14000] + (short) (buffern[i] * 0.08f) >= -32768) {
                        bufferr[i + 14000] += (short) (buffern[i] * 0.08f);
                    } else {
                        bufferr[i + 14000] = (bufferr[i + 14000] + (short) (buffern[i] * 0.08f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 16000 < 88200) {
                    if (bufferr[i+16000] + (short) (buffern[i] * 0.07f) <= 32767 && bufferr[i+16000] + (short) (buffern[i] * 0.07f) >= -32768) {
                        bufferr[i + 16000] += (short) (buffern[i] * 0.07f);
                    } else {
                        bufferr[i + 16000] = (bufferr[i + 16000] + (short) (buffern[i] * 0.07f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 18000 < 88200) {
                    if (bufferr[i+18000] + (short) (buffern[i] * 0.06f) <= 32767 && bufferr[i+18000] + (short) (buffern[i] * 0.06f) >= -32768) {
                        bufferr[i + 18000] += (short) (buffern[i] * 0.06f);
                    } else {
                        bufferr[i + 18000] = (bufferr[i + 18000] + (short) (buffern[i] * 0.06f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 20000 < 88200) {
                    if (bufferr[i+20000] + (short) (buffern[i] * 0.05f) <= 32767 && bufferr[i+20000] + (short) (buffern[i] * 0.05f) >= -32768) {
                        bufferr[i + 20000] += (short) (buffern[i] * 0.05f);
                    } else {
                        bufferr[i + 20000] = (bufferr[i + 20000] + (short) (buffern[i] * 0.05f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 22000 < 88200) {
                    if (bufferr[i+22000] + (short) (buffern[i] * 0.04f) <= 32767 && bufferr[i+22000] + (short) (buffern[i] * 0.04f) >= -32768) {
                        bufferr[i + 22000] += (short) (buffern[i] * 0.04f);
                    } else {
                        bufferr[i + 22000] = (bufferr[i + 22000] + (short) (buffern[i] * 0.04f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 24000 < 88200) {
                    if (bufferr[i+24000] + (short) (buffern[i] * 0.03f) <= 32767 && bufferr[i+24000] + (short) (buffern[i] * 0.03f) >= -32768) {
                        bufferr[i + 24000] += (short) (buffern[i] * 0.03f);
                    } else {
                        bufferr[i + 24000] = (bufferr[i + 24000] + (short) (buffern[i] * 0.03f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 26000 < 88200) {
                    if (bufferr[i+26000] + (short) (buffern[i] * 0.02f) <= 32767 && bufferr[i+26000] + (short) (buffern[i] * 0.02f) >= -32768) {
                        bufferr[i + 26000] += (short) (buffern[i] * 0.02f);
                    } else {
                        bufferr[i + 26000] = (bufferr[i + 26000] + (short) (buffern[i] * 0.02f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 28000 < 88200) {
                    if (bufferr[i+28000] + (short) (buffern[i] * 0.01f) <= 32767 && bufferr[i+28000] + (short) (buffern[i] * 0.01f) >= -32768) {
                        bufferr[i + 28000] += (short) (buffern[i] * 0.01f);
                    } else {
                        bufferr[i + 28000] = (bufferr[i + 28000] + (short) (buffern[i] * 0.01f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 30000 < 88200) {
                    if (bufferr[i+30000] + (short) (buffern[i] * 0.005f) <= 32767 && bufferr[i+30000] + (short) (buffern[i] * 0.005f) >= -32768) {
                        bufferr[i + 30000] += (short) (buffern[i] * 0.005f);
                    } else {
                        bufferr[i + 30000] = (bufferr[i + 30000] + (short) (buffern[i] * 0.005f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
            }
            for (int i = 0; i < 45; i++) {
                dos.write(header[i]);
            }
            ByteBuffer bytebuffer = ByteBuffer.allocate(176400);
            ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
            shortbuffer.put(bufferr);
            byte[] outData = bytebuffer.array();
            dos.write(outData);
            dos.close();
        } catch (Throwable t) {
            Log.e("My Piano", "Recording rsave failed");
        }
    }


    // Adds three echoes of buffern to buffere at 22050, 44100 and 66150 samples, with gains 0.27,
    // 0.1 and 0.03, clamping to the short range as rsave does, then writes buffere.
    public void esave(String fileName) {
        try {
            OutputStream os = openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i = 0; i < 88200; i++) {
                if (i + 22050 < 88200) {
                    if (buffere[i+22050] + (short) (buffern[i] * 0.27f) <= 32767 && buffere[i+22050] + (short) (buffern[i] * 0.27f) >= -32768) {
                        buffere[i+22050] += (short) (buffern[i] * 0.27f);
                    } else {
                        buffere[i+22050] = (buffere[i + 22050] + (short) (buffern[i] * 0.27f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 44100 < 88200) {
                    if (buffere[i+44100] + (short) (buffern[i] * 0.1f) <= 32767 && buffere[i+44100] + (short) (buffern[i] * 0.1f) >= -32768) {
                        buffere[i+44100] += (short) (buffern[i] * 0.1f);
                    } else {
                        buffere[i+44100] = (buffere[i + 44100] + (short) (buffern[i] * 0.1f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
                if (i + 66150 < 88200) {
                    if (buffere[i+66150] + (short) (buffern[i] * 0.03f) <= 32767 && buffere[i+66150] + (short) (buffern[i] * 0.03f) >= -32768) {
                        buffere[i+66150] += (short) (buffern[i] * 0.03f);
                    } else {
                        buffere[i+66150] = (buffere[i + 66150] + (short) (buffern[i] * 0.03f) < 0) ? ((short) -32768) : ((short) 32767);
                    }
                }
            }
            for (int i = 0; i < 45; i++) {
                dos.write(header[i]);
            }
            ByteBuffer bytebuffer = ByteBuffer.allocate(176400);
            ShortBuffer shortbuffer = bytebuffer.asShortBuffer();
            shortbuffer.put(buffere);
            byte[] outData = bytebuffer.array();
            dos.write(outData);
            dos.close();
        } catch (Throwable t) {
            Log.e("My Piano", "Recording esave failed");
        }
    }


    // Reads the whole file as big-endian shorts, including the header bytes, and streams it to a
    // mono 16-bit AudioTrack at 44100 Hz. The array length is half the file size in bytes; a first
    // odd byte (the 45-byte header makes the sample files odd) is skipped, so the samples that
    // follow the header are read whole.
    public void play(String fileName) {
        File file = new File(fileName);
        int musicLength = (int) (file.length() / 2);
        short[] music = new short[musicLength];
        try {
            InputStream is = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            DataInputStream dis = new DataInputStream(bis);
            if (file.length() % 2 != 0) dis.skipBytes(1);
            int i = 0;
            while (dis.available() > 1) {
                music[i] = dis.readShort();
                i++;
            }
            dis.close();
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,44100, AudioFormat.CHANNEL_CONFIGURATION_MONO,  AudioFormat.ENCODING_PCM_16BIT, musicLength, AudioTrack.MODE_STREAM);
            audioTrack.play();
            audioTrack.write(music, 0, musicLength);
        } catch (Throwable t) {
            Log.e("My Piano", "Playback Failed");
        }

    }


	// DIALOG
	public void Show_Info(Context context, String Text, boolean warning)
	{
		// Builds an info box. Its views exist only after show, which runs onStart and
		// setContentView.
		dl1 = new Dialog(context, R.style.myDialog)
		{
			@Override
			public void onStart()
			{
				super.onStart();
				this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.setContentView(R.layout.info_dialog);

				setback(dl1, 2);
			}
		};
		dl1.show();
		// Back and a touch outside close it as well as the OK button.
		dl1.setCancelable(true);
		dl1.setCanceledOnTouchOutside(true);
		((TextView) dl1.findViewById(R.id.dialog_info_text)).setText(Text);
		if (warning)
			((ImageView) dl1.findViewById(R.id.dialog_info_icon))
					.setImageResource(R.drawable.warning);
		((Button) dl1.findViewById(R.id.dialog_info_ok))
				.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dl1.dismiss();
					}
				});
	}


	// Static so it works with any context; the background depends on the static dback.
	public static void Show_Toast(Context context, String Text, int Time)
	{
		Toast toast = new Toast(context);
		toast.setView(LayoutInflater.from(context).inflate(
				R.layout.toast_dialog, null));
		toast.setDuration(Time);
		((TextView) toast.getView().findViewById(R.id.dialog_toast_text))
				.setText(Text);
		// Values 1 to 8 choose a background; any other keeps the layout's.
		switch (dback)
		{
		case 1:
			((LinearLayout) toast.getView().findViewById(
					R.id.dialog_background))
					.setBackgroundResource(R.drawable.back_gradient_1___);
			break;
		case 2:
			((LinearLayout) toast.getView().findViewById(
					R.id.dialog_background))
					.setBackgroundResource(R.drawable.back_gradient_2___);
			break;
		case 3:
			((LinearLayout) toast.getView().findViewById(
					R.id.dialog_background))
					.setBackgroundResource(R.drawable.back_gradient_3___);
			break;
		case 4:
			((LinearLayout) toast.getView().findViewById(
					R.id.dialog_background))
					.setBackgroundResource(R.drawable.back_gradient_4___);
			break;
		case 5:
			((LinearLayout) toast.getView().findViewById(
					R.id.dialog_background))
					.setBackgroundResource(R.drawable.back_gradient_5___);
			break;
		case 6:
			((LinearLayout) toast.getView().findViewById(
					R.id.dialog_background))
					.setBackgroundResource(R.drawable.back_gradient_6___);
			break;
		case 7:
			((LinearLayout) toast.getView().findViewById(
					R.id.dialog_background))
					.setBackgroundResource(R.drawable.back_gradient_7___);
			break;
		case 8:
			((LinearLayout) toast.getView().findViewById(
					R.id.dialog_background))
					.setBackgroundResource(R.drawable.back_pattern_);
			break;
		default:
			break;
		}
		toast.show();
	}
	
	

	// Playing sound
	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		// Handles every touch on the key container. All pointers are hit-tested each time: a
		// visible key under a pointer is marked pressed and, if it was up, started. Then every key
		// that is down but under no pointer is released, so sliding a finger releases the old key
		// and starts the new one.
		action = e.getAction();
		fingers = e.getPointerCount();
		int X1, Y1;
		// Pointer index bits are masked off so secondary up and down events compare as their base
		// action.
		action &= MotionEvent.ACTION_MASK;
		// On the last finger up no pointer is checked, so the release loops below release every
		// held key.
		if (action == MotionEvent.ACTION_UP)
			fingers = 0;
		// Key rectangles can be read only after layout, so they are computed on the first touch
		// after a layout change.
		if (firstTouch)
		{
			getCoords();
			firstTouch = false;
		}
		// Pressed flags are rebuilt from scratch for this event.
		for (int i = 1; i < 74; i++)
			Key_pressed[i] = false;
		for (int i = 0; i < fingers; i++)
		{
			X1 = (int) e.getX(i);
			Y1 = (int) e.getY(i);
			// Velocity mode: three times the touch pressure or size, capped at 1, so a pressure of
			// 0.2 gives 0.6 and 0.4 gives 1.
			if (set_velocity)
			{
				if (set_alternative)
					pressure = 3f * e.getSize(i) > 1f ? 1f: 3f * e.getSize(i);
				else
					pressure = 3f * e.getPressure(i) > 1f ? 1f
							: 3f * e.getPressure(i);
			} else
				pressure = 1f;
			int k;
			// Black keys are tested first because they lie over the white keys; the first hit ends
			// the search.
			for (k = start_b; k <= end_b; k++)
			{
				// The key's row picks the sound slot 3*octave+effect1; for example, key 15 with
				// effect1 1 uses slot 4.
				if (k <= 10)
					octave = 0;
				if (k > 10 & k <= 20)
					octave = 1;
				if (k > 20)
					octave = 2;
				if (X1 > Key[k][1] & Y1 > Key[k][2] & X1 < Key[k][1] + Key[k][3]
						& Y1 < Key[k][2] + Key[k][4])
				{
					// A key already held only keeps its pressed flag and is not started again.
					if (Key_enabled[k])
					{
						Volume_[k] = pressure;
						// The played level is the touch level times the master volume.
						Volume[k] = Volume_[k] * volume;
						// Mode 0 plays once. Modes 1 and 2 add echoes 80 ms or delay ms apart.
						// Mode 3 adds a second stream 0.25% faster on both sides. Mode 4 puts the
						// main stream left and a 2% faster stream right. When effect3 is above 1,
						// modes 0 to 2 also start a second identical stream.
						switch (effect2)
						{
						case 0 :
							Stream[k] = playSound(3 * octave + effect1, Note[k],
									Volume[k], Volume[k]);
							if (effect3 > 1)
								Stream_[k] = playSound(3 * octave + effect1,
										Note[k], Volume[k], Volume[k]);
							break;
						case 1 :
							Stream[k] = playSound(3 * octave + effect1, Note[k],
									Volume[k], Volume[k]);
							if (effect3 > 1)
								Stream_[k] = playSound(3 * octave + effect1,
										Note[k], Volume[k], Volume[k]);
							// The doubled sound gets the echo task with louder echoes.
							if (effect3 > 1)
								new play_delay_()
										.execute(
												80f,
												(float) (3 * octave + effect1),
												Note[k], Volume[k], Volume[k]);
							else
								new play_delay()
										.execute(
												80f,
												(float) (3 * octave + effect1),
												Note[k], Volume[k], Volume[k]);

							break;
						case 2 :
							Stream[k] = playSound(3 * octave + effect1, Note[k],
									Volume[k], Volume[k]);
							if (effect3 > 1)
								Stream_[k] = playSound(3 * octave + effect1,
										Note[k], Volume[k], Volume[k]);
							if (effect3 > 1)
								new play_delay_()
										.execute(
												(float) delay,
												(float) (3 * octave + effect1),
												Note[k], Volume[k], Volume[k]);
							else
								new play_delay()
										.execute(
												(float) delay,
												(float) (3 * octave + effect1),
												Note[k], Volume[k], Volume[k]);
							break;
						case 3 :
							Stream[k] = playSound(3 * octave + effect1, Note[k],
									Volume[k] * eff_volume[effect3], Volume[k]
											* eff_volume[effect3]);
							// A rate of 1.0 gives 1.0025 for the second voice.
							Stream1[k] = playSound(3 * octave + effect1, Note[k]
									+ Note[k] * 0.0025f, Volume[k]
									* eff_volume[effect3], Volume[k]
									* eff_volume[effect3]);
							break;
						case 4 :
							Stream[k] = playSound(3 * octave + effect1, Note[k],
									Volume[k] * eff_volume1[effect3], 0f);
							// A rate of 1.0 gives 1.02 for the right-hand voice.
							Stream1[k] = playSound(3 * octave + effect1, Note[k]
									+ Note[k] * 0.02f, 0f,
									Volume[k] * eff_volume1[effect3]);
							break;
						}
						// Records the press with the wall-clock time and the untilted rate, so a
						// tilt during recording does not change which key is stored. At 999 events
						// recording stops, leaving the end marker in the array.
						if (recording_track)
						{
							Track_Time[Track_Counter] = System
									.currentTimeMillis();
							Track_Note[Track_Counter] = Note_Backup[k];
							Track_Volume[Track_Counter] = pressure;
							Track_Counter++;
							if (Track_Counter >= 999)
								stop_track(ParentWindow);
						}
						if (set_midi)
						{
							// Velocity from the touch level; for example, 0.5 gives 63.
							send_velocity = (byte) (127f * (pressure > 1f ? 1f : pressure));
							// Note-on status on the configured channel.
							midi_note[0] = (byte) (0x90 | send_channel);
							midi_note[1] = MIDI[k];
							midi_note[2] = send_velocity;

							packet.setData(midi_note);
							try
							{
								socket.send(packet);
							} catch (IOException e1)
							{
							}
						}
						// Blocks retriggering until this key is released.
						Key_enabled[k] = false;
						if (set_vibrate)
							try
							{
								vibra.vibrate(33);
							} catch (Exception e2)
							{
							}
						// Pressed image and a lower, shifted label while the key is held.
						if (set_keypresses)
						{
							key[k].setBackgroundDrawable(Key_image[k][1]);
							if (set_names)
								key[k].setPadding((int) (2 * dpitopx), 0, 0,
										(int) (8 * dpitopx));
						}
					}
					Key_pressed[k] = true;
					break;
				}
			}
			// White keys are only checked when no black key was hit
			if (k > end_b)
			for (k = start_w; k <= end_w; k++)
			{
				// Key 59 takes touches only in layouts above 4.
				if (octaves > 4 || k != 59)
				{
					// The white key's row (31..44, 45..59 or 60..73) picks the slot, as for black
					// keys.
					if (k <= 44)
						octave = 0;
					if (k > 44 & k <= 59)
						octave = 1;
					if (k > 59)
						octave = 2;
					if (X1 > Key[k][1] & Y1 > Key[k][2]
							& X1 < Key[k][1] + Key[k][3]
							& Y1 < Key[k][2] + Key[k][4])
					{
						if (Key_enabled[k])
						{
							Volume_[k] = pressure;
							Volume[k] = Volume_[k] * volume;
							switch (effect2)
							{
							case 0 :
								Stream[k] = playSound(3 * octave + effect1,
										Note[k], Volume[k], Volume[k]);
								if (effect3 > 1)
									Stream_[k] = playSound(3 * octave + effect1,
											Note[k], Volume[k], Volume[k]);
								break;
							case 1 :
								Stream[k] = playSound(3 * octave + effect1,
										Note[k], Volume[k], Volume[k]);
								if (effect3 > 1)
									Stream_[k] = playSound(3 * octave + effect1,
											Note[k], Volume[k], Volume[k]);
								if (effect3 > 1)
									new play_delay_()
											.execute(
													80f,
													(float) (3 * octave + effect1),
													Note[k], Volume[k],
													Volume[k]);
								else
									new play_delay()
											.execute(
													80f,
													(float) (3 * octave + effect1),
													Note[k], Volume[k],
													Volume[k]);
								break;
							case 2 :
								Stream[k] = playSound(3 * octave + effect1,
										Note[k], Volume[k], Volume[k]);
								if (effect3 > 1)
									Stream_[k] = playSound(3 * octave + effect1,
											Note[k], Volume[k], Volume[k]);
								if (effect3 > 1)
									new play_delay_()
											.execute(
													(float) delay,
													(float) (3 * octave + effect1),
													Note[k], Volume[k],
													Volume[k]);
								else
									new play_delay()
											.execute(
													(float) delay,
													(float) (3 * octave + effect1),
													Note[k], Volume[k],
													Volume[k]);
								break;
							case 3 :
								Stream[k] = playSound(3 * octave + effect1,
										Note[k], Volume[k] * eff_volume[effect3],
										Volume[k] * eff_volume[effect3]);
								Stream1[k] = playSound(3 * octave + effect1,
										Note[k] + Note[k] * 0.0025f, Volume[k]
												* eff_volume[effect3], Volume[k]
												* eff_volume[effect3]);
								break;
							case 4 :
								Stream[k] = playSound(3 * octave + effect1,
										Note[k], Volume[k] * eff_volume1[effect3], 0f);
								Stream1[k] = playSound(3 * octave + effect1,
										Note[k] + Note[k] * 0.02f, 0f, Volume[k]
												* eff_volume1[effect3]);
								break;
							}
							if (recording_track)
							{
								Track_Time[Track_Counter] = System
										.currentTimeMillis();
								Track_Note[Track_Counter] = Note_Backup[k];
								Track_Volume[Track_Counter] = pressure;
								Track_Counter++;
								if (Track_Counter >= 999)
									stop_track(ParentWindow);
							}
							if (set_midi)
							{
								send_velocity = (byte) (127f * (pressure > 1f ? 1f : pressure));
								midi_note[0] = (byte) (0x90 | send_channel);
								midi_note[1] = MIDI[k];
								midi_note[2] = send_velocity;
								packet.setData(midi_note);
								try
								{
									socket.send(packet);
								} catch (IOException e1)
								{
								}
							}
							Key_enabled[k] = false;
							if (set_vibrate)
								try
								{
									vibra.vibrate(33);
								} catch (Exception e2)
								{
								}
							if (set_keypresses)
							{
								key[k].setBackgroundDrawable(Key_image[k][1]);
								if (set_names)
									key[k].setPadding((int) (2 * dpitopx), 0, 0,
											(int) (8 * dpitopx));
							}
						}
						Key_pressed[k] = true;
						break;
					}
				}
			}
		}
		// Releases every black key that is down and no longer under a pointer. Sounds are not
		// stopped here; aftertouch only lowers them.
		for (int k = start_b; k <= end_b; k++)
			if (!Key_pressed[k] & !Key_enabled[k])
			{
				if (recording_track)
				{
					Track_Time[Track_Counter] = System.currentTimeMillis();
					// A release event has flag 1 and the last level seen in this touch event.
					Track_TimeOff[Track_Counter] = 1;
					Track_Note[Track_Counter] = Note_Backup[k];
					Track_Volume[Track_Counter] = pressure;
					Track_Counter++;
					if (Track_Counter >= 999)
						stop_track(ParentWindow);
				}
				if (set_aftertouch)
				{
					Volume_[k] = Volume[k];
					// Release level; for example, 0.8 times 0.33 gives 0.264.
					Volume[k] = Volume_[k] * after_level;
					mSoundPool.setVolume(Stream[k], Volume[k], Volume[k]);
					mSoundPool.setVolume(Stream1[k], Volume[k], Volume[k]);
					if ((effect2 < 3) & (effect3 > 1))
						mSoundPool.setVolume(Stream_[k], Volume[k], Volume[k]);
				}
				// Lets the key start again on the next touch.
				Key_enabled[k] = true;
				if (set_midi)
				{
					// Note-off status on the configured channel, velocity 0.
					midi_note[0] = (byte) (0x80 | send_channel);
					midi_note[1] = MIDI[k];
					midi_note[2] = 0;
					packet.setData(midi_note);
					try
					{
						socket.send(packet);
					} catch (IOException e1)
					{
					}
				}
				if (set_keypresses)
				{
					key[k].setBackgroundDrawable(Key_image[k][0]);
					if (set_names)
						key[k].setPadding(0, 0, 0, (int) (10 * dpitopx));
				}
			}
		// White keys are released the same way, with the same rule for key 59.
		for (int k = start_w; k <= end_w; k++)
		{
			if ((octaves > 4 || k != 59)
					& (!Key_pressed[k] & !Key_enabled[k]))
			{
				if (recording_track)
				{
					Track_Time[Track_Counter] = System.currentTimeMillis();
					Track_TimeOff[Track_Counter] = 1;
					Track_Note[Track_Counter] = Note_Backup[k];
					Track_Volume[Track_Counter] = pressure;
					Track_Counter++;
					if (Track_Counter >= 999)
						stop_track(ParentWindow);
				}
				if (set_aftertouch)
				{
					Volume_[k] = Volume[k];
					Volume[k] = Volume_[k] * after_level;
					mSoundPool.setVolume(Stream[k], Volume[k], Volume[k]);
					mSoundPool.setVolume(Stream1[k], Volume[k], Volume[k]);
					if ((effect2 < 3) & (effect3 > 1))
						mSoundPool.setVolume(Stream_[k], Volume[k], Volume[k]);
				}
				Key_enabled[k] = true;
				if (set_midi)
				{
					midi_note[0] = (byte) (0x80 | send_channel);
					midi_note[1] = MIDI[k];
					midi_note[2] = 0;
					packet.setData(midi_note);
					try
					{
						socket.send(packet);
					} catch (IOException e1)
					{
					}
				}
				if (set_keypresses)
				{
					key[k].setBackgroundDrawable(Key_image[k][0]);
					if (set_names)
						key[k].setPadding(0, 0, 0, (int) (10 * dpitopx));
				}
			}
		}
		// Returning false leaves further handling of the gesture to the view.
		return false;
	}


	// Stores each visible key's rectangle in Key, adding the top of its row container so every key
	// is in the touch's coordinate space. White keys lose their upper third: with a container 300
	// tall at top 100 and a key at top 0, the rectangle starts at 200 and is 200 tall.
	public void getCoords()
	{
		int vTop = 0, vOffset = 0;
		for (int k = start_b; k <= end_b; k++)
		{
			if (k <= 10)
				vTop = Cont_.getTop();
			if (k > 10 & k <= 20)
				vTop = Cont.getTop();
			if (k > 20)
				vTop = Cont__.getTop();

			// Left comes from the key's own position; only the row's top offset is added.
			Key[k][1] = key[k].getLeft();
			Key[k][2] = key[k].getTop() + vTop;
			Key[k][3] = key[k].getWidth();
			Key[k][4] = key[k].getHeight();
		}
		for (int k = start_w; k <= end_w; k++)
		{
			if (k <= 44)
			{
				vTop = Cont_.getTop();
				// The upper third of a white key lies beside the black keys, so it is left out of
				// the white key's rectangle.
				vOffset = Cont_.getHeight() / 3;
			}
			if (k > 44 & k <= 59)
			{
				vTop = Cont.getTop();
				vOffset = Cont.getHeight() / 3;
			}
			if (k > 59)
			{
				vTop = Cont__.getTop();
				vOffset = Cont__.getHeight() / 3;
			}
			Key[k][1] = key[k].getLeft();
			Key[k][2] = key[k].getTop() + vTop + vOffset;
			Key[k][3] = key[k].getWidth();
			Key[k][4] = key[k].getHeight() - vOffset;
		}
	}


	// Both overloads hand the window to the Window version.
	public static void setback(Activity activity, int backNum)
	{
		setback(activity.getWindow(), backNum);
	}


	public static void setback(Dialog dialog, int backNum)
	{
		setback(dialog.getWindow(), backNum);
	}


	/* copy a file */
	public static final void copyfile(String srFile, String dtFile) {
		// Copies in 4 KB chunks; a missing source or another I/O error is logged and the copy
		// ends.
		try {
			File f1 = new File(srFile);
			File f2 = new File(dtFile);
			InputStream in = new FileInputStream(f1);
			OutputStream out = new FileOutputStream(f2);
			byte[] buf = new byte[1024 * 4];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException ex) {
			Log.e("My Piano", "Error.", ex);
		} catch (IOException e) {
			Log.e("My Piano", "Error.", e);
		}
	}


	/* set the dialog background according to dback and the given variant */
	public static void setback(Window dl_, int which) {	
		// which selects the family of backgrounds (0 to 3) and dback the colour within it; colour
		// 8 is the pattern in every family. The window must already contain dialog_background, so
		// callers run this after setContentView.
		switch(which) {
		case 0 :
			switch(dback) {
			case 1 : 
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_1);
				break;
			case 2:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_2);
				break;
			case 3:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_3);
				break;
			case 4:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_4);
				break;
			case 5:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_5);
				break;
			case 6:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_6);
				break;
			case 7:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_7);
				break;
			case 8:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_pattern);
				break;
			}
		break;
		case 1 :
			switch(dback) {
			case 1 : 
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_1_);
				break;
			case 2:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_2_);
				break;
			case 3:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_3_);
				break;
			case 4:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_4_);
				break;
			case 5:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_5_);
				break;
			case 6:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_6_);
				break;
			case 7:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_7_);
				break;
			case 8:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_pattern);
				break;
			}
		break;
		case 2 :
			switch(dback) {
			case 1 : 
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_1__);
				break;
			case 2:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_2__);
				break;
			case 3:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_3__);
				break;
			case 4:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_4__);
				break;
			case 5:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_5__);
				break;
			case 6:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_6__);
				break;
			case 7:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_7__);
				break;
			case 8:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_pattern);
				break;
			}
		break;
		case 3 :
			switch(dback) {
			case 1 : 
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_1___);
				break;
			case 2:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_2___);
				break;
			case 3:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_3___);
				break;
			case 4:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_4___);
				break;
			case 5:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_5___);
				break;
			case 6:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_6___);
				break;
			case 7:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_gradient_7___);
				break;
			case 8:
				((LinearLayout) dl_.findViewById(R.id.dialog_background)).setBackgroundResource(R.drawable.back_pattern);
				break;
			}
		break;
		}		
	}

	
	/* import a track from a midi file (sequence of delta-time followed by command) */
	public void Import_MIDI(String midifile_path) {
		// Opens or reuses the track dialog, reads the file into buf, finds the division, tempo and
		// track chunks, and lists the track names. Clicking a name parses that track's note events
		// into the track arrays.
		int Division,Tempo,where;
		int lastTrackEnd=0,Tracks=0;
		// Room for up to 15 track starts, filled from index 1.
		int Track_start[]=new int[16];
		int Track_end[]=new int[16];
		String Track_name[]=new String[16];
		int track;

		/* show the track selection dialog */
		if (dl == null) {
			// A dialog that is still showing is reused; a closed one is dropped and the method
			// starts again with a new one.
			dl=new Dialog(this,R.style.myDialog) {
				@Override
			    public void onStart () {
			        super.onStart();
			        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			        requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.tracks_dialog);
					setback(dl,0);
				}};		
				dl.show();
		} else {
			if (!dl.isShowing()) {
				/* dialog is no longer showing: recreate it */
				dl=null;
				Import_MIDI(midifile_path);
				return;
			}
		}

		/* try to read the whole file at once */
		final List<String> listitems = new ArrayList<String>();
		try {
			// The whole file is read in one call; Load_MIDI limits the size of files it offers
			// from external storage.
			FileInputStream fis=new FileInputStream(midifile_path);
			File f=new File(midifile_path);
			buf=new byte[(int)f.length()];
			fis.read(buf);
			fis.close();
			// One char a byte, so an index in the text is the same offset in buf.
			String midi_file=new String(buf,"ISO-8859-1");
			/* pre-analyze the MIDI file*/
			if (buf.length < 14) {
				throw new IOException();
			}
			// Division is the 16-bit value at bytes 12 and 13 of the file header, with the top bit
			// cleared. Zero would make the tick length infinite, so such a file is rejected.
			Division=((((buf[12]) & 0xFF) << 8) + ((buf[13]) & 0xFF)) & 0x7FFF;
			if (Division == 0) {
				throw new IOException();
			}
			/* default 120 bpm - 500000 mpqn */
			where=midi_file.indexOf(new String(new byte[] {-1,81,3},"ISO-8859-1"));
			// Tempo is the three bytes after the first tempo meta event, in microseconds per
			// quarter note; without one, the default 500000 is used.
			if (where == -1) {
				Tempo=500000;
			} else if (where + 5 >= buf.length) {
				throw new IOException();
			} else {
				Tempo=((buf[where+3] & 0xFF) << 16) + ((buf[where+4] & 0xFF) << 8) + (buf[where+5] & 0xFF);				
			}
			where=0;
			// Milliseconds a tick, kept with its fraction: 500000 and 480 give 1.0417 ms.
			delta_ms=Tempo / (float) Division / 1000.0f;
			do {
				// The search starts at where+1, so the first pass starts from offset 1. Tracks is
				// incremented before it is used, so track starts fill from index 1. Each hit
				// closes the previous track three bytes before the new "MTrk".
				where=midi_file.indexOf("MTrk",where+1);
				Tracks=Tracks+1;
				if (Tracks == 0 && where == -1) {
					throw new IOException();
				}
				Track_start[Tracks]=where;
				Track_end[Tracks-1]=where-3; /* exception for first track ! */
			} while (Tracks <= 14 && where!=-1);
			// The last track runs to the end of the file.
			lastTrackEnd=midi_file.length();
			Track_end[Tracks-1]=lastTrackEnd;
			/* get the name of each track */
			for (track = 1;track <Tracks; track++) {
				where=midi_file.substring(Track_start[track],Track_end[track]).indexOf(new String(new byte[] {-1,3},"ISO-8859-1"));
				// A track name is a meta event with a length byte and text; for example, a length
				// of 5 takes the five characters after it. Tracks without one are named by number.
				if (where == -1) {
					Track_name[track]="Track "+track;
				} else {
					Track_name[track]=midi_file.substring(Track_start[track],Track_end[track]).substring(where+3,where+3+midi_file.substring(Track_start[track],Track_end[track]).charAt(where+2));
				}
				listitems.add(Track_name[track]);
			}
			
		} catch (Exception e1) {
			/* close dialog and show toast */
			dl.dismiss();
			Show_Toast(myPiano.this,"Load failed",Toast.LENGTH_SHORT);
		}
		// The list is built after the try even when reading failed, and an empty list shows the
		// empty text.
		final ListView list = (ListView) dl.findViewById(R.id.dialog_tracks_list);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.list_item,listitems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
			    View view = convertView;
			    if (view == null) {
			        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        view = vi.inflate(R.layout.list_item, null);
			    }
			    ((TextView)view).setText(listitems.get(position));
			    ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
			    return view;
			}
		};
		list.setVisibility(adapter.isEmpty()?View.GONE:View.VISIBLE);
		((TextView)dl.findViewById(R.id.dialog_tracks_empty)).setVisibility(adapter.isEmpty()?View.VISIBLE:View.GONE);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				boolean empty_track=true;
				int midi_note;
		    	int eventCounter=0,Delta_Time,midi_volume;	
		    	// Times start at 1 because a zero time marks the end of a track.
		    	long T_Time=1;
		    	float MidiNote=0.0f;
		    	// The old track is cleared so its events cannot follow the new ones.
		    	for (int t=0; t < 1000; t++) {
		    		Track_Time[t]=0;
		    		Track_TimeOff[t]=0;
		    		Track_Note[t]=0.0f;
		    		Track_Volume[t]=0.0f;
		    	}
		    	// List position 0 is track 1.
		    	int track=pos+1;
		    	/* each event reads two bytes before and two bytes after its position */
		    	int loop_end=Math.min(Track_end[track], buf.length-2);
		    	for (int midi_loop=Math.max(Track_start[track], 2); midi_loop < loop_end; midi_loop++) {
		    		// A byte whose high nibble is 9 is taken as a note-on status and one with 8 as
		    		// note-off; the two bytes after it are the note and the velocity.
		    		if ((buf[midi_loop] & 0xFF)>>4==9) {
		    			/* this track includes notes */
		    			empty_track=false;
		    			/* if the delta-time is encoded in 2 bytes. */
		    			if ((buf[midi_loop-2] & 0xFF) > 127) {
		    				// Two-byte delta: for example, 0x81 0x40 gives 1*128+64 = 192 ticks,
		    				// which at 1.0417 ms a tick rounds to 200 ms.
		    				Delta_Time=(((buf[midi_loop-2] & 0xFF) & 0x7F )<< 7) + (buf[midi_loop-1] & 0xFF);
		    			} else {
		    				Delta_Time=buf[midi_loop-1] & 0xFF;
		    			}
		    			midi_note=buf[midi_loop+1] & 0xFF;
		    			midi_volume=buf[midi_loop+2] & 0xFF;
		    			// Times accumulate, so each event holds an absolute time.
		    			T_Time=T_Time+Math.round(delta_ms * Delta_Time);
		    			Track_Time[eventCounter]=T_Time;
		    			Track_TimeOff[eventCounter]=0;		    			
		    			/* map the MIDI note to the stored note value */
		    			for (int t=1; t < 74 ; t++) {
		    				// The note number is matched against MIDI, and the first matching
		    				// key's reference rate is stored so the player can find that key again
		    				// by equality.
		    				if (midi_note == MIDI[t]) {
		    					MidiNote=Note_Backup[t];
		    					break;
		    				}
		    			}	    			
		    			Track_Note[eventCounter]=MidiNote;
		    			// Velocity 127 gives volume 1.
		    			Track_Volume[eventCounter]=midi_volume/127f;
		    			if (midi_volume == 0) {
		    				/* just in case velocity=0, it will force note-off */
		    				Track_TimeOff[eventCounter]=1;
		    			}
			    		eventCounter++;
		    		}
		    		if ((buf[midi_loop] & 0xFF)>>4==8) {    			
		    			/* if the delta-time is encoded in 2 bytes. */
		    			if ((buf[midi_loop-2] & 0xFF) > 127) {
		    				Delta_Time=(((buf[midi_loop-2] & 0xFF) & 0x7F )<< 7) + (buf[midi_loop-1] & 0xFF);
		    			} else {
		    				Delta_Time=buf[midi_loop-1] & 0xFF;
		    			}		    			
		    			midi_note=buf[midi_loop+1] & 0xFF;		    			
		    			T_Time=T_Time+Math.round(delta_ms * Delta_Time);
		    			Track_Time[eventCounter]=T_Time;
		    			Track_TimeOff[eventCounter]=1;			    					    			
		    			/* map the MIDI note to the stored note value */
		    			for (int t=1; t < 74 ; t++) {
		    				if (midi_note == MIDI[t]) {
		    					MidiNote=Note_Backup[t];
		    					break;
		    				}
		    			}	    			
		    			Track_Note[eventCounter]=MidiNote;
		    			Track_Volume[eventCounter]=0.0f;		    			
			    		eventCounter++;
		    		}
		    		// Stops with the following slots still zero, so the end marker survives.
		    		if (eventCounter >= 998) {
		    			/* stay within the 1000-event track arrays */
		    			break;
		    		}
		    	}
		    	if (empty_track) {
		    		Show_Toast(myPiano.this.getApplicationContext(),"This is empty track",Toast.LENGTH_SHORT);
		    	} else {
					/* track loaded, close the dialog */
					dl.dismiss();
		    		/* reset the play button icon */
		    		if (!recording_track && !playing_track) {
		    			// The play icon is reset only when nothing is running.
		    			Button_Play.setImageResource(R.drawable.play_icon);
		    		}
		    		/* switch controls if the recording controls are hidden */
		    		if (RecCnt.getVisibility() == View.GONE) {
		    			swap(VolumeCnt);
		    		}
					Show_Toast(myPiano.this.getApplicationContext(),"Loaded as track",Toast.LENGTH_SHORT);
				}
		    }
		});
		((Button)dl.findViewById(R.id.dialog_tracks_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* after button pressed, just close the dialog */
				dl.dismiss();
			}
		});
	}


	// Writes the track as a one-track MIDI file: header1, the track length, header2, one
	// instrument byte, four bytes per event and the footer.
	public void Export_MIDI(String midifile_path) {
		try {
			// 28 is the part of the track after the length field that does not depend on events:
			// the 23 bytes of header2, the instrument byte and the 4-byte footer. Each event adds
			// 4, so 10 events give 68.
			int delta,file_size=28;
			for (int t=0; t < 1000; t++) {
				if (Track_Time[t] == 0) {
					break;
				} else {
					file_size=file_size+4;
				}
			}
			FileOutputStream fos=new FileOutputStream(midifile_path);
			// header1 ends with the two high bytes of the track length, which are zero.
			fos.write(header1);
			// OutputStream.write(int) keeps only the low 8 bits of its argument, so each of these
			// writes emits a single byte: the high and low bytes of the 16-bit track length.
			fos.write(file_size >> 8);
			fos.write(file_size);
			fos.write(header2);
			if (!set_instrument) {
				fos.write(0);
			} else {
				// The instrument index is mapped to one byte; an index without a case writes
				// nothing.
				switch(instrument) {
				case 0 : fos.write(0);
					break;
				case 1 : fos.write(3);
					break;
				case 2 : fos.write(4);
					break;
				case 3 : fos.write(6);
					break;
				case 4 : fos.write(16);
					break;
				case 5 : fos.write(81);
					break;
				case 6 : fos.write(38);
					break;
				case 7 : fos.write(11);
					break;
				case 8 : fos.write(45);
					break;
				case 9 : fos.write(64);
					break;
				case 10 : fos.write(91);
					break;
				case 11 : fos.write(25);
					break;
				}
			}
			/* write down each note in the track */
			for (int t=0; t < 1000; t++) {
				// Stops at the end marker.
				if (Track_Time[t] == 0) {
					/* a zero time marks the end of the track */
					break;
				}
				delta=0;
				// The first event has delta 0; later ones count 30 ms steps, so a 250 ms gap gives
				// 8.
				if (t > 0) {
					/* delta time in steps of 30 ms */
					delta=Math.round((Track_Time[t]-Track_Time[t-1])/30f);
				}
				if (delta < 0) {
					delta=0;
				}
				// Capped at 127 so the delta fits one byte with its top bit clear; longer gaps are
				// shortened.
				if (delta > 127) {
					/* keep the delta within a single byte */
					delta=127;
				}
				/* delta time */
				fos.write(delta);
				/* event (note-off,note-on) */
				if (Track_TimeOff[t] == 0) {
					/* note-on */
					fos.write(0x90);
				} else {
					/* note-off */
					fos.write(0x80);
				}
				/* note tune */
				for (int t2=1; t2 < 74; t2++) {
					/* map the exact note to midi clean note */
					if (Track_Note[t] == Note_Backup[t2]) {
						// Each key index whose reference rate equals the stored one writes its
						// note number.
						fos.write(MIDI[t2]);
					}
				}				
				/* note velocity */				
				fos.write((int)(127*Track_Volume[t]));
			}
			// Track end, then the file is closed; any failure on the way shows a toast.
			fos.write(footer);
			fos.flush();
			fos.close();
		} catch (Exception e1) {
			Show_Toast(this,"Save failed",Toast.LENGTH_SHORT);
		}
	}

	
	/* ask which kind of item to load (sample, track or MIDI) */
	public void Load() {
		// Chooser with three buttons. Each dismisses it and opens the matching load dialog, which
		// then finds dl closed and builds its own.
		dl=new Dialog(this,R.style.myDialog) {
			@Override
		    public void onStart () {
		        super.onStart();
		        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		        requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.select_dialog);
				setback(dl,2);
			}};
		dl.show();
		((TextView)dl.findViewById(R.id.dialog_select_title)).setText("Load item");
		((Button)dl.findViewById(R.id.dialog_select_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
			}
		});
		((Button)dl.findViewById(R.id.dialog_select_button1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
				Load_Sample();
			}
		});
		((Button)dl.findViewById(R.id.dialog_select_button2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
				Load_Track();
			}
		});
		((Button)dl.findViewById(R.id.dialog_select_button3)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
				Load_MIDI();
			}
		});	
	}

	
	/* ask which kind of item to save (sample, track or MIDI) */
	public void Save() {
		// The same chooser for saving.
		dl=new Dialog(this,R.style.myDialog) {
			@Override
		    public void onStart () {
		        super.onStart();
		        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		        requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.select_dialog);
				setback(dl,2);
			}};
		dl.show();
		((TextView)dl.findViewById(R.id.dialog_select_title)).setText("Save item");
		((Button)dl.findViewById(R.id.dialog_select_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
			}
		});
		((Button)dl.findViewById(R.id.dialog_select_button1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
				Save_Sample();
			}
		});
		((Button)dl.findViewById(R.id.dialog_select_button2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
				Save_Track();
			}
		});
		((Button)dl.findViewById(R.id.dialog_select_button3)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.dismiss();
				Save_MIDI();
			}
		});
    }

	
	// Lists saved sample folders in the files directory, or folders, .smp folders and audio files
	// on external storage. Choosing one copies its files to the names the load task reads,
	// switches to the sample instrument and reloads. A long press offers deletion.
	public void Load_Sample() {
		// The dialog is reused while it shows; a closed one is replaced by calling this method
		// again with dl cleared.
		if ( dl == null ) { 
			dl = new Dialog(this, R.style.myDialog) {
				@Override
				public void onStart() {
					super.onStart();

					this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					this.requestWindowFeature(Window.FEATURE_NO_TITLE);
					this.setContentView(R.layout.load_dialog);
					// The checkbox shows the current storage choice when the dialog opens.
					if ( SD ) ((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setChecked(true);
					setback(dl, 0);
				}
			};

			dl.show();
		}else if (!dl.isShowing()){
			dl = null;
			Load_Sample();
			return;
		}
		
		if(!SD) {
			final List<String> listitems = new ArrayList<String>();
			final File f = getApplicationContext().getFilesDir();
			File[] files = f.listFiles();

			// In internal storage, each saved sample is a folder beside the active sample files.
			for (File file : files)
				if ( file.isDirectory() )
					listitems.add(file.getName());

			Collections.sort(listitems, new Comparator<String>(){
			    @Override
			    public int compare(String s1, String s2) { return s1.compareToIgnoreCase(s2); }
			});
			
			ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = vi.inflate(R.layout.list_item, null);
					}
					((TextView) view).setText(listitems.get(position));
					((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_sample, 0, 0, 0);
					return view;
				}
			};
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_load_empty))
					.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3)
				{
					// The folder's files are copied over the active ones in the files directory;
					// subfolders are skipped.
					String root = getApplicationContext().getFilesDir()
							.getAbsolutePath();
					String path = root + "/" + listitems.get(arg2);

					File f = new File(path);
					File[] files = f.listFiles();
					
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						if (!file.isDirectory()) {
								copyfile(f + "/" + file.getName(),
										getApplicationContext()
												.getFilesDir().getAbsolutePath() + "/"
												+ file.getName());
						}
					}
					// Only the middle row is switched to the sample here.
					mRadio1.toggle();
					instrument=10;
					dl.dismiss();
					Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
					new load().execute();
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
						dl1= new Dialog(myPiano.this,R.style.myDialog) {
							@Override
							public void onStart() {
								super.onStart();						
								
								this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								this.requestWindowFeature(Window.FEATURE_NO_TITLE);
								this.setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
						
						dl1.show();
						((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(arg2)+"?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
						((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
										// Deletes the folder's files, then the folder, then
										// refreshes the list.
										String root = getApplicationContext().getFilesDir().getAbsolutePath();
										String path = root + "/" + listitems.get(arg2);
										File f = new File(path);
										File[] files = f.listFiles();
										for (int i = 0; i < files.length; i++) {
											File file = files[i];
											file.delete();
										}
										f.delete();
										listitems.remove(arg2);
										adapter.notifyDataSetChanged();
										dl1.dismiss();
										Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
										list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
										((TextView) dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
							}
						});
						((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								dl1.dismiss();
							}
						});
						return true;
				}
			});
		} else {
			final List<String> listitems = new ArrayList<String>();

			// Starts at the storage root the first time; "../" is offered only below the root.
			if(path.equals(""))
				path=Environment.getExternalStorageDirectory().getAbsolutePath();
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
				listitems.add("../");
			
			File f = new File(path);

			File[] files = f.listFiles();
			// A null listing, as with no storage, throws inside the try, which falls back to
			// internal storage.
			try{
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				// Plain folders get a leading "/", which the click handler uses to tell them from
				// .smp folders and files.
				if (file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp"))
					listitems.add("/" + file.getName());
			}
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory() && file.getName().toLowerCase().endsWith(".smp"))
					listitems.add(file.getName());
				if (!file.isDirectory() && (file.getName().toLowerCase().endsWith(".wav")
									    || file.getName().toLowerCase().endsWith(".mp3")
										|| file.getName().toLowerCase().endsWith(".ogg")) )
					listitems.add(file.getName());
			}
			Collections.sort(listitems, new Comparator<String>(){
			    @Override
			    public int compare(String s1, String s2) { return s1.compareToIgnoreCase(s2); }
			});
			} catch (Exception e){
				Show_Toast(getApplicationContext(), "No SD card inserted", Toast.LENGTH_SHORT);
				((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setChecked(false);
				SD=false;
				Load_Sample();
				return;
			}
			
			ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				public View getView(int position, View convertView,
						ViewGroup parent) {
					
					View view = convertView;
					if (view == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = vi.inflate(R.layout.list_item, null);
					}
					((TextView) view).setText(listitems.get(position));
					if (listitems.get(position).startsWith("../"))
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_back, 0, 0, 0);
					if (listitems.get(position).startsWith("/"))
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_folder, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".mp3"))
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".wav"))
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".ogg"))
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".smp"))
						((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.icon_sample, 0, 0, 0);
					return view;
				}
			};
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_load_empty))
					.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (listitems.get(arg2).startsWith("../")) {
						// Up one level by cutting the last path segment.
						path = path.substring(0, path.lastIndexOf("/"));

						listitems.clear();

						if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
							listitems.add("../");

						File f = new File(path);
						
						try{
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp"))
									listitems.add("/" + file.getName());
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory() && file.getName().toLowerCase().endsWith(".smp"))
									listitems.add(file.getName());
								if (!file.isDirectory() && (file.getName().toLowerCase().endsWith(".wav")
													    || file.getName().toLowerCase().endsWith(".mp3")
														|| file.getName().toLowerCase().endsWith(".ogg")))
									listitems.add(file.getName());
							}
						} catch (Exception e){
							e.printStackTrace();
						}
						
						Collections.sort(listitems, new Comparator<String>(){
						    @Override
						    public int compare(String s1, String s2) { return s1.compareToIgnoreCase(s2); }
						});

						adapter.notifyDataSetChanged();

					} else if (listitems.get(arg2).startsWith("/")) {
						// Down one level; folder entries already start with "/".
						path = path
								+ listitems.get(arg2);

						listitems.clear();
						listitems.add("../");

						File f = new File(path);

						try{
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];

								if (file.isDirectory()&& !file.getName().toLowerCase().endsWith(".smp"))
									listitems.add("/" + file.getName());
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory() && file.getName().toLowerCase().endsWith(".smp"))
									listitems.add(file.getName());
								if (!file.isDirectory() && (file.getName().toLowerCase().endsWith(".wav")
													    || file.getName().toLowerCase().endsWith(".mp3")
														|| file.getName().toLowerCase().endsWith(".ogg")))
									listitems.add(file.getName());
							}
						} catch (Exception e){
							e.printStackTrace();
						}
							
						Collections.sort(listitems, new Comparator<String>(){
						    @Override
						    public int compare(String s1, String s2) { return s1.compareToIgnoreCase(s2); }
						});
						
						adapter.notifyDataSetChanged();
						if (list.getCount() != 0)
							list.setSelectionFromTop(0, 0);
					} else{
								File f;
								f = new File(path+"/"+listitems.get(arg2));
								// Sources over 262143 bytes are refused.
								if (f.length()>262143){
									Show_Info(myPiano.this, "Sample too big", false);
									return;
								}else {
									// A .smp folder supplies its three files; a single audio file
									// is copied to all three names.
									if(listitems.get(arg2).toLowerCase().endsWith(".smp")){
										copyfile(path+"/"+listitems.get(arg2)+"/sample.wav", getApplicationContext().getFilesDir()+"/sample.wav");
										copyfile(path+"/"+listitems.get(arg2)+"/rsample.wav", getApplicationContext().getFilesDir()+"/rsample.wav");
										copyfile(path+"/"+listitems.get(arg2)+"/esample.wav", getApplicationContext().getFilesDir()+"/esample.wav");
									}else{
										copyfile(path+"/"+listitems.get(arg2), getApplicationContext().getFilesDir()+"/sample.wav");
										copyfile(path+"/"+listitems.get(arg2), getApplicationContext().getFilesDir()+"/rsample.wav");
										copyfile(path+"/"+listitems.get(arg2), getApplicationContext().getFilesDir()+"/esample.wav");
									}
									mRadio1.toggle();
									instrument=10;
									dl.dismiss();
									Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
									new load().execute();
								}
					}
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
						// On external storage only .smp folders and audio files may be deleted;
						// plain folders are refused.
						if(listitems.get(arg2).toLowerCase().endsWith(".smp")){
							dl1= new Dialog(myPiano.this,R.style.myDialog) {
								@Override
								public void onStart() {
									super.onStart();						
									
									this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
									this.requestWindowFeature(Window.FEATURE_NO_TITLE);
									this.setContentView(R.layout.box_dialog);
									setback(dl1, 2);
								}
							};
							
							dl1.show();
							((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(arg2)+"?");
							((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
							((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
											File f = new File(path+"/"+listitems.get(arg2));
											File[] files = f.listFiles();
											for (int i = 0; i < files.length; i++) {
												File file = files[i];
												file.delete();
											}
											f.delete();
											listitems.remove(arg2);
											adapter.notifyDataSetChanged();
											dl1.dismiss();
											Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
								}
							});
							((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new Button.OnClickListener() {
								@Override
								public void onClick(View v) {
									dl1.dismiss();
								}
							});
						} else if( !listitems.get(arg2).toLowerCase().endsWith(".wav") &&
								   !listitems.get(arg2).toLowerCase().endsWith(".mp3") && !listitems.get(arg2).toLowerCase().endsWith(".ogg") ){
							Show_Info(myPiano.this, "Cannot delete this", false);
						} else {
							dl1= new Dialog(myPiano.this,R.style.myDialog) {
								@Override
								public void onStart() {
									super.onStart();						
									
									this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
									this.requestWindowFeature(Window.FEATURE_NO_TITLE);
									this.setContentView(R.layout.box_dialog);
									setback(dl1, 2);
								}
							};
							
							dl1.show();
							((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(arg2)+"?");
							((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
							((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
											File f = new File(path+"/"+listitems.get(arg2));
											f.delete();
											listitems.remove(arg2);
											adapter.notifyDataSetChanged();
											dl1.dismiss();
											Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
								}
							});
							((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new Button.OnClickListener() {
								@Override
								public void onClick(View v) {
									dl1.dismiss();
								}
							});
						}
					return true;
				}
			});	
		}
		
		((Button) dl.findViewById(R.id.dialog_load_cancel)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dl.dismiss();
					}
				});
		((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setOnClickListener(new CheckBox.OnClickListener() {
					@Override
					public void onClick(View v) {
								// Switching storage rebuilds the list through this method's reuse
								// path.
								SD=((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).isChecked();
								Load_Sample();
						}
				});
	}


	//It loads a track file from internal storage or from the SD card
	public void Load_Track() {
		// Lists .trk files in internal storage, or browses external storage for them. A chosen
		// file is read through openTrackStream into the four track arrays, and a long press offers
		// deletion.
		if (dl == null) {
			//Load layout
			dl = new Dialog(this, R.style.myDialog) {
				public void onStart() {
					super.onStart();

					//Set animations
					getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					//Set layout
					setContentView(R.layout.load_dialog);
					//Tick the SD card box if the SD card is selected
					if (SD) {
						((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setChecked(true);
					}
					setback(dl, 0);
				}
			};
			dl.show();
			((TextView) dl.findViewById(R.id.dialog_load_title)).setText("Load track");
		} else {
			if (!dl.isShowing()) {
				dl = null;
				Load_Track();
				return;
			}
		}
		//It is set to internal storage
		if (!SD) {
			// List of tracks in internal storage
			final List<String> listitems = new ArrayList<String>();
			//Get reference to internal storage
			File f = getApplicationContext().getFilesDir();
			//Get files in f
			File files[] = f.listFiles();
			//Determine which files are fit to be opened (trk),and it adds them
			//to listitems
			for (File inFile : files) {
				//Filter another files
				if (!inFile.isDirectory() & inFile.getName().toLowerCase().endsWith(
						".trk")) {
					//It add files to listitems
					listitems.add(inFile.getName());
					}
			}
			//Sort listitems alphabetically
			Collections.sort(listitems,new Comparator<String>(){
				@Override
				public int compare(String a, String b) {
					return a.compareToIgnoreCase(b);
				}});
			//Reference list
			final ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				//Set up each item
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = convertView;
					//Set layout
					if (view == null) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						view = inflater.inflate(R.layout.list_item, null);
					}
					//Set item text
					((TextView) view).setText(listitems.get(position));
					//Set item icon
					((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
					return view;
				}
			};
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			//On a list item click
			list.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
					//Load track
					try {
						// It initializes the input stream
						InputStream is = openFileInput(listitems.get(arg2));
						// It initializes the object input stream
						ObjectInputStream ois = openTrackStream(is);
						// It reads the track from the object input stream
						Track_Time = (long[]) ois.readObject();
						// The arrays are read in the order Save_Track writes them.
						Track_TimeOff = (long[]) ois.readObject();
						Track_Note = (float[]) ois.readObject();
						Track_Volume = (float[]) ois.readObject();
						// It closes the input stream
						ois.close();
						//Prepare the play button
						Button_Play.setImageResource(R.drawable.play_icon);
						//Swap views if the recording controls are hidden
						if (RecCnt.getVisibility()==View.GONE) swap(VolumeCnt);
						// After a load, the transport shows play and the dialog closes.
						Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
						dl.dismiss();
					} catch (Exception e) {
						//Track was not created, or is corrupted
						Show_Info(myPiano.this, "Load failed", true);
					}
				}
			});
			list.setOnItemLongClickListener(new OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int arg2, long arg3) {//Delete selected track
					dl1 = new Dialog(myPiano.this, R.style.myDialog) {
						public void onStart() {
							super.onStart();

							//Set animations
							getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							requestWindowFeature(Window.FEATURE_NO_TITLE);
							//Set layout
							setContentView(R.layout.box_dialog);
							setback(dl1, 2);
						}
					};
					dl1.show();
					((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(
							arg2) + "?");
					((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(
							R.drawable.warning);
					((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									File directory = new File(getApplicationContext().getFilesDir()
											.getAbsolutePath() + "/" + listitems.get(arg2));
									// Removes the file, then its list entry.
									directory.delete();
									listitems.remove(arg2);
									adapter.notifyDataSetChanged();
									dl1.dismiss();
									Show_Toast(getApplicationContext(), "Deleted",	Toast.LENGTH_SHORT);
									//Check if we have more files in adapter container
									list.setVisibility(adapter.isEmpty() ? 	View.GONE : View.VISIBLE);
									((TextView) dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
								}
							});
					((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									dl1.dismiss();
								}
							});
					return true;
				}});
		} else {
			// Initialization
			List<String> listitems = new ArrayList<String>();
			//if this is the first time we open the files window we set it to sdcard main path
			if (path.equals("")) path=Environment.getExternalStorageDirectory().getAbsolutePath();
			//If we are not in sdcard main path, we add a directory link to go back
			if (!path.equals(Environment.getExternalStorageDirectory().
					getAbsolutePath())) {
				listitems.add("../");
			}
			File f = new File(path);
			File[] files = f.listFiles();
			// A null listing throws here and switches back to internal storage.
			try {//Add folders not ending with .smp, then .trk files
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.isDirectory() &! file.getName().toLowerCase().endsWith(
							".smp")) listitems.add("/" + file.getName());}
				for (int i = 0; i < files.length; i++) {	File file = files[i];
					if (!file.isDirectory() & file.getName().toLowerCase().endsWith(
							".trk")) listitems.add(file.getName());}
				Collections.sort(listitems,new Comparator<String>(){
					@Override
					public int compare(String a, String b) {
						return a.compareToIgnoreCase(b);

					}});
			} catch (Exception e) {//If content is not accessible go back to internal storage
				Show_Toast(getApplicationContext(), "No SD card inserted", Toast.LENGTH_SHORT);
				((CheckBox)dl.findViewById(R.id.dialog_load_sdcard)).setChecked(false);SD=false;
				Load_Track();
				return;
			}
			final ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);
			final  ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = convertView;
					if (view == null) {//Set layout
						LayoutInflater inflater = (LayoutInflater) getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						view = inflater.inflate(R.layout.list_item, null);
					}
					//Set text of each item
					((TextView) view).setText(listitems.get(position));
					//Set icon for the back link
					if (listitems.get(position).startsWith(
							"../")) ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_back, 0, 0, 0);
					//Set icon for folders
					if (listitems.get(position).startsWith(
							"/")) ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_folder, 0, 0, 0);
					//Set icon for track files
					if (listitems.get(position).toLowerCase().endsWith(
							".trk")) ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_track, 0, 0, 0);
					return view;}};
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_load_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			//On click in a item
			list.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
						long arg3) {
					if (listitems.get(arg2).startsWith("../")) {
						//cut string to last "/"
						path=path.substring(0,path.lastIndexOf("/"));
						listitems.clear();
						//If we are in sdcard root path, dont show a "../" to go back
						if (!path.equals(Environment.getExternalStorageDirectory().
								getAbsolutePath())) listitems.add("../");
						File f = new File(path); listFolder(f);
						Collections.sort(listitems,new Comparator<String>(){
							@Override
							public int compare(String a, String b) {
								return a.compareToIgnoreCase(b);
							}});
						adapter.notifyDataSetChanged();
					} else if (listitems.get(arg2).startsWith(
							"/")) {//Go to selected folder
						//Update current path
						path = path +	listitems.get(arg2);	listitems.clear();
						//add a link to go back
						listitems.add("../");
						File f = new File(path); listFolder(f);
						//set list in alphabetical order
						Collections.sort(listitems,new Comparator<String>(){
							@Override
							public int compare(String a, String b) {
								return a.compareToIgnoreCase(b);
							}});
						adapter.notifyDataSetChanged();
						//set focus on back link
						if (list.getCount() != 0) list.setSelectionFromTop(0, 0);
					} else {//Open the track
						//Get how long the file is
						File f= new File(path + "/" + listitems.get(arg2));
						// Files over 48000 bytes are refused.
						if (f.length()>48000)
							Show_Info(myPiano.this, "Invalid track file" , false);
						else {
							//Load the track
							try {
								//Open file
								File f1= new File(path + "/" + listitems.get(arg2));
								// It initializes the input stream
								InputStream is = new FileInputStream(f1);
								// It initializes the object input stream
								ObjectInputStream ois = openTrackStream(is);
								// It reads the track from the object input stream
								Track_Time = (long[]) ois.readObject();
								Track_TimeOff = (long[]) ois.readObject();
								Track_Note = (float[]) ois.readObject();
								Track_Volume = (float[]) ois.readObject();

								//Close the stream
								ois.close();
								//Prepare the play button
								Button_Play.setImageResource(R.drawable.play_icon);
								//Swap views if the recording controls are hidden
								if (RecCnt.getVisibility()==View.GONE) swap(VolumeCnt);
								Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
								dl.dismiss();
							} catch (Exception e) {
								//Track was not created, or is corrupted
								Show_Info(myPiano.this, "Load failed", true);
							} 	}
			} }private void listFolder(File dir){
				try {	File[] files = dir.listFiles();
					for(int i = 0; i < files.length; i++) {
					File file = files[i];
					//Add to the list folders not ending with .smp, then .trk files
					if (file.isDirectory() &! file.getName().toLowerCase().endsWith(
							".smp")) listitems.add("/" + file.getName());}
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						if (!file.isDirectory() & file.getName().toLowerCase().endsWith(
								".trk")) listitems.add(file.getName());}
				} catch (Exception e) {	e.printStackTrace();}
			}});
			//Long press on a list item
			list.setOnItemLongClickListener(new OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {//Delete selected track
					if (listitems.get(arg2).toLowerCase().endsWith(".trk")) {
						dl1 = new Dialog(myPiano.this, R.style.myDialog) {
							public void onStart() {
								super.onStart();

								//Set animations
								getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								//Set layout
								setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
						dl1.show();
						((TextView) dl1.findViewById(R.id.dialog_box_text)).setText("Delete " + listitems.get(
								arg2) + "?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(
								R.drawable.warning);
						((Button) dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										File directory = new File(path +"/" + listitems.get(arg2));
										directory.delete();
										listitems.remove(arg2);
										adapter.notifyDataSetChanged();
										dl1.dismiss();
										Show_Toast(getApplicationContext(), "Deleted",	Toast.LENGTH_SHORT);
									}
								});
						((Button) dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										dl1.dismiss();
									}
								});
					} else {Show_Info(myPiano.this, "Cannot delete this",false);}
					return true;
				}});
		}

		//Cancel
		((Button) dl.findViewById(R.id.dialog_load_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {dl.dismiss();}});
		//Read from SDcard or internal storage
		((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SD = ((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).isChecked();
				Load_Track();	}
		});
	}



	//Track files only hold long[] and float[] arrays
	private static ObjectInputStream openTrackStream(InputStream is) throws IOException {
		// A stream whose resolveClass accepts only the long[] and float[] class names and throws
		// InvalidClassException for any other, so reading a track file can produce only those
		// arrays.
		return new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!"[J".equals(name) && !"[F".equals(name)) {
					throw new InvalidClassException(name, "Unexpected class in track file");
				}
				return super.resolveClass(desc);
			}
		};
	}


	// The same dialog pattern for .mid files. Choosing one closes this dialog and hands the file
	// to Import_MIDI, which opens its own track list.
	public void Load_MIDI() {
		if (dl == null) {
			dl = new Dialog(this, R.style.myDialog) {
				public void onStart() {
					super.onStart();
					this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.load_dialog);
					if (SD)
						((CheckBox) dl.findViewById(R.id.dialog_load_sdcard))
								.setChecked(true);
					setback(dl, 0);
				}
			};
			dl.show();
			((TextView) dl.findViewById(R.id.dialog_load_title))
					.setText("Load MIDI");
		} else if (!dl.isShowing()) {
			dl = null;
			Load_MIDI();
			return;
		}
		if (!SD) {
			final List<String> listitems = new ArrayList<String>();
			File c = getApplicationContext().getFilesDir();
			for (File f : c.listFiles()) {
				if (!f.isDirectory() && f.getName().toLowerCase()
						.endsWith(".mid")) {
					listitems.add(f.getName());
				}
			}
			Collections.sort(listitems, new Comparator<String>() {
				public int compare(String str1, String str2) {
					return str1.compareToIgnoreCase(str2);
				}
			});
			final ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);
			@SuppressWarnings("rawtypes")
			final ArrayAdapter adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					View row = convertView;
					if (row == null) {
						LayoutInflater lf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = lf.inflate(R.layout.list_item, null);
					}
					((TextView) convertView).setText(listitems.get(position));
					((TextView) convertView)
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.icon_track, 0, 0, 0);
					return convertView;
				}
			};
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			(dl.findViewById(R.id.dialog_load_empty))
					.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> myAdapter, View myView,
						int position, long mylng) {
					// dl is dismissed first; Import_MIDI then finds it closed, drops it and builds
					// the track dialog.
					dl.dismiss();
					Import_MIDI(getApplicationContext().getFilesDir()
							.getAbsolutePath()
							+ "/" + listitems.get(position));
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> myAdapter,
						View myView, int position, long mylng) {
					dl1 = new Dialog(myPiano.this, R.style.myDialog) {
						public void onStart() {
							super.onStart();
							getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							requestWindowFeature(Window.FEATURE_NO_TITLE);
							setContentView(R.layout.box_dialog);
							setback(dl1, 2);
						}
					};
					dl1.show();
					((TextView) dl1.findViewById(R.id.dialog_box_text))
							.setText("Delete " + listitems.get(position) + "?");
					((ImageView) dl1.findViewById(R.id.dialog_box_icon))
							.setImageResource(R.drawable.warning);
					(dl1.findViewById(R.id.dialog_box_yes))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									File file = new File(getApplicationContext()
											.getFilesDir().getAbsolutePath()
											+ "/" + listitems.get(position));
									file.delete();
									listitems.remove(position);
									adapter.notifyDataSetChanged();
									dl1.dismiss();
									Show_Toast(getApplicationContext(),
											"Deleted", Toast.LENGTH_SHORT);
									list.setVisibility(adapter.isEmpty() ? View.GONE
											: View.VISIBLE);
									(dl.findViewById(R.id.dialog_load_empty))
											.setVisibility(adapter.isEmpty() ? View.VISIBLE
													: View.GONE);
								}
							});
					(dl1.findViewById(R.id.dialog_box_no))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dl1.dismiss();
								}
							});
					return true;
				}
			});
		} else {
			// Entries: "../" goes up, "/name" is a folder, anything else is a MIDI file
			final List<String> listitems = new ArrayList<String>();
			if (path.equals(""))
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			if (!path.equals(Environment.getExternalStorageDirectory()
					.getAbsolutePath()))
				listitems.add("../");
			File f = new File(path);
			File[] files = f.listFiles();
			try {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.isDirectory()
							&& !file.getName().toLowerCase().endsWith(".smp"))
						listitems.add("/" + file.getName());
				}
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (!file.isDirectory()
							&& file.getName().toLowerCase()
									.endsWith(".mid")) {
						listitems.add(file.getName());
					}
				}
				Collections.sort(listitems, new Comparator<String>() {
					public int compare(String str1, String str2) {
						return str1.compareToIgnoreCase(str2);
					}
				});
			} catch (Exception e) {
				Show_Toast(getApplicationContext(), "No SD card inserted",
						Toast.LENGTH_SHORT);
				((CheckBox) dl.findViewById(R.id.dialog_load_sdcard))
						.setChecked(false);
				SD = false;
				Load_MIDI();
				return;
			}
			final ListView list = (ListView) dl.findViewById(R.id.dialog_load_list);
			@SuppressWarnings("rawtypes")
			final ArrayAdapter adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					View row = convertView;
					if (row == null) {
						LayoutInflater lf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = lf.inflate(R.layout.list_item, null);
					}
					((TextView) convertView).setText(listitems.get(position));
					if (listitems.get(position).startsWith("../"))
						((TextView) convertView)
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.icon_back, 0, 0, 0);
					if (listitems.get(position).startsWith("/"))
						((TextView) convertView)
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.icon_folder, 0, 0, 0);
					if (listitems.get(position).toLowerCase()
							.endsWith(".mid"))
						((TextView) convertView)
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.icon_track, 0, 0, 0);
					return convertView;
				}
			};
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			(dl.findViewById(R.id.dialog_load_empty))
					.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> myAdapter, View myView,
						int position, long mylng) {
					if (listitems.get(position).startsWith("../")) {
						path = path.substring(0, path.lastIndexOf("/"));
						listitems.clear();
						if (!path.equals(Environment.getExternalStorageDirectory()
								.getAbsolutePath()))
							listitems.add("../");
						try {
							File f = new File(path);
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory()
										&& !file.getName().toLowerCase()
												.endsWith(".smp"))
									listitems.add("/" + file.getName());
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (!file.isDirectory()
										&& file.getName().toLowerCase()
												.endsWith(".mid"))
									listitems.add(file.getName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems,
								new Comparator<String>() {
									public int compare(String str1,
											String str2) {
										return str1.compareToIgnoreCase(str2);
									}
								});
						adapter.notifyDataSetChanged();
					} else if (listitems.get(position).startsWith("/")) {
						path += listitems.get(position);
						listitems.clear();
						listitems.add("../");
						try {
							File f = new File(path);
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (file.isDirectory()
										&& !file.getName().toLowerCase()
												.endsWith(".smp"))
									listitems.add("/" + file.getName());
							}
							for (int i = 0; i < files.length; i++) {
								File file = files[i];
								if (!file.isDirectory()
										&& file.getName().toLowerCase()
												.endsWith(".mid"))
									listitems.add(file.getName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Collections.sort(listitems,
								new Comparator<String>() {
									public int compare(String str1,
											String str2) {
										return str1.compareToIgnoreCase(str2);
									}
								});
						adapter.notifyDataSetChanged();
						if (list.getCount() != 0)
							list.setSelectionFromTop(0, 0);
					} else {
						File file = new File(path + "/"
								+ listitems.get(position));
						// Files over 128*1024-2 = 131070 bytes are refused.
						if (file.length() > 128 * 1024 - 2)
							Show_Info(myPiano.this, "MIDI too big", false);
						else {
							dl.dismiss();
							Import_MIDI(path + "/" + listitems.get(position));
						}
					}
				}
			});
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> myAdapter,
						View myView, int position, long mylng) {
					if (listitems.get(position).toLowerCase()
							.endsWith(".mid")) {
						dl1 = new Dialog(myPiano.this, R.style.myDialog) {
							public void onStart() {
								super.onStart();
								getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
						dl1.show();
						((TextView) dl1.findViewById(R.id.dialog_box_text))
								.setText("Delete "
										+ listitems.get(position) + "?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon))
								.setImageResource(R.drawable.warning);
						(dl1.findViewById(R.id.dialog_box_yes))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										File file = new File(path + "/"
												+ listitems.get(position));
										file.delete();
										listitems.remove(position);
										adapter.notifyDataSetChanged();
										dl1.dismiss();
										Show_Toast(getApplicationContext(),
												"Deleted", Toast.LENGTH_SHORT);
										list.setVisibility(adapter.isEmpty() ? View.GONE
												: View.VISIBLE);
										(dl.findViewById(R.id.dialog_load_empty))
												.setVisibility(adapter.isEmpty() ? View.VISIBLE
														: View.GONE);
									}
								});
						(dl1.findViewById(R.id.dialog_box_no))
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										dl1.dismiss();
									}
								});
					} else
						Show_Info(myPiano.this, "Cannot delete this", false);
					return true;
				}
			});
		}
		(dl.findViewById(R.id.dialog_load_cancel))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dl.dismiss();
					}
				});
		(dl.findViewById(R.id.dialog_load_sdcard))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SD = ((CheckBox) dl.findViewById(R.id.dialog_load_sdcard)).isChecked();
						Load_MIDI();
					}
				});
	}

	

	// Save dialog for samples. Listing shows sample folders; Save copies every .wav in the files
	// directory into a folder named from the entry with .smp added, asking before it overwrites.
	public void Save_Sample(){
		
		if(dl==null){
			dl=new Dialog(myPiano.this,R.style.myDialog){ public void onStart(){
																			    super.onStart();
		
																			    getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
																	            requestWindowFeature(Window.FEATURE_NO_TITLE);
																	            setContentView(R.layout.save_dialog);
																	            if(SD)((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(true);
																	            setback(dl,0);
																			}
			};
		dl.show();
		// Pressing enter hides the keyboard and presses Save; the listener returns false so the
		// editor keeps its default handling.
		final EditText inputBox1=((EditText)dl.findViewById(R.id.dialog_save_filename));
		final Button bOk=((Button)dl.findViewById(R.id.dialog_save_save));
		inputBox1.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				  public boolean onEditorAction(TextView v,int actionId,KeyEvent event){
					  if(event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
						  InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						  in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					  	  
						  bOk.performClick();
					  }
				  	  return false;
				    }
		 });
		
		}else if(!dl.isShowing()){
				dl=null;
				Save_Sample();
				return;
				}
	
	if(SD==false){
		final List<String> listitems=new ArrayList<String>();
		File f=getApplicationContext().getFilesDir();
		File[] files = f.listFiles();
		
		for(int i=0;i<files.length;i++){
			File file = files[i];
			// Only folders are listed, since these are the saved samples.
			if(file.isDirectory()){
				listitems.add(file.getName());
			}
		}
		
		Collections.sort(listitems,new Comparator<String>(){
				      public int compare(String s1,String s2){
				        return s1.compareToIgnoreCase(s2);
				      }
				    });
    	
		final ListView list=((ListView)dl.findViewById(R.id.dialog_save_list));
		
		final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.list_item,listitems){
													@Override
													public View getView(int position,View convertView,ViewGroup parent){
														View view=convertView;
														if(view==null){  
															LayoutInflater vi=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
															view=vi.inflate(R.layout.list_item,null);
														}
											    
														((TextView)view).setText(listitems.get(position));
														((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sample,0,0,0);
										    
														return view;
												    }
				};
		
		list.setVisibility(adapter.isEmpty()?View.GONE:View.VISIBLE);
		((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty()?View.VISIBLE:View.GONE);
		list.setAdapter(adapter);
		
		// Clicking an entry copies its name into the name field.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					    public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3){
					    	((EditText)dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(arg2));
					    }
		});
		
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
								                         public boolean onItemLongClick(AdapterView<?> arg0,View arg1,final int arg2,long arg3){
								                        	 dl1=new Dialog(myPiano.this,R.style.myDialog){ public void onStart(){
																    														super.onStart();
																														
																														getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
																														requestWindowFeature(Window.FEATURE_NO_TITLE);
																														setContentView(R.layout.box_dialog);
																														
																														setback(dl1,2);
																												}
								                        	 };
								                        	 dl1.show();
								                        	 ((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(arg2)+"?");
								                        	 ((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
								                        	 ((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener(){
								                        	 																				public void onClick(View v){
								                        	 																					File d=new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+listitems.get(arg2));
								                        	 																					File[] children=d.listFiles();
								                        	 																					
								                        	 																					for(int i=0;i<children.length;i++){
								                        	 																						File child=children[i];
								                        	 																						child.delete();
								                        	 																					}
								                        	 																					d.delete();
								                        	 																					listitems.remove(arg2);
								                        	 																					adapter.notifyDataSetChanged();
								                        	 																					dl1.dismiss();
								                        	 																					Show_Toast(getApplicationContext(),"Deleted",Toast.LENGTH_SHORT);
								                        	 																					list.setVisibility(adapter.isEmpty()?View.GONE:View.VISIBLE);
								                        	 																					((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty()?View.VISIBLE:View.GONE);
								                        	 																				}
								                        	 																			});
								                        	 ((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener(){
								                        	 																			public void onClick(View v){
								                        	 																				dl1.dismiss();
								                        	 																			}
								                        	 																		});
								                        	 
								                        	 return true;
								                         }
		});
		
		}else{
		// External storage shows plain folders for browsing and .smp folders as existing samples.
		final List<String> listitems=new ArrayList<String>();
		
		if(path.equals("")) path=Environment.getExternalStorageDirectory().getAbsolutePath();
		
		if(!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) listitems.add("../");
		File f=new File(path);
		File[] files=f.listFiles();
		try{
		
		//plain folders are listed with a leading "/"
		for(int i=0;i<files.length;i++){
									File file = files[i];
									
									if(file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp")){
										listitems.add("/"+file.getName());
									}
		}
		
		//sample folders
		for(int i=0;i<files.length;i++){
									File file = files[i];
									
									if(file.isDirectory() && file.getName().toLowerCase().endsWith(".smp")){
										listitems.add(file.getName());
									}
		}
		Collections.sort(listitems,new Comparator<String>(){
									      public int compare(String s1,String s2){
									        return s1.compareToIgnoreCase(s2);
									      }
									});
		}catch(Exception ee){
			Show_Toast(getApplicationContext(),"No SD card inserted",Toast.LENGTH_SHORT);
			((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(false);
			SD=false;
			Save_Sample();
			return;
			}
		final ListView list=((ListView)dl.findViewById(R.id.dialog_save_list));
		
		final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.list_item,listitems){
										    @Override
										    public View getView(int position,View convertView,ViewGroup parent){
												    View view=convertView;
												    if(view==null){  
												     LayoutInflater vi=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
												     view=vi.inflate(R.layout.list_item,null);
												    }
										    
												    ((TextView)view).setText(listitems.get(position));
												    if(listitems.get(position).startsWith("../")) ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back,0,0,0);
										    	if(listitems.get(position).startsWith("/")) ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder,0,0,0);
										    	if(listitems.get(position).toLowerCase().endsWith(".smp")) ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sample,0,0,0);
										    
												    return view;
										    }
		};
		
		list.setVisibility(adapter.isEmpty()?View.GONE:View.VISIBLE);
		((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty()?View.VISIBLE:View.GONE);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				                         public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3){
				                        	 if(listitems.get(arg2).startsWith("../")){ //go back
				                        		 path=path.substring(0,path.lastIndexOf("/"));
				                        		 listitems.clear();
				                        		 if(!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) listitems.add("../");
				                        		 File f=new File(path);
				                        		 try{
											        File[]files=f.listFiles();
												        for(int i=0;i<files.length;i++){
															        File file=files[i];
															        if(file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp")){
																	        listitems.add("/"+file.getName());
															        }
												        }
												        for(int i=0;i<files.length;i++){
															        File file=files[i];
															        if(file.isDirectory() && file.getName().toLowerCase().endsWith(".smp")){
																	        listitems.add(file.getName());
															        }
												        }
										}catch(Exception e){
												e.printStackTrace();
												}
				                        		 
				                        		 Collections.sort(listitems,new Comparator<String>(){
							      						        					public int compare(String s1,String s2){
							        												return s1.compareToIgnoreCase(s2);
							      														}
				                        		 });
				                        		 
				                        		 adapter.notifyDataSetChanged();
				                        	 }else if(listitems.get(arg2).startsWith("/")){ //go into folder
				                        		 path+=listitems.get(arg2);
				                        		 listitems.clear();
				                        		 listitems.add("../");
				                        		 File f=new File(path);
				                        		 try{
				                        			 	File[] files=f.listFiles();
				                        			 	for(int i=0;i<files.length;i++){
				                        			 					File file=files[i];
				                        			 					if(file.isDirectory() && !file.getName().toLowerCase().endsWith(".smp")){
				                        			 						listitems.add("/"+file.getName());
				                        			 					}
				                        			 	}
				                        			 	for(int i=0;i<files.length;i++){
				                        			 					File file=files[i];
				                        			 					if(file.isDirectory() && file.getName().toLowerCase().endsWith(".smp")){
				                        			 						listitems.add(file.getName());
				                        			 					}
				                        			 	}
				                        		 }catch(Exception e){
				                        			 e.printStackTrace();
				                        		 }
				                        		 
				                        		 Collections.sort(listitems,new Comparator<String>(){
				                        		      					public int compare(String s1,String s2){
				                        		        										return s1.compareToIgnoreCase(s2);
				                        		      														}
				                        		 });
				                        		 
				                        		 adapter.notifyDataSetChanged();
				                        		 if(list.getCount()!=0) list.setSelectionFromTop(0,0);
				                        	 }else{
				                        		 ((EditText)dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(arg2));
				                        	 }
				                         	}
		});
		
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
								                         public boolean onItemLongClick(AdapterView<?> arg0,View arg1,final int arg2,long arg3){
								                        	 if(listitems.get(arg2).toLowerCase().endsWith(".smp")){
								                        		 
								                        		 dl1=new Dialog(myPiano.this,R.style.myDialog){ public void onStart(){
																		 														super.onStart();
					    	 																											
					   																												getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
					   																												requestWindowFeature(Window.FEATURE_NO_TITLE);
					   	 																											setContentView(R.layout.box_dialog);
					    	 																											
					   																												setback(dl1,2);
																															}
								                        		 };
																 
								                        		 dl1.show();
																 
								                        		 ((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(arg2)+"?");
								                        		 ((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
								                        		 ((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener(){
								                        			 														  public void onClick(View v){
								                        			 															  File d=new File(path+"/"+listitems.get(arg2));
								                        			 															  File[] children=d.listFiles();
								                        			 															  for(int i=0;i<children.length;i++){
								                        			 																												 File child=children[i];
								                        			 																												 child.delete();
								                        			 															  }
								                        			 															  d.delete();
								                        			 															  listitems.remove(arg2);
								                        			 															  adapter.notifyDataSetChanged();
								                        			 															  dl1.dismiss();
								                        			 															  Show_Toast(getApplicationContext(),"Deleted",Toast.LENGTH_SHORT);
								                        			 														  }
								                        		 });
								                        		 ((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener(){
								                        			 														public void onClick(View v){
								                        			 															dl1.dismiss();
								                        			 														}
								                        		 });
								                        	 }else Show_Info(myPiano.this,"Cannot delete this",false);
								                        	 return true;
								                         }
		});
	}
	
	//Cancel button
	((Button)dl.findViewById(R.id.dialog_save_cancel)).setOnClickListener(new View.OnClickListener(){
									 public void onClick(View v){
								       dl.dismiss();
								      }
	});
	
	((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setOnClickListener(new View.OnClickListener(){
																									 public void onClick(View v){
																										 SD=((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).isChecked();
																										 Save_Sample(); //update list
																										}
	});
	
	//Save button
	((Button)dl.findViewById(R.id.dialog_save_save)).setOnClickListener(new View.OnClickListener(){
						                        				 public void onClick(View v){
						                        					 String dirname=((EditText)dl.findViewById(R.id.dialog_save_filename)).getText().toString();
						                        					 // Empty names, a single non-word character, and
						                        					 // names with a path separator are refused. matches
						                        					 // tests the whole string, so "!" is refused but "a!"
						                        					 // is not.
						                        					 if(dirname.length()==0 || dirname.matches("\\W") || dirname.contains("/") || dirname.contains("\\")){
						                        						 Show_Info(myPiano.this,"Invalid filename",false);
						                        					 }else{
						                        						 
						                        						 // For example, "take1" becomes "take1.smp".
						                        						 if(!dirname.toLowerCase().endsWith(".smp")) dirname=dirname+".smp";
					                        					         
						                        						 // Stored in the field because dirname is reassigned
						                        						 // and so cannot be captured by the overwrite
						                        						 // listener.
						                        						 filename=dirname;
						                        						 File directory=new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+dirname);
						                        						
						                        						 if(SD) directory=new File(path+"/"+dirname);
						                        						 
						                        						 File f=new File(getApplicationContext().getFilesDir().getAbsolutePath());
						                        						 File[] files=f.listFiles();
						                        						 boolean Nofiles=true;
						                        						 // There is something to save only if at least one
						                        						 // .wav exists in the files directory.
						                        						 for(int i=0;i<files.length;i++){
						                        							 						File file=files[i];
						                        							 						if(!file.isDirectory() && file.getName().toLowerCase().endsWith(".wav")){
						                        							 							Nofiles=false;
						                        							 							break;
						                        							 						}
						                        						 }
						                        						 if(Nofiles){
						                        							 Show_Info(myPiano.this,"No sample recorded yet",false);
						                        							 return;
						                        						 }
						                        						 
						                        						 if(SD) f=new File(path);
						                        						 files=f.listFiles();
						                        						 // A folder that cannot be listed cannot be saved into.
						                        						 if(files==null){
						                        							 Show_Info(myPiano.this,"Save failed",true);
						                        							 return;
						                        						 }
						                        						 for(int i=0;i<files.length;i++){
							                        							 						File file=files[i];
							                        							 						// A folder of the same name, ignoring case, asks for
							                        							 						// confirmation, and the yes handler does the save.
							                        							 						if(file.isDirectory() && dirname.toLowerCase().equals(file.getName().toLowerCase())){
							                        							 							dl1=new Dialog(myPiano.this,R.style.myDialog){ public void onStart(){
							                        							 																													super.onStart();
								             																																		 
																							  																						getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
																							  																						requestWindowFeature(Window.FEATURE_NO_TITLE);
																							  																						setContentView(R.layout.box_dialog);
								             																																		 
																							  																						setback(dl1,2);
							                        							 																											}
							                        							 							};
							                        							 							
							                        							 							dl1.show();
							                        							 							
							                        							 							((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Sample exists, overwrite?");
							                        							 							((ImageView)dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
							                        							 							((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new View.OnClickListener(){
							                        							 																								  public void onClick(View v){
							                        							 																									  File directory=new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+filename);
							                        							 																									  if(SD) directory=new File(path+"/"+filename);
							                        							 																									  directory.mkdirs();
							                        								 		
							                        							 																									  File f=new File(getApplicationContext().getFilesDir().getAbsolutePath());
							                        							 																									  File[] files=f.listFiles();
							                        							 																									  for(int i=0;i<files.length;i++){
							                        							 																										  						File file=files[i];
							                        							 																										  						if(!file.isDirectory() && file.getName().toLowerCase().endsWith(".wav")){
							                        							 																										  							copyfile(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+file.getName(),directory.getAbsolutePath()+"/"+file.getName());
							                        							 																										  						}
							                        							 																									  }
							                        							 																									  dl1.dismiss();
							                        							 																									  dl.dismiss();
							                        							 																									  Show_Toast(getApplicationContext(),"Saved",Toast.LENGTH_SHORT);
							                        							 																									  return;
							                        							 																								  }
							                        							 																							  });
							                        							 							((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new View.OnClickListener(){
																							  																					public void onClick(View v){
																							  																						dl1.dismiss();
																							  																					}
							                        							 																					});
							                        							 							return;
							                        							 						}
																		 }
						                        						
						                        						 // mkdirs creates the folder, and any missing
						                        						 // parents, before copying.
						                        						 directory.mkdirs();
																																
						                        						 File f1=new File(getApplicationContext().getFilesDir().getAbsolutePath());
						                        						 files=f1.listFiles();
						                        						 for(int i=0;i<files.length;i++){
						                        							 File file=files[i];
						                        							 if(!file.isDirectory() && file.getName().toLowerCase().endsWith(".wav")){
						                        								 copyfile(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+file.getName(),directory.getAbsolutePath()+"/"+file.getName());
						                        							 }
						                        						 }
																																
						                        						 dl.dismiss();
						                        						 Show_Toast(getApplicationContext(),"Saved",Toast.LENGTH_SHORT);
						                        					 }
						                        				 }
		});
	}

	// Save dialog for tracks. The four arrays are written with ObjectOutputStream in the order
	// Load_Track reads them.
	public void Save_Track(){
		/* Initialize dialog */
		if (dl==null){
			/* Dialog style */
			dl= new Dialog(this,R.style.myDialog){
				@Override
				public void onStart(){
					super.onStart();
					getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.save_dialog);if (SD)((CheckBox) dl.findViewById(R.id.dialog_save_sdcard)).setChecked(true);
					setback(dl,0);
				}
			};
			dl.show();
			/* Title */
			((TextView)dl.findViewById(R.id.dialog_save_title)).setText("Save track");
			/* Filename */
			final EditText inputBox1 = (EditText)dl.findViewById(R.id.dialog_save_filename);
			/* Buttons */
			final Button bOk=(Button)dl.findViewById(R.id.dialog_save_save);
			inputBox1.setOnEditorActionListener(new OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
					if((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						bOk.performClick();
					}
					return false;
				}
			});
		}else if(!dl.isShowing()){
			dl=null;
			Save_Track();
			return;
		}
		/* File list */
		if (!SD){
			/* List of files */
			final List<String> listitems = new ArrayList<String>();
			File f=getApplicationContext().getFilesDir();
			File[] files=f.listFiles(); //Get all the file from selected directory 
			for (int i=0; i < files.length; i++){
				File file = files[i];
				if (!file.isDirectory())
					if(file.getName().toLowerCase().endsWith(".trk"))listitems.add(file.getName()); //Add only files which ends with .trk
			}
			/* Alphabetical sorting */
			Collections.sort(listitems, new Comparator<String>(){
				@Override
				public int compare(String s1, String s2) {
					return s1.compareToIgnoreCase(s2);
				}
			});
			/* List adapter */
			final ListView list = (ListView)dl.findViewById(R.id.dialog_save_list);
			final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.list_item, listitems){
				public View getView(int position, View convertView, ViewGroup parent){ //Set Icons
					View view = convertView;
					if (view == null){
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = inflater.inflate(R.layout.list_item, null);
					}
					((TextView) view).setText(listitems.get(position));
					((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
					return view;
				}
			};
			/* Get adapter */
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			/* Item click */
			list.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
					((EditText)dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(arg2));
				}
			});
			/* Item long click */
			list.setOnItemLongClickListener(new OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					dl1=new Dialog(myPiano.this,R.style.myDialog){
						@Override
						public void onStart(){
							super.onStart();
							getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							requestWindowFeature(Window.FEATURE_NO_TITLE);
							setContentView(R.layout.box_dialog);
							setback(dl1,2);
						}
					};
					dl1.show();
					((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(arg2)+"?");
					((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
					((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0){ //Deleting selected track
							File directory = new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+listitems.get(arg2));
							// A plain file lists as null, so the loop is skipped.
							File[] files=directory.listFiles();//Contents, if the entry is a directory
							if (files!=null){
								for (int i=0; i < files.length; i++){//Delete all contained files
									File file = files[i];
									file.delete();
								}
							}
							directory.delete();//Delete the entry itself
							listitems.remove(arg2);
							adapter.notifyDataSetChanged();
							dl1.dismiss();
							Show_Toast(getApplicationContext(),"Deleted",Toast.LENGTH_SHORT);
							list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
							((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
						}
					});
					((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0){
							dl1.dismiss();//Cancel delete
						}
					});
					return true;
				}
			});
		}else{
			/* List of files */
			final List<String> listitems = new ArrayList<String>();
			if (path.equals(""))path=Environment.getExternalStorageDirectory().getAbsolutePath();
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
				listitems.add("../");
			}
			File f = new File(path);
			File[] files=f.listFiles(); //Get all the file from selected directory 
			try{
				for (int i=0; i < files.length; i++){ //Add only directories without .smp extension
					File file = files[i];
					if (file.isDirectory())
					if(!file.getName().toLowerCase().endsWith(".smp")){
						listitems.add("/"+file.getName());
					}
				}
				for (int i=0; i < files.length; i++){ //Add only files which ends with .trk
					File file = files[i];
					if (!file.isDirectory())
						if(file.getName().toLowerCase().endsWith(".trk")) listitems.add(file.getName());
				}
				/* Alphabetical sorting */
				Collections.sort(listitems, new Comparator<String>(){
				    @Override
					public int compare(String s1, String s2){
				        return s1.compareToIgnoreCase(s2);
				    }
				});
			}catch(Exception e1){ //When no directory selected and SD card not inserted, set SD option back to internal
				Show_Toast(getApplicationContext(),"No SD card inserted",Toast.LENGTH_SHORT);
				((CheckBox)dl.findViewById(R.id.dialog_save_sdcard)).setChecked(false);
				SD=false;
				Save_Track();
				return;
			}
			/* List adapter */
			final ListView list = (ListView)dl.findViewById(R.id.dialog_save_list);
			final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.list_item, listitems){
				public View getView(int position, View convertView, ViewGroup parent){
					View view = convertView;
					if (view == null){
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = inflater.inflate(R.layout.list_item, null);
					}
					((TextView) view).setText(listitems.get(position));
					//Set different Icons
					if (listitems.get(position).startsWith("../"))((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
					if (listitems.get(position).startsWith("/"))((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);
					if(listitems.get(position).toLowerCase().endsWith(".trk"))((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
					return view;
				}
			};
			/* Get adapter */
			list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView)dl.findViewById(R.id.dialog_save_empty)).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			list.setAdapter(adapter);
			/* Item click */
			list.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
					if (listitems.get(arg2).startsWith("../")){ //Click on Back Directory
						path=path.substring(0, path.lastIndexOf("/"));//Go back
						listitems.clear();
						if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
							listitems.add("../");
						}
						File f = new File(path);
						try{
							File[] files=f.listFiles();
							for (int i=0; i < files.length; i++){
								File file = files[i];
								if (file.isDirectory())
								if(!file.getName().toLowerCase().endsWith(".smp")) {listitems.add("/"+file.getName());}
							}
							for (int i=0; i < files.length; i++){
								File file = files[i];
								if (!file.isDirectory())
									if(file.getName().toLowerCase().endsWith(".trk")) listitems.add(file.getName());
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String>(){
						    @Override
							public int compare(String s1, String s2) {
						        return s1.compareToIgnoreCase(s2);
						    }
						});
						adapter.notifyDataSetChanged();
					}else if (listitems.get(arg2).startsWith("/")){ //Click on directories
						path+=listitems.get(arg2);
						listitems.clear();
						listitems.add("../");
						File f=new File(path);
						try{
							File[] files=f.listFiles();
							for (int i=0; i < files.length; i++){
								File file = files[i];
								if (file.isDirectory())
								if(!file.getName().toLowerCase().endsWith(".smp")){
									listitems.add("/"+file.getName());
								}
							}
							for (int i=0; i < files.length; i++){
								File file = files[i];
								if (!file.isDirectory())
									if(file.getName().toLowerCase().endsWith(".trk")) listitems.add(file.getName());
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						Collections.sort(listitems, new Comparator<String>(){
						    @Override
							public int compare(String s1, String s2) {
						        return s1.compareToIgnoreCase(s2);
						    }
						});
						adapter.notifyDataSetChanged();
						if (list.getCount()!=0)list.setSelectionFromTop(0, 0);
					}
					else{ //Click on file
						((EditText)dl.findViewById(R.id.dialog_save_filename)).setText(listitems.get(arg2));
					}
				}
			});
			list.setOnItemLongClickListener(new OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
					if(listitems.get(arg2).toLowerCase().endsWith(".trk")){
						dl1=new Dialog(myPiano.this,R.style.myDialog){
							@Override
							public void onStart(){
								super.onStart();
								getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								setContentView(R.layout.box_dialog);
								setback(dl1,2);
							}
						};
						dl1.show();
						((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Delete "+listitems.get(arg2)+"?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
						((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0){
								//Deleting selected track
								File directory = new File(path+"/"+listitems.get(arg2));
								directory.delete();//Delete track file
								listitems.remove(arg2);
								adapter.notifyDataSetChanged();
								dl1.dismiss();
								Show_Toast(getApplicationContext(),"Deleted",Toast.LENGTH_SHORT);
							}
						});
						((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0){
								dl1.dismiss();
							}
						});
					}else{
						Show_Info(myPiano.this,"Cannot delete this",false);
					}
					return true;
				}
			});
		}
		/* Cancel save */
		((Button)dl.findViewById(R.id.dialog_save_cancel)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				dl.dismiss();
			}
		});
		/* SDcard/internal */
		((CheckBox)dl.findViewById(R.id.dialog_save_sdcard)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				SD=((CheckBox)dl.findViewById(R.id.dialog_save_sdcard)).isChecked();
				Save_Track();
			}
		});
		/* Save */
		((Button)dl.findViewById(R.id.dialog_save_save)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				String dirname=((EditText)dl.findViewById(R.id.dialog_save_filename)).getText().toString();
				// The same name rules as Save_Sample, with .trk appended.
				if (dirname.length()==0||dirname.matches("\\W")||dirname.contains("/")||dirname.contains("\\")){
					Show_Info(myPiano.this,"Invalid filename",false);
					return;
				}else if(!dirname.toLowerCase().endsWith(".trk"))dirname+=".trk";
				filename=dirname;
				File directory=new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+dirname);
				if (SD)directory=new File(path+"/"+dirname);
				File f=new File(getApplicationContext().getFilesDir().getAbsolutePath());
				File[] files=f.listFiles();
				// An empty track is not saved.
				if (Track_Time[0]!=0){
					if (SD)f=new File(path);
					files=f.listFiles();
					// A folder that cannot be listed cannot be saved into.
					if (files==null){
						Show_Info(myPiano.this,"Save failed", true);
						return;
					}
					for (int i=0; i < files.length; i++){
						File file = files[i];
						if (!file.isDirectory())
							if(dirname.toLowerCase().equals(file.getName().toLowerCase())){
								dl1=new Dialog(myPiano.this,R.style.myDialog){
									@Override
									public void onStart(){
										super.onStart();
										getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
										requestWindowFeature(Window.FEATURE_NO_TITLE);
										setContentView(R.layout.box_dialog);
										setback(dl1,2);
									}
								};
								dl1.show();
								((TextView)dl1.findViewById(R.id.dialog_box_text)).setText("Track exists, overwrite?");
								((ImageView) dl1.findViewById(R.id.dialog_box_icon)).setImageResource(R.drawable.warning);
								((Button)dl1.findViewById(R.id.dialog_box_yes)).setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View arg0){
										File directory=new File(getApplicationContext().getFilesDir().getAbsolutePath()+"/"+filename);
										if (SD)directory=new File(path+"/"+filename);
										try{
											// Written in the order Time, TimeOff, Note, Volume,
											// which both loaders expect.
											OutputStream os = new FileOutputStream(directory);
											ObjectOutputStream oos = new ObjectOutputStream(os);
											oos.writeObject(Track_Time);
											oos.writeObject(Track_TimeOff);
											oos.writeObject(Track_Note);
											oos.writeObject(Track_Volume);
											oos.close();
											dl1.dismiss();
											dl.dismiss();
											Show_Toast(getApplicationContext(),"Saved",Toast.LENGTH_SHORT);
										}catch(Exception e1){
											Show_Info(myPiano.this,"Save failed", true);
										}
									}
								});
								((Button)dl1.findViewById(R.id.dialog_box_no)).setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View arg0){
										dl1.dismiss();
									}
								});
								return;
							}
					}
					try{
						OutputStream os = new FileOutputStream(directory);
						ObjectOutputStream oos = new ObjectOutputStream(os); 
						oos.writeObject(Track_Time);
						oos.writeObject(Track_TimeOff);
						oos.writeObject(Track_Note);
						oos.writeObject(Track_Volume);
						oos.close();
						dl.dismiss();
						Show_Toast(getApplicationContext(),"Saved",Toast.LENGTH_SHORT);
					}catch(Exception e){
						Show_Info(myPiano.this,"Save failed", true);
					}
				}else{
					Show_Info(myPiano.this,"No active track", false);
				}
			}
		});
	}


	// Save dialog for MIDI. After the same name checks, it calls Export_MIDI with the chosen path,
	// asking first if a file of that name exists.
	public void Save_MIDI() {
		if (dl == null) {

			dl = new Dialog(this, R.style.myDialog) {
				@Override
				public void onStart() {
					super.onStart();
					getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.save_dialog);
					if (SD)
						((CheckBox) dl.findViewById(R.id.dialog_save_sdcard))
								.setChecked(true);
					setback(dl, 0);
				}
			};
			dl.show();

			((TextView) dl.findViewById(R.id.dialog_save_title))
					.setText("Save MIDI");

			EditText _inputBox1 = ((EditText) dl
					.findViewById(R.id.dialog_save_filename));
			final Button bOk = ((Button) dl.findViewById(R.id.dialog_save_save));

			_inputBox1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (event != null) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							in.hideSoftInputFromWindow(v
									.getApplicationWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							bOk.performClick();
						}
					}
					return false;
				}
			});
		} else if (!dl.isShowing()) {
			dl = null;
			Save_MIDI();
			return;
		}

		if (!SD) {
			final List<String> listitems = new ArrayList<String>();
			File f = getApplicationContext().getFilesDir();
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (!file.isDirectory()) {
					if (file.getName().toLowerCase().endsWith(".mid")) {
						listitems.add(file.getName());
					}
				}
			}

			Collections.sort(listitems, new Comparator<String>() {
				public int compare(String o1, String o2) {
					return o1.compareToIgnoreCase(o2);
				}
			});

			final ListView _list = ((ListView) dl
					.findViewById(R.id.dialog_save_list));
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = vi.inflate(R.layout.list_item, null);
					}
					((TextView) view).setText(listitems.get(position));
					((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_track, 0, 0, 0);

					return view;
				}

			};

			_list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_save_empty))
					.setVisibility(adapter.isEmpty() ? View.VISIBLE
							: View.GONE);

			_list.setAdapter(adapter);

			_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					((EditText) dl.findViewById(R.id.dialog_save_filename))
							.setText(listitems.get(arg2));
				}
			});

			_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int arg2, long arg3) {
					dl1 = new Dialog(myPiano.this, R.style.myDialog) {
						@Override
						public void onStart() {
							super.onStart();
							getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							requestWindowFeature(Window.FEATURE_NO_TITLE);
							setContentView(R.layout.box_dialog);
							setback(dl1, 2);
						}
					};
					dl1.show();

					((TextView) dl1.findViewById(R.id.dialog_box_text))
							.setText("Delete " + listitems.get(arg2) + "?");
					((ImageView) dl1.findViewById(R.id.dialog_box_icon))
							.setImageResource(R.drawable.warning);

					((Button) dl1.findViewById(R.id.dialog_box_yes))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									File directory = new File(
											getApplicationContext()
													.getFilesDir()
													.getAbsolutePath()
													+ "/" + listitems.get(arg2));
									directory.delete();
									listitems.remove(arg2);
									adapter.notifyDataSetChanged();
									dl1.dismiss();
									Show_Toast(getApplicationContext(), "Deleted",
											Toast.LENGTH_SHORT);
									
									_list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
									((TextView) dl.findViewById(R.id.dialog_save_empty))
									.setVisibility(adapter.isEmpty() ? View.VISIBLE
											: View.GONE);
								}
							});

					((Button) dl1.findViewById(R.id.dialog_box_no))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dl1.dismiss();
								}
							});

					return true;
				}
			});
		} else {

			final List<String> listitems = new ArrayList<String>();
			if (path.equals(""))
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();

			if (!path.equals(Environment.getExternalStorageDirectory()
					.getAbsolutePath()))
				listitems.add("../");

			File f = new File(path);
			File[] files = f.listFiles();
			try {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					if (file.isDirectory()
							&& !file.getName().toLowerCase().endsWith(".smp"))
						listitems.add("/" + file.getName());
				}

				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					if (!file.isDirectory()) {
						if (file.getName().toLowerCase().endsWith(".mid")) {
							listitems.add(file.getName());
						}
					}
				}

				Collections.sort(listitems, new Comparator<String>() {
					public int compare(String o1, String o2) {
						return o1.compareToIgnoreCase(o2);
					}
				});
			} catch (Exception e1) {
				Show_Toast(getApplicationContext(), "No SD card inserted", Toast.LENGTH_SHORT);
				((CheckBox) dl.findViewById(R.id.dialog_save_sdcard))
						.setChecked(false);
				SD = false;
				Save_MIDI();
				return;
			}

			final ListView _list = (ListView) dl
					.findViewById(R.id.dialog_save_list);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.list_item, listitems) {
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					View view = convertView;
					if (view == null) {
						LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = vi.inflate(R.layout.list_item, null);
					}
					((TextView) view).setText(listitems.get(position));
					if (listitems.get(position).startsWith("../"))
						((TextView) view)
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.icon_back, 0, 0, 0);
					if (listitems.get(position).startsWith("/"))
						((TextView) view)
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.icon_folder, 0, 0, 0);
					if (listitems.get(position).toLowerCase().endsWith(".mid"))
						((TextView) view)
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.icon_track, 0, 0, 0);

					return view;
				}

			};
			_list.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
			((TextView) dl.findViewById(R.id.dialog_save_empty))
					.setVisibility(adapter.isEmpty() ? View.VISIBLE
							: View.GONE);

			_list.setAdapter(adapter);

			_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (listitems.get(arg2).startsWith("../")) {
						path = path.substring(0, path.lastIndexOf("/"));
						listitems.clear();
						if (!path.equals(Environment
								.getExternalStorageDirectory().getAbsolutePath()))
							listitems.add("../");
						File f = new File(path);
						try {
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];

								if (file.isDirectory()
										&& !file.getName().toLowerCase()
												.endsWith(".smp"))
									listitems.add("/" + file.getName());
							}

							for (int i = 0; i < files.length; i++) {
								File file = files[i];

								if (!file.isDirectory()) {
									if (file.getName().toLowerCase()
											.endsWith(".mid")) {
										listitems.add(file.getName());
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						Collections.sort(listitems, new Comparator<String>() {
							public int compare(String o1, String o2) {
								return o1.compareToIgnoreCase(o2);
							}
						});

						adapter.notifyDataSetChanged();
					} else if (listitems.get(arg2).startsWith("/")) {
						path += listitems.get(arg2);
						listitems.clear();
						listitems.add("../");
						File f = new File(path);
						try {
							File[] files = f.listFiles();
							for (int i = 0; i < files.length; i++) {
								File file = files[i];

								if (file.isDirectory()
										&& !file.getName().toLowerCase()
												.endsWith(".smp"))
									listitems.add("/" + file.getName());
							}

							for (int i = 0; i < files.length; i++) {
								File file = files[i];

								if (!file.isDirectory()) {
									if (file.getName().toLowerCase()
											.endsWith(".mid")) {
										listitems.add(file.getName());
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						Collections.sort(listitems, new Comparator<String>() {
							public int compare(String o1, String o2) {
								return o1.compareToIgnoreCase(o2);
							}
						});
						adapter.notifyDataSetChanged();
						if (_list.getCount() != 0)
							_list.setSelectionFromTop(0, 0);
					} else
						((EditText) dl.findViewById(R.id.dialog_save_filename))
								.setText(listitems.get(arg2));
				}
			});

			_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int arg2, long arg3) {
					if (listitems.get(arg2).toLowerCase().endsWith(".mid")) {
						dl1 = new Dialog(myPiano.this, R.style.myDialog) {
							@Override
							public void onStart() {
								super.onStart();
								getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
								requestWindowFeature(Window.FEATURE_NO_TITLE);
								setContentView(R.layout.box_dialog);
								setback(dl1, 2);
							}
						};
						dl1.show();

						((TextView) dl1.findViewById(R.id.dialog_box_text))
								.setText("Delete " + listitems.get(arg2) + "?");
						((ImageView) dl1.findViewById(R.id.dialog_box_icon))
								.setImageResource(R.drawable.warning);

						((Button) dl1.findViewById(R.id.dialog_box_yes))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										File directory = new File(path + "/"
												+ listitems.get(arg2));
										directory.delete();
										listitems.remove(arg2);
										adapter.notifyDataSetChanged();
										dl1.dismiss();
										Show_Toast(getApplicationContext(),
												"Deleted", Toast.LENGTH_SHORT);
									}
								});

						((Button) dl1.findViewById(R.id.dialog_box_no))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dl1.dismiss();
									}
								});
					} else {
						Show_Info(myPiano.this, "Cannot delete this", false);
					}
					return true;
				}
			});
		}

		((Button) dl.findViewById(R.id.dialog_save_cancel))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dl.dismiss();
					}
				});

		((CheckBox) dl.findViewById(R.id.dialog_save_sdcard))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SD = ((CheckBox) dl.findViewById(R.id.dialog_save_sdcard))
								.isChecked();
						Save_MIDI();
					}
				});

		((Button) dl.findViewById(R.id.dialog_save_save))
				.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					public void onClick(View v) {
						String dirname = ((EditText) dl
								.findViewById(R.id.dialog_save_filename))
								.getText().toString();
						if (dirname.length() == 0 || dirname.matches("\\W")
								|| dirname.contains("/")
								|| dirname.contains("\\")) {
							Show_Info(myPiano.this, "Invalid filename", false);
							return;
						} else if (!dirname.toLowerCase().endsWith(".mid")) {
							dirname += ".mid";
						}

						filename = dirname;
						File directory = new File(
								getApplicationContext().getFilesDir()
										.getAbsolutePath() + "/" + dirname);
						if (SD) {
							directory = new File(path + "/" + dirname);
						}

						File f = new File(getApplicationContext().getFilesDir()
								.getAbsolutePath());
						f.listFiles();
						
						// An empty track is refused before the folder is examined.
						if(Track_Time[0]==0){ Show_Info(myPiano.this,"No active track",false); return; }

						if (SD)
							f = new File(path);

						File[] files = f.listFiles();
						// A folder that cannot be listed cannot be saved into.
						if (files == null) {
							Show_Info(myPiano.this, "Save failed", true);
							return;
						}

						// Only plain files count as name clashes.
						boolean overwrite = false;
						for (int i = 0; i < files.length; i++) {
							File file = files[i];

							if (file.isDirectory() == false)
								if (dirname.toLowerCase().equals(file.getName().toLowerCase())) {
									overwrite = true;
									break;
								}

						}

						if (overwrite) {
							dl1 = new Dialog(myPiano.this, R.style.myDialog) {
								@Override
								public void onStart() {
									super.onStart();
									getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
									requestWindowFeature(Window.FEATURE_NO_TITLE);
									setContentView(R.layout.box_dialog);
									setback(dl1, 2);
								}
							};
							dl1.show();

							((TextView) dl1.findViewById(R.id.dialog_box_text))
									.setText("File exists, overwrite?");
							((ImageView) dl1.findViewById(R.id.dialog_box_icon))
									.setImageResource(R.drawable.warning);

							((Button) dl1.findViewById(R.id.dialog_box_yes))
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											File directory = new File(
													getApplicationContext()
															.getFilesDir()
															.getAbsolutePath()
															+ "/"
															+ filename);
											if (SD)
												directory = new File(path + "/"
														+ filename);
											Export_MIDI(directory
													.getAbsolutePath());
											dl1.dismiss();
											dl.dismiss();
											Show_Toast(getApplicationContext(),
													"Saved", Toast.LENGTH_SHORT);
										}
									});

							((Button) dl1.findViewById(R.id.dialog_box_no))
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dl1.dismiss();
										}
									});
						} else {
							Export_MIDI(directory.getAbsolutePath());
							dl.dismiss();
							Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
						}
					}
				});
	}


	// On first run shows a notice. Accepting stores firstTime false so it is not shown again;
	// declining closes the activity.
	private void Show_Disclaimer() {
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		boolean firstTime = mPreferences.getBoolean("firstTime", true);
		if (firstTime) {
			dl1 = new Dialog(this, R.style.myDialog) {
				@Override
				public void onStart() {
					super.onStart();
					getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					setContentView(R.layout.box_disclaimer);
				}
			};
			dl1.show();

			((Button) dl1.findViewById(R.id.dialog_box_yes))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SharedPreferences mPreferences = PreferenceManager
									.getDefaultSharedPreferences(getBaseContext());
							SharedPreferences.Editor editor = mPreferences
									.edit();
							editor.putBoolean("firstTime", false);
							// commit writes synchronously before the dialog closes.
							editor.commit();
							dl1.dismiss();
						}
					});

			((Button) dl1.findViewById(R.id.dialog_box_no))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dl1.dismiss();
							finish();
						}
					});
		}
	}


	// Creates a new SoundPool of poly streams on the music stream and a new slot map. Slots from
	// the old map are gone, so load must run again.
	@SuppressLint("UseSparseArrays")
	public static final void initSounds(Context theContext, int poly) {
		mContext = theContext;
		mSoundPool = new SoundPool(poly, AudioManager.STREAM_MUSIC, 0);

		mSoundPoolMap = new HashMap<>();
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);

	}


	// Loads a raw resource into slot Index, keeping the sample id SoundPool returns; failures are
	// only printed.
	public static final void addSound(int Index, int SoundID) {
		try {
			mSoundPoolMap.put(Index,
					mSoundPool.load(mContext, SoundID, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// Loads a file from the files directory into slot Index.
	public static final void addSound(int Index, String fileName) {
		try {
			mSoundPoolMap.put(Index,
					mSoundPool.load(mContext.getFilesDir() + "/" + fileName, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// Plays the sample in slot index at the given rate and side volumes, priority 1 and no loop.
	// An empty slot or missing pool lands in the catch and returns 0, the same id SoundPool
	// returns for a failed play.
	public static final int playSound(int index, float rate, float volumeL,
			float volumeR) {
		try {
			return mSoundPool.play(mSoundPoolMap.get(index), volumeL,
					volumeR, 1, 0, rate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}


	// Builds the broadcast address of the Wi-Fi network by setting the host bits of the address to
	// one. The lowest byte of the int becomes the first quad, so with a mask covering the first
	// three quads the last quad becomes 255.
	InetAddress getBroadcastAddress() throws IOException {
		WifiManager wifi = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);

		// use the limited broadcast address instead of the subnet one
		if (set_broadcast) {
			// Limited broadcast: all four quads set to 255.
			quads[0] = (byte) 0xFF;
			quads[1] = (byte) 0xFF;
			quads[2] = (byte) 0xFF;
			quads[3] = (byte) 0xFF;
		}

		return InetAddress.getByAddress(quads);
	}


	@SuppressLint("FloatMath")
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


	// Tilt control: the first axis moves the master volume around the slider setting and the
	// second changes the rate of every key. Both are also sent as MIDI messages when MIDI is on.
	@Override
	public void onSensorChanged(SensorEvent event) {

		// For example, slider 0.5, first axis 4 and sensitivity 50 give 0.5 + 0.5*0.5*0.5 = 0.625;
		// the result is clamped to 0..1 below.
		volume = old_volume + old_volume*(event.values[0]/8) * (sensorv/100f) ;
		
		if (volume > 1){
			volume = 1;
		}
		if (volume < 0){
			volume = 0;
		}
		

		// These calls arrive with fromUser false, so onProgressChanged leaves volume alone; the
		// slider shows the square root, so 0.625 gives 79.
		mSeekBar.setProgress (0);
		mSeekBar.setMax (100);
		mSeekBar.setProgress ((int)(Math.sqrt(volume)*100f));
				
		if(set_midi){
			// MIDI control change: channel volume
			midi_note[0] = (byte) (0xB0 | Byte.decode(set_channel));
			midi_note[1] = 0x07;
			// Volume as 0..127; for example, 0.625 gives 79.
			midi_note[2] = (byte) (127 * (volume * 100f) / 100f);
	         packet.setData(midi_note); 
	         try {
				socket.send(packet);
			} catch (IOException e) {
			}	
		}	

		float value = event.values[1];

		// Pitch factor: second axis 5 with sensitivity 50 gives 0.05, so a rate of 1.05, raised to
		// 1.7 for non-negative tilt, about 1.086.
		float factor = (value/50f)*(sensorp/100f);	

		float pitch = 1f+factor;
		if(event.values[1] >= 0){
			pitch = (float) Math.pow(pitch, 1.7f);		
		}
				
		
		// Pitch bend around 64: a tilt of half of gravity at full sensitivity gives 64 + 31.5,
		// truncated to 95, then clamped to 0..127.
		int value2 = (int)(64f+ 63f*(sensorp/100f)* (value/9.81f));
		// Modulation depth from the tilt size, scaled by sensitivity.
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
		
		// Vibrato sends the tilt as modulation; otherwise it goes as pitch bend.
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


		// Each key's rate is its reference rate times pitch, kept within 0.5..2, and is pushed to
		// its live streams.
		for(int ks1 = 1; ks1 < 74; ks1++){ 
			
			Note[ks1] = Note_Backup[ks1] * (pitch);
			if(Note[ks1] > 2){
				Note[ks1] = 2;
			}
			if(Note[ks1] < 0.5f){
				Note[ks1] = 0.5f;
			}
			try{
				mSoundPool.setRate(Stream[ks1],Note[ks1]);
				if(effect2 < 3 && effect3 > 1){
					mSoundPool.setRate(Stream_[ks1],Note[ks1]);	
				}else if(effect2 == 3){
					mSoundPool.setRate(Stream1[ks1],Note[ks1] + Note[ks1]*0.0025f);	
				}else if(effect2 == 4){
					mSoundPool.setRate(Stream1[ks1],Note[ks1] + Note[ks1]*0.02f);	
				}
				
				
			}catch(Exception   ex){}
			try{
				// The tremolo keeps its phase: in the Tick half the tremolo level is applied.
				if(effect3 == 1 || effect3 == 3){
					if(Tick){
						Volume[ks1] = Volume_[ks1] * volume * trem_level;
						mSoundPool.setVolume(Stream[ks1],Volume[ks1] , Volume[ks1]);
						if(effect2 < 3 && effect3 > 1){
							mSoundPool.setVolume(Stream_[ks1],Volume[ks1] , Volume[ks1]);
						}else if(effect2 == 3){
							mSoundPool.setVolume(Stream1[ks1],Volume[ks1] , Volume[ks1]);
						}else if(effect2 == 4){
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
					// Without tremolo, the touch level times the new master volume.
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

	// Shows key key1 as pressed on the main thread; play_track_task posts it through mHandler.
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

	// Shows key key1 as released on the main thread.
	public final class UnPress implements Runnable{

		private int key1 = 1;
		UnPress(int key){
			key1 = key;
		}
		
		  public void run() {
			  key[key1].setBackgroundDrawable(Key_image[key1][0]);
		  }
	}

	
	// Fills sound slots 0..8 in the background: the lower row from instrument_, the middle from
	// instrument, the upper from instrument__, three variants each. Instrument 10 loads the names
	// in the samples array from the files directory instead of raw resources.
	private class load extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() { 
			
		} 

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(String... arg0) {
			int addon = 0;
			// octaves_ 1, 2 or 3 gives the lower row columns 0..2, 3..5 or 6..8.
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
			// octaves__ 1, 2 or 3 gives the upper row columns 0..2, 3..5 or 6..8; for example, 1
			// loads columns 0..2 into slots 6..8.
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

	// Echo task. Its arguments are delay ms, sound slot, rate, left and right volume. It plays two
	// quieter copies after one and two delays, plus a third when set_advanced is on. Stereo
	// weights the sides differently; for example, a volume of 0.9 gives the first echo 0.3 left
	// and 0.1125 right.
	public static class play_delay extends AsyncTask<Float, Void, Void> {

		@Override
		protected void onPreExecute() { 
		} 

		@Override
		protected Void doInBackground(Float... arg0) {

			try { Thread.sleep( arg0[0].longValue());} catch (InterruptedException e) {}
			if(set_stereo){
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

	// Same as play_delay with louder echoes, used when the sound is doubled.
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
 
	// Replays the track on a background thread. For each event up to the end marker, it plays or
	// releases every key with that reference rate, posts Press or UnPress, sends MIDI, then sleeps
	// until the next event's time.
	private class play_track_task extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() { 
			
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(String... arg0) {
			// Highest thread priority to keep event timing tight.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			if(firstTouch){
				getCoords();
				firstTouch = false;
			}
			while(Track_Time[Track_Counter] != 0){

				// stop_track clearing the flag ends the loop.
				if(playing_track == false){
					break;
				}
				run_start = System.nanoTime();

				
				if(Track_TimeOff[Track_Counter] == 0 ){
					for(int ks1 = 1; ks1 < 74; ks1++){ 
						// Exact float equality with the reference rates identifies the key.
						if(Track_Note[Track_Counter] == Note_Backup[ks1] ){
							Volume_[ks1] = Track_Volume[Track_Counter];
							Volume[ks1] = Volume_[ks1] * volume;
							// Index ranges map to rows as in onTouch: 1..10 and 31..44 are row 0,
							// 11..20 and 45..59 row 1, and the rest row 2.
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
								// Inside this block a local volume hides the master volume; it
								// holds the track level capped at 1.
								volume=(volume>1f) ? 1f : volume;
				    			send_velocity = (byte) (volume * 127);
								midi_note[0] = (byte) (0x90 | send_channel);
								midi_note[1] = MIDI[ks1];
								midi_note[2] = send_velocity;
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
								// Release in aftertouch mode: track level times after_level, then
								// times the master volume.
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
				
				// Stops before the arrays run out.
				if(Track_Counter >= 999){
					break;
				}
				if(set_loop){
					// With looping on, reaching the end marker waits 500 ms and starts over,
					// resetting the clock.
					if(Track_Time[Track_Counter] == 0){
						Track_Counter = 0;
						try { Thread.sleep( 500);} catch (InterruptedException e) {}
						time = -1;
						continue;
					}
				}
				if(Track_Time[Track_Counter] != 0){
					run_end = System.nanoTime();
					// The wait is the gap to the previous event minus the time spent; events at
					// 1000 and 1250 with 3 ms of work give 247 ms.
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
			// Runs on the main thread after the loop, restoring the icons and keys.
			stop_track(ParentWindow);
		} 
	}
	
	// Records two seconds from the microphone behind a progress dialog with a level meter, then
	// starts sav.
	private class rec extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute(){
			 dl = new Dialog(myPiano.this, R.style.myDialog){
				 @SuppressLint({ "NewApi", "InlinedApi" })
				 @Override
				 public void onStart() {                      
					 super.onStart();
					 getWindow().getAttributes().windowAnimations = R.style.RecordAnimation;
					 requestWindowFeature(Window.FEATURE_NO_TITLE);
					 setContentView(R.layout.progress_dialog);
					 setback(dl, 2);
					 if(Build.VERSION.SDK_INT > 18){
						 if(myPiano.set_fullscreen) dl.getWindow().getDecorView().
						 setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					 }
				 }
			 };

			dl.show();
			((ProgressBar)dl.findViewById(R.id.dialog_progress_bar)).
			setProgress(0);
			((TextView)dl.findViewById(R.id.dialog_progress_percent)).
			setText("0%");	    	
		}

		final Handler mHandler = new Handler();         
		
		/**
		 * Updates the percentage, and four level bars from the sum of four samples in the last
		 * chunk read, with thresholds 500, 2500, 10000 and 25000.
		 */
		final Runnable mUpdate = new Runnable() {
			public void run() {
				int rmax =
				  ((ProgressBar)dl.findViewById(R.id.dialog_progress_bar)).getMax();
				int rct =
				  ((ProgressBar)dl.findViewById(R.id.dialog_progress_bar)).getProgress();
				((TextView)dl.findViewById(R.id.dialog_progress_percent)).
				setText((int)((float)rct / rmax * 100.f) + "%");	

				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10])
		 			+ Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 500) {
					((TextView)dl.findViewById(R.id.dialog_progress_meter1)).setVisibility(View.VISIBLE);
				} else {
					((TextView)dl.findViewById(R.id.dialog_progress_meter1)).setVisibility(View.INVISIBLE);
				}

				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10])
		 			+ Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 2500) {
					((TextView)dl.findViewById(R.id.dialog_progress_meter2)).setVisibility(View.VISIBLE);
				} else {
					((TextView)dl.findViewById(R.id.dialog_progress_meter2)).setVisibility(View.INVISIBLE);
				}

				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10])
		 			+ Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 10000) {
					((TextView)dl.findViewById(R.id.dialog_progress_meter3)).setVisibility(View.VISIBLE);
				} else {
					((TextView)dl.findViewById(R.id.dialog_progress_meter3)).setVisibility(View.INVISIBLE);
				}

				if (Math.abs(buffer1[1]) + Math.abs(buffer1[10])
		 			+ Math.abs(buffer1[21]) + Math.abs(buffer1[32]) > 25000) {
					((TextView)dl.findViewById(R.id.dialog_progress_meter4)).setVisibility(View.VISIBLE);
				} else {
					((TextView)dl.findViewById(R.id.dialog_progress_meter4)).setVisibility(View.INVISIBLE);
				}
			}
		};						
		
		@Override
		protected Void doInBackground(String... arg0) {
			AudioRecord audioRecord = null;
			try {
				// Both branches leave 88200 samples in buffer: 2 seconds at 44100 Hz, or 16000
				// samples at 8 kHz widened to 44100 Hz (each in five or six places).
				buffer = new short[88200];   // 44100 * 2                
				buffern = new short[88200];   // 44100 * 2
				bufferl = new short[16000];  // 8000 * 2
				bufferr = new short[88200];   // 44100 * 2
				buffere = new short[88200];      // 44100 * 2

				// The low-rate option records 16000 samples at 8 kHz; otherwise 88200 at 44100 Hz.
				// set_agc picks the voice-recognition source.
				if (set_rate){ // 8k mono
					buffersize =
							AudioRecord.getMinBufferSize (8000,
							                              AudioFormat.CHANNEL_CONFIGURATION_MONO,
													      AudioFormat.ENCODING_PCM_16BIT);
					audioRecord = (set_agc?
								     new AudioRecord (MediaRecorder.AudioSource.VOICE_RECOGNITION,
								                      8000,
											          AudioFormat.CHANNEL_CONFIGURATION_MONO,
											          AudioFormat.ENCODING_PCM_16BIT,
											          buffersize):
							        new AudioRecord (MediaRecorder.AudioSource.MIC,
												     8000,
												     AudioFormat.CHANNEL_CONFIGURATION_MONO,
												     AudioFormat.ENCODING_PCM_16BIT,
												     buffersize));
					// One read is half the byte buffer size, counted in shorts.
					buffer1 = new short[buffersize/2];
					((ProgressBar)dl.findViewById(R.id.dialog_progress_bar)).
					  setMax(16000/(buffersize/2) - 1);

					audioRecord.startRecording();
				    // read once for clear
					audioRecord.read(buffer1, 0, buffersize/2);
					
					// Number of whole chunks that fit; a 1280-byte buffer gives 640 shorts and 25
					// chunks, exactly 16000 samples.
					for(int i = 0; i < 16000/(buffersize/2); i++){
						((ProgressBar)dl.findViewById(R.id.dialog_progress_bar)).
						setProgress(i);
						mHandler.post(mUpdate);						
						audioRecord.read(buffer1, 0, buffersize/2);
						System.arraycopy(buffer1,0,bufferl,(buffersize/2)*i,buffersize/2);
					}

					audioRecord.stop();
					audioRecord.release();

					// 8k -> 44k1
					for(int i = 0; i < 88200; i++) { 
						// same data, each 8k sample in five or six places
						buffer[i] = bufferl[i * 8000 / 44100]; 
					}
				}
				else{  // 44k1 mono
					buffersize =
						AudioRecord.getMinBufferSize (44100,
							                          AudioFormat.CHANNEL_CONFIGURATION_MONO,
												      AudioFormat.ENCODING_PCM_16BIT);
					audioRecord = (set_agc?
								     new AudioRecord (MediaRecorder.AudioSource.VOICE_RECOGNITION,
								                      44100,
										              AudioFormat.CHANNEL_CONFIGURATION_MONO,
										              AudioFormat.ENCODING_PCM_16BIT,
										              buffersize):
							        new AudioRecord (MediaRecorder.AudioSource.MIC,
												     44100,
												     AudioFormat.CHANNEL_CONFIGURATION_MONO,
												     AudioFormat.ENCODING_PCM_16BIT,
												     buffersize));
					buffer1 = new short[buffersize/2];
					((ProgressBar)dl.findViewById(R.id.dialog_progress_bar)).
					  setMax(88200/(buffersize/2) - 1);

					audioRecord.startRecording();
					// read twice for clear
					audioRecord.read(buffer1, 0, buffersize/2);
					audioRecord.read(buffer1, 0, buffersize/2);
					// With 1792 shorts a chunk, 49 chunks give 87808 samples, and the remaining
					// samples stay zero.
					for(int i = 0; i < 88200/(buffersize/2); i++){
						((ProgressBar)dl.findViewById(R.id.dialog_progress_bar)).
						setProgress(i);		
						mHandler.post(mUpdate);						
						audioRecord.read(buffer1, 0, buffersize/2);
						System.arraycopy(buffer1,0,buffer,(buffersize/2)*i,buffersize/2);
					}					

					audioRecord.stop();
					audioRecord.release();
				}

				// Reached only on success; any exception in setup, reads or copying sets err, and
				// the catch releases the recorder.
				System.gc();

			err = false;
			} catch (Exception e) {
				err = true;
				if (audioRecord != null) audioRecord.release();
			}
			return null;
		}

		/**
		 * On failure the radio button goes back; otherwise processing starts.
		 */
		protected void onPostExecute(Void result){
			dl.dismiss();
			if(err){
				Show_Toast(getApplicationContext(),
				           "Sorry, recording failed",
				           Toast.LENGTH_SHORT);
				mRadio.toggle();
			}
			else{
				new sav().execute();
			}
		}
	}
		
	
	// Writes the nine sample files in the background, then reloads the sounds.
	private class sav extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute(){
			 dl = new Dialog(myPiano.this, R.style.myDialog){
			 @SuppressLint({ "NewApi", "InlinedApi" })
			 @Override
			 public void onStart() {                      
				 super.onStart();
				 getWindow().getAttributes().windowAnimations = R.style.ProcessAnimation;
				 requestWindowFeature(Window.FEATURE_NO_TITLE);
				 setContentView(R.layout.wait_dialog1);
				 setback(dl, 2);
				if(Build.VERSION.SDK_INT > 18){
					 if(myPiano.set_fullscreen) dl.getWindow().getDecorView().
					 setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				 }
			 }
			};
			dl.show();
			((TextView)dl.findViewById(R.id.dialog_wait1_subtext)).
			setText("Processing...");	    	
		}

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				// Order matters. save produces the trimmed dry data that the next esave and rsave
				// mix. savehi and savelo replace the work buffers, so each pair after them
				// processes that variant. The prefixes and suffixes give nine file names.
				save(filename + ".wav");
				esave("e" + filename + ".wav");
				rsave("r" + filename + ".wav");
				savehi(filename + "__.wav");
				esave("e" + filename + "__.wav");
				rsave("r" + filename + "__.wav");
				savelo(filename + "_.wav");
				esave("e" + filename + "_.wav");
				rsave("r" + filename + "_.wav");
				err = false;
		    } catch (Exception e) {
		    	err = true;
		    }
			return null;
		}

		protected void onPostExecute(Void result){
			dl.dismiss();
			if(err){
				Show_Toast(getApplicationContext(),
				           "Cannot save or i/o error",
				           Toast.LENGTH_SHORT);
				mRadio.toggle();
			}
			else{
				Show_Toast(getApplicationContext(),
				           "Saved",
				           Toast.LENGTH_SHORT);
				// The sample radio button is selected and the sounds reload from the new files.
				mRadio = (RadioButton) findViewById(R.id.RadioButton02);
				mRadio.toggle();
				new load().execute();
			}
			
		}

	}
}
