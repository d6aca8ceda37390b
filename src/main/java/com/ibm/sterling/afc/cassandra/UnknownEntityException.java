package com.ibm.sterling.afc.cassandra;

public class UnknownEntityException extends Exception {
  private static final long serialVersionUID = 7375133589585090853L;

  /**
   * Despite the parameter name, callers pass the full message text.
   */
  public UnknownEntityException(String tableName) {
    super(tableName);
  }
}
