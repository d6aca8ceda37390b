/*
 * Checks a memoizer with a capacity of two. A repeated argument is served from the cache, and when
 * the cache is full the memoizer drops the least recently used key in access order or the first
 * inserted key in insertion order. A failure of the wrapped function comes back as
 * IllegalStateException and is not remembered.
 */
package com.obbenor.baseutil;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FixedSizeMemoizerTest {

    /**
     * Records each argument the wrapped function actually ran for, in order, so a cache hit shows
     * up as a missing entry.
     */
    private final List<Integer> computed = new ArrayList<Integer>();

    private FixedSizeMemoizer<Integer, String> memoizer(boolean accessOrder) {
        return new FixedSizeMemoizer<Integer, String>(arg -> {
            computed.add(arg);
            if (arg < 0) {
                throw new IllegalArgumentException("negative");
            }
            return "v" + arg;
        }, 2, accessOrder);
    }

    @Test
    void cachesValuesAndEvictsLeastRecentlyUsedInAccessOrder() throws Exception {
        FixedSizeMemoizer<Integer, String> m = memoizer(true);
        assertEquals("v1", m.compute(1));
        m.compute(2);
        m.compute(1);
        m.compute(3);
        assertEquals(List.of(1, 2, 3), computed);
        // Reading 1 again made it the most recent key, so adding 3 evicted 2. Computing 2
        // afterwards therefore runs the function a fourth time.
        assertEquals(List.of(1, 3), List.copyOf(m.cache.keySet()));
        m.compute(2);
        assertEquals(List.of(1, 2, 3, 2), computed);
    }

    @Test
    void evictsTheFirstInsertedInInsertionOrder() throws Exception {
        FixedSizeMemoizer<Integer, String> m = memoizer(false);
        m.compute(1);
        m.compute(2);
        m.compute(1);
        m.compute(3);
        // Without access order the second read of 1 changes nothing, so 1, the first key inserted,
        // is the one that 3 evicts.
        assertEquals(List.of(2, 3), List.copyOf(m.cache.keySet()));
    }

    @Test
    void failureIsRethrownAsIllegalStateAndNotCached() {
        FixedSizeMemoizer<Integer, String> m = memoizer(true);
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> m.compute(-1));
        assertTrue(e.getCause() instanceof IllegalArgumentException);
        // The second call runs the function again, which shows the failure was not cached.
        assertThrows(IllegalStateException.class, () -> m.compute(-1));
        assertEquals(List.of(-1, -1), computed);
    }
}
