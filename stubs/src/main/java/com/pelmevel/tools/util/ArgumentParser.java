/*
 * Stand-in for the host platform's ArgumentParser: "-NAME value" pairs of a command line.
 */
package com.pelmevel.tools.util;

import java.util.HashMap;
import java.util.Map;

public class ArgumentParser {

	private final Map<String, String> options = new HashMap<String, String>();

	public ArgumentParser(String[] args) {
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].startsWith("-")) {
				options.put(args[i].substring(1), args[++i]);
			}
		}
	}

	/** The values by option name, without the dash. */
	public Map getOptions() {
		return options;
	}
}
