package com.peldevo.androidquery.callback;

/**
 * Implementations get the raw response bytes and return an instance of the requested type.
 */
public interface Transformer {

	
	/**
	 * An additional transformation operation on a data type before passing to callback.
	 */		
	public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status);
}
