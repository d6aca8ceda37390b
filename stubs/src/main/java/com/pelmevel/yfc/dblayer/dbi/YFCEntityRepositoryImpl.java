/*
 * Stand-in for the host platform's entity repository: hands out the project's own
 * EntityRepository, read once from the entity definition files on the classpath.
 */
package com.pelmevel.yfc.dblayer.dbi;

import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.util.YFCException;

public class YFCEntityRepositoryImpl {

	private static EntityRepository instance;

	public static synchronized EntityRepository getInstance() {
		if (instance == null) {
			try {
				instance = new EntityRepository();
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
		return instance;
	}
}
