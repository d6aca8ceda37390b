/*
 * Handles one admin path: reloads the shared RestConfig, then writes its version id as a JSON
 * object; other paths end in 404 via ServletResponseException.
 */
package com.ibm.sterling.afc.restx;

import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONObject;

/**
 * Administration under /restadmin/: "reload" reads the configuration again and answers its new
 * version id.
 */
public class RestAdminResource {
	private final RestConfig cfg;

	public RestAdminResource(RestConfig cfg) {
		this.cfg = cfg;
	}

	public void service(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		// Path info must match exactly, so a trailing slash or a different case gives 404.
		if (!"/restadmin/reload".equals(req.getPathInfo())) {
			throw new ServletResponseException(HttpServletResponse.SC_NOT_FOUND);
		}
		// A failing reload throws before any output is written.
		cfg.reload();
		JSONObject ret = new JSONObject();
		ret.put("ConfigVersionId", cfg.getConfigVersionId());
		resp.setContentType("application/json");
		resp.setCharacterEncoding("UTF-8");
		try (Writer writer = new OutputStreamWriter(resp.getOutputStream(), "UTF-8")) {
			writer.write(ret.toString());
		}
	}
}
