/*
 * Stand-in for the host platform's YCPMultiSchemaHelper: a second context, on a connection of its
 * own, for the same user. The stand-in has a single schema, so there is no partition to release.
 */
package com.pelmevel.ycp.util;

import com.pelmevel.ycp.core.YCPContext;

public class YCPMultiSchemaHelper {

	public static class ConnectionHelper {

		/** [0] is a new YCPContext of the same user; it opens its own connection on first use. */
		public static Object[] getNewContext(YCPContext ctx, String caller) {
			return new Object[] { new YCPContext(ctx.getUserId(), caller) };
		}

		/** Releases the schema partition taken for the pair; with one schema there is none. */
		public static void removePartitionFromContext(Object[] pair, String caller) {
		}
	}
}
