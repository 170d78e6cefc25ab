/*
 * Drives the main piano activity under Robolectric the way a user would: it taps views found by
 * their visible text, chooses options-menu items, and touches keys by sending motion events to the
 * container view. Each test starts from cleared default preferences with only firstTime stored as
 * false. AsyncTasks are forced to run inline. Screens opened from the main activity are built from
 * the exact intent it fired. back() then cycles the main controller through restart, so it picks
 * up what the other screen changed. Sound checks read the shadowed static SoundPool's playback log
 * for each raw resource.
 */
package com.teltaTo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;
import java.net.DatagramSocket;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The menu and the screens it opens: instruments, effects, settings, usage, about, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ScreensTest {

	/**
	 * The main activity's controller. Some tests drive its lifecycle themselves, and end()
	 * destroys it only if a test has not already done so.
	 */
	private ActivityController<myPiano> main;
	private myPiano piano;

	@Before
	public void start() {
		// Clearing first removes every stored setting, so each test sees defaults. firstTime is
		// written before the activity is built so onCreate already reads it.
		prefs().edit().clear().putBoolean("firstTime", false).commit();
		// Every AsyncTask runs synchronously on the calling thread, so its work is done before the
		// next statement runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() takes the activity through create, start, resume and visible.
		main = Robolectric.buildActivity(myPiano.class).setup();
		piano = main.get();
		// Runs the main-looper messages posted during startup so the screen is settled before a
		// test acts.
		idle();
	}

	@After
	public void end() {
		// Exit and back-key tests destroy the activity themselves, so teardown skips a second
		// destroy.
		if (!piano.isDestroyed()) main.pause().stop().destroy();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static void idle() {
		// Runs the tasks queued on the paused main looper that are due at the current clock time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view that shows this word, as a finger finds it. */
	private static View word(View view, String text) {
		// Depth-first search in child order that returns the first match, or null when nothing
		// shows the text. contentEquals compares any CharSequence, so styled text still matches.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = word(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	private static void click(Activity screen, String text) {
		// A missing word gives a NullPointerException here, which fails the test.
		word(screen.getWindow().getDecorView(), text).performClick();
		idle();
	}

	/** The Menu button opens the options menu: its panel shows these words. */
	private void menuShows(String... items) {
		// The options panel is drawn in a window root of its own, so every root except the main
		// decor view is searched. The found == null guard keeps the first hit.
		click(piano, "Menu");
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String item : items) {
			View found = null;
			for (String name : windows.getViewRootNames())
				if (windows.getRootView(name) != piano.getWindow().getDecorView() && found == null)
					found = word(windows.getRootView(name), item);
			// The item's text is the failure message, so a missing word names itself.
			assertNotNull(item, found);
		}
		// The menu is closed again so later menu() calls start from a closed menu.
		piano.closeOptionsMenu();
		idle();
	}

	private void menu(int id) {
		// clickMenuItem returns false when the activity does not handle the id, so an unknown item
		// fails here.
		assertTrue(shadowOf(piano).clickMenuItem(id));
		idle();
	}

	/** The screen that this one started last, run up to the front. */
	private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns from the queue, so each call yields
		// the next started screen, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The screen is built with the same intent, so any extras the main screen put in it
		// arrive.
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return screen;
	}

	/** The screen closes itself and the main screen comes back to the front. */
	private void back(ActivityController<?> screen) {
		// The screen must have called finish itself. Tests that finish it directly do so before
		// calling back().
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		// Restarting reruns onRestart, onStart and onResume on the main screen, where settings and
		// static picks are read again.
		main.pause().stop().restart().start().resume();
		idle();
	}

	/** Touches the key with this id in the row with that id and lets it go, as a finger does. */
	private void play(int id, int rowId) {
		View key = piano.findViewById(id);
		View row = piano.findViewById(rowId);
		View touch = piano.findViewById(R.id.Container);
		// x is the key's horizontal centre. The key's top is relative to its row, so the row's top
		// is added to get y two thirds down the key. This assumes the row sits directly in the
		// touched container.
		float x = key.getLeft() + key.getWidth() / 2f;
		float y = row.getTop() + key.getTop() + key.getHeight() * 2 / 3f;
		long now = SystemClock.uptimeMillis();
		touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The release comes 50 ms after the press, at the same point.
		touch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private static List<ShadowSoundPool.Playback> plays(int raw) {
		// The log of play calls for one raw resource. Each entry records rate and left and right
		// volume.
		return shadowOf(myPiano.mSoundPool).getResourcePlaybacks(raw);
	}

	private static int wire(Activity screen, int id) {
		// Wires are compared by the drawable resource id the view's background was inflated from.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static boolean checked(Activity screen, int id) {
		// CompoundButton covers both the radio buttons and the check boxes.
		return ((android.widget.CompoundButton) screen.findViewById(id)).isChecked();
	}

	// ---- the jobs, each started as a user starts it

	@Test
	public void menuItemsDoWhatTheySay() {
		// menuShows opens and closes the real panel. The item clicks below then go straight
		// through the shadow.
		menuShows("Load", "Save", "Effects", "Settings", "About", "Exit");
		menu(R.id.load_set);
		assertEquals("Load item", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_title)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		menu(R.id.save_set);
		assertEquals("Save item", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_title)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		menu(R.id.tone_effect);
		// Both the Effects item and the FX button must start myEffects. Each check consumes its
		// intent, so the next check sees only the next start.
		assertEquals(myEffects.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
		click(piano, "FX");
		assertEquals(myEffects.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
		menu(R.id.settings);
		assertEquals(Settings.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
		menu(R.id.about);
		assertEquals(myAbout.class.getName(), shadowOf(piano).getNextStartedActivity().getComponent().getClassName());
		// None of these items finishes the main screen.
		assertFalse(piano.isFinishing());
	}

	@Test
	public void pickAnInstrumentAndPlayIt() {
		click(piano, "Set");
		ActivityController<myInstruments> screen = opened(piano, myInstruments.class);
		// With cleared preferences, I01 is the checked instrument.
		assertTrue(checked(screen.get(), R.id.RadioButtonI01));
		screen.get().findViewById(R.id.RadioButtonI11).performClick();
		// One click writes "11" to all three patch keys.
		assertEquals("11", prefs().getString("set_patch", null));
		assertEquals("11", prefs().getString("set_patch_", null));
		assertEquals("11", prefs().getString("set_patch__", null));
		back(screen);
		// The restart in back() has made the main screen take up instrument 11.
		assertEquals(11, myPiano.instrument);
		play(R.id.f1, R.id.Cont);
		List<ShadowSoundPool.Playback> p = plays(R.raw.guitar);
		assertEquals(1, p.size());
		// With no effects set, key f1 plays guitar once at rate 1.
		assertEquals(1f, p.get(0).rate, 0f);
		// This screen is built without an intent, so its checked button comes only from what was
		// stored.
		screen = Robolectric.buildActivity(myInstruments.class).setup();
		assertTrue(checked(screen.get(), R.id.RadioButtonI11));
		assertFalse(checked(screen.get(), R.id.RadioButtonI01));
		screen.pause().stop().destroy();
	}

	@Test
	public void pickEffectsTheWiresFollowAndKeysPlayThem() {
		menu(R.id.tone_effect);
		ActivityController<myEffects> screen = opened(piano, myEffects.class);
		myEffects fx = screen.get();
		// Defaults are E02 and E13. Each wire drawable is named after the pair of picks it joins.
		assertTrue(checked(fx, R.id.RadioButtonE02));
		assertTrue(checked(fx, R.id.RadioButtonE13));
		assertEquals(R.drawable.effect_wire_a_1_2, wire(fx, R.id.linearLayout1));
		assertEquals(R.drawable.effect_wire_b_2_3, wire(fx, R.id.linearLayout2));
		assertEquals(R.drawable.effect_wire_c_3_1, wire(fx, R.id.linearLayout3));
		fx.findViewById(R.id.RadioButtonE03).performClick();
		fx.findViewById(R.id.RadioButtonE12).performClick();
		fx.findViewById(R.id.checkBox2).performClick();
		// Picking E03 and E12 and ticking checkBox2 gives effect1 2, effect2 3 and effect3 2.
		assertEquals(2, myPiano.effect1);
		assertEquals(3, myPiano.effect2);
		assertEquals(2, myPiano.effect3);
		assertEquals(R.drawable.effect_wire_a_1_3, wire(fx, R.id.linearLayout1));
		assertEquals(R.drawable.effect_wire_b_3_2, wire(fx, R.id.linearLayout2));
		assertEquals(R.drawable.effect_wire_c_2_1, wire(fx, R.id.linearLayout3));
		click(fx, "OK");
		back(screen);
		play(R.id.f1, R.id.Cont);
		List<ShadowSoundPool.Playback> p = plays(R.raw.pianoe);
		// With these effects, one touch gives two pianoe playbacks. The second has rate 1.0025
		// (tolerance 1e-6), and its right volume equals the first's left volume.
		assertEquals(2, p.size());
		assertEquals(1f, p.get(0).rate, 0f);
		assertEquals(1.0025f, p.get(1).rate, 1e-6f);
		assertEquals(p.get(0).leftVolume, p.get(1).rightVolume, 0f);
		// the screen opens again on what was picked
		screen = Robolectric.buildActivity(myEffects.class).setup();
		assertTrue(checked(screen.get(), R.id.RadioButtonE03));
		assertTrue(checked(screen.get(), R.id.RadioButtonE12));
		assertTrue(checked(screen.get(), R.id.checkBox2));
		assertFalse(checked(screen.get(), R.id.checkBox1));
		assertEquals(R.drawable.effect_wire_b_3_2, wire(screen.get(), R.id.linearLayout2));
		screen.pause().stop().destroy();
	}

	@Test
	public void changeASettingAndComeBack() {
		menu(R.id.settings);
		ActivityController<Settings> screen = opened(piano, Settings.class);
		((CheckBoxPreference) screen.get().findPreference("set_names")).setChecked(true);
		((ListPreference) screen.get().findPreference("set_patch")).setValue("3");
		// finish() is called directly so the isFinishing check in back() holds.
		screen.get().finish();
		back(screen);
		// With set_names on, key f1 shows the letter F.
		assertEquals("F", ((TextView) piano.findViewById(R.id.f1)).getText().toString());
		play(R.id.f1, R.id.Cont);
		// Patch "3" makes the same key play the rhodes sample.
		assertEquals(1, plays(R.raw.rhodes).size());
	}

	@Test
	public void resetBringsTheDefaultsBack() {
		// Non-default preferences and non-zero effect statics are set up so the reset has
		// something to undo.
		prefs().edit().putBoolean("set_names", true).putString("set_patch", "3").putString("set_octaves", "7").commit();
		myPiano.effect1 = 1;
		myPiano.effect2 = 4;
		myPiano.effect3 = 3;
		menu(R.id.settings);
		ActivityController<Settings> screen = opened(piano, Settings.class);
		Preference reset = screen.get().findPreference("set_reset");
		// The reset listener is called directly rather than by clicking the preference's row view.
		reset.getOnPreferenceClickListener().onPreferenceClick(reset);
		assertEquals("Default settings loaded", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.dialog_toast_text)).getText().toString());
		// Reset removes the set_patch key rather than storing a default value.
		assertFalse(prefs().contains("set_patch"));
		back(screen);
		assertEquals(0, myPiano.instrument);
		assertEquals(0, myPiano.effect1 + myPiano.effect2 + myPiano.effect3);
		// After the restart, the defaults are instrument 0, all effects 0, volume 0.93, the second
		// row hidden and the key labels empty.
		assertEquals(0.93f, myPiano.volume, 0f);
		assertEquals(View.GONE, piano.findViewById(R.id.Cont_).getVisibility());
		assertEquals("", ((TextView) piano.findViewById(R.id.f1)).getText().toString());
		play(R.id.f1, R.id.Cont);
		assertEquals(1, plays(R.raw.piano).size());
	}

	@Test
	public void usageOpensFromSettingsScrollsAndCloses() {
		menu(R.id.settings);
		ActivityController<Settings> settings = opened(piano, Settings.class);
		Preference custom = settings.get().findPreference("set_custom");
		// The set_custom listener starts myUsage from the Settings activity, so opened() looks at
		// Settings' started intents.
		custom.getOnPreferenceClickListener().onPreferenceClick(custom);
		ActivityController<myUsage> screen = opened(settings.get(), myUsage.class);
		ScrollView scroller = screen.get().findViewById(R.id.dialog_usage_scroller);
		click(screen.get(), "Down");
		int down = scroller.getScrollY();
		// Down must scroll the text past the top, and Up must bring it back at least partly.
		assertTrue(down > 0);
		click(screen.get(), "Up");
		assertTrue(scroller.getScrollY() < down);
		click(screen.get(), "Close");
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		// back() is only for screens that return to the main screen, so both screens are torn down
		// here.
		settings.pause().stop().destroy();
	}

	@Test
	public void aboutOpensAndCloses() {
		click(piano, "About");
		ActivityController<myAbout> screen = opened(piano, myAbout.class);
		// The About screen must show the app name from resources.
		assertNotNull(word(screen.get().getWindow().getDecorView(), piano.getString(R.string.app_name)));
		click(screen.get(), "Close");
		back(screen);
		assertFalse(piano.isFinishing());
	}

	@Test
	public void exitFreesSoundTimersSocketAndSensor() {
		// The sensor setting is stored and an accelerometer is added before the restart, so
		// onResume finds a sensor to listen to.
		prefs().edit().putBoolean("set_sensor", true).commit();
		SensorManager sensors = (SensorManager) piano.getSystemService(android.content.Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// With effect3 at 1, the restart must leave myTimer1 running, as the assertion below
		// checks.
		myPiano.effect3 = 1;
		main.pause().stop().restart().start().resume();
		idle();
		assertTrue(shadowOf(sensors).hasListener(piano));
		assertNotNull(ReflectionHelpers.getField(piano, "myTimer1"));
		// The socket is captured before exit, so this same object can be checked for closed after
		// destroy.
		DatagramSocket socket = ReflectionHelpers.getStaticField(myPiano.class, "socket");
		menu(R.id.exit);
		assertTrue(piano.isFinishing());
		main.pause().stop().destroy();
		// After exit and destroy, the sound pool and timer are gone, the socket is closed, the
		// sensor listener is removed, and the process is marked killed.
		assertNull(myPiano.mSoundPool);
		assertNull(ReflectionHelpers.getField(piano, "myTimer1"));
		assertTrue(socket.isClosed());
		assertFalse(shadowOf(sensors).hasListener(piano));
		// ShadowProcess records a killProcess call on the test's own pid.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backLeavesTheApp() {
		// Both press and release are sent, as a hardware Back key does.
		piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		piano.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(piano.isFinishing());
		main.pause().stop().destroy();
		assertNull(myPiano.mSoundPool);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// ---- the rules they rest on

	@Test
	public void theBoxesChangeOnlyEffect3() {
		menu(R.id.tone_effect);
		ActivityController<myEffects> screen = opened(piano, myEffects.class);
		myEffects fx = screen.get();
		// checkBox1 alone gives effect3 1, and adding checkBox2 gives 3. checkBox2 alone gave 2 in
		// an earlier test, so the boxes add as 1 and 2. effect1 stays 1 from E01.
		fx.findViewById(R.id.RadioButtonE01).performClick();
		fx.findViewById(R.id.checkBox1).performClick();
		assertEquals(1, myPiano.effect3);
		fx.findViewById(R.id.checkBox2).performClick();
		assertEquals(3, myPiano.effect3);
		assertEquals(1, myPiano.effect1);
		assertEquals(R.drawable.effect_wire_a_1_1, wire(fx, R.id.linearLayout1));
		click(fx, "OK");
		back(screen);
		// Effect picks that only touch effect3 still leave myTimer1 running after the return.
		assertNotNull(ReflectionHelpers.getField(piano, "myTimer1"));
	}

	@Test
	public void theRecordedSampleHasNoButtonAndKeepsTheSamplerOn() {
		// Instrument 10 has no radio button on the instruments screen.
		myPiano.instrument = 10;
		ActivityController<myInstruments> screen = Robolectric.buildActivity(myInstruments.class).setup();
		// This loop assumes the generated ids run consecutively from I01 to I11.
		for (int id = R.id.RadioButtonI01; id <= R.id.RadioButtonI11; id++)
			assertFalse(checked(screen.get(), id));
		click(screen.get(), "OK");
		screen.pause().stop().destroy();
		// Closing with OK keeps instrument 10 and turns on the main screen's RadioButton02.
		assertTrue(checked(piano, R.id.RadioButton02));
		assertEquals(10, myPiano.instrument);
	}

	@Test
	public void theGuitarsLowRowHasItsOwnEchoSample() {
		// Five octaves shows the second row. Both patch keys are set to 11 so that row uses the
		// guitar too.
		prefs().edit().putString("set_octaves", "5").putString("set_patch", "11").putString("set_patch_", "11").commit();
		main.pause().stop().restart().start().resume();
		idle();
		// effect1 is set after the restart, so it holds at the moment the key is played.
		myPiano.effect1 = 2;
		play(R.id.f1_, R.id.Cont_);
		// The low-row key plays the guitare_ sample.
		assertEquals(1, plays(R.raw.guitare_).size());
	}

	@Test
	public void aBadNumberFallsBackToItsDefault() {
		menu(R.id.settings);
		ActivityController<Settings> screen = opened(piano, Settings.class);
		((EditTextPreference) screen.get().findPreference("set_delay")).setText("");
		((EditTextPreference) screen.get().findPreference("set_trem_level")).setText("x");
		screen.get().finish();
		back(screen);
		// An empty delay falls back to 500, and a non-numeric tremolo level falls back to 0.33.
		assertEquals(500, (int) ReflectionHelpers.getField(piano, "delay"));
		assertEquals(0.33f, (float) ReflectionHelpers.getField(piano, "trem_level"), 0f);
	}
}
