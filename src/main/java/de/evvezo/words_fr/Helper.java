/*
 * Finds the dictionary words that can be spelled from the letters of a play word, using each
 * letter at most once, and loads word lists from app assets with one trimmed line per entry.
 */
package de.evvezo.words_fr;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class Helper {
	final ArrayList<String> getAllAnagrams(ArrayList<String> allwords, CharSequence playword) {
		ArrayList<String> anagrams = new ArrayList<String>();
		Iterator<String> i = allwords.iterator();
		String w;
		int p, length;
		char c;
		Character ch;
		boolean isNoAnagram;

		while (i.hasNext()) {
			// A fresh copy of the play word's letters is needed for each candidate because matched
			// letters are removed; with "aab", "aba" uses all three and is kept, while "bbb" fails
			// at its second b.
			ArrayList<Character> tmp = new ArrayList<Character>();
			for (int j = 0 ; j < playword.length(); j++) {
				ch = playword.charAt(j);
				tmp.add(ch);
			}
			w = i.next();
			isNoAnagram = false;
			for (int j = 0, l = w.length() ; j < l ; j++) {
				c = w.charAt(j);
				p = tmp.indexOf(c);
				if (p == -1) {
					isNoAnagram = true;
					j = 99;
				} else {
					tmp.remove(p);					
				}
			}
			// Repeated words are kept only once, in first-seen order.
			if ((!isNoAnagram) && (anagrams.indexOf(w) == -1)) {
				anagrams.add(w);
			}
		}
		return anagrams;
	}
	
	final ArrayList<String> readFileFromAssets(String filename, Context c) {
		int i = 0;
		ArrayList<String> words = new ArrayList<String>();
		try {
			// On an IOException the stack trace is printed and the lines read so far are returned,
			// possibly none.
			InputStream is = c.getAssets().open(filename);
			InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
			BufferedReader myReader = new BufferedReader(inputStreamReader);
			String aux = myReader.readLine();
			while (aux != null) {
				i++;
				words.add(aux.trim());
				aux = myReader.readLine();
			}
			myReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return words;
	}
}
