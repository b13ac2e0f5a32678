/*
 * Android application class whose startup hook only runs the framework's default onCreate.
 */
package de.evvezo.words_fr;

import android.app.Application;

public class WordsApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
