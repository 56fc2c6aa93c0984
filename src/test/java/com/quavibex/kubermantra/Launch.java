/*
 * Finds the launcher activity through the package manager instead of naming a class, and drives it
 * through create, start, resume and visible. It then walks the window's view tree depth first and
 * prints one line per view: its class, resource name, any text and its visibility, indented two
 * spaces per level.
 */
package com.quavibex.kubermantra;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start, not a test: does the host's part (the track's length for Robolectric's media player),
 * starts the manifest's launcher activity and prints what its screen shows.
 * Run it with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		// Every data source reports 480000 ms with no preparation delay, and this must be set
		// before the activity builds its player.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(480000, 0));
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws if this package declares no launcher activity; if it declares several, the
		// first match is used.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<?> activity = Class.forName(launcher.activityInfo.name);
		View screen = Robolectric.buildActivity(activity.asSubclass(android.app.Activity.class), main)
				.create().start().resume().visible().get().getWindow().getDecorView();
		print(screen, "");
	}

	private static void print(View view, String indent) {
		// Views without an id print an empty name, because looking up an entry name for NO_ID
		// would throw.
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String shown = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text + " " + shown);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
