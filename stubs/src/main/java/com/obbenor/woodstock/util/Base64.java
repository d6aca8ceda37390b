/*
 * Stand-in for the host platform's Base64: decoding through the JDK's decoder.
 */
package com.obbenor.woodstock.util;

public class Base64 {

	public static byte[] decode(byte[] encoded) {
		return java.util.Base64.getDecoder().decode(encoded);
	}
}
