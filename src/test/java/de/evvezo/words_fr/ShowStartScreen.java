/*
 * Prints the start screen rather than asserting on it. When the pref_time system property is set,
 * it is written to the default SharedPreferences before any activity exists, so the launched
 * activity reads it during creation. The start activity is found the way a launcher would find it,
 * by querying the manifest for the MAIN/LAUNCHER intent, then built through setup(). The title is
 * printed, and then the content view's tree, one line per view and two spaces of indent per level.
 */
package de.evvezo.words_fr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric from its manifest's launcher entry and prints what the screen shows.
 * Run it with: mvn -B test -Dtest=ShowStartScreen (add -Dpref_time=off to start without the countdown)
 */
@RunWith(RobolectricTestRunner.class)
public class ShowStartScreen {

	@Test
	public void show() throws Exception {
		if (System.getProperty("pref_time") != null) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("pref_time", System.getProperty("pref_time")).commit();
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(start).setup().get();
		System.out.println("Title: " + activity.getTitle());
		print(activity.findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		// Ids whose top byte is 0x7f belong to the app's own resources, e.g. 0x7f0a0012 >>> 24 is
		// 0x7f, so the entry name such as "timer" is printed; framework ids like
		// android.R.id.content and views without an id (-1) print their class name instead.
		String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f
				? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
		System.out.println(indent + name + (view instanceof TextView ? ": \"" + ((TextView) view).getText() + "\"" : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
