/*
 * Stand-in for the host platform's APIs: records kept in memory by noun. create<X> stores the input
 * element and gives it <X>Key when absent, get<X>List returns <X>List with the stored <X> elements
 * matching the input's attributes, get<X>Details the first match, change<X> merges the input's
 * attributes into the record with the same <X>Key, delete<X> removes it; executeFlow hands back its
 * input. getUserHierarchy reads the user of the input's Loginid from the tables YFS_USER and
 * YFS_PERSON_INFO. Other API names are refused, as the platform refuses an unknown API.
 */
package com.pelmevel.interop.japi;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.pelmevel.interop.client.SystemEnv;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

class LocalApi implements YIFApi {

	private static final Pattern API = Pattern.compile("(create|change|delete|get)([A-Z]\\w*?)(List|Details)?");
	private final Map<String, List<YFCDocument>> records = new HashMap<String, List<YFCDocument>>();
	private final AtomicLong sequence = new AtomicLong();

	/**
	 * env is ignored here, so every caller reads and changes the same in-memory records and
	 * nothing is tied to a user or a transaction, whereas the platform runs each API within the
	 * environment's user and transaction.
	 */
	public synchronized Document invoke(YFSEnvironment env, String apiName, Document input) throws YFSException {
		if ("getUserHierarchy".equals(apiName)) {
			return getUserHierarchy(YFCDocument.getDocumentFor(input).getDocumentElement().getAttribute("Loginid"));
		}
		Matcher m = API.matcher(apiName);
		if (!m.matches() || "get".equals(m.group(1)) == (m.group(3) == null)) {
			throw error("UnknownApi", "No such API: " + apiName, "ApiName", apiName);
		}
		String noun = m.group(2);
		List<YFCDocument> stored = records.computeIfAbsent(noun, k -> new ArrayList<YFCDocument>());
		Map<String, String> attrs = input == null ? new HashMap<String, String>()
				: YFCDocument.getDocumentFor(input).getDocumentElement().getAttributes();
		if ("create".equals(m.group(1))) {
			YFCDocument record = copy(input);
			if (YFCCommon.isVoid(record.getDocumentElement().getAttribute(noun + "Key"))) {
				record.getDocumentElement().setAttribute(noun + "Key", String.format("%tY%<tm%<td%<tH%<tM%<tS%<tL%07d", new Date(), sequence.incrementAndGet()));
			}
			stored.add(record);
			return copy(record.getDocument()).getDocument();
		}
		if ("List".equals(m.group(3))) {
			YFCDocument out = YFCDocument.createDocument(noun + "List");
			for (YFCDocument record : stored) {
				if (matches(record, attrs)) {
					out.getDocument().getDocumentElement().appendChild(out.getDocument().importNode(record.getDocument().getDocumentElement(), true));
				}
			}
			return out.getDocument();
		}
		String key = noun + "Key";
		Map<String, String> criteria = "get".equals(m.group(1)) ? attrs : Collections.singletonMap(key, attrs.get(key));
		for (Iterator<YFCDocument> it = stored.iterator(); it.hasNext();) {
			YFCDocument record = it.next();
			if (matches(record, criteria)) {
				if ("delete".equals(m.group(1))) {
					it.remove();
					return input;
				}
				for (Map.Entry<String, String> attr : attrs.entrySet()) {
					record.getDocumentElement().setAttribute(attr.getKey(), attr.getValue());
				}
				return copy(record.getDocument()).getDocument();
			}
		}
		throw error("RecordNotFound", "No " + noun + " matches the input", key, attrs.get(key));
	}

	/**
	 * flowName and env are ignored and the input document itself is handed back, whereas the
	 * platform runs the named service flow and returns that flow's output.
	 */
	public Document executeFlow(YFSEnvironment env, String flowName, Document input) {
		return input;
	}

	/** An environment for the userId and progId of the input; the platform refuses one without a user. */
	public YFSEnvironment createEnvironment(Document envDoc) throws YFSException {
		YFCElement e = YFCDocument.getDocumentFor(envDoc).getDocumentElement();
		if (YFCCommon.isVoid(e.getAttribute("userId"))) {
			throw error("NoUser", "An environment needs a user", "progId", e.getAttribute("progId"));
		}
		return new SystemEnv(e.getAttribute("userId"), e.getAttribute("progId"));
	}

	/** An environment holds no resources here. */
	public void releaseEnvironment(YFSEnvironment env) {
	}

	private static Document getUserHierarchy(String loginId) throws YFSException {
		YCPContext ctx = new YCPContext(loginId, "getUserHierarchy");
		try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT U.USER_KEY, P.EMAILID FROM YFS_USER U"
				+ " LEFT JOIN YFS_PERSON_INFO P ON P.PERSON_INFO_KEY = U.CONTACTADDRESS_KEY"
				+ " WHERE U.LOGINID = ?")) {
			ps.setString(1, loginId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw error("UserNotFound", "No user has this Loginid", "Loginid", loginId);
				}
				YFCDocument out = YFCDocument.createDocument("User");
				YFCElement user = out.getDocumentElement();
				user.setAttribute("Loginid", loginId);
				user.setAttribute("UserKey", rs.getString("USER_KEY").trim());
				if (rs.getString("EMAILID") != null) {
					user.createChild("ContactPersonInfo").setAttribute("EMailID", rs.getString("EMAILID"));
				}
				return out.getDocument();
			}
		} catch (SQLException e) {
			throw error("DatabaseError", e.getMessage(), "Loginid", loginId);
		} finally {
			try {
				ctx.close();
			} catch (SQLException e) {
				YFCCommon.noop();
			}
		}
	}

	private static boolean matches(YFCDocument record, Map<String, String> attrs) {
		for (Map.Entry<String, String> attr : attrs.entrySet()) {
			if (attr.getValue() == null || !attr.getValue().equals(record.getDocumentElement().getAttribute(attr.getKey()))) {
				return false;
			}
		}
		return true;
	}

	private static YFCDocument copy(Document doc) {
		YFCDocument copy = YFCDocument.createDocument("copy");
		Element root = (Element) copy.getDocument().importNode(doc.getDocumentElement(), true);
		copy.getDocument().replaceChild(root, copy.getDocument().getDocumentElement());
		return copy;
	}

	private static YFSException error(String code, String description, String name, String value) {
		YFCException e = new YFCException(code, description);
		e.setAttribute(name, value);
		return new YFSException(e.getXMLErrorBuf());
	}
}
