/*
 * Stand-in for the host platform's YCPExtension: code contributed to a named extension point.
 */
package com.pelmevel.shared.ycp;

public interface YCPExtension {

	void contribute(YFSContext oEnv, String extensionPoint, Object context);
}
