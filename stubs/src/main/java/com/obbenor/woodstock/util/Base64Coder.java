/*
 * Stand-in for the host platform's Base64Coder: decodes base64url text, padded or not, as the
 * parts of a signed token are written.
 */
package com.obbenor.woodstock.util;

import java.util.Base64;

public class Base64Coder {

	public byte[] decode(byte[] encoded) {
		return Base64.getUrlDecoder().decode(encoded);
	}
}
