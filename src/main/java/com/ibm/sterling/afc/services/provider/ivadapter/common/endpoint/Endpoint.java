package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint;

import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;

/**
 * An {@link Endpoint} represents a Provider's IV Adapter I/F Endpoint. It
 * represents a receptor point for external system data. It is a {@link Function}
 * that is capable of dealing with a certain type of input.
 */
public interface Endpoint<I, O, E extends Exception>
    extends Function<I, O, E>
{}
