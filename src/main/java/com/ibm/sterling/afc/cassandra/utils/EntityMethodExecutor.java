/*
 * Calls a no-argument method, chosen by name at run time, on a YFCEntity through reflection. Each
 * looked-up Method is cached by name in a shared concurrent map, so the lookup runs once per name.
 * Reflection failures reach the caller wrapped in RuntimeException.
 */
package com.ibm.sterling.afc.cassandra.utils;

import com.pelmevel.yfc.dblayer.YFCEntity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMethodExecutor {
	
	
	private static Map<String, Method> methodMap = new ConcurrentHashMap<String, Method>();

	public static Object runNoArgEntityMethod(String methodName, YFCEntity<?> entity) {
		try {
			// This unlocked check skips the synchronized lookup once a name is cached.
			// fetchAndCacheMethod checks again under the lock, so callers that race store only one
			// Method.
			if (!methodMap.containsKey(methodName)) {
				fetchAndCacheMethod(methodName);
			}
			return methodMap.get(methodName).invoke(entity);
		} catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	private static synchronized void fetchAndCacheMethod(String methodName) throws NoSuchMethodException,
			SecurityException {
		if (!methodMap.containsKey(methodName)) {
			Method method = YFCEntity.class.getDeclaredMethod(methodName, (Class<?>[]) null);
			if (!method.isAccessible())
				method.setAccessible(true);
			methodMap.put(methodName, method);
		}
	}
	
}
