package com.ibm.sterling.afc.restx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Content codings: the one a client accepts for the response body (Accept-Encoding), and the one a
 * request body comes in (Content-Encoding). gzip, deflate and identity are known.
 */
public class EncodingUtil {

	public enum Encoding {
		IDENTITY(null), GZIP("gzip"), DEFLATE("deflate");

		private final String httpName;

		Encoding(String httpName) {
			this.httpName = httpName;
		}

		/** The Content-Encoding value, null for identity. */
		public String getHttpName() {
			return httpName;
		}
	}

	/** gzip or deflate, whichever Accept-Encoding lists first and accepts, else identity. */
	public static Encoding getOutputEncoding(HttpServletRequest req) {
		HeaderUtil.AcceptValues values = HeaderUtil.getAcceptHeaders(req, "Accept-Encoding");
		int gzip = values.find("gzip");
		int deflate = values.find("deflate");
		if (values.isValid(gzip) && (!values.isValid(deflate) || gzip < deflate)) return Encoding.GZIP;
		return values.isValid(deflate) ? Encoding.DEFLATE : Encoding.IDENTITY;
	}

	public static OutputStream getOutputStream(Encoding encoding, HttpServletResponse resp) throws IOException {
		OutputStream out = resp.getOutputStream();
		if (encoding == Encoding.GZIP) return new GZIPOutputStream(out);
		if (encoding == Encoding.DEFLATE) return new DeflaterOutputStream(out);
		return out;
	}

	public static InputStream getInputStream(HttpServletRequest req) throws IOException {
		String coding = req.getHeader("Content-Encoding") == null ? "" : req.getHeader("Content-Encoding").trim().toLowerCase();
		InputStream in = req.getInputStream();
		if (coding.equals("gzip") || coding.equals("x-gzip")) return new GZIPInputStream(in);
		if (coding.equals("deflate")) return new InflaterInputStream(in);
		return in;
	}

	/** The decoded body as text in the request's character encoding, UTF-8 when none is given. */
	public static String getInputString(HttpServletRequest req) throws IOException {
		Charset charset = req.getCharacterEncoding() == null ? StandardCharsets.UTF_8 : Charset.forName(req.getCharacterEncoding());
		try (InputStream in = getInputStream(req)) {
			return new String(in.readAllBytes(), charset);
		}
	}
}
