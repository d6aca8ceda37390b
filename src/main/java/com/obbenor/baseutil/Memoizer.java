package com.obbenor.baseutil;

/**
 * A {@code Computable} that caches the values of another one, built from the {@code Computable} it
 * caches. Subclasses hold the cache and compute through it.
 */
abstract class Memoizer<A, V> implements Computable<A, V> {

    public Memoizer(Computable<A, V> c) {
    }
}
