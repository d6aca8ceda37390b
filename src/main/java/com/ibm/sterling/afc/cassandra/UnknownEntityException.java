/*
 * Checked exception thrown when SchemaUtils finds no TableDef for a DBI class.
 */
package com.ibm.sterling.afc.cassandra;

public class UnknownEntityException extends Exception {
  private static final long serialVersionUID = 7375133589585090853L;

  public UnknownEntityException(String message) {
    super(message);
  }
}
