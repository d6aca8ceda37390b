package com.ibm.sterling.afc.restx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads Accept-style headers: comma-separated entries, in the order given, each a value with
 * ";name=value" parameters.
 */
public class HeaderUtil {

	public static AcceptValues getAcceptHeaders(HttpServletRequest req, String headerName) {
		List<MediaType> entries = new ArrayList<MediaType>();
		for (String header : Collections.list(req.getHeaders(headerName))) {
			for (String entry : header.split(",")) {
				if (!entry.trim().isEmpty()) entries.add(new MediaType(entry));
			}
		}
		return new AcceptValues(entries);
	}

	public static class AcceptValues {
		private final List<MediaType> entries;

		AcceptValues(List<MediaType> entries) {
			this.entries = entries;
		}

		public boolean isEmpty() {
			return entries.isEmpty();
		}

		/** The position of the first entry that the media type matches (also by * and type/*), or -1. */
		public int find(String mediaType) {
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).matches(mediaType.toLowerCase())) return i;
			}
			return -1;
		}

		/** A found entry that the client accepts, that is with a quality above 0. */
		public boolean isValid(int pos) {
			return pos >= 0 && pos < entries.size() && entries.get(pos).getQuality() > 0;
		}

		public MediaType get(int pos) {
			return entries.get(pos);
		}
	}

	public static class MediaType {
		private final String value;
		private final Map<String, String> params = new HashMap<String, String>();

		MediaType(String entry) {
			String[] parts = entry.split(";");
			value = parts[0].trim().toLowerCase();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				String name = (eq < 0 ? parts[i] : parts[i].substring(0, eq)).trim().toLowerCase();
				params.put(name, eq < 0 ? "" : parts[i].substring(eq + 1).trim());
			}
		}

		boolean matches(String mediaType) {
			return value.equals(mediaType) || value.equals("*/*")
					|| (value.endsWith("/*") && mediaType.startsWith(value.substring(0, value.length() - 1)));
		}

		double getQuality() {
			try {
				return params.containsKey("q") ? Double.parseDouble(params.get("q")) : 1;
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** The parameter as a number: ifAbsent when it is not given, ifNoValue when it has no (numeric) value. */
		public int getExt(String param, int ifAbsent, int ifNoValue) {
			String v = params.get(param);
			if (v == null) return ifAbsent;
			try {
				return Integer.parseInt(v);
			} catch (NumberFormatException e) {
				return ifNoValue;
			}
		}
	}
}
