package com.loopj.android.http;

/**
 * An interface indicating that the given object can return a valid JSON value.
 * 
 */
public interface JsonValueInterface {
	/**
	 * Returns a valid JSON escaped string value as bytes.
	 */
	public byte[] getEscapedJsonValue();
}
