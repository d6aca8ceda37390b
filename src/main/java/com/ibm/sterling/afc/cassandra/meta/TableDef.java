/*
 * Builds one table definition from a MappedEntity element. readTableInfo resolves the entity and
 * the table and keyspace names, readAttributeInfo collects the mapped attributes into the
 * AttributeCollection, and readKeyInfo marks key columns among them. The order is required, since
 * attribute reading needs the entity and key reading looks up attributes already collected. Any
 * missing or unresolvable part raises InvalidSchemaException, so a constructed TableDef always has
 * an entity and at least one partition key attribute.
 */
package com.ibm.sterling.afc.cassandra.meta;

import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class TableDef {

    private static YFCLogCategory log = YFCLogCategory.instance(TableDef.class);

    private String entityName;
    private Entity entity;
    private String relTableName;
    private String tableName;
    private String keyspace;
    private AttributeCollection ac = new AttributeCollection();

    public String getMappedEntityName() {
        return this.entityName;
    }

    public String getRelationalTableName() {
        return this.relTableName;
    }

    public String getTableName() {
        return this.tableName;
    }

    public String getKeyspace() {
        return keyspace;
    }

    public AttributeCollection getAttrs() {
        return ac;
    }

    public TableDef(EntityRepository _entityRepo, YFCElement mappingDef) throws InvalidSchemaException {
        validateAndInitialize(_entityRepo, mappingDef);
    }

    private void validateAndInitialize(EntityRepository _entityRepo, YFCElement mappingDef) throws InvalidSchemaException {
        readTableInfo(_entityRepo, mappingDef);
        readAttributeInfo(_entityRepo, mappingDef);
        readKeyInfo(mappingDef);
    }

    private void readKeyInfo(YFCElement mappingDef) throws InvalidSchemaException {
        YFCElement partitionKeyElem = mappingDef.getChildElement("PartitionKey");
        if (partitionKeyElem == null) {
            throw new InvalidSchemaException("No 'PartitionKey' definition found for cassandra table: " + getTableName());
        }
        ac.addPartitionKey(parseAttributeList(partitionKeyElem, "Provide a valid name for attributes defined under 'PartitionKey' for table: " + getTableName()));
        // An empty PartitionKey element, or one with no Attribute children, yields an empty set
        // and fails here; ClusteringColumns may be absent or empty.
        if (ac.getPartitionKeyColumns().size() == 0) {
            throw new InvalidSchemaException("Provide one or more attribute details under 'PartitionKey' for table: " + getTableName());
        }
        YFCElement clusteringColumnsElem = mappingDef.getChildElement("ClusteringColumns");
        if (clusteringColumnsElem != null) {
            ac.addClusteringColumns(
                    parseAttributeList(clusteringColumnsElem, "Provide a valid name for attributes defined under 'ClusteringColumns' for table: " + getTableName()));
        }
    }

    /**
     * Resolves each child Attribute element by name to an already read attribute definition.
     */
    private LinkedHashSet<AttributeDef> parseAttributeList(YFCElement attributeParent, String errStr) throws InvalidSchemaException {
        String name = null;
        LinkedHashSet<AttributeDef> retval = new LinkedHashSet<>();
        AttributeDef attributeDef = null;
        for (YFCElement attributeElem : attributeParent.getChildren("Attribute")) {
            // Key attributes must name attributes already mapped, so naming an excluded or
            // unmapped attribute fails with errStr; a name listed twice is kept once by the set.
            if ((name = attributeElem.getAttribute("Name")) != null && (attributeDef = ac.getAttributeDef(name)) != null) {
                retval.add(attributeDef);
            } else {
                throw new InvalidSchemaException(errStr);
            }
        }
        return retval;
    }

    private void readAttributeInfo(EntityRepository _entityRepo, YFCElement mappingDef) throws InvalidSchemaException {
        // Linked so that inherited attributes keep the entity's order and attributes mapped only
        // explicitly follow them in document order.
        HashMap<String, AttributeDef> attributesByName = new LinkedHashMap<>();
        YFCElement mappedAttributes = mappingDef.getChildElement("MappedAttributes");
        YFCElement inheritAll = mappedAttributes.getChildElement("InheritAll");
        if (inheritAll != null) {
            Set<String> exclusions = new HashSet<String>() {
                private static final long serialVersionUID = 9037262265225947179L;

                {
                    if (inheritAll.hasAttribute("Excludes")) {
                        // The pattern splits on commas with any surrounding spaces, so "A , B,C"
                        // gives A, B and C.
                        addAll(Arrays.asList(inheritAll.getAttribute("Excludes").split("[ ]*,[ ]*")));
                    }
                    for (YFCElement exclude : inheritAll.getChildren("Exclude")) {
                        add(exclude.getAttribute("Name"));
                    }
                }
            };
            // Exclusions only affect inheritance; a MappedAttribute naming an excluded attribute
            // still adds it below.
            for (Attribute attribute : entity.allAttributes()) {
                if (exclusions.contains(attribute.getName()))
                    continue;
                attributesByName.put(attribute.getName(), new AttributeDef(entity, attribute));
            }
        }
        for (YFCElement mappedAttribute : mappedAttributes.getChildren("MappedAttribute")) {
            String attributeName = mappedAttribute.getAttribute("Name");
            if (entity.getAttribute(attributeName) == null) {
                throw new InvalidSchemaException("Attribute '" + attributeName + "' not defined in RDBMS entity definition");
            }
            // An inherited definition is reused, so the mapping only overrides its column name
            // instead of replacing the definition.
            if (!attributesByName.containsKey(attributeName)) {
                attributesByName.put(attributeName, new AttributeDef(entity, entity.getAttribute(attributeName)));
            }
            AttributeDef attr = attributesByName.get(attributeName);
            // read runs before validate, so a definition whose column name is still null after the
            // override is rejected.
            attr.read(mappedAttribute);
            attr.validate();
        }
        // Added in map order, which becomes the order of columns() and attributeDefs().
        ac.addAll(attributesByName.values());
    }

    private void readTableInfo(EntityRepository _entityRepo, YFCElement mappingDef) throws InvalidSchemaException {
        // EntityName is required and selects the entity whose attributes and table name the rest
        // of this definition uses.
        entityName = mappingDef.removeAttribute("EntityName");
        if (entityName == null) {
            throw new InvalidSchemaException("EntityName is mandatory");
        }
        entity = _entityRepo.getEntity(entityName);
        if (entity == null) {
            throw new InvalidSchemaException("Entity with name '" + entityName + "' could not be found.");
        }
        // The relational name always comes from the entity, while the target table name falls back
        // to it only when TableName is absent.
        relTableName = entity.getTableName();
        if ((tableName = mappingDef.getAttribute("TableName")) == null) {
            tableName = entity.getTableName();
        }
        if ((keyspace = mappingDef.getAttribute("Keyspace")) == null) {
            keyspace = SchemaUtils.getDefaultKeyspace();
        }
    }

}
