/*
 * Runs myPiano's sampler end to end: recording from a simulated microphone, the WAV files it
 * writes, and saving, loading and deleting sample sets through the menu dialogs, both in internal
 * storage and in a temporary folder set as external storage. Recording and loading run in the
 * background. Tests therefore poll with waitFor, which keeps idling the main looper until a toast
 * appears or every sound slot plays its file. Each written sample is read back as a 45-byte header
 * and 88200 big-endian shorts, and levels over ranges of them show where the tone, echo and
 * pitch-shifted copies fall.
 */
package com.teltaTo.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15 to 18: record a sample, save and load it, play a file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SamplerTest {

	/**
	 * Set as the external storage root before each test, so card listings see only what a test
	 * puts here.
	 */
	@Rule public TemporaryFolder sd = new TemporaryFolder();

	private ActivityController<myPiano> controller;
	private myPiano piano;
	private Context context;
	private File dir;
	private String[] names;
	/** Sample rate and source of each AudioRecord the app opens. */
	private final List<Integer> opened = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void start() {
		context = RuntimeEnvironment.getApplication();
		dir = context.getFilesDir();
		// names holds the sample file names the app writes and loads; the preference below skips
		// the disclaimer.
		names = context.getResources().getStringArray(R.array.samples);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("firstTime", false).commit();
		ShadowEnvironment.setExternalStorageDirectory(sd.getRoot().toPath());
		myPiano.dl = null;
	}

	private void open() {
		controller = Robolectric.buildActivity(myPiano.class).setup();
		piano = controller.get();
		shadowOf(getMainLooper()).idle();
	}

	@After
	public void stop() {
		if (controller != null) controller.pause().stop().destroy();
	}

	/** Microphone: after the discarded reads, quiet samples, then a 440 Hz tone of the given
	 *  length at amplitude 8000, then quiet again (positions are kept per AudioRecord). */
	private void microphone(int rate, int discarded, int quiet, int length) {
		microphone(rate, discarded, quiet, length, false);
	}

	/** The same, and when clipped the tone's last sample is the lowest value, -32768. */
	private void microphone(int rate, int discarded, int quiet, int length, boolean clipped) {
		// Positions are kept per AudioRecord object by identity. The map is synchronized because
		// the app may read from a thread other than the test's.
		Map<Object, int[]> at = Collections.synchronizedMap(new IdentityHashMap<>());
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// The first read of a record also logs its rate and source into opened.
				int[] n = at.computeIfAbsent(record, r -> {
					opened.add(record.getSampleRate());
					opened.add(record.getAudioSource());
					return new int[1];
				});
				for (int i = 0; i < size; i++, n[0]++) {
					// t counts from the tone's first sample: with 22050 discarded and 10000 quiet,
					// read 32050 starts the tone and 52049 ends a 20000-sample tone.
					int t = n[0] - discarded - quiet;
					data[offset + i] = (short) (clipped && t == length - 1 ? -32768
							: t >= 0 && t < length ? 8000 * Math.sin(2 * Math.PI * 440 * t / rate) : 0);
				}
				// Every read is filled completely.
				return size;
			}
		});
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// Polls for up to 30 s, idling the main looper each round so toasts and dialog changes
		// posted by background work take effect.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
	}

	/** Waits for the load task: sound slots from..from+files-1 play the given files. */
	private void assertPlays(int from, String... files) throws Exception {
		waitFor(() -> {
			// Cleared each round, so only plays from this round count.
			shadowOf(myPiano.mSoundPool).clearPlayed();
			boolean all = true;
			for (int i = 0; i < files.length; i++) {
				// Slot from + i must sound files[i]; a slot not loaded yet fails this round, and
				// the poll retries.
				myPiano.playSound(from + i, 1f, 1f, 1f);
				all &= shadowOf(myPiano.mSoundPool).wasPathPlayed(dir + "/" + files[i]);
			}
			return all;
		});
	}

	private static short[] samples(File f) throws Exception {
		// 45 header bytes plus 88200 shorts of 2 bytes each, which is 176400 bytes.
		assertEquals(f.getName(), 45 + 176400, f.length());
		short[] s = new short[88200];
		try (DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(new FileInputStream(f)))) {
			in.skipBytes(45);
			// DataInputStream reads big-endian shorts.
			for (int i = 0; i < s.length; i++) s[i] = in.readShort();
		}
		return s;
	}

	/** Mean absolute level of samples from..to-1. */
	private static int level(short[] s, int from, int to) {
		long sum = 0;
		// A sine of peak A averages 2A/π, so 32767 gives about 20860 and 8000 about 5093; an empty
		// range divides by zero.
		for (int i = from; i < to; i++) sum += Math.abs(s[i]);
		return (int) (sum / (to - from));
	}

	/** Checks RadioButton02 and presses the settings button: the sampler asks. */
	private Dialog askSampler() {
		((RadioButton) piano.findViewById(R.id.RadioButton02)).setChecked(true);
		piano.findViewById(R.id.Button_Settings).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Record new sample?", text(ask, R.id.dialog_box_text));
		return ask;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static boolean toast(String text) {
		return ShadowToast.showedCustomToast(text, R.id.dialog_toast_text);
	}

	/** Writes the nine sample files (or files under other names) with distinct contents. */
	private void sampleFiles(File in, String... files) throws Exception {
		for (String name : files) Files.write(new File(in, name).toPath(), ("data of " + name).getBytes());
	}

	/** Menu item, then "Sample" in the select dialog: the save or load dialog. */
	private Dialog menu(int item) {
		shadowOf(piano).clickMenuItem(item);
		// Picks the first choice of the select dialog, then idles so the save or load dialog is
		// showing when it is fetched.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_button1).performClick();
		shadowOf(getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static List<String> items(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((String) list.getAdapter().getItem(i));
		return out;
	}

	private static void click(ListView list, String item) {
		int at = items(list).indexOf(item);
		assertTrue(item, at >= 0);
		// Clicks with the adapter's view for that row and the position as its id, then idles so
		// the result is showing.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		shadowOf(getMainLooper()).idle();
	}

	private static Dialog longClick(ListView list, String item) {
		int at = items(list).indexOf(item);
		assertTrue(item, at >= 0);
		// Calls the long-click listener directly, as a long press would.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, at);
		shadowOf(getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private Dialog save(Dialog save, String name) {
		((EditText) save.findViewById(R.id.dialog_save_filename)).setText(name);
		save.findViewById(R.id.dialog_save_save).performClick();
		shadowOf(getMainLooper()).idle();
		// Returns the newest dialog: an info or question box, or the save dialog itself when
		// nothing new opened.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void recordsASample() throws Exception {
		open();
		microphone(44100, 2 * 11025, 10000, 20000);
		askSampler().findViewById(R.id.dialog_box_yes).performClick();
		// Recording runs in the background and ends with the Saved toast.
		waitFor(() -> toast("Saved"));
		// Exactly one AudioRecord was opened, at 44100 Hz from the microphone source.
		assertEquals(Arrays.asList(44100, MediaRecorder.AudioSource.MIC), opened);
		Dialog progress = null, processing = null;
		// Both dialogs are already dismissed, so they are found among all shown dialogs by a view
		// that only one of them has.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.dialog_progress_percent) != null) progress = d;
			if (d.findViewById(R.id.dialog_wait1_subtext) != null) processing = d;
		}
		assertEquals("100%", text(progress, R.id.dialog_progress_percent));
		assertEquals("Processing...", text(processing, R.id.dialog_wait1_subtext));
		assertFalse(progress.isShowing() || processing.isShowing());

		short[] plain = samples(new File(dir, "sample.wav"));
		int peak = 0;
		for (short v : plain) peak = Math.max(peak, Math.abs(v));
		// A tone that peaked at 8000 is scaled up to nearly full scale.
		assertTrue("peak " + peak, peak > 32000);
		// the quiet start is cut: the tone (normalised, mean level 2/pi of the peak) starts at once
		assertTrue(level(plain, 0, 1000) > 19000);
		// The 20000 tone samples start at index 0, so from 21000 on the sample is silent.
		assertEquals(0, level(plain, 21000, 88200));
		// echo: a quarter of the tone half a second later, where the plain sample is quiet
		short[] echo = samples(new File(dir, "esample.wav"));
		// The first 22050 samples are the same in both files.
		assertArrayEquals(Arrays.copyOf(plain, 22050), Arrays.copyOf(echo, 22050));
		// A quarter of the normalised level of about 20860 is about 5200, hence the bound of 5000.
		assertTrue(level(echo, 23000, 41000) > 5000);
		assertTrue(level(samples(new File(dir, "rsample.wav")), 21000, 30000) > 1000);
		// two octaves up lasts a quarter as long, two octaves down four times as long
		assertEquals(0, level(samples(new File(dir, "sample__.wav")), 5100, 88200));
		// Two octaves down they become 80000, so 70000 to 78000 still holds the tone.
		assertTrue(level(samples(new File(dir, "sample_.wav")), 70000, 78000) > 19000);
		// Every listed file passes the length check in samples().
		for (String name : names) samples(new File(dir, name));

		assertTrue(((RadioButton) piano.findViewById(R.id.RadioButton02)).isChecked());
		// Recording switches to instrument 10 and loads the files into slots 0 onward.
		assertEquals(10, myPiano.instrument);
		assertPlays(0, names);
	}

	@Test
	public void recordsAt8000HzFromTheVoiceSource() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("set_rate", true).putBoolean("set_agc", true).commit();
		open();
		// At this rate, a quarter second is discarded and a quarter second is quiet before the
		// tone.
		microphone(8000, 2000, 2000, 4000);
		askSampler().findViewById(R.id.dialog_box_yes).performClick();
		waitFor(() -> toast("Saved"));
		// With set_rate and set_agc on, the record opens at 8000 Hz from the voice recognition
		// source.
		assertEquals(Arrays.asList(8000, MediaRecorder.AudioSource.VOICE_RECOGNITION), opened);
		// 8 kHz to 44.1 kHz: the tone's 4000 samples (half a second) give 22050
		short[] plain = samples(new File(dir, "sample.wav"));
		assertTrue(level(plain, 0, 1000) > 19000);
		assertTrue(level(plain, 21000, 22000) > 19000);
		// The stretched tone ends near 22050, so 22100 onward is silent.
		assertEquals(0, level(plain, 22100, 88200));
	}

	@Test
	public void aRecordingThatClipsAtTheLowestValueKeepsItsGain() throws Exception {
		open();
		microphone(44100, 2 * 11025, 10000, 20000, true);
		askSampler().findViewById(R.id.dialog_box_yes).performClick();
		waitFor(() -> toast("Saved"));
		// the peak is 32768: the gain stays just under 1 and the tone keeps its level
		short[] plain = samples(new File(dir, "sample.wav"));
		// The clipped last tone sample, -32768, times a gain just under 1, comes out as -32766.
		assertEquals(-32766, plain[19999]);
		int level = level(plain, 0, 19000);
		// With no boost, the 8000-peak tone keeps its mean level of about 5093.
		assertTrue("level " + level, level > 4900 && level < 5300);
	}

	@Test
	public void recordingThatFailsSaysSoAndPutsTheSwitchBack() throws Exception {
		open();
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Every read throws, as a failing microphone would.
				throw new IllegalStateException("no microphone");
			}
		});
		askSampler().findViewById(R.id.dialog_box_yes).performClick();
		waitFor(() -> toast("Sorry, recording failed"));
		assertTrue(((RadioButton) piano.findViewById(R.id.RadioButton01)).isChecked());
		assertFalse(new File(dir, "sample.wav").exists());
	}

	@Test
	public void noUsesTheExistingSampleOrPutsTheSwitchBack() throws Exception {
		open();
		Dialog ask = askSampler();
		// With no sample files, the negative answer reads just No and only cancels.
		assertEquals("No", text(ask, R.id.dialog_box_no));
		ask.findViewById(R.id.dialog_box_no).performClick();
		assertTrue(((RadioButton) piano.findViewById(R.id.RadioButton01)).isChecked());
		assertFalse(ask.isShowing());

		sampleFiles(dir, names);
		ask = askSampler();
		// Once the files exist, the dialog offers to use them; doing so switches to instrument 10
		// and loads them.
		assertEquals("No, use existing", text(ask, R.id.dialog_box_no));
		ask.findViewById(R.id.dialog_box_no).performClick();
		assertEquals(10, myPiano.instrument);
		assertPlays(0, names);
	}

	@Test
	public void savesASampleAndLoadsItBack() throws Exception {
		sampleFiles(dir, names);
		open();
		Dialog save = menu(R.id.save_set);
		assertEquals("Save sample", text(save, R.id.dialog_save_title));
		save(save, "mine");
		assertTrue(toast("Saved"));
		assertFalse(save.isShowing());
		// Saving copies each working file into mine.smp unchanged.
		for (String name : names)
			assertEquals("data of " + name, new String(Files.readAllBytes(new File(dir, "mine.smp/" + name).toPath())));

		// the same name again asks before overwriting
		new File(dir, "sample.wav").delete();
		// A changed working file shows that the overwrite really copies again.
		Files.write(new File(dir, "sample.wav").toPath(), "newer".getBytes());
		save = menu(R.id.save_set);
		// The save dialog lists the sets that already exist.
		assertEquals(Arrays.asList("mine.smp"), items((ListView) save.findViewById(R.id.dialog_save_list)));
		Dialog ask = save(save, "mine");
		assertEquals("Sample exists, overwrite?", text(ask, R.id.dialog_box_text));
		ask.findViewById(R.id.dialog_box_yes).performClick();
		assertFalse(save.isShowing());
		assertEquals("newer", new String(Files.readAllBytes(new File(dir, "mine.smp/sample.wav").toPath())));

		// With the working files gone, only the load can bring them back.
		for (String name : names) new File(dir, name).delete();
		Dialog load = menu(R.id.load_set);
		assertEquals("Load sample", text(load, R.id.dialog_load_title));
		click((ListView) load.findViewById(R.id.dialog_load_list), "mine.smp");
		assertTrue(toast("Loaded"));
		assertFalse(load.isShowing());
		assertEquals("newer", new String(Files.readAllBytes(new File(dir, "sample.wav").toPath())));
		// Files beyond the three played below are restored as well.
		assertEquals("data of esample_.wav", new String(Files.readAllBytes(new File(dir, "esample_.wav").toPath())));
		assertTrue(((RadioButton) piano.findViewById(R.id.RadioButton02)).isChecked());
		assertEquals(10, myPiano.instrument);
		// After a load, slots 3 to 5 play sample.wav, rsample.wav and esample.wav.
		assertPlays(3, "sample.wav", "rsample.wav", "esample.wav");
	}

	@Test
	public void loadsASampleFromTheSdCard() throws Exception {
		sampleFiles(dir, names);
		sampleFiles(sd.newFolder("sub"), "tone.WAV");
		// 256 KiB of zeros, which the load refuses as too big.
		Files.write(new File(sd.getRoot(), "sub/big.mp3").toPath(), new byte[262144]);
		open();
		// saved on the SD card: a .smp folder
		Dialog save = menu(R.id.save_set);
		save.findViewById(R.id.dialog_save_sdcard).performClick();
		// Card folders are listed with a leading slash; card.smp does not exist yet.
		assertEquals(Arrays.asList("/sub"), items((ListView) save.findViewById(R.id.dialog_save_list)));
		save(save, "card");
		assertEquals(9, new File(sd.getRoot(), "card.smp").list().length);

		for (String name : names) new File(dir, name).delete();
		Dialog load = menu(R.id.load_set);
		assertTrue(((CheckBox) load.findViewById(R.id.dialog_load_sdcard)).isChecked());
		ListView list = (ListView) load.findViewById(R.id.dialog_load_list);
		assertEquals(Arrays.asList("/sub", "card.smp"), items(list));
		click(list, "card.smp");
		assertEquals("data of rsample.wav", new String(Files.readAllBytes(new File(dir, "rsample.wav").toPath())));
		assertFalse(new File(dir, "sample_.wav").exists());

		load = menu(R.id.load_set);
		list = (ListView) load.findViewById(R.id.dialog_load_list);
		click(list, "/sub");
		// Inside a folder, ../ leads back up, and files are listed whatever the case of their
		// extension.
		assertEquals(Arrays.asList("../", "big.mp3", "tone.WAV"), items(list));
		click(list, "big.mp3");
		assertEquals("Sample too big", text(ShadowDialog.getLatestDialog(), R.id.dialog_info_text));
		// A refused file leaves the load dialog open for another choice.
		assertTrue(load.isShowing());
		click(list, "tone.WAV");
		assertTrue(toast("Loaded"));
		// A single file is copied under the plain, r and e sample names.
		for (String name : new String[] {"sample.wav", "rsample.wav", "esample.wav"})
			assertEquals("data of tone.WAV", new String(Files.readAllBytes(new File(dir, name).toPath())));
		assertEquals(10, myPiano.instrument);
		assertPlays(3, "sample.wav", "rsample.wav", "esample.wav");
	}

	@Test
	public void saveRefusesBadNamesAndAMissingSample() throws Exception {
		open();
		Dialog save = menu(R.id.save_set);
		for (String bad : new String[] {"", "#", "a/b", "a\\b"})
			assertEquals(bad, "Invalid filename", text(save(save, bad), R.id.dialog_info_text));
		// With no sample.wav, a valid name is still refused and no folder is made.
		assertEquals("No sample recorded yet", text(save(save, "mine"), R.id.dialog_info_text));
		assertTrue(save.isShowing());
		assertFalse(new File(dir, "mine.smp").exists());
		// a card folder that can no longer be listed
		sampleFiles(dir, names);
		File gone = sd.newFolder("gone");
		save.findViewById(R.id.dialog_save_sdcard).performClick();
		click((ListView) save.findViewById(R.id.dialog_save_list), "/gone");
		// The folder chosen in the list is removed before saving, so the save fails and the dialog
		// stays open.
		assertTrue(gone.delete());
		assertEquals("Save failed", text(save(save, "mine"), R.id.dialog_info_text));
		assertTrue(save.isShowing());
	}

	@Test
	public void longPressDeletes() throws Exception {
		for (String folder : new String[] {"one.smp", "two.smp"}) {
			new File(dir, folder).mkdir();
			sampleFiles(new File(dir, folder), "sample.wav");
		}
		open();
		Dialog load = menu(R.id.load_set);
		ListView list = (ListView) load.findViewById(R.id.dialog_load_list);
		Dialog ask = longClick(list, "one.smp");
		assertEquals("Delete one.smp?", text(ask, R.id.dialog_box_text));
		ask.findViewById(R.id.dialog_box_yes).performClick();
		assertTrue(toast("Deleted"));
		assertFalse(new File(dir, "one.smp").exists());
		// The list refreshes after a delete.
		assertEquals(Arrays.asList("two.smp"), items(list));
		load.findViewById(R.id.dialog_load_cancel).performClick();

		Dialog save = menu(R.id.save_set);
		list = (ListView) save.findViewById(R.id.dialog_save_list);
		longClick(list, "two.smp").findViewById(R.id.dialog_box_yes).performClick();
		assertFalse(new File(dir, "two.smp").exists());
		// Deleting the last entry shows the save dialog's empty view.
		assertEquals(View.VISIBLE, save.findViewById(R.id.dialog_save_empty).getVisibility());
		save.findViewById(R.id.dialog_save_cancel).performClick();

		// on the SD card: sample files and .smp folders go, plain folders stay
		sampleFiles(sd.getRoot(), "a.ogg");
		sd.newFolder("keep");
		load = menu(R.id.load_set);
		load.findViewById(R.id.dialog_load_sdcard).performClick();
		list = (ListView) load.findViewById(R.id.dialog_load_list);
		assertEquals("Cannot delete this", text(longClick(list, "/keep"), R.id.dialog_info_text));
		longClick(list, "a.ogg").findViewById(R.id.dialog_box_yes).performClick();
		assertFalse(new File(sd.getRoot(), "a.ogg").exists());
		assertTrue(new File(sd.getRoot(), "keep").exists());
		assertEquals(Arrays.asList("/keep"), items(list));
	}

	/** Keeps what play(fileName) writes to its AudioTrack. */
	@Implements(AudioTrack.class)
	public static class Track extends ShadowAudioTrack {
		/**
		 * Static so the test can read it after play returns; each write replaces it, so only the
		 * last buffer is kept.
		 */
		static short[] written;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			// Keeps only the written range of the array.
			written = Arrays.copyOfRange(data, offset, offset + size);
			return size;
		}
	}

	@Test
	@Config(shadows = Track.class)
	public void playStreamsAFile() throws Exception {
		open();
		// as the app writes its samples: a 45-byte header, then big-endian shorts
		byte[] file = new byte[45 + 2 * 1000];
		// Seeded, so the bytes are the same on every run.
		new java.util.Random(5).nextBytes(file);
		Files.write(new File(dir, "take.wav").toPath(), file);
		piano.play(dir + "/take.wav");
		short[] shorts = new short[1000];
		// ByteBuffer reads big-endian by default, like the shorts in the file.
		java.nio.ByteBuffer.wrap(file, 45, 2000).asShortBuffer().get(shorts);
		assertEquals(1022, Track.written.length);
		// The track gets 1022 shorts: 22 that are not checked here, then the file's 1000 in order.
		assertArrayEquals(shorts, Arrays.copyOfRange(Track.written, 22, 1022));
	}
}
