/*
 * Runs a timed anagram game. onCreate loads two word lists from assets, reads the settings once
 * and wires every button. Start picks a word from the sixers list, gets its anagrams from Helper,
 * shows one masked entry per anagram and shuffles the word's letters onto six buttons. Letter
 * buttons fill the slots, Back undoes the last pick, Submit scores the assembled word and Mix
 * reshuffles the letters. The round ends when the countdown finishes, or on Resolve when the timer
 * is off; either way the missed words are revealed and, if lookup is enabled, touching a word
 * opens it in an online dictionary. The high score is persisted in a private preferences file, and
 * any settings change closes the activity.
 */
package de.evvezo.words_fr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class WordsActivity extends Activity {
	
	/**
	 * Created in onCreate and released in onDestroy; it plays the four effect sounds.
	 */
	public SoundPool soundPool;
	/**
	 * The click listeners read the final locals of the same names declared in onCreate, not these
	 * fields, so the SoundPool IDs they use are the ones returned by load.
	 */
	int bellsound = 0;
	int clicksound = 0;
	int crcksound = 0;
	int rclicksound = 0;
	/**
	 * Score of the current round; Start resets it and Submit raises it.
	 */
	int points = 0;
	/**
	 * Loaded from the private preferences; Submit overwrites and saves it whenever points exceed
	 * it.
	 */
	int highscore;	
	/**
	 * Round length in milliseconds, chosen by Start from the timer setting.
	 */
	int timer;
	/**
	 * Set to 1 when a countdown starts and back to 0 when a round ends.
	 */
	int running = 0;
	/**
	 * Letter button IDs. Index y belongs to the button numbered y+1, which is the number the
	 * letter listeners store in clicked.
	 */
	int[] bs = {R.id.b1,R.id.b2,R.id.b3,R.id.b4,R.id.b5,R.id.b6};
	/**
	 * Letter slots. The slot for the n-th picked letter is ts[n-1], so at most six letters fit.
	 */
	int[] ts = {R.id.t1,R.id.t2,R.id.t3,R.id.t4,R.id.t5,R.id.t6};
	/**
	 * Ten table rows. Anagram k goes into row k mod 10, so the eleventh anagram starts a second
	 * column in the first row.
	 */
	int[] trs = {R.id.tr1,R.id.tr2,R.id.tr3,R.id.tr4,R.id.tr5,R.id.tr6,R.id.tr7,R.id.tr8,R.id.tr9,R.id.tr10};
	/**
	 * One view per anagram, in the same order as allanagrams, so an index returned by checkWord
	 * addresses both lists.
	 */
	private ArrayList<TextView> tvs = new ArrayList<TextView>();
	private TextView txtcol1;
	private AdView adView;
	String lang;
	ArrayList<String> sixers;
	ArrayList<String> allwords;
	String playword;
	ArrayList<String> anagrams;
	ArrayList<String> allanagrams;
	ArrayList<String> masked;
	Helper help = new Helper();
	String allwordsfile;
	String sixerfile;
	String lookupPage ;
	ArrayList<Integer> clicked;
    /**
     * Set by Start to the size of sixers before a word is picked.
     */
    int position;
    Boolean lookup;
    // Held here because the preferences keep their listeners only weakly.
    OnSharedPreferenceChangeListener listener;
    /**
     * Kept so onDestroy can cancel it; onFinish touches views and lists of this activity.
     */
    CountDownTimer countdown;

	    @Override
		public void onResume() {
			// Settings may have changed while the activity was paused, so the high score and word
			// lists are reloaded here.
			super.onResume();

			AdView adView = (AdView) this.findViewById(R.id.adView);
			// The ad view follows the activity lifecycle: it resumes here, pauses in onPause and
			// is destroyed in onDestroy.
			adView.resume();
			SharedPreferences Sprefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Any settings change closes the activity
			listener = new OnSharedPreferenceChangeListener() {
			   @Override
				public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			      finish();
			   }
			};
			// The listener stays registered during onPause, so a change made in the settings
			// screen finishes this activity even while it is in the background.
			Sprefs.registerOnSharedPreferenceChangeListener(listener);
			
		    highscore = loadScore(this);
		    TextView hs = (TextView) findViewById(R.id.highscore);
		    hs.setText(String.format("%04d", highscore));
		
			// This local is fixed to "fr", so only the French branch below takes effect.
			String lang = "fr";
			useDictLookup(this);
			
				
		    if(lang.equals("de")){
		    	sixerfile = "dict_ger6.dat";
		        allwordsfile = "dict_ger.dat";
		        setTitle("Anagramme");
			    }
			if(lang.equals("it")){
		        sixerfile = "dict_it6.dat";
		        allwordsfile = "dict_it.dat";
		        setTitle("Anagramma");
			    }
			if(lang.equals("en")){
		        sixerfile = "dict_en6.dat";
		        allwordsfile = "dict_en.dat";
		        setTitle("Anagrams");
			    }
			if(lang.equals("fr")){
		        sixerfile = "dict_fr6.dat";
		        allwordsfile = "dict_fr.dat";
		        setTitle("Anagrammes");
			    }
			// Reloading replaces the lists from onCreate, which also undoes the in-place shuffle
			// of sixers that Start performed.
			sixers = help.readFileFromAssets(sixerfile,this);
		    allwords = help.readFileFromAssets(allwordsfile,this);
		}
	    
	    @Override
		public void onPause() {
		  // The ad is paused before super.onPause, the reverse of the order used in onResume.
		  AdView adView = (AdView) this.findViewById(R.id.adView);
		  adView.pause();
		  super.onPause();
		}
	
	    @Override
		public void onDestroy() {
		  AdView adView = (AdView) this.findViewById(R.id.adView);
		  adView.destroy();
		  soundPool.release();
		  // Null until the first timed round starts; cancelling stops onTick and onFinish from
		  // running against a destroyed activity.
		  if (countdown != null) countdown.cancel();
		  super.onDestroy();
		}
	    
	    /**
	     * Name of the private preferences file that holds only the high score; the settings live
	     * in the default preferences.
	     */
	    private static final String APP_SHARED_PREFS = "WORDS";

	    /**
	     * commit writes synchronously, so the score is on disk when this returns.
	     */
	    public static void saveScore(Context context, int score) {
	        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sharedPreferences.edit();
	        editor.putInt("HIGH_SCORE",score);
	        editor.commit();
	    }
	    /**
	     * Returns 0 when no score has been saved yet.
	     */
	    public static int loadScore(Context context) {
	        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_SHARED_PREFS, Activity.MODE_PRIVATE);
	        int score = sharedPreferences.getInt("HIGH_SCORE",0);
	        return score;
	    }   
		/**
		 * Reads the language setting and defaults to "de" when unset.
		 */
		public static String getLanguage(Context c) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String language = prefs.getString("pref_language", "de");
			return language;
		}
		/**
		 * Defaults to false, so word lookup is off until it is enabled in the settings.
		 */
		public static Boolean useDictLookup(Context c) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			Boolean lookup = prefs.getBoolean("word_lookup", false);
			return lookup;
		}
		/**
		 * Defaults to true, so sounds play until they are disabled.
		 */
		public static Boolean useSound(Context c) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			Boolean useSound = prefs.getBoolean("sound_effects", true);
			return useSound;
		}
		/**
		 * The returned value is compared by exact string against the dictionary names in the touch
		 * handlers; the default selects the wiktionary branch for every language.
		 */
		public static String getOnlineDict(Context c) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String OnlineDict = prefs.getString("pref_lookup_dictionary", "wiktionary.org");
			return OnlineDict;
		}
		/**
		 * Start compares the result with "off", "automatic", "30s", "60s", "90s" and "120s"; any
		 * other value leaves timer at its previous value.
		 */
		public static String TimerSettings(Context c) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			String TimerSettings = prefs.getString("pref_time", "automatic");
			return TimerSettings;
		}
		/**
		 * Applies the same asset font to the timer, score and high-score views; the font is loaded
		 * once per view.
		 */
		public static void setViewFonts(Context c, TextView tv, TextView sc, TextView hs) {
			tv.setTypeface(Typeface.createFromAsset(c.getAssets(), "clockopia.ttf"));
			sc.setTypeface(Typeface.createFromAsset(c.getAssets(), "clockopia.ttf"));
			hs.setTypeface(Typeface.createFromAsset(c.getAssets(), "clockopia.ttf"));
		}
		/**
		 * Joins the picked letters in order and looks up the string among the anagrams. For
		 * example, the letters "a", "m", "i" become "ami"; if that is the third sorted anagram the
		 * result is 2, otherwise -1. Because allanagrams and tvs share their order, the result
		 * also selects the matching row view.
		 */
		public int checkWord(ArrayList<CharSequence> word, ArrayList<String> allanagrams) {
			String w = "";
			int position;
			for(int i=0;i<word.size();i++){
				w = w + word.get(i);
			}
			position = allanagrams.indexOf(w);
			return position;
		}
	/**
	 * Orders shorter words first and words of equal length alphabetically. For example, "ami"
	 * comes before "mari" because 3 < 4, and "ami" comes before "mai" by compareTo.
	 */
	public class LengthFirstComparator implements Comparator<String> {
		@Override
		public int compare(String o1, String o2) {
			 return o1.length()!=o2.length()?o1.length()-o2.length():o1.compareTo(o2);
		}                      
	}

	/**
	 * doInBackground sets the user agent, then fetches page content for params[0]; if either step
	 * throws an ApiException or a ParseException, the stack trace is printed and null is returned.
	 */
	public class RetrieveWikiTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
        	String WikiResult = null;
             try {
				SimpleWikiHelper.prepareUserAgent(WordsActivity.this.getApplicationContext());
            	WikiResult = SimpleWikiHelper.getPageContent(params[0], true);
			} catch (SimpleWikiHelper.ApiException e) {
				e.printStackTrace();
			} catch (SimpleWikiHelper.ParseException e) {
				e.printStackTrace();
			}
             
            return WikiResult;
        }

        /**
         * The WikiResult argument is not used here. The method attaches webView1 to the second
         * table row, loads a fixed HTML string, and swallows any exception.
         */
        protected void onPostExecute(String WikiResult) {
        	try{
				TableRow t1 = (TableRow) findViewById(trs[1]);
        	WebView wv = (WebView)findViewById(R.id.webView1);
        	t1.addView(wv);
 		    wv.loadData("<html><body>TEST</body></html>", "text/html", "UTF-8");
        	}
        	catch(Exception e){
        		 
        		}
        }
    }
	/**
	 * Builds a rectangle from the view's position in the window and its current size. For example,
	 * a 100x40 view at (20, 300) gives left 20, top 300, right 120, bottom 340. The result is only
	 * meaningful after layout.
	 */
	private Rect getRawCoordinatesRect(View view)
	{
	   int coordsArray[] = new int[2];

	   
	   view.getLocationInWindow(coordsArray);
	   Rect rect = new Rect();
	   rect.left = coordsArray[0];
	   rect.top = coordsArray[1];
	   rect.right = rect.left + view.getWidth();
	   rect.bottom = rect.top + view.getHeight();

	   return rect;
	}
    @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words);
		// The ad request is built with default options and loaded once per creation.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The settings are read only once. Any later change finishes the activity through the
		// listener from onResume, so the listeners below never hold outdated values.
		Boolean lookup = useDictLookup(this);
		Boolean useSound = useSound(this);
		String OnlineDict = getOnlineDict(this);
	    // Letters of the play word in shuffled order; the six buttons show pw[0] to pw[5].
	    ArrayList<Character> pw = new ArrayList<Character>();
	    // Letters picked for the current attempt, in order; the slot index is always
	    // word.size()-1.
	    ArrayList<CharSequence> word = new ArrayList<CharSequence>();
	    // Button numbers (1 to 6) parallel to word, so Back knows which button to re-enable.
	    final ArrayList<Integer> clicked = new ArrayList<Integer>();
	    // Indexes of anagrams already scored this round, so finding a word twice gives no points.
	    final ArrayList<Integer> foundAnagrams = new ArrayList<Integer>();
	    // Screen rectangles of tvs at round end, same indexes, used to hit-test touches for
	    // lookup.
	    final ArrayList<Rect> tvrecs = new ArrayList<Rect>();
	    final Button StartButton = (Button) findViewById(R.id.startGame);
	    final Button BackButton = (Button) findViewById(R.id.back);
        final Button SubmitButton = (Button) findViewById(R.id.check);
        final Button MixButton = (Button) findViewById(R.id.mix);
        final Button ResolveButton = (Button) findViewById(R.id.resolve);
        final ViewGroup CounterViews = (ViewGroup) findViewById(R.id.counterviews);
        final ViewGroup Blayout = (ViewGroup) findViewById(R.id.gamebuttons);
	    final Button b1 = (Button) findViewById(R.id.b1);
	    final Button b2 = (Button) findViewById(R.id.b2);
	    final Button b3 = (Button) findViewById(R.id.b3);
	    final Button b4 = (Button) findViewById(R.id.b4);
	    final Button b5 = (Button) findViewById(R.id.b5);
	    final Button b6 = (Button) findViewById(R.id.b6);
	    final TextView tv = (TextView) findViewById(R.id.timer);
	    final TextView sc = (TextView) findViewById(R.id.score);
	    final TextView hs = (TextView) findViewById(R.id.highscore);
	    final WebView wv = (WebView)findViewById(R.id.webView1);
	    final ViewGroup table  = (ViewGroup) findViewById(R.id.anagramtable);
	    final ViewGroup main  = (ViewGroup) findViewById(R.id.main);
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    // Allows up to 10 streams on the music stream. setVolumeControlStream makes the volume
	    // keys control that same stream.
	    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // load returns a nonzero sound ID, and the listeners play a sound only when its ID is not
        // 0.
        final int bellsound = soundPool.load(this, R.raw.bell1, 1);
        final int clicksound = soundPool.load(this, R.raw.click, 1);
        final int rclicksound = soundPool.load(this, R.raw.rclick, 1);
        final int crcksound = soundPool.load(this, R.raw.crck, 1);

        
        final String timerString = TimerSettings(this);
        // With the timer off, the Resolve button replaces the timer view as the way to end a
        // round; otherwise the Resolve button is hidden.
        if(timerString.equals("off")){
        	CounterViews.removeView(tv);
        	}
        else{
        	CounterViews.removeView(ResolveButton);
        }
	    setViewFonts(this, tv, sc, hs);
	    highscore = loadScore(this);
		String lang = "fr";
		
	    if(lang.equals("de")){
	        sixerfile = "dict_ger6.dat";
	        allwordsfile = "dict_ger.dat";
		    }
		if(lang.equals("it")){
	        sixerfile = "dict_it6.dat";
	        allwordsfile = "dict_it.dat";
		    }
		if(lang.equals("en")){
	        sixerfile = "dict_en6.dat";
	        allwordsfile = "dict_en.dat";
		    }
		if(lang.equals("fr")){
	        sixerfile = "dict_fr6.dat";
	        allwordsfile = "dict_fr.dat";
		    }
        sixers = help.readFileFromAssets(sixerfile,this);
	    allwords = help.readFileFromAssets(allwordsfile,this);
	    // Before the first round only the Start button is shown; Start adds the game buttons and
	    // removes itself.
	    Blayout.removeView(BackButton);
	    Blayout.removeView(SubmitButton);
	    Blayout.removeView(MixButton);
	    table.removeView(wv);
	    final WordsActivity activity = this;
		StartButton.setOnClickListener(new OnClickListener() {
			@Override
	        public void onClick(View v) {
			    // Reset the board and start a new round
				main.setOnTouchListener(null);
	    	    word.clear();
	    	    clicked.clear();
	    	    pw.clear();
	    	    tvs.clear();
	    	    tvrecs.clear();
	    	    points = 0;
			    hs.setText(String.format("%04d", highscore));
			    sc.setText(String.format("%04d", points));
	        for (int x=0;x<trs.length;x++){
	        		TableRow row = (TableRow) findViewById(trs[x]);
	        		row.removeAllViews();
	        	}
	        // Removing the web view that RetrieveWikiTask may have placed into a table row.
	        table.removeView(wv);
            for (int y=0;y<bs.length;y++)
	            {
                Button B = (Button) findViewById(bs[y]);
                B.setText("");
              } 
            Blayout.addView(MixButton);
        	Blayout.addView(SubmitButton);
        	Blayout.addView(BackButton);
        	Blayout.removeView(StartButton);
        	if(timerString.equals("off")){
        		// Removing the button before adding it keeps addView from throwing when Resolve
        		// already has a parent, for example after the first round.
        		CounterViews.removeView(ResolveButton);
            	CounterViews.addView(ResolveButton);
            	ResolveButton.setEnabled(true);
            	CounterViews.removeView(tv);
	        	}
                for (int b=0;b<ts.length;b++)
                	{
                    TextView T = (TextView) findViewById(ts[b]);
                    T.setText("_");
		    	    }
	    	    // After the shuffle, the element at size - 5 is a random word. With 100 entries it
	    	    // reads index 95; the list needs at least five entries.
	    	    position = sixers.size();
	    	    Collections.shuffle(sixers);
	    	    playword = sixers.get(position - 5);
                // Sorting with the length-first order lets the masked rows, tvs and checkWord
                // share the same indexes.
                allanagrams = help.getAllAnagrams(allwords,playword); 
                Collections.sort(allanagrams, new LengthFirstComparator());
                
            // Hidden placeholder for each anagram, one X per letter
            ArrayList<String> masked = new ArrayList<String>();
            // For example, "ami" becomes "XXX".
            for(int f=0;f<allanagrams.size();f++){
            	String mask = "";
            	String anagram = allanagrams.get(f);
            	for (int l=0;l<anagram.length();l++)
            	{
            		mask = mask + "X";
            	}
            	masked.add(mask);
            }
	 		// m runs from 0 to 9 and then wraps. With 12 anagrams, rows 0 to 9 get one entry each
	 		// and rows 0 and 1 get a second one.
	 		int m = -1;
            for(int k=0;k<allanagrams.size();k++){
            	m = m + 1;
	    	    TableRow row = (TableRow) findViewById(trs[m]);
	    	    txtcol1 = new TextView(WordsActivity.this);
	    	    tvs.add(txtcol1);
	    	    // The trailing spaces separate the columns; later readers trim them away.
	    	    txtcol1.setText(masked.get(k) + "   ");
	    	    txtcol1.setTextAppearance(activity,R.style.tabletextstyle);
		        row.addView(txtcol1);
	  		if(m==9){
	  			m=-1;
	  			}
                }		    
		    for(int d=0; d<playword.length(); d++){
		    Character key = playword.charAt(d);
		    pw.add(key);}
		    Collections.shuffle(pw);
		    // Only the first six shuffled letters are placed, one per button.
		    for ( int t=0;t<bs.length;t++)
		    {
	        Button B = (Button) findViewById(bs[t]);
	    	Character l = pw.get(t);
	    	String d = l.toString();
	    	B.setText(d);
            }
		    b1.setEnabled(true);
	        b2.setEnabled(true);
	        b3.setEnabled(true);
	        b4.setEnabled(true);
	        b5.setEnabled(true);
	        b6.setEnabled(true);
	        MixButton.setEnabled(true);
		    BackButton.setEnabled(true);
		    SubmitButton.setEnabled(true);
		    // In automatic mode the length grows with the number of anagrams: up to 10 gives 60000
		    // ms, 11 to 20 gives 90000 ms, and more than 20 gives 120000 ms. For example, 15
		    // anagrams give 90 seconds.
		    if(timerString.equals("automatic")){
		        if(allanagrams.size()<=10)
			    {
			    timer = 60000;
		        }
		    if(allanagrams.size()>10 && allanagrams.size()<=20)
			    {
			    timer = 90000;
		        }
		    if(allanagrams.size()>20)
			    {
			    timer = 120000;
		        }
		    }
		    if(timerString.equals("30s")){
		    	timer = 30000;
		    	}
		    if(timerString.equals("60s")){
		    	timer = 60000;
		    	}
		    if(timerString.equals("90s")){
		    	timer = 90000;
		    	}
		    if(timerString.equals("120s")){
		    	timer = 120000;
		    	}
		    if(!timerString.equals("off")){
		    // Ticks once per second for the chosen length.
		    countdown = new CountDownTimer(timer, 1000) { 
		    	 @Override
				public void onTick(long milliseconds) {
		    		// Formats the remaining milliseconds as minutes and seconds. For example,
		    		// 90000 becomes "01:30". Formatted in UTC, so the device's time zone adds no offset.
		    		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		    		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		    		// The java.sql.Date subclass is used simply as a Date built from the
		    		// millisecond count.
		    		String tt = format.format(new Date(milliseconds));
			    	tv.setText(tt);
			     }
		    	 @Override
				public void onFinish() {
			     tv.setText("00:00");
	        	 for(int r=0;r<allanagrams.size();r++){
	        		TextView T = tvs.get(r);
	        		if(foundAnagrams.indexOf(r)==-1){
	        		T.setText(allanagrams.get(r) + "   ");
	        		T.setTextColor(Color.RED);
	        		}
	        	 }
		    		b1.setEnabled(false);
		            b2.setEnabled(false);
		            b3.setEnabled(false);
		            b4.setEnabled(false);
		            b5.setEnabled(false);
		            b6.setEnabled(false);
		            Blayout.removeView(MixButton);
		    	    Blayout.removeView(SubmitButton);
		    	    Blayout.removeView(BackButton);
		    	    Blayout.addView(StartButton);
		    	    foundAnagrams.clear();
		    	    masked.clear();
		    	    allanagrams.clear();
		    	    StartButton.setText(activity.getString(R.string.restart));
		    	    running = 0;
		    	    // Rectangles are taken here, after the table is laid out, and appended in tvs
		    	    // order so tvrecs.get(i) matches tvs.get(i).
		    	    if (lookup){
		    	    	for(int w=0;w<tvs.size();w++){
		    	    		TextView TVX = tvs.get(w);
		    	   		 	Rect r = getRawCoordinatesRect(TVX);
		    	   		 	tvrecs.add(r);
		    	   		 	}
		    	   		 main.setOnTouchListener(new OnTouchListener() {
		    		       	@Override
		    		       	public boolean onTouch(View v, MotionEvent event) {
		    		        final int action = event.getAction();
		    		        switch (action & MotionEvent.ACTION_MASK) {
		    		        // While the finger moves, the timer view is widened to wrap its
		    		        // content and shows the word under the finger, as a preview of what
		    		        // will be looked up.
		    		        case MotionEvent.ACTION_MOVE: {
		    		        	int xpos = (int) event.getRawX();
		    		            int ypos = (int) event.getRawY();
		    		            for(int i=0;i<tvs.size();i++){
		    		            	TextView T = tvs.get(i);
		    		            	if (tvrecs.get(i).contains(xpos,ypos)) {
		    		            		ViewGroup.LayoutParams params = tv.getLayoutParams();
		    		            		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		    		            		tv.setLayoutParams(params); 
		    		            		tv.setText(T.getText().toString().trim());
		    		            	}

		    		           }
		    		        break;
		    		        }
		    		        // On release over a word, the lookup URL is chosen by the language and
		    		        // the dictionary setting. A language/dictionary pair with no branch
		    		        // keeps the lookupPage from an earlier lookup.
		    		        case MotionEvent.ACTION_UP: {
		    		            int xpos = (int) event.getRawX();
		    		            int ypos = (int) event.getRawY();
		    		            for(int z=0;z<tvs.size();z++){
		    		            	if (tvrecs.get(z).contains(xpos,ypos)) {
		    		            		TextView T = tvs.get(z);
		    		            		tv.setText("00:00");
		    		            		final String enDict = "http://en.wiktionary.org/wiki/" + T.getText().toString().toLowerCase().trim();
		    	   				    	   if(lang.equals("en")){
		    	   				    		   if (OnlineDict.equals("wiktionary.org")){
		    	   				    				   lookupPage = enDict;
		    	   				    		   }
		    	   				    		   if (OnlineDict.equals("dict.leo.org")){
		    	   				    				   lookupPage = "http://dict.leo.org/ende/index_de.html#/search=" + T.getText().toString().toLowerCase().trim() + "&searchLoc=0&resultOrder=basic&multiwordShowSingle=on";
		    	   				    		   }
		    	   				    		   }
		    	   				    	   if(lang.equals("it")){
		    	   				    		   if (OnlineDict.equals("wiktionary.org")){
		    	   				    				   lookupPage = "http://it.wiktionary.org/wiki/" + T.getText().toString().toLowerCase().trim();
		    	   				    		   }
		    	   				    		   if (OnlineDict.equals("www.grandidizionari.it")){
		    	   				    				   // This dictionary's path also contains the first
		    	   				    				   // character of the word as typed, before
		    	   				    				   // lowercasing.
		    	   				    				   lookupPage = "http://www.grandidizionari.it/Dizionario_Italiano/parola/" + T.getText().charAt(0)+ "/" + T.getText().toString().toLowerCase().trim() + ".aspx?query=" + T.getText().toString().toLowerCase();
		    	   				    		   }
		    	   				    	   }
		    	   				    	   if(lang.equals("fr")){
		    	   				    		   if (OnlineDict.equals("wiktionary.org")){
		    	   				    				   lookupPage = "http://fr.wiktionary.org/wiki/" + T.getText().toString().toLowerCase().trim();
		    	   				    		   }
		    	   				    		   if (OnlineDict.equals("fr.thefreedictionary.com")){
		    	   				    				   lookupPage = "http://fr.thefreedictionary.com/" + T.getText().toString().toLowerCase().trim();
		    	   				    		   }
		    	   				    	   }
		    	   				    	   if(lang.equals("de")){
		    	   				    		   if (OnlineDict.equals("wiktionary.org")){
		    	   				    				   lookupPage = "http://de.wiktionary.org/wiki/" + T.getText().toString().toLowerCase().trim();
		    	   				    		   }
		    	   				    		   if (OnlineDict.equals("dict.leo.org")){
		    	   				    				   lookupPage = "http://dict.leo.org/ende/index_de.html#/search=" + T.getText().toString().toLowerCase().trim() + "&searchLoc=0&resultOrder=basic&multiwordShowSingle=on";
		    	   				    		   }
		    	   				    		   if (OnlineDict.equals("dict.tu-chemnitz.de")){
		    	   				    				   lookupPage = "http://dict.tu-chemnitz.de/dings.cgi?lang=de&service=deen&opterrors=0&optpro=0&query=" + T.getText().toString().trim();
		    	   				    		   }
		    	   				    	   }
		    		            		   if(lookupPage.length()>0){
		    		            		   // The page opens in whichever app handles ACTION_VIEW
		    		            		   // for the URL.
		    		            		   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(lookupPage));
		    			   					startActivity(browserIntent);
		    		            		   } 		            		
		    		            	}
		    		            }
		    		           
		    		            break;
		    		        }
		    		        }
		    		        // Returning true consumes ACTION_DOWN as well, which Android requires
		    		        // before it delivers the MOVE and UP events of the same gesture.
		    		        return true;
		    		       	}

		    		    });
		    	    		}else{
		    	    			// Without lookup, the round just ends with the words revealed.
		    	    			return;
		    	    		}
		    	} 
		    }.start();
		    // Only reached for timed rounds; untimed rounds leave running unchanged here.
		    running = 1;
		    }
		    if(timerString.equals("off")){
		    	// Set anew on each untimed Start, replacing the previous listener. The body
		    	// repeats the end-of-round steps of onFinish and also swaps the Resolve button
		    	// back out for the timer view.
		    	ResolveButton.setOnClickListener(new OnClickListener() {
		            public void onClick(View v) {
		           tv.setText("00:00");
	        	 for(int r=0;r<allanagrams.size();r++){
	        		TextView T = tvs.get(r);
	        		if(foundAnagrams.indexOf(r)==-1){
	        		T.setText(allanagrams.get(r) + "   ");
	        		T.setTextColor(Color.RED);
	        		}
	        	 }
		    		b1.setEnabled(false);
		            b2.setEnabled(false);
		            b3.setEnabled(false);
		            b4.setEnabled(false);
		            b5.setEnabled(false);
		            b6.setEnabled(false);
		            Blayout.removeView(MixButton);
		    	    Blayout.removeView(SubmitButton);
		    	    Blayout.removeView(BackButton);
		    	    CounterViews.removeView(ResolveButton);
		    	    CounterViews.addView(tv);
		    	    Blayout.addView(StartButton);
		    	    foundAnagrams.clear();
		    	    masked.clear();
		    	    allanagrams.clear();
		    	    StartButton.setText(activity.getString(R.string.restart));
		    	    running = 0;
		    	    if (lookup){
		    	    	for(int w=0;w<tvs.size();w++){
		    	    		TextView TVX = tvs.get(w);
		    	   		 	Rect r = getRawCoordinatesRect(TVX);
		    	   		 	tvrecs.add(r);
		    	   		 	}
		    	   		 main.setOnTouchListener(new OnTouchListener() {
		    		       	@Override
		    		       	public boolean onTouch(View v, MotionEvent event) {
		    		        final int action = event.getAction();
		    		        switch (action & MotionEvent.ACTION_MASK) {
		    		        case MotionEvent.ACTION_MOVE: {
		    		        	int xpos = (int) event.getRawX();
		    		            int ypos = (int) event.getRawY();
		    		            for(int i=0;i<tvs.size();i++){
		    		            	TextView T = tvs.get(i);
		    		            	if (tvrecs.get(i).contains(xpos,ypos)) {
		    		            		ViewGroup.LayoutParams params = tv.getLayoutParams();
		    		            		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		    		            		tv.setLayoutParams(params); 
		    		            		tv.setText(T.getText().toString().trim());
		    		            	}

		    		           }
		    		        break;
		    		        }
		    		        case MotionEvent.ACTION_UP: {
		    		            int xpos = (int) event.getRawX();
		    		            int ypos = (int) event.getRawY();
		    		            for(int z=0;z<tvs.size();z++){
		    		            	if (tvrecs.get(z).contains(xpos,ypos)) {
		    		            		TextView T = tvs.get(z);
		    		            		tv.setText("00:00");
		    		            		final String enDict = "http://en.wiktionary.org/wiki/" + T.getText().toString().toLowerCase().trim();
		    	   				    	   if(lang.equals("en")){
		    	   				    		   if (OnlineDict.equals("wiktionary.org")){
		    	   				    				   lookupPage = enDict;
		    	   				    		   }
		    	   				    		   if (OnlineDict.equals("dict.leo.org")){
		    	   				    				   lookupPage = "http://dict.leo.org/ende/index_de.html#/search=" + T.getText().toString().toLowerCase().trim() + "&searchLoc=0&resultOrder=basic&multiwordShowSingle=on";
		    	   				    		   }
		    	   				    		   }
		    	   				    	   if(lang.equals("it")){
		    	   				    		   if (OnlineDict.equals("wiktionary.org")){
		    	   				    				   lookupPage = "http://it.wiktionary.org/wiki/" + T.getText().toString().toLowerCase().trim();
		    	   				    		   }
		    	   				    		   if (OnlineDict.equals("www.grandidizionari.it")){
		    	   				    				   lookupPage = "http://www.grandidizionari.it/Dizionario_Italiano/parola/" + T.getText().charAt(0)+ "/" + T.getText().toString().toLowerCase().trim() + ".aspx?query=" + T.getText().toString().toLowerCase();
		    	   				    		   }
		    	   				    	   }
		    	   				    	   if(lang.equals("fr")){
		    	   				    		   if (OnlineDict.equals("wiktionary.org")){
		    	   				    				   lookupPage = "http://fr.wiktionary.org/wiki/" + T.getText().toString().toLowerCase().trim();
		    	   				    		   }
		    	   				    		   if (OnlineDict.equals("fr.thefreedictionary.com")){
		    	   				    				   lookupPage = "http://fr.thefreedictionary.com/" + T.getText().toString().toLowerCase().trim();
		    	   				    		   }
		    	   				    	   }
		    	   				    	   if(lang.equals("de")){
		    	   				    		   if (OnlineDict.equals("wiktionary.org")){
		    	   				    				   lookupPage = "http://de.wiktionary.org/wiki/" + T.getText().toString().toLowerCase().trim();
		    	   				    		   }
		    	   				    		   if (OnlineDict.equals("dict.leo.org")){
		    	   				    				   lookupPage = "http://dict.leo.org/ende/index_de.html#/search=" + T.getText().toString().toLowerCase().trim() + "&searchLoc=0&resultOrder=basic&multiwordShowSingle=on";
		    	   				    		   }
		    	   				    		   if (OnlineDict.equals("dict.tu-chemnitz.de")){
		    	   				    				   lookupPage = "http://dict.tu-chemnitz.de/dings.cgi?lang=de&service=deen&opterrors=0&optpro=0&query=" + T.getText().toString().trim();
		    	   				    		   }
		    	   				    	   }
		    		            		   if(lookupPage.length()>0){
		    		            		   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(lookupPage));
		    			   					startActivity(browserIntent);
		    		            		   } 		            		
		    		           	
		    		            	}
		    		            }
		    		            
		    		            break;
		    		        }
		    		        }
		    		        return true;
		    		       	}

		    		    });
		    	    		}else{
		    	    			return;
		    	    		}
		    	} 
		    });
		    }
			}
		            });
		BackButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            			// The play call runs only when sound is enabled and the sound loaded.
            			if(useSound && rclicksound != 0){
							soundPool.play(rclicksound, 1, 1, 0, 0, 1);
						}
            			// Acts only when one to six letters are picked, so clicked is non-empty
            			// too. For example, with word ["a","m"] and clicked [3,1], slot ts[1] is
            			// reset, button b1 is re-enabled and both last entries are removed.
            			if(word.size()>0 && word.size()<7){
            				int p = word.size()-1;
            				int b = clicked.size()-1;
            				int bb = clicked.get(b);
                            TextView T = (TextView) findViewById(ts[p]);
                            Button B = (Button) findViewById(bs[bb-1]);
                            B.setEnabled(true);
                            T.setText("_");
                            word.remove(p);
                            clicked.remove(b);
            				}
            		    }
            });
		// Appends the button's letter and its number 1, shows the letter in the next free slot and
		// disables the button. With six buttons each usable once per attempt, word.size() never
		// exceeds 6, so ts stays in range.
		b1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            			if(useSound && clicksound != 0){
							soundPool.play(clicksound, 1, 1, 0, 0, 1);
						}
            			word.add(b1.getText());
                        clicked.add(1);
            			TextView T = (TextView) findViewById(ts[word.size()-1]);
                        T.setText(b1.getText());
                        b1.setEnabled(false);
                        
            		    }
            });
		// b2 to b6 follow the same steps as b1, recording their own numbers 2 to 6.
		b2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            			if(useSound && clicksound != 0){
							soundPool.play(clicksound, 1, 1, 0, 0, 1);
						}
            			word.add(b2.getText());
                        clicked.add(2);
            			TextView T = (TextView) findViewById(ts[word.size()-1]);
                        T.setText(b2.getText());
                        b2.setEnabled(false);
                        
            		    }
            });
		b3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            			if(useSound && clicksound != 0){
							soundPool.play(clicksound, 1, 1, 0, 0, 1);
						}word.add(b3.getText());
                        clicked.add(3);
            			TextView T = (TextView) findViewById(ts[word.size()-1]);
                        T.setText(b3.getText());
                        b3.setEnabled(false);
                        
            		    }
            });
		b4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            			if(useSound && clicksound != 0){
							soundPool.play(clicksound, 1, 1, 0, 0, 1);
						}word.add(b4.getText());
                        clicked.add(4);
            			TextView T = (TextView) findViewById(ts[word.size()-1]);
                        T.setText(b4.getText());
                        b4.setEnabled(false);
                        
            		    }
             });
		b5.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            			if(useSound && clicksound != 0){
							soundPool.play(clicksound, 1, 1, 0, 0, 1);
						}word.add(b5.getText());
                        clicked.add(5);
            			TextView T = (TextView) findViewById(ts[word.size()-1]);
                        T.setText(b5.getText());
                        b5.setEnabled(false);
                        
            		    }
             });
		b6.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            			if(useSound && clicksound != 0){
							soundPool.play(clicksound, 1, 1, 0, 0, 1);
						}word.add(b6.getText());
                        clicked.add(6);
            			TextView T = (TextView) findViewById(ts[word.size()-1]);
                        T.setText(b6.getText());
                        b6.setEnabled(false);
                        
            		    }
             });
        // The letter slots, the clicked list and every button are reset whatever the result; word
        // is cleared last because checkWord and the point switch still need it.
        SubmitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	Context context = getApplicationContext();
            	int found = checkWord(word,allanagrams);
            	clicked.clear();
            	for (int i=0;i<ts.length;i++)
                	{
                    TextView T = (TextView) findViewById(ts[i]);
                    T.setText("_");
		    	    }
                b1.setEnabled(true);
    	        b2.setEnabled(true);
    	        b3.setEnabled(true);
    	        b4.setEnabled(true);
    	        b5.setEnabled(true);
    	        b6.setEnabled(true);
            	// A new find turns green and scores by length: 3 letters give 15, 4 give 20, 5
            	// give 25 and 6 give 35, while other lengths add 0. For example, finding "ami"
            	// from 0 points shows 0015. A repeated find or a non-word plays the crack sound
            	// and scores nothing.
            	if(found>-1){
            		if(foundAnagrams.indexOf(found)==-1){
                        TextView T = tvs.get(found);
                        T.setText(allanagrams.get(found) + "   ");
                        T.setTextColor(Color.GREEN);
                        if(useSound && bellsound != 0){
							soundPool.play(bellsound, 1, 1, 0, 0, 1);
						}
                		switch(word.size())
    		            {
    		            case 3:  points = points + 15;
    		                     break;
    		            case 4:  points = points + 20;
    		           			 break;
    		            case 5:  points = points + 25;
    			                 break;
    		            case 6:  points = points + 35;
    			                 break;
    		            }
    		            sc.setText(String.format("%04d", points));
    		            // The high score is saved right away, so it survives even if the round
    		            // never finishes.
    		            if(points>highscore){
    		                highscore = points;
    		                hs.setText(String.format("%04d", highscore));
    		                saveScore(context, highscore);
    		            	}
                		foundAnagrams.add(found);
            		}else{
            			if(useSound && crcksound != 0){
							soundPool.play(crcksound, 1, 1, 0, 0, 1);
						}
            		}
            		}else{
            			if(useSound && crcksound != 0){
							soundPool.play(crcksound, 1, 1, 0, 0, 1);
						}
            		}
            	word.clear();
            		    }
            });
        // Reshuffles the same letters, discards the current attempt and relabels all six buttons
        // enabled.
        MixButton.setOnClickListener(new OnClickListener() {     	
            public void onClick(View v) {
            			if(useSound && rclicksound != 0){
							soundPool.play(rclicksound, 1, 1, 0, 0, 1);
						}
                		Collections.shuffle(pw);
                		clicked.clear();
                		word.clear();
                		for (int i=0;i<ts.length;i++)
                    	{
                        TextView T = (TextView) findViewById(ts[i]);
                        T.setText("_");
            	    	}
                		// pw is empty until the first Start fills it, so the guard skips the
                		// relabeling before then.
                		if (pw.size()>0){
	                		for ( int q=0;q<bs.length;q++)
	            		    {
	            	        Button B = (Button) findViewById(bs[q]);
	            	    	Character l = pw.get(q);
	            	    	String d = l.toString();
	            	    	B.setText(d);
	            	    	B.setEnabled(true);
	                        }
            		    }
            	       }
            });
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Shown as an action button at all times; its click handler opens SettingsActivity.
	    MenuItem buttonSettings = menu.add("Settings");
	    buttonSettings.setIcon(R.drawable.settings_icon);
	    buttonSettings.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); 
	    buttonSettings.setOnMenuItemClickListener( new  MenuItem.OnMenuItemClickListener() {
	      @Override
		public boolean onMenuItemClick(MenuItem item) {
	            // launch settings activity	
	    	    Intent settingsIntent = new Intent(WordsActivity.this, SettingsActivity.class); 
	    	    startActivity(settingsIntent);
	        // Returning false leaves the click unconsumed, so the default menu handling still runs
	        // after the settings screen is started.
	        return false;
	      }
	    });
	    return true;
	  }
}
