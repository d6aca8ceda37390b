/*
 * Holds one factory object of type V, built by reflection from a class name through its
 * no-argument constructor. setFactory replaces it at once, while getFactory builds it from the
 * default class on first use.
 */
package com.obbenor.baseutil;

class ServiceAdapter <V>
{
	V _theFactory = null;
	private String defaultClass;

	public ServiceAdapter(String defaultClass) {
		this.defaultClass = defaultClass;
	}

	public void setFactory(String className)
	{
	    @SuppressWarnings("unchecked")
        V factory;
	    try {
	        // The cast is unchecked, so a class that is not a V fails only where the caller uses
	        // the result.
	        factory = (V) Class.forName(className).newInstance();
                if (factory != null) _theFactory = factory;
        } catch (ClassNotFoundException e) {
            // Reflection failures are rethrown unchecked, and any factory set earlier stays in
            // place.
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * Default factory is created from the default class unless one is explicitely set.
	 */
	public V getFactory() {
		// Once a factory is set, the default class is never loaded; a null default returns null
		// here.
		if (_theFactory == null && defaultClass != null)
		{
		    try {
		        _theFactory = (V)Class.forName(defaultClass).newInstance();
		    } catch (Exception e) {
		        throw new RuntimeException(e);
		    }
		}
		return _theFactory;
	}
}
