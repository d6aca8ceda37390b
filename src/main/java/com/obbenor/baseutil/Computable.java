package com.obbenor.baseutil;

/**
 * An operation that computes a result, possibly taking a long time.
 *
 */
interface Computable<A, V> {
    /**
     * Compute a result and return it, or throw an exception if unable to do so.
     *
     * @param arg the input argument specifying the value to compute
     * @return the computed value
     * @throws InterruptedException if the computation was cancelled
     */
    V compute(A arg) throws InterruptedException;
}
