/*
 * Concrete callback type that binds the abstract callback's self-type parameter to itself.
 */
package com.peldevo.androidquery.callback;

public class AjaxCallback<T> extends AbstractAjaxCallback<T, AjaxCallback<T>>{	
	
}
