/*
 * Base parser with no-op hooks; subclasses can ask for extra headers and consume each fetched
 * document.
 */
package com.peldevo.gps.http;

import org.jsoup.nodes.Document;

public class HttpParser {

	public boolean isHeader() {
		return false;
	}
	
	public void onParser(Document doc) {
		
	}
}
