/*
 * Robolectric tests that drive WordsActivity as a player would. launch() starts it from the
 * launcher intent, and play() then replaces its list of six-letter words so a round runs on a
 * known word; clicks, typed letters, touches and time are then fed in, and the views, score and
 * sounds are checked. click and touch idle the main looper after each action, so queued work has
 * run before any assertion. Preferences and the saved high score are written before launch so the
 * activity reads them when it is created.
 */
package de.evvezo.words_fr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WordsActivityTest {
	/**
	 * LETTERS and SLOTS line up by index: letter button i and entry slot i; type() searches
	 * LETTERS in this order.
	 */
	static final int[] LETTERS = {R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6};
	static final int[] SLOTS = {R.id.t1, R.id.t2, R.id.t3, R.id.t4, R.id.t5, R.id.t6};
	/** The words dict_fr.dat holds for AUBADE, shortest first, then alphabetical. */
	static final List<String> AUBADE = Arrays.asList("ABU", "BAU", "BEA", "BUE", "DUE", "EAU",
			"AUBE", "BADA", "BADE", "BAUD", "BEAU", "DAUBA", "DAUBE", "AUBADE");

	/**
	 * Replaced by every launch(), so each play() works on a new activity.
	 */
	WordsActivity activity;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
	}

	void launch() {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and are laid out before the test touches them.
		activity = Robolectric.buildActivity(WordsActivity.class, launcher()).setup().get();
	}

	/** Launches, then starts a round on the given word. */
	void play(String word) {
		launch();
		// Set after launch(), which builds a new activity, and before the start click, so that the
		// round uses the given word as play promises.
		activity.sixers = new ArrayList<String>(Collections.nCopies(5, word));
		click(R.id.startGame);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		// Runs the work the click posted to the main looper, so the next assertion sees its
		// effects.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	TextView text(int id) {
		return (TextView) activity.findViewById(id);
	}

	/** Clicks the enabled letter buttons that spell the word. */
	void type(String word) {
		for (char c : word.toCharArray()) {
			for (int id : LETTERS) {
				Button b = (Button) activity.findViewById(id);
				// The break, together with a clicked button becoming disabled, makes a repeated
				// letter such as the second A of AUBADE use another button; a letter with no
				// enabled button is skipped silently.
				if (b.isEnabled() && b.getText().toString().equals(String.valueOf(c))) {
					click(id);
					break;
				}
			}
		}
	}

	void submit(String word) {
		type(word);
		click(R.id.check);
	}

	/** The entry for the k-th word: row k % 10, column k / 10. */
	TextView entry(int k) {
		// Entries fill column by column in rows of ten, so k = 13 is row 3, column 1.
		TableRow row = (TableRow) activity.findViewById(activity.trs[k % 10]);
		return (TextView) row.getChildAt(k / 10);
	}

	boolean attached(int id) {
		return activity.findViewById(id) != null;
	}

	/**
	 * Compares letter multisets: "AUBADE" becomes "AABDEU".
	 */
	static String sorted(String s) {
		char[] c = s.toCharArray();
		Arrays.sort(c);
		return new String(c);
	}

	@Test
	public void launchShowsSavedHighScoreAndStartButtonOnly() {
		// Saved before launch so the activity shows it at once, padded to four digits as "0085".
		WordsActivity.saveScore(app(), 85);
		// Checks that the manifest's launcher entry is WordsActivity, which launch() and
		// ShowStartScreen rely on.
		assertEquals(WordsActivity.class.getName(),
				app().getPackageManager().resolveActivity(launcher(), 0).activityInfo.name);
		launch();
		assertEquals("Anagrammes", activity.getTitle());
		assertEquals("0085", text(R.id.highscore).getText().toString());
		assertEquals("clockopia.ttf", shadowOf(text(R.id.timer).getTypeface()).getFontDescription().getFamilyName());
		assertTrue(attached(R.id.adView));
		assertTrue(attached(R.id.startGame));
		assertEquals("Start", text(R.id.startGame).getText().toString());
		// Before a round these controls are not in the view tree at all, since findViewById
		// returns null, rather than merely hidden.
		assertFalse(attached(R.id.mix) || attached(R.id.check) || attached(R.id.back));
		assertTrue(attached(R.id.timer));
		assertFalse(attached(R.id.resolve));
	}

	@Test
	public void launchWithTimerOffShowsResolveInsteadOfCountdown() {
		settings().edit().putString("pref_time", "off").commit();
		launch();
		// With the timer off, resolve sits in counterviews in place of the timer view.
		assertEquals(R.id.counterviews, ((View) text(R.id.resolve).getParent()).getId());
		assertFalse(attached(R.id.timer));
	}

	@Test
	public void startDrawsASixLetterWordAndMasksEveryWordItsLettersForm() {
		launch();
		click(R.id.startGame);
		String word = activity.playword;
		assertTrue(new Helper().readFileFromAssets("dict_fr6.dat", app()).contains(word));
		String letters = "";
		for (int id : LETTERS) {
			letters += text(id).getText();
			assertTrue(activity.findViewById(id).isEnabled());
		}
		assertEquals(sorted(word), sorted(letters));
		List<String> expected = new ArrayList<String>();
		for (String w : new Helper().readFileFromAssets("dict_fr.dat", app())) {
			// The expected list is computed independently: a word counts when each of its letters
			// can be removed from a copy of the round word, so a letter is used at most as often
			// as it occurs; with AUBADE, BADA passes using both A's, while DUDE fails for want of
			// a second D.
			StringBuilder rest = new StringBuilder(word);
			boolean formed = true;
			for (char c : w.toCharArray()) {
				int i = rest.indexOf(String.valueOf(c));
				formed &= i >= 0;
				if (i >= 0) {
					rest.deleteCharAt(i);
				}
			}
			if (formed) {
				expected.add(w);
			}
		}
		// Same order as the AUBADE constant: by length, then alphabetical.
		Collections.sort(expected, Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
		assertEquals(expected, activity.allanagrams);
		int shown = 0;
		for (int r = 0; r < 10; r++) {
			shown += ((TableRow) activity.findViewById(activity.trs[r])).getChildCount();
		}
		assertEquals(expected.size(), shown);
		for (int k = 0; k < expected.size(); k++) {
			// Unfound entries show one X per letter plus three spaces, e.g. EAU shows "XXX   ".
			assertEquals(expected.get(k).replaceAll(".", "X") + "   ", entry(k).getText().toString());
		}
		assertTrue(attached(R.id.mix) && attached(R.id.check) && attached(R.id.back));
		assertFalse(attached(R.id.startGame));
		// The pattern allows anything from 00:00 to 02:59, since the drawn word is random.
		assertTrue(text(R.id.timer).getText().toString().matches("0[0-2]:[0-5][0-9]"));
	}

	@Test
	public void lettersFillSlotsAndBackUndoesTheLast() {
		play("AUBADE");
		click(R.id.b3);
		click(R.id.b5);
		assertEquals(text(R.id.b3).getText(), text(R.id.t1).getText());
		assertEquals(text(R.id.b5).getText(), text(R.id.t2).getText());
		assertFalse(activity.findViewById(R.id.b3).isEnabled() || activity.findViewById(R.id.b5).isEnabled());
		click(R.id.back);
		// Back clears only the last filled slot to "_" and re-enables the button that filled it.
		assertEquals("_", text(R.id.t2).getText().toString());
		assertEquals(text(R.id.b3).getText(), text(R.id.t1).getText());
		assertTrue(activity.findViewById(R.id.b5).isEnabled());
		assertFalse(activity.findViewById(R.id.b3).isEnabled());
	}

	@Test
	public void mixReshufflesTheSameLettersAndClearsTheEntry() {
		play("AUBADE");
		click(R.id.b1);
		click(R.id.b2);
		click(R.id.mix);
		String letters = "";
		for (int i = 0; i < 6; i++) {
			letters += text(LETTERS[i]).getText();
			assertTrue(activity.findViewById(LETTERS[i]).isEnabled());
			assertEquals("_", text(SLOTS[i]).getText().toString());
		}
		assertEquals(sorted("AUBADE"), sorted(letters));
	}

	@Test
	public void submitScoresListedWordsOnceByLengthAndSavesANewHighScore() {
		WordsActivity.saveScore(app(), 50);
		play("AUBADE");
		submit("EAU");
		// EAU scores 15; after BEAU and DAUBE the total is 60, so four and five letters add 20 and
		// 25, and AUBADE then adds 35 to reach 95, while a second EAU and the unlisted UAE add
		// nothing.
		assertEquals("0015", text(R.id.score).getText().toString());
		TextView found = entry(AUBADE.indexOf("EAU"));
		assertEquals("EAU   ", found.getText().toString());
		assertEquals(Color.GREEN, found.getCurrentTextColor());
		// The stored 50 stays shown until the score passes it; at 60 the new high score is both
		// shown and saved during the round.
		assertEquals("0050", text(R.id.highscore).getText().toString());
		for (int i = 0; i < 6; i++) {
			assertEquals("_", text(SLOTS[i]).getText().toString());
			assertTrue(activity.findViewById(LETTERS[i]).isEnabled());
		}
		submit("BEAU");
		submit("DAUBE");
		assertEquals("0060", text(R.id.score).getText().toString());
		assertEquals("0060", text(R.id.highscore).getText().toString());
		assertEquals(60, WordsActivity.loadScore(app()));
		submit("AUBADE");
		submit("EAU");
		submit("UAE");
		assertEquals("0095", text(R.id.score).getText().toString());
		assertEquals(95, WordsActivity.loadScore(app()));
		// The entry is cleared after a rejected word too.
		assertEquals("_", text(R.id.t1).getText().toString());
	}

	@Test
	public void theClockEndsTheRoundAndRevealsTheWordsNotFound() {
		play("AUBADE");
		submit("EAU");
		// 91 seconds outlasts the 01:30 that AUBADE gets under the automatic setting (see
		// timerSettingSetsTheRoundLength), so the clock has run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertRoundEnded();
		assertTrue(attached(R.id.timer));
	}

	@Test
	public void resolveEndsTheRoundAndBringsTheCountdownViewBack() {
		settings().edit().putString("pref_time", "off").commit();
		play("AUBADE");
		assertTrue(attached(R.id.resolve));
		submit("EAU");
		// Ends the round with no clock; afterwards the timer view takes back the place of resolve.
		click(R.id.resolve);
		assertRoundEnded();
		assertTrue(attached(R.id.timer));
		assertFalse(attached(R.id.resolve));
	}

	void assertRoundEnded() {
		assertEquals("00:00", text(R.id.timer).getText().toString());
		for (int k = 0; k < AUBADE.size(); k++) {
			String w = AUBADE.get(k);
			// After the round every entry shows its word; trim drops the three spaces of padding.
			assertEquals(w, entry(k).getText().toString().trim());
			// Words found during the round stay green, all others turn red.
			assertEquals(w.equals("EAU") ? Color.GREEN : Color.RED, entry(k).getCurrentTextColor());
		}
		for (int id : LETTERS) {
			assertFalse(activity.findViewById(id).isEnabled());
		}
		assertFalse(attached(R.id.mix) || attached(R.id.check) || attached(R.id.back));
		assertEquals("Restart", text(R.id.startGame).getText().toString());
		assertTrue(attached(R.id.startGame));
	}

	@Test
	public void timerSettingSetsTheRoundLength() {
		String[][] cases = {{"30s", "AUBADE", "00:30"}, {"60s", "AUBADE", "01:00"}, {"90s", "AUBADE", "01:30"},
				{"120s", "AUBADE", "02:00"}, {"automatic", "AILLAI", "01:00"}, {"automatic", "AUBADE", "01:30"},
				{"automatic", "ALEXIE", "02:00"}};
		// Saved so that finally restores it for the other tests; under UTC+5:30, a 30-second count
		// formatted as local clock time would read 30:30 rather than 00:30.
		TimeZone zone = TimeZone.getDefault();
		// A zone half an hour off UTC must not shift the minutes.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			for (String[] c : cases) {
				settings().edit().putString("pref_time", c[0]).commit();
				// Each case commits its setting and then launches a new activity before reading
				// the countdown.
				play(c[1]);
				assertEquals(c[0] + " " + c[1], c[2], text(R.id.timer).getText().toString());
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void settingsItemOpensThePreferencesAndAChangeClosesTheGame() {
		// As after a first visit to the settings, which stores the defaults.
		PreferenceManager.setDefaultValues(app(), R.xml.preferences, false);
		// Checks that the XML defaults store exactly these four keys and values, with pref_time
		// set to automatic.
		Map<String, Object> defaults = new HashMap<String, Object>();
		defaults.put("pref_time", "automatic");
		defaults.put("sound_effects", true);
		defaults.put("word_lookup", false);
		defaults.put("pref_lookup_dictionary", "wiktionary.org");
		assertEquals(defaults, settings().getAll());
		launch();
		// Runs work still queued after launch before the Settings item is searched for.
		idle();
		ArrayList<View> items = new ArrayList<View>();
		// With only this flag, views match on content description, not on displayed text.
		activity.getWindow().getDecorView().findViewsWithText(items, "Settings",
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		items.get(0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		assertFalse(activity.isFinishing());
		System.gc(); // the preferences hold their listeners weakly
		assertEquals(Arrays.asList("automatic", "30s", "60s", "90s", "120s", "off"),
				Arrays.asList(((ListPreference) screen.findPreference("pref_time")).getEntryValues()));
		assertEquals(Arrays.asList("wiktionary.org", "fr.thefreedictionary.com"),
				Arrays.asList(((ListPreference) screen.findPreference("pref_lookup_dictionary")).getEntryValues()));
		((CheckBoxPreference) screen.findPreference("sound_effects")).setChecked(false);
		// Unchecking the box is the only change made, and it alone makes the background game
		// activity finish.
		assertTrue(activity.isFinishing());
	}

	boolean played(int sound) {
		// The shadow records which sound resources were played; clearing after each read makes
		// every check see only the sounds since the previous one.
		ShadowSoundPool sounds = shadowOf(activity.soundPool);
		boolean played = sounds.wasResourcePlayed(sound);
		sounds.clearPlayed();
		return played;
	}

	@Test
	public void soundEffectsPlayForEachActionOnlyWhenOn() {
		play("AUBADE");
		click(R.id.b1);
		assertTrue(played(R.raw.click));
		click(R.id.back);
		assertTrue(played(R.raw.rclick));
		click(R.id.mix);
		assertTrue(played(R.raw.rclick));
		submit("EAU");
		assertTrue(played(R.raw.bell1));
		submit("EAU");
		// A word already found and a word not in the list both play crck.
		assertTrue(played(R.raw.crck));
		submit("UAE");
		assertTrue(played(R.raw.crck));

		// Sounds off, then play() relaunches, so a new activity reads the setting.
		settings().edit().putBoolean("sound_effects", false).commit();
		play("AUBADE");
		click(R.id.b1);
		click(R.id.back);
		click(R.id.mix);
		submit("EAU");
		submit("UAE");
		// Sounds from all the actions above accumulate, so one check per sound covers every
		// action.
		for (int sound : new int[] {R.raw.click, R.raw.rclick, R.raw.bell1, R.raw.crck}) {
			assertFalse(played(sound));
		}
	}

	/** Touches the middle of a view with the given actions, as a finger on the screen would. */
	void touch(View view, int... actions) {
		// Aims at the view's centre in window coordinates, so the touch lands on it through the
		// decor view's normal dispatch.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		for (int action : actions) {
			activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
					at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
		}
		idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void lookupAfterEitherRoundEndOpensTheChosenDictionary() {
		settings().edit().putBoolean("word_lookup", true).commit();
		play("AUBADE");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		TextView eau = entry(AUBADE.indexOf("EAU"));
		// Down then move on a revealed entry shows the word in the timer view; only the up event
		// opens the dictionary.
		touch(eau, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE);
		assertEquals("EAU", text(R.id.timer).getText().toString());
		touch(eau, MotionEvent.ACTION_UP);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The word is lowercased in the URL: EAU gives /wiki/eau.
		assertEquals("http://fr.wiktionary.org/wiki/eau", page.getDataString());

		settings().edit().putString("pref_time", "off").putString("pref_lookup_dictionary", "fr.thefreedictionary.com").commit();
		play("AUBADE");
		click(R.id.resolve);
		touch(entry(AUBADE.indexOf("BEAU")), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals("http://fr.thefreedictionary.com/beau", shadowOf(activity).getNextStartedActivity().getDataString());

		settings().edit().putBoolean("word_lookup", false).commit();
		play("AUBADE");
		click(R.id.resolve);
		// With word_lookup off the same touches change nothing: the timer keeps 00:00 and no
		// activity starts.
		touch(entry(AUBADE.indexOf("BEAU")), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		assertEquals("00:00", text(R.id.timer).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void helperUsesEachLetterAsOftenAsHeldKeepsRepeatsOnceAndReadsMissingAssetsAsEmpty() {
		Helper help = new Helper();
		ArrayList<String> words = new ArrayList<String>(Arrays.asList("AAB", "AAAB", "BA", "AAB", "ABC"));
		// With letters ABA, AAB and BA are kept, while AAAB needs a third A and ABC a C; the
		// repeated AAB appears once, and results keep input order rather than being sorted by
		// length.
		assertEquals(Arrays.asList("AAB", "BA"), help.getAllAnagrams(words, "ABA"));
		// A missing asset reads as an empty list rather than an exception.
		assertTrue(help.readFileFromAssets("missing.dat", app()).isEmpty());
	}
}
