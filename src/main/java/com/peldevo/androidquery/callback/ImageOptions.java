/*
 * Mutable holder of image-loading settings, read and written through public fields, with memory
 * and file caching both enabled by default.
 */
package com.peldevo.androidquery.callback;

import android.graphics.Bitmap;

public class ImageOptions {

	public int fallback;
	public int targetWidth;
	public boolean memCache = true;
	public boolean fileCache = true;
	public int round;
	public float anchor = Float.MAX_VALUE;
	public float ratio;
	public int animation;
	public Bitmap preset;
	public int policy;
}
