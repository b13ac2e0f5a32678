/*
 * Fetches a page's raw wiki text from the French Wiktionary's MediaWiki API over HTTP and pulls it
 * out of the JSON reply. prepareUserAgent is meant to run first with a Context, so that later
 * requests carry a User-Agent built from the package name and version. getPageContent builds the
 * query URL, reads the whole response body as UTF-8, then walks query → pages → first page → first
 * revision → "*". Failures while connecting or reading become ApiException, and a reply without
 * that structure becomes ParseException.
 */
package de.evvezo.words_fr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the wiki text of a page from the French Wiktionary's API.
 */
public class SimpleWikiHelper {
	private static final String PAGE_URL =
			"https://fr.wiktionary.org/w/api.php?action=query&prop=revisions&rvprop=content&format=json&titles=";
	/**
	 * Shared by every call; stays null until prepareUserAgent succeeds, and while null
	 * getPageContent sends no User-Agent header of its own.
	 */
	private static String userAgent;

	public static class ApiException extends Exception {
		public ApiException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	public static class ParseException extends Exception {
		public ParseException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Builds the User-Agent sent with each request from the package's name and version.
	 */
	public static void prepareUserAgent(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			userAgent = context.getString(R.string.template_user_agent, info.packageName, info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// On failure userAgent keeps its earlier value, which is null if no call has
			// succeeded, and requests then go out without the custom header.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the page's wiki text, with its templates expanded if asked.
	 */
	public static String getPageContent(String title, boolean expandTemplates) throws ApiException, ParseException {
		// Uri.encode percent-encodes the title so spaces or accented letters cannot break the
		// query string; for "eau" with expandTemplates true the URL ends in
		// "&titles=eau&rvexpandtemplates=1".
		String url = PAGE_URL + Uri.encode(title) + (expandTemplates ? "&rvexpandtemplates=1" : "");
		String response;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (userAgent != null) {
				connection.setRequestProperty("User-Agent", userAgent);
			}
			// A non-200 status is turned into an IOException so the single catch below wraps it,
			// like any network failure, into ApiException.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// All bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across two 4096-byte reads still decodes correctly.
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			response = out.toString("UTF-8");
		} catch (IOException e) {
			throw new ApiException("Could not read " + url, e);
		}
		try {
			JSONObject pages = new JSONObject(response).getJSONObject("query").getJSONObject("pages");
			// The pages object is keyed by page id; only its first key is used, which matches the
			// single title sent.
			JSONObject page = pages.getJSONObject(pages.keys().next());
			// A page without a revisions array, as for a title that does not exist, raises
			// JSONException here and so becomes ParseException.
			return page.getJSONArray("revisions").getJSONObject(0).getString("*");
		} catch (JSONException e) {
			throw new ParseException("No page text in the response for " + title, e);
		}
	}
}
