package com.ibm.sterling.afc.jwt.auth.usermapper;

import com.ibm.sterling.afc.jwt.auth.EndpointConfig;

/**
 * Maps the identity claims of a JWT to an internal login id. The setting userMapper of the
 * endpoint names the mapper class; without it the token's subject is the user.
 */
public abstract class PLTJWTUserMapperFactory {

	/** The login id, or null when no user matches. */
	public abstract String findInternalUser(UserMapping userMapping);

	/** A new mapper of the class the endpoint's settings name, or null when none is named. */
	public static PLTJWTUserMapperFactory getUserMapper(EndpointConfig endpoint) {
		String mapperClass = endpoint.getProperty("userMapper");
		if (mapperClass == null || mapperClass.trim().isEmpty()) {
			return null;
		}
		try {
			return (PLTJWTUserMapperFactory) Class.forName(mapperClass.trim()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new PLTJWTUserMappingException("Cannot create user mapper " + mapperClass, e);
		}
	}
}
