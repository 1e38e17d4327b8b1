/*
 * Starts background page fetches and copies JSON values into objects by reflection. execute checks
 * that a listener and a parser were given, turns the address into a URL and hands both to a new
 * HttpTask. HttpTask fetches on a background thread, passes the document to the parser and then
 * reports to the listener. jsonToObject fills each public field of an object from the JSON key
 * with the same name.
 */
package com.peldevo.gps.http;

import com.peldevo.gps.log.Logger;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class HttpManager {

	private static HttpManager _instance = null;
	public static HttpManager getInstance() {
		if (_instance == null) {
			_instance = new HttpManager();
		}
		return _instance;
	}
	
	public void execute(IHttpListener listener, HttpParser parser, String address) {
		if (listener == null) {
			Logger.w("not found listener!");
			return;
		}
		if (parser == null) {
			Logger.w("not found parser!");
			return;
		}
		try {
			// A malformed address is only logged and dropped, so neither listener callback ever
			// fires for it.
			new HttpTask(listener, parser).execute(new URL(address));
		} catch (MalformedURLException e) {			
			Logger.e(e);
			return;
		}
	}

	public static void jsonToObject(JSONObject jo, Object o) {
		if (jo == null || o == null) {
			Logger.i("object null pointer Exception!");
			return;		
		}
		
		Class<? extends Object> c = o.getClass();
		synchronized (o) {
			Field[] fields = c.getFields();
			for (Field f : fields) {
				String name = f.getName();
				Class<?> clazz = f.getType();
				
				// getFields returns public fields, including inherited ones. A field whose key is
				// missing or holds an unconvertible value throws inside this try, is logged and
				// skipped, and the loop goes on with the rest. Types other than String, int, long,
				// boolean, double and their boxed forms are only logged, never set.
				try {
					f.setAccessible(true);
					if (clazz.equals(String.class)) {
						f.set(o, jo.getString(name));
					} 
					else if ((clazz.equals(int.class) || clazz.equals(Integer.class))) {
						f.set(o, jo.getInt(name));
					} 
					else if ((clazz.equals(long.class) || clazz.equals(Long.class))) {
						f.set(o, jo.getLong(name));
					} 
					else if ((clazz.equals(boolean.class) || clazz.equals(Boolean.class))) {
						f.set(o, jo.getBoolean(name));
					} 
					else if ((clazz.equals(double.class) || clazz.equals(Double.class))) {
						f.set(o, jo.getDouble(name));
					}
					else {
						Logger.i("Set Other => FieldName : " + name + ", FieldType : " + clazz.getName());
					}
				}
				catch (Exception e) {
					Logger.e(e);
				}			
			}			
		}
	}
}
