package com.obbenor.baseutil;

import com.obbenor.woodstock.util.frame.SCIPropertyEncrypter;

import java.util.Properties;

/**
 * Provides a simple interface to access property values for objects.
 * 
 */
public interface ISCPropertyManager {
	/**Method setPropertyEncrypter
	 *
	 * @param aEncrypter
	 */
	public void setPropertyEncrypter(SCIPropertyEncrypter aEncrypter);

	/**Method addProperties
	 *
	 * @param aName
	 * @param aProperties
	 */
	public void addProperties(String aName, Properties aProperties);

	/**Method getProperty
	 *
	 * @param key
	 *
	 * @return String
	 */
	public String getProperty(String key);

	/**Method getProperty
	 *
	 * @param key
	 * @param aDefault
	 *
	 * @return String
	 */
	public String getProperty(String key, final String aDefault);

	/**Method getProperty
	 *
	 * @param prefix
	 * @param key
	 * @param aDefault
	 *
	 * @return String
	 */
	public String getProperty(final String prefix, String key, final String aDefault);

	/**Method getBooleanProperty
	 *
	 * @param key
	 * @param aDefault
	 *
	 * @return boolean
	 */
	public boolean getBooleanProperty(final String key, final boolean aDefault);

	/**Method getBooleanProperty
	 *
	 * @param prefix
	 * @param key
	 * @param aDefault
	 *
	 * @return boolean
	 */
	public boolean getBooleanProperty(final String prefix, String key, final boolean aDefault);

	/**Method getIntProperty
	 *
	 * @param key
	 * @param aDefault
	 *
	 * @return int
	 */
	public int getIntProperty(final String key, final int aDefault);

	/**Method getIntProperty
	 *
	 * @param prefix
	 * @param key
	 * @param aDefault
	 *
	 * @return int
	 */
	public int getIntProperty(final String prefix, String key, final int aDefault);

	/**Method getLongProperty
	 *
	 * @param key
	 * @param aDefault
	 *
	 * @return long
	 */
	public long getLongProperty(final String key, final long aDefault);

	/**Method getLongProperty
	 *
	 * @param prefix
	 * @param key
	 * @param aDefault
	 *
	 * @return long
	 */
	public long getLongProperty(final String prefix, String key, final long aDefault);

	/**Method setProperty
	 *
	 * @param key
	 * @param aValue
	 */
	public void setProperty(String key, String aValue);

	/**Method getProperties
	 *
	 * @return Properties
	 */
	public Properties getProperties();

	/**Method getProperties
	 *
	 * @param aName
	 *
	 * @return Properties
	 */
	public Properties getProperties(String aName);
}
