package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

@SuppressLint({ "DefaultLocale", "ClickableViewAccessibility", "InflateParams" })
@SuppressWarnings("deprecation")
public class myPiano extends Activity implements SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

	public static int instrument__ = 0, instrument_ = 0, instrument = 0;
	public static int effect1 = 0, effect2 = 0, effect3 = 0;
	public static int octaves_ = 1, octaves__ = 3;
	public static int dback = 1;
	public static int width = 0;
	public static float dpitopx = 1.0f;
	public static RadioButton mRadio;
	private static RadioButton mRadio1;
	private float offset = 1.0f;
	public static LinearLayout space;
	public static LinearLayout space_;

	private Vibrator vibra;
	private FrameLayout Cont;
	private FrameLayout Cont_;
	private FrameLayout Cont__;
	private myLinearLayout mButton;
	private ImageView Button_Rec;
	private ImageView Button_Play;
	private SeekBar mSeekBar;
	private LinearLayout BackWindow;
	private LinearLayout Whites_zero;
	private LinearLayout Blacks_zero;
	private TextView VremeTxt;
	private LinearLayout ParentWindow;
	private LinearLayout VolumeCnt;
	private LinearLayout RecCnt;
	private LinearLayout ad;
	private AdView adView;
	public static int[][] pad_sounds;
	private String set_patch;
	private String set_patch_;
	private String set_patch__;
	private String set_octaves_;
	private String set_octaves__;
	private int lastPoliphony;
	private int lastPatch__, lastPatch_, lastPatch, lastOctaves_, lastOctaves__;

	private static TextView[] key;
	public static int[][][] pad_;
	public static Drawable[][][] pad;
	public static boolean[] Key_enabled;
	
	public long[] Track_Time;
	public long[] Track_TimeOff;
	public float[] Track_Note;
	public float[] Track_Volume;
	
	
	@SuppressLint({ "CutPasteId", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and features must be set before setContentView. Calling
		// requestWindowFeature after the content view is installed makes the framework throw.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		ad = (LinearLayout) findViewById(R.id.Ad);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); 
		ad.addView(adView);

		AdRequest request = new AdRequest.Builder().build(); 
		adView.loadAd(request);
		// The listener is attached after loadAd. A banner that finishes loading runs onAdLoaded,
		// which plays R.anim.ad on the container rather than on the AdView.
		adView.setAdListener(new AdListener() 
		{
			@Override
			public void onAdLoaded() 
			{
				ad.startAnimation(AnimationUtils.loadAnimation(myPiano.this, R.anim.ad));
			}
		});
		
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

		// Only the polyphony and background settings are read from the default preferences below.
		// The octave and patch values come from the set_ string fields instead.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());		
		// Integer.decode accepts a sign and "0x", "0X", "#" or leading-zero octal forms, so "010"
		// gives 8 and "0x10" gives 16. Unparsable text falls back to the same default the field
		// starts with.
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
		// The preference is stored as a string, so both the missing-key default and the
		// parse-failure default are 4.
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
		// If the service lookup throws, vibra stays null, so any later use of it has to allow for
		// null.
		try {  
		vibra = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		} catch (Exception e) { }

		// Sound loading needs the polyphony value parsed above, so the two steps must stay in this
		// order.
		initSounds(getBaseContext(), lastPoliphony);
		// These copies hold the instrument and octave values in effect at start-up. The live
		// fields can change later while these keep the starting values.
		lastPatch__ = instrument__;
		lastPatch_ = instrument_;
		lastPatch = instrument;
		lastOctaves_ = octaves_;
		lastOctaves__ = octaves__;
		// The three effects always start at 0 on each creation, whatever they held before, because
		// the fields are static.
		effect1 = 0;
		effect2 = 0;
		effect3 = 0;
		// Notes
		key[0] = (TextView) findViewById(R.id.f_2);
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
		
		// Styles 5 and 6 reuse the up images of other styles and have their own down images only,
		// so they are not one full set per style.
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

		// pad_ stores the resource ids of the same drawables, in the same layout as pad. Any
		// change to one table has to be copied into the other so that an index pair means the same
		// image in both.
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
		pad_sounds[11][2] = R.raw.guitare;
		pad_sounds[11][3] = R.raw.guitar;
		pad_sounds[11][4] = R.raw.guitarr;
		pad_sounds[11][5] = R.raw.guitare;
		pad_sounds[11][6] = R.raw.guitar__;
		pad_sounds[11][7] = R.raw.guitarr__;
		pad_sounds[11][8] = R.raw.guitare__;

		// This makes the hardware volume keys control the music stream while this activity is in
		// front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 	
		mRadio = (RadioButton) findViewById(R.id.RadioButton01);
		mRadio1 = (RadioButton) findViewById(R.id.RadioButton02);

		// If the font asset is missing or unreadable, the timer text keeps its default typeface.
		try {
			VremeTxt.setTypeface(Typeface.createFromAsset(getAssets(),"lcd.ttf"));
		} catch (Exception e){}

		// density is pixels per dp. offset is the screen width in dp divided by 35. For example, a
		// 1080 px wide screen at density 3.0 is 360 dp, and 360 / 35 gives about 10.29. width
		// keeps the raw pixel count.
		dpitopx = getBaseContext().getResources().getDisplayMetrics().density;
		Display display = getWindowManager().getDefaultDisplay(); 
		offset = (display.getWidth()/dpitopx)/35;
		width = display.getWidth();
		// The loop starts at 1, so Key_enabled[0] is not set here and keeps its previous value.
		// The array needs at least 74 entries.
		for (int i = 1; i < 74; i++) {
			Key_enabled[i] = true;
		}
		// The four track arrays are cleared for 1000 slots, so each must hold at least 1000
		// entries.
		for (int i=0;i<1000;i++) {
			Track_Time[i] = 0;
			Track_TimeOff[i] = 0;
			Track_Note[i] = 0;
			Track_Volume[i] = 0;
		}
		// On Lollipop and later these two containers are drawn with a software layer instead of
		// hardware acceleration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { 
			VolumeCnt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			RecCnt.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
    	// permitAll turns off StrictMode thread-policy checks on this thread for API levels above
    	// Gingerbread. Disk or network work done here then raises no policy violation.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) { 
    		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			StrictMode.setThreadPolicy(policy);
    	}
		try {
			// Loading AsyncTask by name on this thread makes its static setup run here before the
			// first execute below. A failure is ignored and execution carries on.
			Class.forName("android.os.AsyncTask");
		} catch(Throwable ignore) {}
		// The background task starts last, after every table, view and array above has been
		// filled.
		new load().execute(new String[0]);
	}
}
