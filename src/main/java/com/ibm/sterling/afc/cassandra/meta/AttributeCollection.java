/*
 * Indexes a table's attribute definitions by attribute name, column name, XML name and relational
 * column name, and records which of them form the partition key and the clustering columns.
 * TableDef first calls addAll with every mapped attribute, then addPartitionKey and
 * addClusteringColumns with definitions it looked up here. After that, the lookup methods answer
 * name-to-column, column-to-type and key questions. The sets keys, keyCols and keyXmlNames are
 * shared by both key kinds, so they hold partition key entries first and clustering entries after
 * them.
 */
package com.ibm.sterling.afc.cassandra.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class AttributeCollection {

    /**
     * Insertion-ordered, so attributeDefs, attributes and columns list entries in the order they
     * were added; a repeated name replaces the value but keeps its first position.
     */
    private HashMap<String, AttributeDef> name_attr = new LinkedHashMap<>();
    private HashMap<String, AttributeDef> col_attr = new LinkedHashMap<>();

    private HashMap<String, String> relCol_CassCol = new HashMap<>();

    private HashMap<String, Class<?>> col_types = new HashMap<>();

    private Map<String, String> name_col = new HashMap<>();
    private Map<String, String> xmlName_col = new HashMap<>();
    private Map<String, String> col_xmlName = new HashMap<>();
    private Map<String, String> col_name = new HashMap<>();

    private LinkedHashSet<String> keys = new LinkedHashSet<>();
    private LinkedHashSet<String> keyXmlNames = new LinkedHashSet<>();
    private LinkedHashSet<String> keyCols = new LinkedHashSet<>();
    /**
     * A list rather than a map, so an XML name added twice appears twice in xmlNames().
     */
    private ArrayList<String> xmlNames = new ArrayList<>();

    private LinkedHashSet<AttributeDef> partitionKeyAttr = new LinkedHashSet<AttributeDef>();
    private LinkedHashSet<AttributeDef> clusteringColumnsDefs = new LinkedHashSet<AttributeDef>();
    private LinkedHashSet<String> partitionKey = new LinkedHashSet<String>();
    private LinkedHashSet<String> clusteringColumns = new LinkedHashSet<String>();

    /**
     * Every index is written from the same definition, so the lookups agree with each other;
     * adding a second definition with an existing name or column overwrites that entry in the
     * matching maps.
     */
    void add(AttributeDef attr) {
        name_attr.put(attr.name(), attr);
        col_attr.put(attr.colName(), attr);
        xmlNames.add(attr.xmlName());

        relCol_CassCol.put(attr.relColName(), attr.colName());

        col_types.put(attr.colName(), attr.type());

        name_col.put(attr.name(), attr.colName());
        xmlName_col.put(attr.xmlName(), attr.colName());
        col_xmlName.put(attr.colName(), attr.xmlName());

        col_name.put(attr.colName(), attr.name());
    }

    void addAll(Collection<AttributeDef> attrs) {
        for (AttributeDef attr : attrs) {
            add(attr);
        }
    }

    void addPartitionKey(LinkedHashSet<AttributeDef> partitionKey) {
        // Both key kinds write into the same keyCols, keys and keyXmlNames sets, so isKeyColumn
        // covers partition and clustering columns alike, and a column in both is kept once.
        addAll(partitionKey, partitionKeyAttr, this.partitionKey, keyCols, keys, keyXmlNames);
    }

    void addClusteringColumns(LinkedHashSet<AttributeDef> clusteringColumns) {
        addAll(clusteringColumns, clusteringColumnsDefs, this.clusteringColumns, keyCols, keys, keyXmlNames);
    }

    /**
     * Returns the live set rather than a copy, unlike getPartitionKeyColumns.
     */
    public LinkedHashSet<String> keys() {
        return keys;
    }

    public LinkedHashSet<String> keyCols() {
        return keyCols;
    }

    public List<AttributeDef> attributeDefs() {
        return new ArrayList<AttributeDef>(name_attr.values());
    }

    public List<String> attributes() {
        return new ArrayList<String>(name_attr.keySet());
    }

    public List<String> columns() {
        return new ArrayList<String>(col_attr.keySet());
    }

    public List<String> xmlNames() {
        return new ArrayList<String>(xmlNames);
    }

    /**
     * Adds each attribute of src to list and its names to the given name collections.
     */
    private void addAll(Collection<AttributeDef> src, Collection<AttributeDef> list, Collection<String> listNames,
            Collection<String> listColNames, Collection<String> listAttrNames, Collection<String> listAttrXMLNames) {
        for (AttributeDef attr : src) {
            list.add(attr);
            listNames.add(attr.name());
            listColNames.add(attr.colName());
            // Both listNames and listAttrNames receive the attribute name: the first is the
            // per-kind set, the second the set shared by both key kinds.
            listAttrNames.add(attr.name());
            listAttrXMLNames.add(attr.xmlName());
        }
    }

    public boolean isKeyColumn(String colName) {
        return keyCols.contains(colName);
    }

    /**
     * Only key columns count as searchable, so any non-key column returns false.
     */
    public boolean isSearchableColumn(String colName) {
        return isKeyColumn(colName);
    }

    public String getColNameForRelationalCol(String relCol) {
        return relCol_CassCol.get(relCol);
    }

    public Class<?> getTypeForColumn(String colName) {
        return col_types.get(colName);
    }

    public AttributeDef getAttributeDef(String attributeName) {
        return name_attr.get(attributeName);
    }

    public AttributeDef getAttributeDefForColName(String colName) {
        return col_attr.get(colName);
    }

    public LinkedHashSet<String> getPartitionKeyColumns() {
        return new LinkedHashSet<String>(partitionKey);
    }

    public LinkedHashSet<String> getClusteringColumns() {
        return new LinkedHashSet<String>(clusteringColumns);
    }

    public String getColForXMLName(String xmlName) {
        return xmlName_col.get(xmlName);
    }

    public String getXMLNameForCol(String col) {
        return col_xmlName.get(col);
    }

    public String getAttrForCol(String colName) {
        return col_name.get(colName);
    }

    public LinkedHashSet<String> keyXmlNames() {
        return keyXmlNames;
    }

    public String getColForAttr(String attr) {
        return name_col.get(attr);
    }

}
