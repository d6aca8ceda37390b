/*
 * Builds an identity map for the current WebSphere caller: the access id comes from the caller
 * subject's first public WSCredential, and the uniqueSecurityName claim comes from the id_token
 * held in the first private-credential Hashtable. getUniqueID drives the lookup and calls
 * getAttributeFromJWT to decode the token's middle segment as JSON, while logout does nothing.
 */
package com.ibm.sterling.afc.auth.ibmid;

import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;
import com.obbenor.woodstock.util.Base64Coder;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * 
 * OIDC Handler implementation for BlueID authentication.
 *
 */
public class IBMIDBlueIdImpl implements OIDCHandler {
	
	public static YFCLogCategory cat = YFCLogCategory.instance(IBMIDBlueIdImpl.class);

	// Custom logic for BlueID specific unique ID mapping
	@Override
	public HashMap<String, String> getUniqueID(HttpServletRequest req, HttpServletResponse res) throws Exception {
		Subject caller_subject = null;
		WSCredential caller_cred = null;
		HashMap<String, String> identity = null;
		try {
			identity = new HashMap<String, String>();
			caller_subject = WSSubject.getCallerSubject();
			// Takes the first WSCredential only; a subject with none makes next() throw, which the
			// catch below turns into an empty map.
			caller_cred = caller_subject.getPublicCredentials(WSCredential.class).iterator().next();
			Set<Hashtable> privateHTs = caller_subject.getPrivateCredentials(Hashtable.class);
			String idToken = null;
			if(privateHTs != null && privateHTs.size() > 0){
				idToken = (String)privateHTs.iterator().next().get("id_token");
			}
			// Both values are read before anything is put into the map, so a failure here or in
			// getAccessId leaves the map empty rather than half filled.
			String usn = this.getAttributeFromJWT(idToken, "uniqueSecurityName");
			String accessId = caller_cred.getAccessId();
			identity.put("accessid", accessId);
			identity.put("uniqueSecurityName", usn);
		} catch (Exception e) {
			// Failures are only logged at debug level, so the caller gets either both keys or an
			// empty map and must check for that.
			cat.debug(e.getLocalizedMessage());
		}
		return identity;
	}

	// Reads a claim from the base64-decoded payload of a three-part JWT.
	private String getAttributeFromJWT(String jwtStr, String attr) throws JSONException{
		JSONObject claims = null;
		StringTokenizer st = new StringTokenizer(jwtStr, ".");
		// Only a token with exactly three dot-separated parts is decoded; StringTokenizer skips
		// empty tokens, so "a..c" counts as two parts and yields null.
		if(st.countTokens() == 3){
			String str = st.nextToken();
			// The first token (the header) is discarded, and the second (the claims payload) is
			// kept.
			str = st.nextToken();
			byte[] encodedbyte = str.getBytes();
			Base64Coder coder = new Base64Coder();
			String decodedStr = new String(coder.decode(encodedbyte));
			claims = new JSONObject(decodedStr);
		}
		
		if(claims != null){
			// The claim is cast to String, so a non-string claim value throws here and ends up in
			// getUniqueID's catch.
			return (String)claims.get(attr);
		}
		
		return null;
	}
	
	// Nothing to do on logout.
	@Override
	public void logout(HttpServletRequest req, HttpServletResponse res) {}
}
