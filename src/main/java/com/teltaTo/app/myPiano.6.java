package com.teltaTo.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

@SuppressLint( { "DefaultLocale", "ClickableViewAccessibility", "InflateParams" })
public class myPiano extends Activity implements
		SensorEventListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener
{
	// Variables
	public static int effect1 = 0, effect2 = 0, effect3 = 0;
	public static int octave = 1, dback = 1;
	public static float dpitopx = 1f;
	private static TextView[] key;
	private int octaves = 1;
	public static Drawable[][] Key_image;
	public static boolean[] Key_enabled;
	public static boolean firstTouch;
	public static boolean[] Key_pressed;
	public static int[] Stream, Stream_, Stream1;
	private static float[] eff_volume, eff_volume1;
	public static byte[] MIDI;
	public static float[] Note, Note_Backup;
	public static float volume;
	private static boolean set_aftertouch;
	private static int action, end_b, end_w, start_w, start_b;
	private static DatagramSocket socket;
	private static DatagramPacket packet;
	public int[][] Key;
	private float[] Volume, Volume_;
	private boolean set_alternative, set_velocity, set_names, set_midi;
	private byte[] midi_note;
	private int delay, fingers;

	public static SoundPool mSoundPool;	
	
	private FrameLayout Cont, Cont_, Cont__;
	private static boolean set_vibrate, set_keypresses;
	
	private LinearLayout ParentWindow;
	private float pressure;
	private Vibrator vibra;
	private byte send_channel, send_velocity;
	private float after_level;

	public Dialog dl1;
	public boolean recording_track = false;
	public int Track_Counter = 0;
	public long[] Track_Time;
	public float[] Track_Note;
	public long[] Track_TimeOff;
	public float[] Track_Volume;

	// DIALOG
	public void Show_Info(Context context, String Text, boolean warning)
	{
		dl1 = new Dialog(context, R.style.myDialog)
		{
			@Override
			public void onStart()
			{
				super.onStart();
				this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.setContentView(R.layout.info_dialog);

				// The background is applied after setContentView, since it needs the inflated
				// content.
				setback(dl1, 2);
			}
		};
		// show() comes before the findViewById calls because the content is only set in onStart.
		dl1.show();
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

	public static void Show_Toast(Context context, String Text, int Time)
	{
		Toast toast = new Toast(context);
		toast.setView(LayoutInflater.from(context).inflate(
				R.layout.toast_dialog, null));
		toast.setDuration(Time);
		((TextView) toast.getView().findViewById(R.id.dialog_toast_text))
				.setText(Text);
		// dback picks the toast background; values outside 1 to 8 keep the layout's own
		// background.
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
		action = e.getAction();
		fingers = e.getPointerCount();
		int X1, Y1;
		// ACTION_MASK strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// of any finger compare equal regardless of which finger moved.
		action &= MotionEvent.ACTION_MASK;
		// On the last finger lifting, no pointer is scanned, so every key still sounding falls
		// through to the release loops.
		if (action == MotionEvent.ACTION_UP)
			fingers = 0;
		// Key bounds are read lazily on the first touch because view geometry is only valid after
		// layout; getCoords must run again if the keyboard is re-laid out.
		if (firstTouch)
		{
			getCoords();
			firstTouch = false;
		}
		// Key_pressed is rebuilt from the current pointers on every event, starting at index 1, so
		// a key not under any finger at the end of this event is treated as released below.
		for (int i = 1; i < 74; i++)
			Key_pressed[i] = false;
		for (int i = 0; i < fingers; i++)
		{
			X1 = (int) e.getX(i);
			Y1 = (int) e.getY(i);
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
			// Black keys are tested first; their rectangles overlap the upper part of the white
			// keys, and the break stops at the first hit so one finger sounds at most one key.
			for (k = start_b; k <= end_b; k++)
			{
				// Black key indexes up to 10, 11 to 20 and above 20 map to octave rows 0, 1 and 2;
				// playSound gets sample 3 * octave + effect1.
				if (k <= 10)
					octave = 0;
				if (k > 10 & k <= 20)
					octave = 1;
				if (k > 20)
					octave = 2;
				if (X1 > Key[k][1] & Y1 > Key[k][2] & X1 < Key[k][1] + Key[k][3]
						& Y1 < Key[k][2] + Key[k][4])
				{
					// Key_enabled is cleared once a key sounds, so a finger held or sliding within
					// the key does not retrigger it on every move event.
					if (Key_enabled[k])
					{
						Volume_[k] = pressure;
						Volume[k] = Volume_[k] * volume;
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
							if (effect3 > 1)
								new play_delay_()
										.execute(new Float[] {
												80f,
												(float) (3 * octave + effect1),
												Note[k], Volume[k], Volume[k] });
							else
								new play_delay()
										.execute(new Float[] {
												80f,
												(float) (3 * octave + effect1),
												Note[k], Volume[k], Volume[k] });

							break;
						case 2 :
							Stream[k] = playSound(3 * octave + effect1, Note[k],
									Volume[k], Volume[k]);
							if (effect3 > 1)
								Stream_[k] = playSound(3 * octave + effect1,
										Note[k], Volume[k], Volume[k]);
							if (effect3 > 1)
								new play_delay_()
										.execute(new Float[] {
												(float) delay,
												(float) (3 * octave + effect1),
												Note[k], Volume[k], Volume[k] });
							else
								new play_delay()
										.execute(new Float[] {
												(float) delay,
												(float) (3 * octave + effect1),
												Note[k], Volume[k], Volume[k] });
							break;
						case 3 :
							Stream[k] = playSound(3 * octave + effect1, Note[k],
									Volume[k] * eff_volume[effect3], Volume[k]
											* eff_volume[effect3]);
							// The second stream is detuned by 0.25 percent, e.g. a rate of 1.0
							// becomes 1.0025.
							Stream1[k] = playSound(3 * octave + effect1, Note[k]
									+ Note[k] * 0.0025f, Volume[k]
									* eff_volume[effect3], Volume[k]
									* eff_volume[effect3]);
							break;
						case 4 :
							// Left and right channels carry one stream each, the right one raised
							// by 2 percent, e.g. a rate of 1.0 becomes 1.02.
							Stream[k] = playSound(3 * octave + effect1, Note[k],
									Volume[k] * eff_volume1[effect3], 0f);
							Stream1[k] = playSound(3 * octave + effect1, Note[k]
									+ Note[k] * 0.02f, 0f,
									Volume[k] * eff_volume1[effect3]);
							break;
						}
						if (recording_track)
						{
							Track_Time[Track_Counter] = System
									.currentTimeMillis();
							Track_Note[Track_Counter] = Note_Backup[k];
							Track_Volume[Track_Counter] = pressure;
							Track_Counter++;
							// Recording stops at 999 events; each stop check follows the
							// increment, so the track arrays need at least 999 entries.
							if (Track_Counter >= 999)
								stop_track(ParentWindow);
						}
						if (set_midi)
						{
							// MIDI velocity is pressure times 127 capped at 127, e.g. 0.5 gives 63
							// after the byte cast truncates.
							send_velocity = (byte) (127f * (pressure > 1f ? 1f : pressure));
							// 0x90 is the MIDI note-on status; the low nibble carries the channel,
							// so send_channel must stay within 0 to 15.
							midi_note[0] = (byte) (0x90 | send_channel);
							midi_note[1] = MIDI[k];
							midi_note[2] = send_velocity;

							packet.setData(midi_note);
							try
							{
								// Send failures are ignored so a dropped network link never
								// interrupts playing.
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
			// White keys are only checked when no black key was hit
			if (k > end_b)
			for (k = start_w; k <= end_w; k++)
			{
				// With four or fewer octaves, white key 59 is excluded from hit tests and
				// releases.
				if (octaves > 4 ? true : (k == 59 ? false : true))
				{
					// White key indexes up to 44, 45 to 59 and above 59 map to octave rows 0, 1
					// and 2.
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
											.execute(new Float[] {
													80f,
													(float) (3 * octave + effect1),
													Note[k], Volume[k],
													Volume[k] });
								else
									new play_delay()
											.execute(new Float[] {
													80f,
													(float) (3 * octave + effect1),
													Note[k], Volume[k],
													Volume[k] });
								break;
							case 2 :
								Stream[k] = playSound(3 * octave + effect1,
										Note[k], Volume[k], Volume[k]);
								if (effect3 > 1)
									Stream_[k] = playSound(3 * octave + effect1,
											Note[k], Volume[k], Volume[k]);
								if (effect3 > 1)
									new play_delay_()
											.execute(new Float[] {
													(float) delay,
													(float) (3 * octave + effect1),
													Note[k], Volume[k],
													Volume[k] });
								else
									new play_delay()
											.execute(new Float[] {
													(float) delay,
													(float) (3 * octave + effect1),
													Note[k], Volume[k],
													Volume[k] });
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
		// A key counts as released only when it sounded (not enabled) and no finger covers it now.
		for (int k = start_b; k <= end_b; k++)
			if (!Key_pressed[k] & !Key_enabled[k])
			{
				if (recording_track)
				{
					Track_Time[Track_Counter] = System.currentTimeMillis();
					// A TimeOff value of 1 marks this track entry as a note release rather than a
					// press.
					Track_TimeOff[Track_Counter] = 1;
					Track_Note[Track_Counter] = Note_Backup[k];
					Track_Volume[Track_Counter] = pressure;
					Track_Counter++;
					if (Track_Counter >= 999)
						stop_track(ParentWindow);
				}
				// Aftertouch scales the held streams by after_level rather than stopping them.
				if (set_aftertouch)
				{
					Volume_[k] = Volume[k];
					Volume[k] = Volume_[k] * after_level;
					mSoundPool.setVolume(Stream[k], Volume[k], Volume[k]);
					mSoundPool.setVolume(Stream1[k], Volume[k], Volume[k]);
					// Stream_ is only started when effect2 is below 3 and effect3 is above 1, so
					// only then is it adjusted.
					if ((effect2 < 3) & (effect3 > 1))
						mSoundPool.setVolume(Stream_[k], Volume[k], Volume[k]);
				}
				Key_enabled[k] = true;
				if (set_midi)
				{
					// 0x80 is the MIDI note-off status, sent with velocity 0.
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
		for (int k = start_w; k <= end_w; k++)
		{
			if ((octaves > 4 ? true : (k == 59 ? false : true))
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
		// Returning false leaves the event unconsumed for other handlers.
		return false;
	}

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

			Key[k][1] = key[k].getLeft();
			// Key views sit inside per-octave containers, so the container top is added to get
			// coordinates in the touch view's frame.
			Key[k][2] = key[k].getTop() + vTop;
			Key[k][3] = key[k].getWidth();
			Key[k][4] = key[k].getHeight();
		}
		for (int k = start_w; k <= end_w; k++)
		{
			if (k <= 44)
			{
				vTop = Cont_.getTop();
				// The upper third of each white key is cut from its hit area, e.g. a 300px
				// container moves the top down by 100px and reduces height by 100px, where the
				// black keys sit.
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

	public static void setback(Activity activity, int backNum)
	{
		setback(activity.getWindow(), backNum);
	}

	public static void setback(Dialog dialog, int backNum)
	{
		setback(dialog.getWindow(), backNum);
	}

}
