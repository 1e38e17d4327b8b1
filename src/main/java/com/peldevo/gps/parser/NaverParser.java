/*
 * Builds local-search request URLs and parses the XML response into SearchItem results held for
 * getList. Each parse replaces the previous item list and resets errorMessage. errorMessage is
 * then filled from the response's error element only when no item was found. The base HttpParser's
 * onParser runs last, after both are set.
 */
package com.peldevo.gps.parser;

import com.peldevo.gps.http.HttpParser;
import com.peldevo.gps.object.SearchItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NaverParser extends HttpParser {

	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	private final String START = "1";
	private final String DISPLAY = "30";
	private final String SEARCH_URL = "https://openapi.naver.com/v1/search/local.xml?&start=%s&display=%s&query=%s";

	private static NaverParser _instance;

	private List<SearchItem> _items = new ArrayList<SearchItem>();
	private String errorMessage;

	public static NaverParser getInstance() {
		if (_instance == null) {
			_instance = new NaverParser();
		}
		return _instance;
	}

	/**
	 * The query is URL-encoded as UTF-8 and inserted after a fixed start of 1 and a page size of
	 * 30; if encoding fails, the raw text is used.
	 */
	public String getUrl(String url) {
		try {
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return String.format(SEARCH_URL, START, DISPLAY, url);
	}

	@Override
	public boolean isHeader() {
		return true;
	}

	@Override
	public void onParser(Document doc) {

		_items.clear();

		Elements elems = doc.select("item");

		for (Element elem : elems) {
			String title = elem.select("title").text();
			String address = elem.select("address").text();
			String mapy = elem.select("mapy").text();
			String mapx = elem.select("mapx").text();

			// Insert the decimal point into integer coordinates
			if (!mapy.contains(".") && mapy.length() > 2 && !mapx.contains(".") && mapx.length() > 3) {
				mapy = mapy.substring(0, 2) + "." + mapy.substring(2);
				mapx = mapx.substring(0, 3) + "." + mapx.substring(3);
			}

			_items.add(new SearchItem(title, address, Double.parseDouble(mapy), Double.parseDouble(mapx)));
		}

		errorMessage = "";

		if (_items.size() == 0) {
			elems = doc.select("error");
			// If several error elements exist, the last one's message is kept.
			for (Element elem : elems) {
				errorMessage = elem.select("message").text();
			}
		}
		super.onParser(doc);
	}

	public List<SearchItem> getList() {
		return _items;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
