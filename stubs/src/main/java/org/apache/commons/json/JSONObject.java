/*
 * Stand-in for the JSON library the host platform ships (no registry serves it): a JSON object as a
 * map, parsed and printed through Gson.
 */
package org.apache.commons.json;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

/**
 * A HashMap that parses and prints through Gson. parse wraps Gson's parse error in JSONException,
 * and fromGson turns the tree into nested JSONObject, JSONArray, Boolean, Number, String or null
 * values. toGson and print go back the other way, writing nulls and leaving HTML characters
 * unescaped.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONObject extends HashMap {

	private static final long serialVersionUID = 1L;

	private static final Gson printer = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	public JSONObject() {
	}

	public JSONObject(Map map) {
		super(map);
	}

	public JSONObject(String json) throws JSONException {
		JsonElement tree = parse(json);
		if (!tree.isJsonObject()) {
			throw new JSONException("A JSON object must begin with '{'");
		}
		putAll((Map) fromGson(tree));
	}

	public Iterator keys() {
		return keySet().iterator();
	}

	public Object opt(String key) {
		return get(key);
	}

	public String optString(String key, String defaultValue) {
		Object value = get(key);
		return value == null ? defaultValue : value.toString();
	}

	public boolean has(String key) {
		return containsKey(key);
	}

	public int length() {
		return size();
	}

	/** The value under the key when it is an object, else null. */
	public JSONObject getJSONObject(String key) {
		Object value = get(key);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	public static String[] getNames(JSONObject obj) {
		return (String[]) obj.keySet().toArray(new String[obj.size()]);
	}

	@Override
	public String toString() {
		return toString(-1);
	}

	/** The object as JSON text, indented by the given number of spaces, or compact when negative. */
	public String toString(int indent) throws JSONException {
		return print(this, indent);
	}

	static JsonElement parse(String json) {
		try {
			return JsonParser.parseString(json);
		} catch (JsonParseException e) {
			throw new JSONException(e);
		}
	}

	static Object fromGson(JsonElement e) {
		if (e.isJsonObject()) {
			JSONObject obj = new JSONObject();
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
				obj.put(entry.getKey(), fromGson(entry.getValue()));
			}
			return obj;
		}
		if (e.isJsonArray()) {
			JSONArray arr = new JSONArray();
			for (JsonElement item : e.getAsJsonArray()) {
				arr.add(fromGson(item));
			}
			return arr;
		}
		if (e.isJsonNull()) {
			return null;
		}
		JsonPrimitive p = e.getAsJsonPrimitive();
		// Numbers stay as Gson's own Number object, so a cast to Integer, Long or Double fails on
		// them.
		return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? p.getAsNumber() : p.getAsString();
	}

	static JsonElement toGson(Object value) {
		if (value instanceof Map) {
			JsonObject obj = new JsonObject();
			for (Object entry : ((Map) value).entrySet()) {
				obj.add(String.valueOf(((Map.Entry) entry).getKey()), toGson(((Map.Entry) entry).getValue()));
			}
			return obj;
		}
		if (value instanceof Iterable) {
			JsonArray arr = new JsonArray();
			for (Object item : (Iterable) value) {
				arr.add(toGson(item));
			}
			return arr;
		}
		if (value == null) {
			return JsonNull.INSTANCE;
		}
		if (value instanceof Number) {
			return new JsonPrimitive((Number) value);
		}
		if (value instanceof Boolean) {
			return new JsonPrimitive((Boolean) value);
		}
		return new JsonPrimitive(value.toString());
	}

	static String print(Object value, int indent) {
		StringWriter out = new StringWriter();
		JsonWriter writer = new JsonWriter(out);
		if (indent >= 0) {
			writer.setIndent(" ".repeat(indent));
		}
		printer.toJson(toGson(value), writer);
		return out.toString();
	}
}
