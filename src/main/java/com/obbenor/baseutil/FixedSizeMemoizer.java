package com.obbenor.baseutil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides a simple implementation of {@code Computable} with the concept of caching values when requested.  The cache implentation uses
 * a {@code LinkedHashMap} based {@code Map} to provide efficient look-up of cached values.  The FixedSizeMemoizer uses a fixed sized cache.
 */
class FixedSizeMemoizer<A, V> extends Memoizer<A, V> {

    // Synchronized map is used because only ONE thread may access the Map at a time and we do not to simulataneous cleanup
    // and fetch operations.  A synchronized map is ideal for this simple usage.
    protected final Map<A, V> cache;

    /**
     * Kept as a field because compute is overridden here and calls the Computable directly.
     */
    private final Computable<A, V> c;


    /**
     * Construct an instance of {@code FixedSizeMemoizer} given a {@code Computable} to use for computation, the size of the cache and the order
     * of the cache.
     *
     * @param c the {@code Computable} to use for computed values missing from the cache.
     * @param cacheSize the size of the cache (represents the possible number of entries in the cache)
     * @param accessOrder the ordering mode - <tt>true</tt> for access-order, <tt>false</tt> for insertion-order
     */
    public FixedSizeMemoizer(Computable<A, V> c, final int cacheSize, final boolean accessOrder) {
        super(c);

        this.c = c;

        // With accessOrder true, a get moves its key to the young end, giving least-recently-used
        // eviction. With false, eviction follows insertion order.
        cache = Collections.synchronizedMap(new LinkedHashMap<A, V>(cacheSize, 0.75f, accessOrder) {
            private static final long serialVersionUID = 1L;

            protected boolean removeEldestEntry(Map.Entry<A, V> eldest) {
                // put calls this after inserting, so size() already counts the new entry. With
                // cacheSize 2, the third distinct put makes size 3 and the eldest is dropped.
                return FixedSizeMemoizer.this.removeEldestEntry(eldest, size(), cacheSize);
            }
        });
    }


    /**
     * Collections.synchronizedMap locks on the map itself, so this block and every cache.get share
     * one lock. While a value is computed, lookups of all keys wait.
     */
    public V compute(A arg) throws InterruptedException {
        V ret = null;

        ret = cache.get(arg);
        if (null == ret) {
            // Synchronize the write to the cache to ensure that the thread actually places
            // a value in the cache
            synchronized (cache) {
                // Even though we check prior to this, we again check because we may have
                // lost the lock contention and we dont want to calculate the value twice.
                ret = cache.get(arg);
                // Null results are never stored, so a key that computes to null is recomputed on
                // every call.
                if (null == ret) {
                    // Use a try-catch block to ensure that an exception is not swallowed.  It gets re-thrown.
                    try {
                        // Every exception but InterruptedException, which passes through, is
                        // wrapped in IllegalStateException.
                        ret = c.compute(arg);
                    } catch (InterruptedException e) {
                        throw e;
                    } catch (Exception e) {
                        // If an exception occured, then travel back up the call-stack
                        throw new IllegalStateException("Failed to compute value", e);
                    }
                    // place the value in the cache if it is not null
                    if (null != ret) {
                        cache.put(arg, ret);
                    }
                }
            }
        }

        return ret;
    }


    /**
     * @see LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
     */
    public boolean removeEldestEntry(Map.Entry<A, V> eldest, int currentSize, int cacheSize) {
        // Evict the eldest entry once the cache grows past cacheSize
        return (currentSize > cacheSize);
    }
}
