/*
 * Holds shared String constants; four of them name error-related fields: code, more info,
 * description and unique exception id.
 */
package com.obbenor.baseutil;

public class SCConstants {
	public static final String ERROR_CODE = "ErrorCode";
	public static final String ERROR_MESSAGE = "ErrorRelatedMoreInfo";
	public static final String ERROR_DESCRIPTION = "ErrorDescription";
	public static final String ERROR_UNIQUE_ID = "ErrorUniqueExceptionId";
	public static final String UNKNOWN = "";
}
