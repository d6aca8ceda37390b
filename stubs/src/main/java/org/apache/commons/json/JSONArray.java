/*
 * Stand-in for the JSON library the host platform ships (no registry serves it): a JSON array as a
 * list, parsed and printed through Gson.
 */
package org.apache.commons.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import com.google.gson.JsonElement;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONArray extends ArrayList {

	private static final long serialVersionUID = 1L;

	public JSONArray() {
	}

	public JSONArray(Object[] values) {
		super(Arrays.asList(values));
	}

	public JSONArray(String json) throws JSONException {
		JsonElement tree = JSONObject.parse(json);
		if (!tree.isJsonArray()) {
			throw new JSONException("A JSON array must begin with '['");
		}
		addAll((Collection) JSONObject.fromGson(tree));
	}

	@Override
	public String toString() {
		return toString(-1);
	}

	public String toString(int indent) throws JSONException {
		return JSONObject.print(this, indent);
	}
}
