/*
 * Returns its input unchanged and throws nothing, so it works as a no-op step in a function chain.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.function.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;

public class IdentityFunction<I> implements Function<I,I,RuntimeException> {
	@Override public I execute(final I input) { return input; }
	@Override public String toString() { return "Identity Function(NOP)"; }
}
