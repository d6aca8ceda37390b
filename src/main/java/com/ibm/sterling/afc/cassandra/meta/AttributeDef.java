/*
 * Holds one entity attribute's mapping: its attribute, XML and relational column names, its Java
 * type from the entity metadata, and the target column name, which starts as the relational column
 * and can be replaced by the mapping's ColumnName.
 */
package com.ibm.sterling.afc.cassandra.meta;

import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityUtils;
import com.pelmevel.yfc.dom.YFCElement;

public class AttributeDef {

    private String name;
    private String columnName;
    private String relationalColumnName;
    private String xMLName;
    private Class<?> typeClass;

    public AttributeDef(Entity ownerEntity, Attribute attribute) {
        this.name = attribute.getName();
        this.relationalColumnName = attribute.getColumnName();
        // Starting equal means an attribute inherited without a MappedAttribute keeps its
        // relational column name.
        this.columnName = relationalColumnName;
        this.xMLName = attribute.getXMLName();
        this.typeClass = EntityUtils.getJavaTypeClass(ownerEntity, attribute);
    }

    /**
     * Overrides the column name when the mapping specifies one.
     */
    public void read(YFCElement mappedAttribute) {
        String colName = null;
        if ((colName = mappedAttribute.getAttribute("ColumnName")) != null) {
            this.columnName = colName;
        }
    }

    public String colName() {
        return columnName;
    }

    public String name() {
        return name;
    }

    /**
     * Called after read, so it fails only when neither the entity attribute nor the mapping
     * supplied a column name.
     */
    public void validate() throws InvalidSchemaException {
        if (columnName == null)
            throw new InvalidSchemaException("Column name must be specified");
    }

    @Override
    public String toString() {
        return name();
    }

    public String xmlName() {
        return this.xMLName;
    }

    public Class<?> type() {
        return typeClass;
    }

    public String relColName() {
        return this.relationalColumnName;
    }
    
}
