/*
 * Static shortcuts that read table and attribute metadata by entity name or entity class through
 * the shared Schema instance; the first call loads every mapping.
 */
package com.ibm.sterling.afc.cassandra.meta;

import com.ibm.sterling.afc.cassandra.PLTCassandraConfiguration;
import com.pelmevel.yfc.dblayer.YFCEntity;

import java.util.Set;

public class SchemaUtils {

    public static String getColNameForAttr(String entityName, String attributeName) {
        return getTableDef(entityName).getAttrs().getAttributeDef(attributeName).colName();
    }

    public static AttributeDef getAttributeDefForColName(String entityName, String col) {
        return getTableDef(entityName).getAttrs().getAttributeDefForColName(col);
    }

    public static String getTableNameForEntity(String entityName) {
        return getTableDef(entityName).getTableName();
    }

    public static TableDef getTableDef(String entityName) {
        return Schema.getInstance().getTableDefForEntity(entityName);
    }

    public static boolean validateOnlyKeyAttributes(String entityName, Set<String> xmlNames) {
        // Set equality ignores order: key XML names {OrderNo, ShipNode} match a given {ShipNode,
        // OrderNo}, but adding any non-key name makes the result false.
        return getTableDef(entityName).getAttrs().keyXmlNames().equals(xmlNames);
    }

    public static <DbiT extends YFCEntity> TableDef getTableDef(Class<DbiT> dbi) {
        return Schema.getInstance().getTableDefForClass(dbi);
    }

    public static String getDefaultKeyspace() {
        // Used by TableDef when a mapping has no Keyspace attribute.
        return PLTCassandraConfiguration.getDefaultKeyspaceName();
    }
}
