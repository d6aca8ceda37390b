/*
 * Builds one JSON object from the configuration: a fixed list of route patterns plus the exposed
 * API names and exposed service names, written indented for reading.
 */
package com.ibm.sterling.afc.restx;

import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

/**
 * /api-docs: the routes RestServlet serves and the APIs and service flows this configuration
 * exposes, as JSON.
 */
public class RestDocResource {
	private final RestConfig cfg;

	public RestDocResource(RestConfig cfg) {
		this.cfg = cfg;
	}

	public void service(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		JSONArray routes = new JSONArray(new Object[] { "GET /{api} -> get{Api}List", "GET /{api}/{id} -> get{Api}Details",
				"GET /{api}/detail -> get{Api}Details", "POST /{api} -> create{Api}", "PATCH /{api}[/{id}] -> change{Api}",
				"DELETE /{api}/{id} -> delete{Api}", "POST /{api}/{id}/{verb} -> {verb}{Api}", "POST /op/{noun}/{verb} -> {verb}{Noun}",
				"POST /invoke/{apiName}", "POST /executeFlow/{flowName}" });
		// The PUT route is listed only when put.enabled is true or Y in any case; an absent
		// setting counts as false.
		if (cfg.getConfigParam("put.enabled", false)) routes.add("PUT /{api}[/{id}] -> change{Api}");
		JSONObject ret = new JSONObject();
		ret.put("routes", routes);
		// The filter keeps names in TreeSets, so both arrays come out sorted; an empty exposed
		// list gives an empty array.
		ret.put("apis", new JSONArray(cfg.getFilter().getExposedXAPIs().toArray()));
		ret.put("services", new JSONArray(cfg.getFilter().getExposedServices().toArray()));
		resp.setContentType("application/json");
		resp.setCharacterEncoding("UTF-8");
		try (Writer writer = new OutputStreamWriter(resp.getOutputStream(), "UTF-8")) {
			writer.write(ret.toString(2));
		}
	}
}
