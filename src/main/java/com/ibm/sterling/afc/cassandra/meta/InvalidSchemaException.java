/*
 * Checked exception raised while reading mapping files when a table or attribute definition is
 * incomplete.
 */
package com.ibm.sterling.afc.cassandra.meta;

public class InvalidSchemaException extends Exception {

    private static final long serialVersionUID = 4693266261934063170L;

    public InvalidSchemaException(String reason) {
        super(reason);
    }

}
