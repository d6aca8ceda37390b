/*
 * Stand-in for the host platform's SCIPropertyEncrypter: the type a property manager is given to
 * decrypt its values; the project calls none of its members.
 */
package com.obbenor.woodstock.util.frame;

public interface SCIPropertyEncrypter {
}
