/*
 * Checks myPiano's start screen at 800 by 480 dp landscape: the disclaimer on first start, which
 * key views each octave setting shows, whether the touch rectangles in myPiano.Key match the drawn
 * keys, and the swap button. Every start goes through start(), which keeps its controller so
 * destroy() can tear down every activity a test started, and several tests start more than one.
 * Keys are addressed by their index into KEYS.
 */
package com.teltaTo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MainScreenTest {

	// The key views in the order onCreate binds them to key[0..73].
	static final String[] KEYS = ("f_2 f_0_ g_0_ a_0_ c_1_ d_1_ f_1_ g_1_ a_1_ c_2_ d_2_ f_0 g_0 a_0 c_1 d_1 f_1 g_1 a_1 c_2 d_2"
			+ " f_0__ g_0__ a_0__ c_1__ d_1__ f_1__ g_1__ a_1__ c_2__ d_2__ f0_ g0_ a0_ b0_ c1_ d1_ e1_ f1_ g1_ a1_ b1_ c2_ d2_ e2_"
			+ " f0 g0 a0 b0 c1 d1 e1 f1 g1 a1 b1 c2 d2 e2 f2 f0__ g0__ a0__ b0__ c1__ d1__ e1__ f1__ g1__ a1__ b1__ c2__ d2__ e2__").split(" ");

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<ActivityController<myPiano>> started = new ArrayList<>();

	/**
	 * Creates, starts, resumes and shows the activity, then idles the main looper so work posted
	 * during start-up, such as the disclaimer dialog, has run.
	 */
	private myPiano start() {
		ActivityController<myPiano> controller = Robolectric.buildActivity(myPiano.class).setup();
		started.add(controller);
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	@After
	public void destroy() {
		for (ActivityController<myPiano> controller : started)
			controller.pause().stop().destroy();
	}

	/**
	 * Marks the disclaimer as answered; without this onCreate shows the disclaimer dialog, which
	 * the two disclaimer tests rely on. commit writes at once, before the next start reads it.
	 */
	private void accepted() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("firstTime", false).commit();
	}

	/**
	 * Looks the id up by KEYS[k]'s entry name, so k = 49 gives the c1 view.
	 */
	private static View key(myPiano piano, int k) {
		return piano.findViewById(piano.getResources().getIdentifier(KEYS[k], "id", "com.teltaTo.app"));
	}

	@Test
	public void startShowsTheKeyboardAndItsControls() {
		accepted();
		myPiano piano = start();
		assertNull(ShadowDialog.getLatestDialog());
		// 49 is c1 in the white range and 14 is c_1 in the black range, both shown in the default
		// layout.
		assertTrue(key(piano, 49).isShown());
		assertTrue(key(piano, 14).isShown());
		assertTrue(piano.findViewById(R.id.SeekBar01).isShown());
		assertTrue(((android.widget.RadioButton) piano.findViewById(R.id.RadioButton01)).isChecked());
		assertEquals(View.GONE, piano.findViewById(R.id.RecCnt).getVisibility());
	}

	@Test
	public void disclaimerYesKeepsTheAppAndIsNotAskedAgain() {
		myPiano piano = start();
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		assertTrue(disclaimer.isShowing());
		disclaimer.findViewById(R.id.dialog_box_yes).performClick();
		assertFalse(disclaimer.isShowing());
		assertFalse(piano.isFinishing());
		// Clears the recorded dialogs, so the null check below sees only what the second start
		// shows.
		ShadowDialog.reset();
		start();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void disclaimerNoClosesTheApp() {
		myPiano piano = start();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_no).performClick();
		assertTrue(piano.isFinishing());
		// Nothing was stored, so the default true comes back and the next start asks again.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("firstTime", true));
	}

	@Test
	public void octaveLayoutsShowTheKeysThatRedrawNamesAndTouchFindsThem() {
		accepted();
		// the black and white key ranges redraw names for each layout, and whether f2 and f_2 show
		int[][] ranges = { {14, 20, 49, 58, 0}, {14, 20, 49, 59, 1}, {11, 20, 45, 58, 0}, {11, 20, 45, 59, 1},
				{1, 20, 31, 58, 0}, {11, 30, 45, 73, 0}, {1, 30, 31, 73, 0} };
		for (int octaves = 1; octaves <= 7; octaves++) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("set_octaves", "" + octaves).commit();
			myPiano piano = start();
			int[] r = ranges[octaves - 1];
			for (int k = 0; k < 74; k++) {
				// Worked case, layout 2 {14, 20, 49, 59, 1}: keys 14..20 and 49..58 show. Key 59
				// is excluded from the white range and shows only through the last flag, together
				// with key 0.
				boolean named = (k >= r[0] && k <= r[1]) || (k >= r[2] && k <= r[3] && k != 59) || ((k == 0 || k == 59) && r[4] == 1);
				assertEquals("layout " + octaves + " key " + KEYS[k], named, key(piano, k).isShown());
			}
			// a touch at a key's centre, in Container's coordinates, falls in that key and in no black key over it
			piano.getCoords();
			View container = piano.findViewById(R.id.Container);
			int[] origin = new int[2], at = new int[2];
			container.getLocationInWindow(origin);
			for (int k = 1; k < 74; k++) {
				boolean black = k <= 30;
				if (!key(piano, k).isShown())
					continue;
				key(piano, k).getLocationInWindow(at);
				// Half the width across and two thirds down, relative to Container; for a
				// 300-pixel-high key, y is 200 below its top, a point the loop below checks
				// against every black rectangle.
				int x = at[0] - origin[0] + key(piano, k).getWidth() / 2, y = at[1] - origin[1] + key(piano, k).getHeight() * 2 / 3;
				assertTrue("layout " + octaves + " key " + KEYS[k], inside(piano.Key[k], x, y));
				// Runs only for white keys, and tests every index of the layout's black range,
				// shown or not.
				for (int b = r[0]; !black && b <= r[1]; b++)
					assertFalse("layout " + octaves + " key " + KEYS[k] + " under " + KEYS[b], inside(piano.Key[b], x, y));
			}
		}
	}

	/**
	 * Reads rect as {unused, left, top, width, height} with strict bounds, so a point on an edge
	 * is outside; for example {0, 10, 0, 40, 100} holds x from 11 to 49.
	 */
	private static boolean inside(int[] rect, int x, int y) {
		return x > rect[1] && y > rect[2] && x < rect[1] + rect[3] && y < rect[2] + rect[4];
	}

	@Test
	public void swapSwitchesTheVolumeAndRecordPanels() {
		accepted();
		myPiano piano = start();
		View swap = piano.findViewById(R.id.Button_Swap);
		// Each click toggles both panels, so a second click restores the start state.
		swap.performClick();
		assertEquals(View.GONE, piano.findViewById(R.id.VolumeCnt).getVisibility());
		assertEquals(View.VISIBLE, piano.findViewById(R.id.RecCnt).getVisibility());
		swap.performClick();
		assertEquals(View.VISIBLE, piano.findViewById(R.id.VolumeCnt).getVisibility());
		assertEquals(View.GONE, piano.findViewById(R.id.RecCnt).getVisibility());
	}
}
