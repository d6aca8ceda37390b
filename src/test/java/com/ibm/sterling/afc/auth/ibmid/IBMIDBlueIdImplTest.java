/*
 * Checks how IBMIDBlueIdImpl.getUniqueID reads the caller subject: with a WSCredential among the
 * public credentials and an id_token in a Hashtable among the private ones it gives both ids, and
 * with either missing an empty map.
 */
package com.ibm.sterling.afc.auth.ibmid;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Map;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;

import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;

class IBMIDBlueIdImplTest {

    /**
     * Three dot-separated parts whose middle is a JSON payload in URL-safe Base64 without padding;
     * its uniqueSecurityName is the value the first test expects back.
     */
    private static final String ID_TOKEN = "eyJhbGciOiJSUzI1NiJ9."
            + Base64.getUrlEncoder().withoutPadding()
                    .encodeToString("{\"sub\":\"ana\",\"uniqueSecurityName\":\"ana~?>@example.com\"}".getBytes(StandardCharsets.UTF_8))
            + ".c2ln";

    private static Map<String, String> signIn(WSCredential credential, String idToken) throws Exception {
        Subject subject = new Subject();
        if (credential != null) {
            subject.getPublicCredentials().add(credential);
        }
        Hashtable<String, String> tokens = new Hashtable<String, String>();
        if (idToken != null) {
            tokens.put("id_token", idToken);
        }
        // The table is added even without an id_token, so the empty-map case tests a missing key
        // rather than a missing table.
        subject.getPrivateCredentials().add(tokens);
        WSSubject.setCallerSubject(subject);
        // Both arguments are null, so the result rests on the caller subject set just above.
        return new IBMIDBlueIdImpl().getUniqueID(null, null);
    }

    @Test
    void givesTheAccessIdAndTheTokensUniqueSecurityName() throws Exception {
        assertEquals(Map.of("accessid", "user:realm/ana", "uniqueSecurityName", "ana~?>@example.com"),
                signIn(new WSCredential("user:realm/ana"), ID_TOKEN));
    }

    @Test
    void givesAnEmptyMapWithoutTheTokenOrTheCredential() throws Exception {
        assertEquals(Map.of(), signIn(new WSCredential("user:realm/ana"), null));
        assertEquals(Map.of(), signIn(null, ID_TOKEN));
    }
}
