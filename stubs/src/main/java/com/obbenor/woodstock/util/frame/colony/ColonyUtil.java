/*
 * Stand-in for the host platform's ColonyUtil: whether the instance runs several schemas (colonies),
 * from the setting colony.enabled (Y or true); off when it is not set.
 */
package com.obbenor.woodstock.util.frame.colony;

import com.obbenor.woodstock.util.frame.Manager;

public class ColonyUtil {

	public static boolean isEnabled() {
		return Manager.getBooleanProperty("colony", "enabled", false);
	}
}
