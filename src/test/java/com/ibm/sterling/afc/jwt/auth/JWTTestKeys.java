package com.ibm.sterling.afc.jwt.auth;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test support: key stores made with keytool in a temporary folder. "test-key" signs and the trust
 * store holds its certificate; "other-key", in a key store of its own, is not trusted.
 */
public class JWTTestKeys {

	public static final String PASSWORD = "test-pass";
	private static File dir;

	/** Makes the stores once and points the JWT settings at them, signing with test-key. */
	public static synchronized void install() throws Exception {
		if (dir == null) {
			dir = Files.createTempDirectory("jwt-keys").toFile();
			dir.deleteOnExit();
			genKey("test-key", "keys.jks");
			genKey("other-key", "other.jks");
			keytool("-exportcert", "-alias", "test-key", "-keystore", path("keys.jks"), "-storepass", PASSWORD,
					"-file", path("test-key.cer"));
			keytool("-importcert", "-noprompt", "-alias", "test-key", "-file", path("test-key.cer"),
					"-storetype", "JKS", "-keystore", path("trust.jks"), "-storepass", PASSWORD);
		}
		signWith("keys.jks", "test-key");
		System.setProperty("ycp.jwt.auth.trustStore", path("trust.jks"));
		System.setProperty("ycp.jwt.auth.trustStorePassword", PASSWORD);
	}

	public static void signWith(String keyStore, String alias) {
		System.setProperty("ycp.jwt.auth.keyStore", path(keyStore));
		System.setProperty("ycp.jwt.auth.keyStorePassword", PASSWORD);
		System.setProperty("ycp.jwt.auth.keyAlias", alias);
	}

	/** A token from createJWT for a User element with that login id and, when given, e-mail. */
	public static String token(String loginId, String email) throws Exception {
		YFCElement user = YFCDocument.createDocument("User").getDocumentElement();
		user.setAttribute("Loginid", loginId);
		if (email != null) {
			user.createChild("ContactPersonInfo").setAttribute("EMailID", email);
		}
		return PLTLJWTAuthenticationUtil.createJWT(user);
	}

	private static void genKey(String alias, String keyStore) throws Exception {
		keytool("-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + alias,
				"-storetype", "JKS", "-keystore", path(keyStore), "-storepass", PASSWORD, "-keypass", PASSWORD);
	}

	private static String path(String name) {
		File f = new File(dir, name);
		f.deleteOnExit();
		return f.getPath();
	}

	private static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/keytool");
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (p.waitFor() != 0) {
			throw new IllegalStateException("keytool failed: " + cmd);
		}
	}
}
