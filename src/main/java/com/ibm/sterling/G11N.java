package com.ibm.sterling;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized texts: a key looked up in a resource bundle on the classpath (for example
 * "resources/afc", the file resources/afc.properties), in the default locale. A bundle or key that
 * is not there gives the key itself.
 */
public class G11N {

	public static String getString(String bundle, String key) {
		try {
			return ResourceBundle.getBundle(bundle).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
