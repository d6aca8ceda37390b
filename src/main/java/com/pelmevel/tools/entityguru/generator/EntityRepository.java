package com.pelmevel.tools.entityguru.generator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * The entity definitions by entity Name, read from the same classpath files as the truncate
 * script generator: each file named in /database/entities.txt (lines ending in .xml or .XML)
 * under /database/entities/, each Entity element of its root.
 */
public class EntityRepository {

	private final Map<String, Entity> entities = new HashMap<String, Entity>();
	private final Map<String, Entity> entitiesByTable = new HashMap<String, Entity>();

	public EntityRepository() throws IOException, SAXException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(EntityRepository.class.getResourceAsStream("/database/entities.txt")))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.endsWith(".xml") || line.endsWith(".XML")) {
					YFCDocument doc = YFCDocument.parse(EntityRepository.class.getResourceAsStream("/database/entities/" + line));
					for (YFCElement entity : doc.getDocumentElement().getChildren("Entity")) {
						Entity e = new Entity(entity);
						entities.put(entity.getAttribute("Name"), e);
						if (!entity.hasAttribute("Superclass")) {
							entitiesByTable.put(e.getTableName(), e);
						}
					}
				}
			}
		}
	}

	/** The entity of that name, or null. */
	public Entity getEntity(String entityName) {
		return entities.get(entityName);
	}

	/** The entity of that table (not a subclass entity sharing it), or null. */
	public Entity getEntityForTable(String tableName) {
		return entitiesByTable.get(tableName);
	}
}
