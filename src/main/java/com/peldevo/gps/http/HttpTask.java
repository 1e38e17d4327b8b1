/*
 * Fetches a URL with Jsoup on a background thread, retrying after any exception, and lets the
 * parser read the document on that thread. It then reports success or failure to the listener on
 * the UI thread.
 */
package com.peldevo.gps.http;

import android.os.AsyncTask;

import com.peldevo.gps.log.Logger;

import java.net.URL;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HttpTask extends AsyncTask<URL, Integer, Document> {

	private IHttpListener  _listener;
	private HttpParser     _parser;
	
	public HttpTask(IHttpListener listener, HttpParser parser) {
		_listener = listener;
		_parser   = parser;
	}

	private final int RETRY_COUNT = 5;
	private final int RETRY_SLEEP = 1000;
	
	@Override
	protected Document doInBackground(URL... params) {
		int count = 0; Document doc = null;
		while (true) {
			try {
				Connection c = Jsoup.connect(params[0].toString()).ignoreContentType(true);
				// When the parser asks for headers, two client credential headers are sent with
				// the request.
				if (_parser != null && _parser.isHeader()) {
					c.header("X-Naver-Client-Id", "YOUR_NAVER_CLIENT_ID");
					c.header("X-Naver-Client-Secret", "YOUR_NAVER_CLIENT_SECRET");
				}
				
				doc = c.get();
				if (_parser != null && doc != null) {
					// An exception thrown by onParser is caught below like a network error, so the
					// whole fetch is retried.
					_parser.onParser(doc);
				}
				
				break;
			}
			catch (Exception e) {
				Logger.e(e);
				try {
					Thread.sleep(RETRY_SLEEP);
				} catch (InterruptedException e2) {
					
				}
			}
			
			// This is reached only after a failure, since success breaks earlier. count runs 0 to
			// 5, so a URL gets at most six attempts, each failure followed by a one-second pause.
			if (count++ >= RETRY_COUNT) {
				break;
			}
		}
		
		return doc;
	}

	@Override
	protected void onPostExecute(Document result) {
		if (_listener == null) {
			return;
		}
		
		if (result == null) {
			_listener.onFailure();
		}
		else {
			_listener.onSuccess();
		}
	}
}
