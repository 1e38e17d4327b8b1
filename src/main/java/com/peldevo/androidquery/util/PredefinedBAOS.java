/*
 * Byte stream sized in advance so that a full buffer can skip copying.
 */
package com.peldevo.androidquery.util;

import java.io.ByteArrayOutputStream;

public class PredefinedBAOS extends ByteArrayOutputStream{

	public PredefinedBAOS(int size) {
		super(size);
	}
	
	public byte[] toByteArray() {
		// When the buffer is exactly full, the backing array itself is returned, so later writes
		// would be visible to the caller.
		if(count == buf.length){
			return buf;
		}
	    return super.toByteArray();
	}
}
