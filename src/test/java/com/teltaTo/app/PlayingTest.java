/*
 * Drives a running myPiano with real touch, slider and sensor events and checks what reaches the
 * sound pool, the key images, the vibrator and a UDP socket. Pool replaces SoundPool's shadow for
 * the whole class, so every playback and every later volume or rate change of a stream can be read
 * back. setUp resets the static state myPiano keeps between activities. start() stores settings
 * before creation, and comeBack() stores them while the activity is stopped so they are read on
 * its return. Static fields such as effect1 to effect3 are set directly before comeBack().
 */
package com.teltaTo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 6 and 10: playing the keys of a running myPiano, effects, volume, tilt, MIDI out, screen size. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = PlayingTest.Pool.class)
public class PlayingTest {

	/** The host's SoundPool, which also keeps the volume and rate changes of streams: {stream, left, right} and {stream, rate}. */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool {
		/**
		 * Filled by _setVolume under the list's own lock, and read by set() under the same lock.
		 */
		final List<float[]> volumes = new ArrayList<>();
		/**
		 * Each entry is {stream, rate}, so set() is given a single value for it.
		 */
		final List<float[]> rates = new ArrayList<>();

		@Implementation
		protected void _setVolume(int stream, float left, float right) {
			synchronized (volumes) { volumes.add(new float[] {stream, left, right}); }
		}

		@Implementation
		protected void setRate(int stream, float rate) {
			rates.add(new float[] {stream, rate});
		}

		/** Whether a sounding stream (the host numbers every played stream 1) was set to these values. */
		boolean set(List<float[]> list, float... values) {
			// Compares within 1e-5. With one value only index 1 is checked, which rate entries
			// need because they have no index 2. For example, set(rates, 1.2f) matches {1, 1.2f}
			// but not {2, 1.2f}.
			synchronized (volumes) {
				for (float[] v : list)
					if (v[0] == 1 && Math.abs(v[1] - values[0]) < 1e-5 && (values.length < 2 || Math.abs(v[2] - values[1]) < 1e-5)) return true;
			}
			return false;
		}
	}

	private ActivityController<myPiano> controller;
	private myPiano piano;
	private Sensor sensor;
	private DatagramSocket midi;

	@Before
	public void setUp() {
		// AsyncTask background work runs on the calling thread as soon as the task is executed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		prefs().edit().clear().putBoolean("firstTime", false).commit();
		// myPiano keeps volume and the stream arrays in static fields that outlive an activity, so
		// they are reset here. 0.93 is the volume the play checks expect until the slider or a
		// tilt changes it.
		myPiano.volume = 0.93f;
		Arrays.fill(myPiano.Stream, 0);
		Arrays.fill(myPiano.Stream_, 0);
		Arrays.fill(myPiano.Stream1, 0);
		// The Wi-Fi has a loopback address with a full netmask, so the broadcast address is 127.0.0.1.
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo holds addresses as little-endian ints, so 0x0100007F is the bytes 127, 0, 0, 1.
		dhcp.ipAddress = 0x0100007F;
		dhcp.netmask = 0xFFFFFFFF;
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
		// Frees port 9000 for the next test that listens.
		if (midi != null) midi.close();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static void store(Object... settings) {
		SharedPreferences.Editor edit = prefs().edit();
		// Settings come as name, value pairs. A Boolean value is stored as a boolean and anything
		// else is cast to String, so an odd count or another type throws.
		for (int i = 0; i < settings.length; i += 2) {
			if (settings[i + 1] instanceof Boolean) edit.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
			else edit.putString((String) settings[i], (String) settings[i + 1]);
		}
		edit.commit();
	}

	/** Stores the settings (name, value pairs) and starts myPiano, with an accelerometer when withSensor. */
	private void start(boolean withSensor, Object... settings) {
		store(settings);
		controller = Robolectric.buildActivity(myPiano.class).create();
		piano = controller.get();
		// Added between create and start, so it exists by the time the later lifecycle steps run.
		if (withSensor) addSensor();
		controller.start().postCreate(null).resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void addSensor() {
		sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) piano.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
	}

	/** Leaves myPiano for another screen and comes back with these settings stored. */
	private void comeBack(Object... settings) {
		// Stops first and stores while stopped, as when a settings screen is on top; restart,
		// start and resume then read the new values.
		controller.pause().stop();
		store(settings);
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The effects screen's choice, then back to the keyboard. */
	private void effects(int e1, int e2, int e3) {
		myPiano.effect1 = e1;
		myPiano.effect2 = e2;
		myPiano.effect3 = e3;
		comeBack();
		// Forgets earlier playbacks, so later indexes count from the first tap after the change.
		pool().clearPlayed();
	}

	private Pool pool() {
		// The cast holds because the class config puts Pool in place of SoundPool's shadow.
		// mSoundPool is read on each call because a reload can replace it.
		return (Pool) shadowOf(myPiano.mSoundPool);
	}

	private List<Playback> played(int raw) {
		return pool().getResourcePlaybacks(raw);
	}

	private static void play(Playback p, float rate, float left, float right) {
		assertEquals(rate, p.rate, 1e-5);
		assertEquals(left, p.leftVolume, 1e-5);
		assertEquals(right, p.rightVolume, 1e-5);
	}

	/** A point of a key view, at fy of its height, in the window's coordinates. */
	private int[] at(int id, float fy) {
		View v = piano.findViewById(id);
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// A view at (100, 50) of 60 by 300 with fy 0.75 gives (130, 275).
		return new int[] {xy[0] + v.getWidth() / 2, xy[1] + (int) (v.getHeight() * fy)};
	}

	/** Sends a touch event with one finger at each point (window coordinates) to the window. */
	private void touch(int action, float pressure, float size, int[]... points) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
			coords[i].pressure = pressure;
			coords[i].size = size;
		}
		// One event carries all pointers with ids 0..n-1 and the same pressure and size, with the
		// remaining fields zero or one. The activity passes it on to its window.
		MotionEvent e = MotionEvent.obtain(0, 0, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		piano.dispatchTouchEvent(e);
		e.recycle();
	}

	private void touch(int action, int[]... points) {
		touch(action, 1f, 1f, points);
	}

	private void tap(int[] point) {
		touch(MotionEvent.ACTION_DOWN, point);
		touch(MotionEvent.ACTION_UP, point);
	}

	private Drawable shown(int id) {
		return piano.findViewById(id).getBackground();
	}

	/** A finger put down and lifted on the volume slider at fx of its width. */
	private SeekBar slide(float fx) {
		SeekBar bar = piano.findViewById(R.id.SeekBar01);
		// Coordinates are the bar's own, since the events go straight to it. An fx outside 0..1
		// puts the finger past an end: 1.5 on a 400-pixel bar is x 600, which pins the progress at
		// the maximum.
		int x = (int) (bar.getWidth() * fx), y = bar.getHeight() / 2;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
			bar.dispatchTouchEvent(e);
			e.recycle();
		}
		return bar;
	}

	private void tilt(float x, float y) {
		// Only x and y of the accelerometer reading vary; z is zero.
		shadowOf((SensorManager) piano.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, 0}).setTimestamp(1).build());
	}

	private void listen() throws Exception {
		// Bound before the app starts sending, on the address setUp makes the broadcast one; the 3
		// s timeout turns a missing message into a failure instead of a hang.
		midi = new DatagramSocket(9000, InetAddress.getByName("127.0.0.1"));
		midi.setSoTimeout(3000);
	}

	private void received(int... bytes) throws Exception {
		// Reads one datagram of at most 8 bytes and compares it byte for byte; ints above 127,
		// such as 0x92, become negative bytes on the cast.
		DatagramPacket p = new DatagramPacket(new byte[8], 8);
		midi.receive(p);
		byte[] want = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) want[i] = (byte) bytes[i];
		assertArrayEquals(want, Arrays.copyOf(p.getData(), p.getLength()));
	}

	// ---- the jobs ----

	@Test
	public void touchPlaysKeyShowsItAndLetsGo() {
		start(false);
		int[] c1 = at(R.id.c1, 0.75f);
		touch(MotionEvent.ACTION_DOWN, c1);
		// One press gives one playback; 0.7491508 is the rate c1 plays at in the default layout.
		assertEquals(1, played(R.raw.piano).size());
		play(played(R.raw.piano).get(0), 0.7491508f, 0.93f, 0.93f);
		assertSame(myPiano.Key_image[49][1], shown(R.id.c1));
		// A move that stays on the key plays nothing new, so the count stays at one.
		touch(MotionEvent.ACTION_MOVE, c1);
		assertEquals(1, played(R.raw.piano).size());
		touch(MotionEvent.ACTION_UP, c1);
		assertSame(myPiano.Key_image[49][0], shown(R.id.c1));
		// Without aftertouch or effects, the release changes no stream volume.
		assertTrue(pool().volumes.isEmpty());
	}

	@Test
	public void echoEffectPlaysTwoQuieterRepeats() {
		start(false);
		effects(0, 1, 0);
		tap(at(R.id.c1, 0.75f));
		List<Playback> p = played(R.raw.piano);
		assertEquals(3, p.size());
		play(p.get(0), 0.7491508f, 0.93f, 0.93f);
		// The repeats keep the rate, with volumes 0.93/3 left and 0.93/8 right, then 0.93/36 and
		// 0.93/12, so the two channels fall off unevenly.
		play(p.get(1), 0.7491508f, 0.93f / 3, 0.93f / 8);
		play(p.get(2), 0.7491508f, 0.93f / 36, 0.93f / 12);
	}

	@Test
	public void sliderSetsSquaredVolumeAndBuzzesAtTheEnds() {
		start(false, "set_vibrate", true);
		Vibrator vibrator = (Vibrator) piano.getSystemService(Context.VIBRATOR_SERVICE);
		int p = slide(0.5f).getProgress();
		assertTrue(p > 0 && p < 100);
		// Volume is the square of the progress fraction: progress 50 gives 0.5 × 0.5 = 0.25.
		assertEquals((p / 100f) * (p / 100f), myPiano.volume, 1e-6);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		tap(at(R.id.c1, 0.75f));
		play(played(R.raw.piano).get(0), 0.7491508f, myPiano.volume, myPiano.volume);
		slide(1.5f);
		assertEquals(1f, myPiano.volume, 0);
		// 33 ms is the buzz for reaching the end; the middle of the bar gave none.
		assertEquals(33, shadowOf(vibrator).getMilliseconds());
		assertEquals(0, slide(-0.5f).getProgress());
		assertEquals(0f, myPiano.volume, 0);
	}

	@Test
	public void tiltSetsVolumeAndBendsSoundingNotes() {
		start(true, "set_sensor", true, "set_sensorv", "100", "set_sensorp", "100");
		slide(1.5f);
		int[] c1 = at(R.id.c1, 0.75f);
		touch(MotionEvent.ACTION_DOWN, c1);
		tilt(-4f, 5f);
		// With set_sensorv and set_sensorp at 100, tilt (-4, 5) halves the volume and raises the
		// held note by 1.1^1.7, about 1.176 times its stored base rate.
		float bent = myPiano.Note_Backup[49] * (float) Math.pow(1.1f, 1.7f);
		assertEquals(0.5f, myPiano.volume, 1e-6);
		// The bar shows about 70.7 percent, the square root of 0.5, as 70.
		assertEquals(70, ((SeekBar) piano.findViewById(R.id.SeekBar01)).getProgress());
		assertEquals(bent, myPiano.Note[49], 1e-5);
		// The held stream is bent and turned down while it is still sounding.
		assertTrue(pool().set(pool().rates, bent));
		assertTrue(pool().set(pool().volumes, 0.5f, 0.5f));
		touch(MotionEvent.ACTION_UP, c1);
		tap(c1);
		// A later tap starts from the bent rate and the tilted volume, not the original ones.
		play(played(R.raw.piano).get(1), bent, 0.5f, 0.5f);
		// the sensor is let go while another screen shows, and taken again on return
		SensorManager sensors = (SensorManager) piano.getSystemService(Context.SENSOR_SERVICE);
		controller.pause().stop();
		assertFalse(shadowOf(sensors).hasListener(piano));
		controller.restart().start().resume();
		assertTrue(shadowOf(sensors).hasListener(piano));
	}

	@Test
	public void midiMessagesReachPort9000OfTheWifiBroadcastAddress() throws Exception {
		listen();
		start(true, "set_midi", true, "set_channel", "2", "set_sensor", true, "set_sensorp", "100");
		tap(at(R.id.c1, 0.75f));
		// The low nibble of the status bytes carries channel 2: 0x92 is note on with note 60 and
		// velocity 127, and the release sends 0x82 note off with velocity 0.
		received(0x92, 60, 127);
		received(0x82, 60, 0);
		slide(1.5f);
		// Control change 7, channel volume, at 127 for a full slider.
		received(0xB2, 7, 127);
		tilt(0f, 4.905f);
		received(0xB2, 7, 127);
		// After a tilt the volume is sent again, followed by a pitch bend whose low byte is 0 and
		// high byte 95.
		received(0xE2, 0, 95);
	}

	@Test
	public void screenSizeHidesSpacersAndMakesTheNextTouchReadTheKeys() {
		start(false);
		assertEquals(View.VISIBLE, piano.findViewById(R.id.space).getVisibility());
		assertEquals(View.VISIBLE, piano.findViewById(R.id.space_).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, piano.getRequestedOrientation());
		tap(at(R.id.c1, 0.75f));
		// Shrinking the window reruns the layout pass: at 400 by 300 only the space spacer goes.
		piano.getWindow().setLayout(400, 300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, piano.findViewById(R.id.space).getVisibility());
		assertEquals(View.VISIBLE, piano.findViewById(R.id.space_).getVisibility());
		// After the resize the tap must land on e2, whose rate is 1.8877522; playback 0 is the
		// earlier c1 tap.
		tap(at(R.id.e2, 0.75f));
		assertEquals(1.8877522f, played(R.raw.piano).get(1).rate, 1e-6);
		piano.getWindow().setLayout(300, 200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, piano.findViewById(R.id.space_).getVisibility());
	}

	// ---- the rules they rest on ----

	@Test
	public void rowAndEffect1ChooseTheSample() {
		// low row: bass shifted one octave up; middle: guitar; high: guitar shifted two octaves down
		start(false, "set_octaves", "7", "set_patch_", "6", "set_octaves_", "2", "set_patch", "11", "set_patch__", "11", "set_octaves__", "1");
		// The rows' octave shifts cancel out, so each sample plays at about 0.749, the middle
		// row's c1 rate.
		effects(2, 0, 0);
		tap(at(R.id.c1__, 0.75f));
		tap(at(R.id.c1, 0.75f));
		tap(at(R.id.c1_, 0.75f));
		play(played(R.raw.guitare_).get(0), 0.7491509f, 0.93f, 0.93f);
		play(played(R.raw.guitare).get(0), 0.7491508f, 0.93f, 0.93f);
		play(played(R.raw.basse).get(0), 0.7491507f, 0.93f, 0.93f);
		// Only the middle row uses the plain guitare sample.
		assertEquals(1, played(R.raw.guitare).size());
		// effect1 = 1 switches to the bassr and guitarr_ samples; the black keys are tapped
		// halfway down.
		effects(1, 0, 0);
		tap(at(R.id.c_1_, 0.5f));
		tap(at(R.id.c_2__, 0.5f));
		play(played(R.raw.bassr).get(0), 0.7936988f, 0.93f, 0.93f);
		play(played(R.raw.guitarr_).get(0), 1.5873980f, 0.93f, 0.93f);
		// a changed octave shift reloads the samples once, not on every return
		SoundPool loaded = myPiano.mSoundPool;
		comeBack("set_octaves_", "3");
		// A new octave shift makes the activity build a new SoundPool.
		assertNotSame(loaded, myPiano.mSoundPool);
		loaded = myPiano.mSoundPool;
		comeBack();
		// Returning without changes keeps the loaded pool.
		assertSame(loaded, myPiano.mSoundPool);
	}

	@Test
	public void blackKeyOverWhiteSeveralFingersAndKey59() {
		start(false, "set_octaves", "2");
		// a finger low on a black key is also inside a white key's area
		int[] black = at(R.id.c_1, 0.9f);
		touch(MotionEvent.ACTION_DOWN, black);
		assertEquals(1, played(R.raw.piano).size());
		// Only the black key sounds, at c_1's rate 0.7936989, although the point also lies in a
		// white key's rectangle.
		assertEquals(0.7936989f, played(R.raw.piano).get(0).rate, 1e-6);
		assertSame(myPiano.Key_image[14][1], shown(R.id.c_1));
		touch(MotionEvent.ACTION_UP, black);
		pool().clearPlayed();
		int[] c1 = at(R.id.c1, 0.75f), e1 = at(R.id.e1, 0.75f);
		touch(MotionEvent.ACTION_DOWN, c1);
		// ACTION_POINTER_DOWN with pointer index 1 in the index bits is 5 | 1 << 8 = 261: the
		// second finger lands on e1 while c1 is held.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c1, e1);
		assertEquals(2, played(R.raw.piano).size());
		assertEquals(0.9438727f, played(R.raw.piano).get(1).rate, 1e-6);
		assertSame(myPiano.Key_image[49][1], shown(R.id.c1));
		assertSame(myPiano.Key_image[51][1], shown(R.id.e1));
		// One up event carrying both pointers lets both keys go.
		touch(MotionEvent.ACTION_UP, c1, e1);
		assertSame(myPiano.Key_image[49][0], shown(R.id.c1));
		assertSame(myPiano.Key_image[51][0], shown(R.id.e1));
		// with four octaves or fewer the last white key (shown) plays nothing
		pool().clearPlayed();
		assertTrue(piano.findViewById(R.id.f2).isShown());
		tap(at(R.id.f2, 0.75f));
		assertTrue(played(R.raw.piano).isEmpty());
		tap(at(R.id.e2, 0.75f));
		// e2, the white key before it, sounds as usual.
		assertEquals(1.8877522f, played(R.raw.piano).get(0).rate, 1e-6);
	}

	@Test
	public void velocityFromPressureOrSizeAndAftertouchOnRelease() {
		start(false, "set_velocity", true, "set_aftertouch", true, "set_after_level", "50");
		int[] c1 = at(R.id.c1, 0.75f);
		touch(MotionEvent.ACTION_DOWN, 0.2f, 1f, c1);
		// set_velocity scales the volume by pressure: 0.2 gives 0.6 × 0.93 here, while 0.5 below
		// already gives the full 0.93.
		play(played(R.raw.piano).get(0), 0.7491508f, 0.6f * 0.93f, 0.6f * 0.93f);
		touch(MotionEvent.ACTION_UP, c1);
		// With aftertouch at level 50, the release turns the stream down to 0.3 × 0.93.
		assertTrue(pool().set(pool().volumes, 0.3f * 0.93f, 0.3f * 0.93f));
		touch(MotionEvent.ACTION_DOWN, 0.5f, 1f, c1);
		touch(MotionEvent.ACTION_UP, c1);
		play(played(R.raw.piano).get(1), 0.7491508f, 0.93f, 0.93f);
		// set_alternative reads size instead of pressure: size 0.1 at full pressure gives 0.3 ×
		// 0.93.
		comeBack("set_alternative", true);
		touch(MotionEvent.ACTION_DOWN, 1f, 0.1f, c1);
		play(played(R.raw.piano).get(2), 0.7491508f, 0.3f * 0.93f, 0.3f * 0.93f);
		touch(MotionEvent.ACTION_UP, c1);
	}

	@Test
	public void namesKeypressesAndVibrationSettings() {
		start(false, "set_names", true, "set_names1", true, "set_names_", true, "set_keypresses", false, "set_vibrate", true);
		// With all name settings on, white keys get a letter and octave number and black keys get
		// sharp names.
		assertEquals("C4", ((TextView) piano.findViewById(R.id.c1)).getText().toString());
		assertEquals("C#4", ((TextView) piano.findViewById(R.id.c_1)).getText().toString());
		Drawable up = shown(R.id.c1);
		touch(MotionEvent.ACTION_DOWN, at(R.id.c1, 0.75f));
		// set_keypresses false leaves the key image unchanged on a press, but the 33 ms buzz still
		// comes.
		assertSame(up, shown(R.id.c1));
		assertEquals(33, shadowOf((Vibrator) piano.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		touch(MotionEvent.ACTION_UP, at(R.id.c1, 0.75f));
		comeBack("set_names1", false, "set_names_", false, "set_keypresses", true);
		assertEquals("C", ((TextView) piano.findViewById(R.id.c1)).getText().toString());
		// With the extra name settings off, white keys show only the letter and black keys show
		// nothing.
		assertEquals("", ((TextView) piano.findViewById(R.id.c_1)).getText().toString());
	}

	@Test
	public void delayChorusStereoDoubledVoiceAndTremolo() throws Exception {
		start(false, "set_stereo", false, "set_advanced", true, "set_delay", "700", "set_trem_delay", "10", "set_trem_level", "50");
		int[] c1 = at(R.id.c1, 0.75f);
		float r = 0.7491508f, v = 0.93f;
		effects(0, 2, 0);
		long t = System.currentTimeMillis();
		tap(c1);
		// With set_delay 700 the tap returns only after all three repeats have played, at least 3
		// × 700 = 2100 ms later.
		assertTrue(System.currentTimeMillis() - t >= 2100);
		List<Playback> p = played(R.raw.piano);
		assertEquals(4, p.size());
		play(p.get(1), r, v / 4, v / 4);
		play(p.get(2), r, v / 16, v / 16);
		play(p.get(3), r, v / 72, v / 72);
		effects(0, 3, 0);
		tap(c1);
		play(played(R.raw.piano).get(0), r, v * 0.6f, v * 0.6f);
		// effect2 = 3 plays two voices at 0.6 v, the second detuned by a factor of 1.0025.
		play(played(R.raw.piano).get(1), r * 1.0025f, v * 0.6f, v * 0.6f);
		effects(0, 4, 0);
		tap(c1);
		// effect2 = 4 sends one voice left at 0.9 v and a second, 2% higher, right.
		play(played(R.raw.piano).get(0), r, v * 0.9f, 0f);
		play(played(R.raw.piano).get(1), r * 1.02f, 0f, v * 0.9f);
		effects(0, 1, 2);
		// effect3 = 2 on top of effect2 = 1 gives five playbacks, the later four at v, v/3, v/10
		// and v/50.
		tap(c1);
		p = played(R.raw.piano);
		assertEquals(5, p.size());
		play(p.get(1), r, v, v);
		play(p.get(2), r, v / 3, v / 3);
		play(p.get(3), r, v / 10, v / 10);
		play(p.get(4), r, v / 50, v / 50);
		effects(0, 0, 1);
		touch(MotionEvent.ACTION_DOWN, c1);
		// Tremolo acts while the key is held, so the test waits 200 ms. With set_trem_level 50 the
		// volume is expected at both v and half of v.
		Thread.sleep(200);
		assertTrue(pool().set(pool().volumes, v, v));
		assertTrue(pool().set(pool().volumes, v * 0.5f, v * 0.5f));
	}

	@Test
	public void tiltClampsAndModulationWithoutAndWithASensor() throws Exception {
		start(false, "set_sensor", true, "set_midi", true, "set_vibrato", true, "set_sensorp", "100");
		// Starting with set_sensor on and no accelerometer shows this toast.
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.dialog_toast_text);
		assertEquals("Sorry, your device doesn't have a tilt sensor", toast.getText().toString());
		addSensor();
		// The sensor added now is found when the activity comes back.
		comeBack();
		listen();
		slide(1.5f);
		received(0xB0, 7, 127);
		// A tilt far past the range on both axes pins the volume at 1 and sends control 1,
		// modulation, at 127 on channel 0.
		tilt(20f, 20f);
		assertEquals(1f, myPiano.volume, 0);
		received(0xB0, 7, 127);
		received(0xB0, 1, 127);
		// Bent rates stay in SoundPool's 0.5 to 2 range: key 58 tops out at 2, while key 45 rises
		// from 0.5 by 1.4^1.7 (about 1.77) to about 0.886.
		assertEquals(2f, myPiano.Note[58], 0);
		assertEquals(0.5f * (float) Math.pow(1.4f, 1.7f), myPiano.Note[45], 1e-5);
		tilt(-20f, -20f);
		assertEquals(0f, myPiano.volume, 0);
		received(0xB0, 7, 0);
		received(0xB0, 1, 127);
		assertEquals(0.5f, myPiano.Note[45], 0);
		// Tilted the other way, the volume pins at 0, key 45 stays at 0.5, and key 58 drops to 0.6
		// × 1.8877522, about 1.133.
		assertEquals(1.8877522f * 0.6f, myPiano.Note[58], 1e-5);
	}

	@Test
	@Config(qualifiers = "w300dp-h480dp")
	public void portraitTakesTheWidthFromTheHeightAndAsksForLandscape() {
		start(false);
		// A 300 by 480 dp portrait screen still keeps both spacers and asks for landscape.
		assertEquals(View.VISIBLE, piano.findViewById(R.id.space).getVisibility());
		assertEquals(View.VISIBLE, piano.findViewById(R.id.space_).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, piano.getRequestedOrientation());
	}
}
