/*
 * Proxy hook for a request callback: one method builds a java.net.Proxy, the other configures an
 * Apache HttpClient request and client directly.
 */
package com.peldevo.androidquery.callback;

import java.net.Proxy;

import org.apache.http.HttpRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class ProxyHandle {

	
	public abstract Proxy makeProxy(AbstractAjaxCallback<?, ?> cb);
	
	public abstract void applyProxy(AbstractAjaxCallback<?, ?> cb, HttpRequest request, DefaultHttpClient client);
}
