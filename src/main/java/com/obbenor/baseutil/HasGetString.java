/*
 * Declares one method through which an implementing type supplies a String.
 */
package com.obbenor.baseutil;

public interface HasGetString
{
    public String getString();
}
