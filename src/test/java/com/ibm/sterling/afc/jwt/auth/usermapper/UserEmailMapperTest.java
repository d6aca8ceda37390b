/*
 * Runs authenticateUser with UserEmailMapper chosen as the mapper, so the login id returned comes
 * from a database lookup of the token's e-mail claim rather than from its subject. Fixture rows
 * use keys starting JWTTEST_, are deleted before they are inserted once for the class and deleted
 * again after all tests; two users share one address so the ambiguous case can be tested.
 */
package com.ibm.sterling.afc.jwt.auth.usermapper;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.sterling.afc.jwt.auth.JWTTestKeys;
import com.ibm.sterling.afc.jwt.auth.PLTLJWTAuthenticationUtil;
import com.pelmevel.shared.ycp.YFSContext;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The e-mail claim mapped to its user through UserEmailMapper on PostgreSQL (tables of 20_users.sql). */
class UserEmailMapperTest {

	@BeforeAll
	static void users() throws Exception {
		JWTTestKeys.install();
		System.setProperty("ycp.jwt.auth.userMapper", UserEmailMapper.class.getName());
		// Deleting first clears rows left by an earlier run that stopped before cleanUp, which
		// would otherwise clash on the fixed keys.
		deleteRows();
		addUser("1", "jwttest_one", "one@jwttest.example");
		addUser("2", "jwttest_two", "shared@jwttest.example");
		addUser("3", "jwttest_three", "shared@jwttest.example");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		System.clearProperty("ycp.jwt.auth.userMapper");
		deleteRows();
	}

	@Test
	void theEmailClaimGivesItsUser() throws Exception {
		// The subject "someone" differs from the result, which shows the answer comes from the
		// e-mail claim.
		assertEquals("jwttest_one", PLTLJWTAuthenticationUtil.authenticateUser(JWTTestKeys.token("someone", "one@jwttest.example")));
	}

	@Test
	void anEmailOfNoUserIsRefused() throws Exception {
		// The subject is a real login id, yet an unknown address still fails, so the subject is
		// not used in its place.
		String token = JWTTestKeys.token("jwttest_one", "nobody@jwttest.example");
		assertThrows(PLTJWTUserMappingException.class, () -> PLTLJWTAuthenticationUtil.authenticateUser(token));
	}

	@Test
	void anEmailOfTwoUsersIsRefused() throws Exception {
		String token = JWTTestKeys.token("jwttest_two", "shared@jwttest.example");
		PLTJWTUserMappingException e = assertThrows(PLTJWTUserMappingException.class,
				() -> PLTLJWTAuthenticationUtil.authenticateUser(token));
		// The mapping exception wraps the lookup's own error, whose message is checked through
		// getCause.
		assertTrue(e.getCause().getMessage().startsWith("Found more than one users"), e.getCause().getMessage());
	}

	private static Connection connect() throws Exception {
		return YFSContext.openConnection();
	}

	private static void addUser(String n, String loginId, String email) throws Exception {
		// A person row is inserted before its user, whose CONTACTADDRESS_KEY points at it; n = "2"
		// gives keys JWTTEST_P2 and JWTTEST_U2.
		try (Connection c = connect();
				PreparedStatement person = c.prepareStatement("INSERT INTO YFS_PERSON_INFO (PERSON_INFO_KEY, EMAILID) VALUES (?, ?)");
				PreparedStatement user = c.prepareStatement("INSERT INTO YFS_USER (USER_KEY, LOGINID, CONTACTADDRESS_KEY) VALUES (?, ?, ?)")) {
			person.setString(1, "JWTTEST_P" + n);
			person.setString(2, email);
			person.executeUpdate();
			user.setString(1, "JWTTEST_U" + n);
			user.setString(2, loginId);
			user.setString(3, "JWTTEST_P" + n);
			user.executeUpdate();
		}
	}

	private static void deleteRows() throws Exception {
		// User rows are deleted before the person rows they point at.
		try (Connection c = connect()) {
			c.createStatement().executeUpdate("DELETE FROM YFS_USER WHERE USER_KEY LIKE 'JWTTEST_%'");
			c.createStatement().executeUpdate("DELETE FROM YFS_PERSON_INFO WHERE PERSON_INFO_KEY LIKE 'JWTTEST_%'");
		}
	}
}
