/*
 * Renders a started myPiano, at 800 by 480 dp landscape, to a PNG and prints the keys it shows.
 * The activity is fully set up and the main looper idled before the decor view is drawn into an
 * ARGB bitmap. Native graphics mode makes that bitmap hold real pixels. The view tree under
 * Container is then walked for visible text views, and their resource names are printed with the
 * screen size, the instrument and whether a dialog is showing.
 */
package com.teltaTo.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The host's part: starts myPiano in landscape, draws its window into target/myPiano.png and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		myPiano piano = Robolectric.buildActivity(myPiano.class).setup().get();
		// Runs the work the activity posted during setup, so layout and any dialog are in place
		// before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = piano.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/myPiano.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder keys = new StringBuilder();
		shown(piano.findViewById(R.id.Container), keys);
		System.out.println("keys shown:" + keys);
		System.out.println("screen " + screen.getWidth() + "x" + screen.getHeight() + ", picture in target/myPiano.png");
		System.out.println("instrument " + myPiano.instrument + ", disclaimer asks: " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
	}

	/**
	 * Depth-first walk: groups are only descended into, and a TextView counts when it and all its
	 * ancestors are visible. Its id must resolve to a resource name, or the lookup throws.
	 */
	private static void shown(View view, StringBuilder keys) {
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				shown(((android.view.ViewGroup) view).getChildAt(i), keys);
		} else if (view instanceof android.widget.TextView && view.isShown()) {
			keys.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
		}
	}
}
