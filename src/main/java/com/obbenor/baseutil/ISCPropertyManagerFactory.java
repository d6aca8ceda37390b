package com.obbenor.baseutil;

/**
 * Contains, manages, creates and destroys SCIPropertyManagers used.  Implementations can be singleton or customer dependent. Each
 * customer will have it's own configuration file and properties.
 * 
 */
public interface ISCPropertyManagerFactory {
	/**Method getPropertyManager
	 *
	 * @param aCustomerId
	 *
	 * @return ISCPropertyManager
	 */
	public ISCPropertyManager getPropertyManager(String aCustomerId);
}
