/*
 * Callbacks that HttpTask invokes on the UI thread once a fetch ends.
 */
package com.peldevo.gps.http;

public interface IHttpListener {

	public void onFailure();
	public void onSuccess();
}
