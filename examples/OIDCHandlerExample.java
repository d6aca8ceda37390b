/*
 * Puts on the thread what the server holds after an OIDC login, a caller subject with a credential
 * for the access id and a private table holding an id_token, then asks an OIDCHandler for the
 * caller's identity attributes and logs out.
 */
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;

import javax.security.auth.Subject;

import com.ibm.sterling.afc.auth.ibmid.IBMIDBlueIdImpl;
import com.ibm.sterling.afc.auth.ibmid.OIDCHandler;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;

/** The server's part of an OIDC login (a subject with a credential and an id_token), then the handler. */
public class OIDCHandlerExample {

    public static void main(String[] args) throws Exception {
        String accessId = args.length > 0 ? args[0] : "user:defaultRealm/jdoe";
        String claims = "{\"sub\":\"jdoe\",\"uniqueSecurityName\":\"" + (args.length > 1 ? args[1] : "jdoe@example.com") + "\"}";
        Base64.Encoder b64url = Base64.getUrlEncoder().withoutPadding();
        // Header and claims are base64url-encoded without padding and joined by dots into the
        // three-part compact form; the third part is a fixed string.
        String idToken = b64url.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64url.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2lnbmF0dXJl";

        Subject subject = new Subject();
        subject.getPublicCredentials().add(new WSCredential(accessId));
        Hashtable<String, String> tokens = new Hashtable<String, String>();
        tokens.put("id_token", idToken);
        subject.getPrivateCredentials().add(tokens);
        WSSubject.setCallerSubject(subject);

        OIDCHandler handler = new IBMIDBlueIdImpl();
        System.out.println(handler.getUniqueID(null, null));
        handler.logout(null, null);
    }
}
