/*
 * Turns a free-text place query into search results using the platform Geocoder, and keeps them
 * for callers to read through getList and getErrorMessage. execute runs the lookup synchronously
 * on the calling thread, replaces the previous results and then notifies the listener.
 */
package com.peldevo.gps.parser;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.peldevo.gps.common.Common;
import com.peldevo.gps.http.IHttpListener;
import com.peldevo.gps.object.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class GoogleParser {

	private final int MAX_RESULT = 10;

	private static GoogleParser _instance;

	private final List<SearchItem> _items = new ArrayList<SearchItem>();
	private final Geocoder mGeocoder;
	private String errorMessage;

	public GoogleParser(Context context) {
		mGeocoder = new Geocoder(context);
	}

	public static GoogleParser getInstance(Context context) {
		if (_instance == null) {
			_instance = new GoogleParser(context);
		}
		return _instance;
	}

	/**
	 * The listener's onSuccess is called even when nothing was found or the geocoder threw.
	 * Callers tell the cases apart by a non-null error message, which is set whenever the list is
	 * empty.
	 */
	public void execute(IHttpListener listener, String url) {
		_items.clear();
		errorMessage = null;

		List<Address> list = null;

		try {
			list = mGeocoder.getFromLocationName(url, MAX_RESULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list != null) {
			for (Address addr : list) {
				_items.add(new SearchItem(url, toString(addr), addr.getLatitude(), addr.getLongitude()));
			}
		}

		if (_items.size() == 0) {
			errorMessage = "NOT FOUND ADDRESS";
		}
		listener.onSuccess();
	}

	private String toString(Address address) {
		StringBuilder sb = new StringBuilder();

		StringBuilder temp = new StringBuilder();
		// Address lines are joined without separators.
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			temp.append(address.getAddressLine(i));
		}
		if (Common.isKorea()) {
			// Drop the first and last words of a long address
			String[] sp = temp.toString().split(" ");
			// Example: the five-word address "A B C D E" becomes "B C D " with a trailing space.
			// With four or fewer words, the first five characters are cut instead, and a string of
			// five or fewer characters is kept whole.
			if (sp.length > 4) {
				for (int i = 1; i < sp.length - 1; i++) {
					sb.append(sp[i]).append(" ");
				}
			} else {
				sb.append(temp.length() > 5 ? temp.substring(5, temp.length()) : temp.toString());
			}
		} else {
			sb.append(temp);
		}
		return sb.toString();
	}

	public List<SearchItem> getList() {
		return _items;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
