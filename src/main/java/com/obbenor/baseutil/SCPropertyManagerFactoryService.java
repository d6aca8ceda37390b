/*
 * Lazily creates one shared instance wrapping a ServiceAdapter, through which callers either name
 * a property-manager factory class or get one built from the default class name.
 */
package com.obbenor.baseutil;

public class SCPropertyManagerFactoryService {

	private ServiceAdapter<ISCPropertyManagerFactory> adapter;

	private SCPropertyManagerFactoryService () {
		// This default class is loaded only if getFactory runs before any factory is set.
		adapter = new ServiceAdapter<ISCPropertyManagerFactory>("com.obbenor.woodstock.util.frame.SCIPropertyManagerFactory");
	}

	static private SCPropertyManagerFactoryService _instance;
	static public SCPropertyManagerFactoryService getInstance () {
		if (_instance == null) {
			_instance = new SCPropertyManagerFactoryService();
		}
		return _instance;
	}

	public void setFactory(String className) {
		adapter.setFactory(className);
	}

	public ISCPropertyManagerFactory getFactory () {
		return adapter.getFactory();
	}
}
