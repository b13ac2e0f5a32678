/*
 * Inflates the preference screen from R.xml.preferences; changes made there are stored in the
 * app's default SharedPreferences.
 */
package de.evvezo.words_fr;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the preferences that WordsActivity reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
