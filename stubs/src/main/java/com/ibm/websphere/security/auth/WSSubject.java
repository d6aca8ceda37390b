/*
 * Stand-in for the application server's WSSubject: the subject of the caller signed in on this
 * thread. The server (or whatever plays its part) sets it once it has authenticated the caller.
 */
package com.ibm.websphere.security.auth;

import javax.security.auth.Subject;

public class WSSubject {

	private static final ThreadLocal<Subject> callerSubject = new ThreadLocal<Subject>();

	public static Subject getCallerSubject() {
		return callerSubject.get();
	}

	public static void setCallerSubject(Subject subject) {
		callerSubject.set(subject);
	}
}
