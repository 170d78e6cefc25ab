/*
 * Exercises the track recorder and player and the Load/Save dialogs for track files and MIDI
 * files, driving the main activity through touches, button clicks and the views of whichever
 * dialog is on top. The track lives in the activity's parallel arrays: Track_Time, Track_TimeOff,
 * Track_Note and Track_Volume. Tests read these directly and compare them before and after save
 * and load. External storage points at a per-test temporary folder, while non-SD saves land in the
 * app's files directory. AsyncTasks run inline except in the loop test, which swaps in a real
 * background thread so playback can be stopped while it runs.
 */
package com.teltaTo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 11 to 14: record and play a track; save and load tracks and MIDI files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TracksTest {
	/**
	 * A fresh folder for each test, deleted afterwards, that serves as the external storage root.
	 */
	@Rule public TemporaryFolder sd = new TemporaryFolder();
	private ActivityController<myPiano> controller;
	private myPiano piano;
	/**
	 * The app's internal files directory, where saves go when the SD box is off.
	 */
	private File files;

	@Before
	public void start() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().putBoolean("firstTime", false).commit();
		ShadowEnvironment.setExternalStorageDirectory(sd.getRoot().toPath());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// These statics outlive an activity, so they are zeroed to stop effect picks from an
		// earlier test changing what is recorded or played.
		myPiano.effect1 = myPiano.effect2 = myPiano.effect3 = 0;
		controller = Robolectric.buildActivity(myPiano.class).setup();
		piano = controller.get();
		files = piano.getFilesDir();
		idle();
	}

	@After
	public void finish() {
		// Every test here leaves the activity alive, so teardown always destroys it.
		controller.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Restarts the screen with a setting changed, as after the settings screen. */
	private void setting(String name, boolean on) {
		// The stop and restart cycle makes the activity read the changed preference, as it does
		// after returning from settings.
		PreferenceManager.getDefaultSharedPreferences(piano).edit().putBoolean(name, on).commit();
		controller.pause().stop().restart().resume();
		idle();
	}

	private void touch(int keyId, int action) {
		View key = piano.findViewById(keyId);
		float x = key.getLeft() + key.getWidth() / 2f;
		// Aims at the key's centre, adding the top of the Cont row because the key's top is
		// relative to that row.
		float y = piano.findViewById(R.id.Cont).getTop() + key.getTop() + key.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		piano.findViewById(R.id.Container).dispatchTouchEvent(e);
		// The event is recycled back to the MotionEvent pool after dispatch.
		e.recycle();
	}

	private void tap(int keyId) {
		touch(keyId, MotionEvent.ACTION_DOWN);
		touch(keyId, MotionEvent.ACTION_UP);
	}

	private void click(int id) {
		piano.findViewById(id).performClick();
		idle();
	}

	/** Records c1, e1, g1 (MIDI notes 60, 64, 67) with short gaps. */
	private void record() throws InterruptedException {
		// The recording holds six events: press and release of each of the three keys.
		click(R.id.Button_Rec);
		for (int key : new int[] {R.id.c1, R.id.e1, R.id.g1}) {
			tap(key);
			// A real sleep puts wall-clock gaps between the taps.
			Thread.sleep(60);
		}
		click(R.id.Button_Stop);
	}

	private List<Float> rates() {
		List<Float> rates = new ArrayList<>();
		// Playbacks of the sound the current instrument maps at index 3 of pad_sounds. The keys
		// played here are told apart by their rate.
		for (ShadowSoundPool.Playback p : shadowOf(myPiano.mSoundPool).getResourcePlaybacks(myPiano.pad_sounds[myPiano.instrument][3]))
			rates.add(p.rate);
		return rates;
	}

	/** A view of the dialog on top: a box or info dialog (dl1) over the main one (dl). */
	private View find(int id) {
		// dl1 is checked first, so a box or info dialog on top wins over the dialog under it.
		for (Dialog d : new Dialog[] {piano.dl1, myPiano.dl})
			if (d != null && d.isShowing() && d.findViewById(id) != null) return d.findViewById(id);
		// The failure names the missing view's resource entry.
		throw new AssertionError("no dialog shows " + piano.getResources().getResourceEntryName(id));
	}

	private void press(int id) {
		find(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.dialog_toast_text)).getText().toString();
	}

	/** Opens Load or Save in the options menu and picks Track (button2) or MIDI (button3). */
	private void menu(int item, int button) {
		// Here the menu click's result is not asserted. press() then fails if the button is
		// missing.
		shadowOf(piano).clickMenuItem(item);
		idle();
		press(button);
	}

	private List<String> items(int listId) {
		ListView list = (ListView) find(listId);
		List<String> items = new ArrayList<>();
		// The list adapters are expected to hold plain String items.
		for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((String) list.getAdapter().getItem(i));
		return items;
	}

	private void pick(int listId, String item, boolean longPress) {
		ListView list = (ListView) find(listId);
		int pos = items(listId).indexOf(item);
		assertTrue(item, pos >= 0);
		// The long-press listener is called directly with a null view, since the listeners here
		// use only the position.
		if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		else list.performItemClick(null, pos, pos);
		idle();
	}

	/**
	 * Opens Save, chooses the kind, types the name and presses Save.
	 */
	private void save(int button, String name) {
		menu(R.id.save_set, button);
		((EditText) find(R.id.dialog_save_filename)).setText(name);
		press(R.id.dialog_save_save);
	}

	/** Saves (Track or MIDI) into the card folder gone, deleted once the save list shows it: the save fails. */
	private void saveIntoAVanishedFolder(int button, File gone, String name) {
		menu(R.id.save_set, button);
		// Folders show in the save list with a leading "/".
		pick(R.id.dialog_save_list, "/" + gone.getName(), false);
		// The folder is deleted only after the list has opened it, so saving into it is what
		// fails.
		assertTrue(gone.delete());
		((EditText) find(R.id.dialog_save_filename)).setText(name);
		press(R.id.dialog_save_save);
		assertEquals("Save failed", text(R.id.dialog_info_text));
	}

	private static void write(File file, byte[] data) throws Exception {
		Files.write(file.toPath(), data);
	}

	/** A standard MIDI file, 96 ticks a quarter, one chunk for each track given. */
	private static byte[] midi(byte[]... tracks) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The header chunk: length 6, format 1, a track count in one byte (so at most 255 tracks),
		// and 96 ticks per quarter.
		out.write(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, (byte) tracks.length, 0, 96});
		for (byte[] t : tracks) {
			// The length counts the track bytes plus the 4-byte end-of-track event appended below.
			// It is written in one byte, so each track must stay under 252 bytes.
			out.write(new byte[] {'M', 'T', 'r', 'k', 0, 0, 0, (byte) (t.length + 4)});
			out.write(t);
			// End-of-track meta event at delta 0.
			out.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
		}
		return out.toByteArray();
	}

	private static byte[] named(String name, int... events) {
		// t[0] stays 0 as the delta time, and FF 03 is the track-name meta event. Name characters
		// and events are stored as single bytes, so each keeps only its low 8 bits.
		byte[] t = new byte[4 + name.length() + events.length];
		t[1] = (byte) 0xFF;
		t[2] = 3;
		t[3] = (byte) name.length();
		for (int i = 0; i < name.length(); i++) t[4 + i] = (byte) name.charAt(i);
		for (int i = 0; i < events.length; i++) t[4 + name.length() + i] = (byte) events[i];
		return t;
	}

	@Test
	public void recordStopPlay_replaysTheKeysInOrder() throws Exception {
		// Press c1, then wait up to 5 s of real time, idling every 20 ms, until the clock reads
		// 0:01. This stretches the recording past one second.
		click(R.id.Button_Rec);
		assertTrue(piano.recording_track);
		tap(R.id.c1);
		TextView time = piano.findViewById(R.id.VremeTxt);
		for (long end = System.currentTimeMillis() + 5000; !time.getText().toString().equals("0:01") && System.currentTimeMillis() < end; idle())
			Thread.sleep(20);
		assertEquals("0:01", time.getText().toString());
		tap(R.id.e1);
		Thread.sleep(60);
		tap(R.id.g1);
		click(R.id.Button_Stop);
		assertFalse(piano.recording_track);
		assertEquals("0:00", time.getText().toString());
		// press and release of each key, then the end marker
		assertArrayEquals(new long[] {0, 1, 0, 1, 0, 1}, Arrays.copyOf(piano.Track_TimeOff, 6));
		assertEquals(0, piano.Track_Time[6]);
		List<Float> played = rates();
		assertEquals(3, played.size());

		// length spans from the first to the sixth event. Play runs inline through the executor
		// override, so the click returns only after the whole replay.
		long begin = System.currentTimeMillis(), length = piano.Track_Time[5] - piano.Track_Time[0];
		click(R.id.Button_Play);
		assertTrue("replayed with the recorded gaps", length > 1000 && System.currentTimeMillis() - begin >= length - 50);
		List<Float> again = rates();
		// The replay adds three more playbacks with the same rates, in recorded order.
		assertEquals(played, again.subList(3, 6));
		assertFalse(piano.playing_track);
	}

	@Test
	public void playShowsKeysPressedAndLetGo() throws Exception {
		record();
		View c1 = piano.findViewById(R.id.c1);
		// Play is clicked without idling, so the looper tasks it posts can be stepped one by one.
		piano.findViewById(R.id.Button_Play).performClick();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<Boolean> shown = new ArrayList<>();
		while (!looper.isIdle()) {
			looper.runOneTask();
			// A key counts as down while its background is the very Drawable object at
			// Key_image[49][1].
			boolean down = c1.getBackground() == myPiano.Key_image[49][1];
			// Only changes of state are recorded, so a normal run reads false, true, false.
			if (shown.isEmpty() || shown.get(shown.size() - 1) != down) shown.add(down);
		}
		// The key must show pressed and then, later, released again.
		assertTrue(shown.toString(), shown.indexOf(true) >= 0 && shown.lastIndexOf(false) > shown.indexOf(true));
	}

	@Test
	public void loopReplaysUntilStopped() throws Exception {
		setting("set_loop", true);
		record();
		ExecutorService thread = Executors.newSingleThreadExecutor();
		// A real single thread lets click(Stop) arrive while playback is still looping.
		ShadowPausedAsyncTask.overrideExecutor(thread);
		click(R.id.Button_Play);
		Thread.sleep(2000);
		click(R.id.Button_Stop);
		thread.shutdown();
		// The executor terminates only once the looping task returns after Stop.
		assertTrue("ends once stopped", thread.awaitTermination(5, TimeUnit.SECONDS));
		idle();
		assertFalse(piano.playing_track);
		// Three playbacks come from recording and three from each replay, so at least 9 means at
		// least two replays.
		assertTrue("played at least twice: " + rates(), rates().size() >= 9);
	}

	@Test
	public void recordingOverATrackAsksFirst_andOnStopEndsIt() throws Exception {
		record();
		// Kept so the check after No can show that the track was left untouched.
		long first = piano.Track_Time[0];
		click(R.id.Button_Rec);
		assertEquals("Overwrite active track?", text(R.id.dialog_box_text));
		press(R.id.dialog_box_no);
		assertFalse(piano.recording_track);
		assertEquals(first, piano.Track_Time[0]);
		click(R.id.Button_Rec);
		press(R.id.dialog_box_yes);
		assertTrue(piano.recording_track);
		// Yes clears the old track before recording starts.
		assertEquals(0, piano.Track_Time[0]);
		// leaving the screen stops the recording
		controller.pause().stop();
		assertFalse(piano.recording_track);
		// unless set_keep is on
		controller.restart().resume();
		// With set_keep on, a recording survives the same pause and stop.
		setting("set_keep", true);
		click(R.id.Button_Rec);
		controller.pause().stop();
		assertTrue(piano.recording_track);
		// The activity is resumed again so teardown pauses from a resumed state.
		controller.restart().resume();
	}

	@Test
	public void recordingStopsAt999Events() {
		click(R.id.Button_Rec);
		// 510 taps make 1020 events, but recording stops itself at 999: indexes 0 to 998 are
		// filled and 999 stays 0.
		for (int i = 0; i < 510; i++) tap(i % 2 == 0 ? R.id.c1 : R.id.d1);
		assertFalse(piano.recording_track);
		assertNotEquals(0, piano.Track_Time[998]);
		assertEquals(0, piano.Track_Time[999]);
	}

	@Test
	public void loadAndSaveOpenTheSelectDialog() {
		for (int item : new int[] {R.id.load_set, R.id.save_set}) {
			// The same select dialog serves Load and Save; only its title differs.
			shadowOf(piano).clickMenuItem(item);
			idle();
			assertEquals(Arrays.asList("Sample", "Track", "MIDI"), Arrays.asList(text(R.id.dialog_select_button1),
					text(R.id.dialog_select_button2), text(R.id.dialog_select_button3)));
			assertEquals(item == R.id.load_set ? "Load item" : "Save item", text(R.id.dialog_select_title));
			press(R.id.dialog_select_close);
			assertFalse(myPiano.dl.isShowing());
		}
	}

	@Test
	public void saveTrackAndLoadItBack() throws Exception {
		record();
		// Cloned so that recording over the track later cannot change the expected values.
		long[] time = piano.Track_Time.clone();
		float[] note = piano.Track_Note.clone();
		save(R.id.dialog_select_button2, "song");
		assertEquals("Saved", toast());
		assertTrue(new File(files, "song.trk").isFile());

		// Recording over with Yes and stopping at once leaves an empty track. The load must then
		// bring the saved one back.
		click(R.id.Button_Rec);
		press(R.id.dialog_box_yes);
		click(R.id.Button_Stop);
		assertEquals(0, piano.Track_Time[0]);

		menu(R.id.load_set, R.id.dialog_select_button2);
		assertEquals("Load track", text(R.id.dialog_load_title));
		pick(R.id.dialog_load_list, "song.trk", false);
		assertEquals("Loaded", toast());
		assertArrayEquals(time, piano.Track_Time);
		assertArrayEquals(note, piano.Track_Note, 0f);
	}

	@Test
	public void saveTrackRules() throws Exception {
		// Before anything is recorded, saving reports that there is no active track.
		save(R.id.dialog_select_button2, "song");
		assertEquals("No active track", text(R.id.dialog_info_text));
		record();
		// An empty name, "?", a slash and a backslash are all refused.
		for (String bad : new String[] {"", "?", "a/b", "a\\b"}) {
			save(R.id.dialog_select_button2, bad);
			assertEquals(bad, "Invalid filename", text(R.id.dialog_info_text));
		}
		File song = new File(files, "song.trk");
		// A one-byte file, so the file's length shows whether it was overwritten.
		write(song, new byte[] {1});
		save(R.id.dialog_select_button2, "song");
		assertEquals("Track exists, overwrite?", text(R.id.dialog_box_text));
		press(R.id.dialog_box_no);
		assertEquals(1, song.length());
		// After No, the save dialog is still open, so Save can be pressed again.
		press(R.id.dialog_save_save);
		press(R.id.dialog_box_yes);
		assertEquals("Saved", toast());
		assertTrue(song.length() > 1);
		// a long press in the save list deletes
		menu(R.id.save_set, R.id.dialog_select_button2);
		// A long press on a file asks before deleting it.
		pick(R.id.dialog_save_list, "song.trk", true);
		assertEquals("Delete song.trk?", text(R.id.dialog_box_text));
		press(R.id.dialog_box_yes);
		assertEquals("Deleted", toast());
		assertFalse(song.exists());
	}

	@Test
	public void loadTrackRules() throws Exception {
		// Only .trk files are listed, so notes.txt is left out.
		write(new File(files, "broken.trk"), "not a track".getBytes());
		write(new File(files, "notes.txt"), new byte[] {1});
		menu(R.id.load_set, R.id.dialog_select_button2);
		assertEquals(Arrays.asList("broken.trk"), items(R.id.dialog_load_list));
		pick(R.id.dialog_load_list, "broken.trk", false);
		assertEquals("Load failed", text(R.id.dialog_info_text));
		press(R.id.dialog_info_ok);
		// After the info dialog is dismissed, the load list is still there to long-press. Deleting
		// its only file shows the empty label.
		pick(R.id.dialog_load_list, "broken.trk", true);
		press(R.id.dialog_box_yes);
		assertFalse(new File(files, "broken.trk").exists());
		assertEquals(View.VISIBLE, find(R.id.dialog_load_empty).getVisibility());
	}

	@Test
	public void tracksOnTheSdCard() throws Exception {
		record();
		long[] time = piano.Track_Time.clone();
		File card = new File(sd.getRoot(), "card");
		// The card folder does not exist yet, so the SD box refuses with a toast and stays
		// unchecked.
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		menu(R.id.save_set, R.id.dialog_select_button2);
		press(R.id.dialog_save_sdcard);
		assertEquals("No SD card inserted", toast());
		assertFalse(((CheckBox) find(R.id.dialog_save_sdcard)).isChecked());
		File sub = new File(card, "sub");
		// The list shows /sub and big.trk but not the folder named kept.smp.
		assertTrue(sub.mkdirs() && new File(card, "kept.smp").mkdir());
		// 48001 zero bytes, which the later load rejects as an invalid track.
		write(new File(card, "big.trk"), new byte[48001]);
		press(R.id.dialog_save_sdcard);
		assertEquals(Arrays.asList("/sub", "big.trk"), items(R.id.dialog_save_list));
		pick(R.id.dialog_save_list, "/sub", false);
		// Inside a subfolder with no files, only the way up is listed.
		assertEquals(Arrays.asList("../"), items(R.id.dialog_save_list));
		((EditText) find(R.id.dialog_save_filename)).setText("deep");
		press(R.id.dialog_save_save);
		assertTrue(new File(sub, "deep.trk").isFile());
		// a folder that can no longer be listed
		File gone = new File(sub, "gone");
		assertTrue(gone.mkdir());
		// After the failure the save dialog stays open, and ../ leads back up from the deleted
		// folder.
		saveIntoAVanishedFolder(R.id.dialog_select_button2, gone, "deep");
		press(R.id.dialog_info_ok);
		pick(R.id.dialog_save_list, "../", false);
		press(R.id.dialog_save_cancel);

		click(R.id.Button_Rec);
		press(R.id.dialog_box_yes);
		click(R.id.Button_Stop);
		menu(R.id.load_set, R.id.dialog_select_button2);
		// The load dialog opens on the SD card, in the folder where the last save went.
		assertEquals("SD stays chosen", Arrays.asList("../", "deep.trk"), items(R.id.dialog_load_list));
		pick(R.id.dialog_load_list, "../", false);
		assertEquals(Arrays.asList("/sub", "big.trk"), items(R.id.dialog_load_list));
		// A long press on a folder refuses to delete it.
		pick(R.id.dialog_load_list, "/sub", true);
		assertEquals("Cannot delete this", text(R.id.dialog_info_text));
		pick(R.id.dialog_load_list, "big.trk", false);
		assertEquals("Invalid track file", text(R.id.dialog_info_text));
		pick(R.id.dialog_load_list, "/sub", false);
		pick(R.id.dialog_load_list, "deep.trk", false);
		assertEquals("Loaded", toast());
		assertArrayEquals(time, piano.Track_Time);
	}

	@Test
	public void exportMidiReadsBackWithJavaxSound() throws Exception {
		record();
		save(R.id.dialog_select_button3, "tune");
		assertEquals("Saved", toast());
		// javax.sound parses the exported file. Only note-on and note-off messages are collected,
		// with their key numbers.
		Sequence seq = MidiSystem.getSequence(new File(files, "tune.mid"));
		List<String> notes = new ArrayList<>();
		for (int i = 0; i < seq.getTracks()[0].size(); i++) {
			MidiEvent e = seq.getTracks()[0].get(i);
			if (e.getMessage() instanceof ShortMessage) {
				ShortMessage m = (ShortMessage) e.getMessage();
				if (m.getCommand() == ShortMessage.NOTE_ON || m.getCommand() == ShortMessage.NOTE_OFF)
					notes.add((m.getCommand() == ShortMessage.NOTE_ON ? "on " : "off ") + m.getData1());
			}
		}
		// c1, e1 and g1 export as keys 60, 64 and 67, each switched on and then off.
		assertEquals(Arrays.asList("on 60", "off 60", "on 64", "off 64", "on 67", "off 67"), notes);
	}

	@Test
	public void saveMidiRules() throws Exception {
		save(R.id.dialog_select_button3, "tune");
		assertEquals("No active track", text(R.id.dialog_info_text));
		record();
		save(R.id.dialog_select_button3, "a/b");
		assertEquals("Invalid filename", text(R.id.dialog_info_text));
		File tune = new File(files, "tune.mid");
		write(tune, new byte[] {1});
		save(R.id.dialog_select_button3, "tune");
		assertEquals("File exists, overwrite?", text(R.id.dialog_box_text));
		press(R.id.dialog_box_yes);
		assertEquals("Saved", toast());
		assertTrue(tune.length() > 1);
		menu(R.id.save_set, R.id.dialog_select_button3);
		pick(R.id.dialog_save_list, "tune.mid", true);
		press(R.id.dialog_box_yes);
		assertFalse(tune.exists());
		// on the SD card, into a folder
		sd.newFolder("songs");
		press(R.id.dialog_save_sdcard);
		pick(R.id.dialog_save_list, "/songs", false);
		((EditText) find(R.id.dialog_save_filename)).setText("tune");
		press(R.id.dialog_save_save);
		assertTrue(new File(sd.getRoot(), "songs/tune.mid").isFile());
		// a card folder that can no longer be listed
		saveIntoAVanishedFolder(R.id.dialog_select_button3, sd.newFolder("songs", "gone"), "tune");
	}

	@Test
	public void importMidiPicksANamedTrack() throws Exception {
		// the first name holds a UTF-8 é (C3 A9) before a tempo of 60 bpm
		String melody = "M\u00c3\u00a9lodie";
		// The first track carries tempo FF 51 03 0F4240, that is 1,000,000 µs per quarter, plus
		// two notes. Bass plays key 48 at velocity 100 for 20 ticks, rests for the delta A7 08
		// (39×128+8 = 5000 ticks), then plays it again.
		write(new File(files, "two.mid"), midi(
				named(melody, 0, 0xFF, 0x51, 3, 0x0F, 0x42, 0x40, 0, 0x90, 60, 64, 10, 0x80, 60, 0, 0, 0x90, 64, 64, 10, 0x80, 64, 0),
				named("Bass", 0, 0x90, 48, 100, 20, 0x80, 48, 0, 0xA7, 0x08, 0x90, 48, 100, 20, 0x80, 48, 0)));
		menu(R.id.load_set, R.id.dialog_select_button3);
		assertEquals("Load MIDI", text(R.id.dialog_load_title));
		pick(R.id.dialog_load_list, "two.mid", false);
		// Tracks are listed by name in file order, the first name as the raw bytes written.
		assertEquals(Arrays.asList(melody, "Bass"), items(R.id.dialog_tracks_list));
		pick(R.id.dialog_tracks_list, "Bass", false);
		assertEquals("Loaded as track", toast());
		assertFalse(myPiano.dl.isShowing());
		// The press and release of Bass's first note map to the same entry, Note_Backup[42].
		assertEquals(myPiano.Note_Backup[42], piano.Track_Note[0], 0f);
		assertEquals(myPiano.Note_Backup[42], piano.Track_Note[1], 0f);
		// Press and release pairs, then 0 at index 4 ending the two-note track.
		assertArrayEquals(new long[] {0, 1, 0, 1, 0}, Arrays.copyOf(piano.Track_TimeOff, 5));
		// Velocity 100 is scaled to 100/127.
		assertEquals(100 / 127f, piano.Track_Volume[0], 1e-6f);
		// 10.42 ms a tick at 96 ticks a quarter: 20 ticks, then a rest of 5000 ticks (A7 08)
		assertEquals(208, piano.Track_Time[1] - piano.Track_Time[0]);
		// The tempo from the first track also times Bass. 1,000,000/96 ≈ 10416.7 µs a tick, so 20
		// ticks ≈ 208 ms and 5000 ticks ≈ 52083 ms.
		assertEquals(52083, piano.Track_Time[2] - piano.Track_Time[1]);
		assertEquals(0, piano.Track_Time[4]);
	}

	@Test
	public void importMidiRules() throws Exception {
		// The Tempo track holds only its name, so picking it reports an empty track.
		write(new File(files, "empty.mid"), midi(named("Tempo"), named("Tune", 0, 0x90, 60, 64, 10, 0x80, 60, 0)));
		// Only the four magic bytes of a header, with nothing after them.
		write(new File(files, "broken.mid"), new byte[] {'M', 'T', 'h', 'd'});
		menu(R.id.load_set, R.id.dialog_select_button3);
		pick(R.id.dialog_load_list, "empty.mid", false);
		pick(R.id.dialog_tracks_list, "Tempo", false);
		assertEquals("This is empty track", toast());
		// After an empty pick, the dialog stays open for another choice.
		assertTrue(myPiano.dl.isShowing());
		press(R.id.dialog_tracks_cancel);

		menu(R.id.load_set, R.id.dialog_select_button3);
		pick(R.id.dialog_load_list, "broken.mid", false);
		// A broken MIDI file is reported by a toast, unlike a broken track, which opens an info
		// dialog.
		assertEquals("Load failed", toast());

		menu(R.id.load_set, R.id.dialog_select_button3);
		pick(R.id.dialog_load_list, "broken.mid", true);
		press(R.id.dialog_box_yes);
		assertFalse(new File(files, "broken.mid").exists());

		// on the SD card: folders, and files too big to read
		sd.newFolder("midi");
		// One byte under 128 KiB, yet still refused as too big.
		write(new File(sd.getRoot(), "midi/big.mid"), new byte[128 * 1024 - 1]);
		// Switches the load list to the SD card root.
		press(R.id.dialog_load_sdcard);
		pick(R.id.dialog_load_list, "/midi", false);
		assertEquals(Arrays.asList("../", "big.mid"), items(R.id.dialog_load_list));
		pick(R.id.dialog_load_list, "big.mid", false);
		assertEquals("MIDI too big", text(R.id.dialog_info_text));
	}
}
