package com.obbenor.baseutil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A {@code Computable} that caches the values of another one. Each argument is computed once, even when
 * several threads ask for it at the same time; a failed computation is not cached.
 */
class Memoizer<A, V> implements Computable<A, V> {

    private final ConcurrentMap<A, Future<V>> cache = new ConcurrentHashMap<A, Future<V>>();

    private final Computable<A, V> c;

    public Memoizer(Computable<A, V> c) {
        this.c = c;
    }

    public V compute(final A arg) throws InterruptedException {
        Future<V> f = cache.get(arg);
        if (f == null) {
            FutureTask<V> task = new FutureTask<V>(() -> c.compute(arg));
            f = cache.putIfAbsent(arg, task);
            if (f == null) {
                f = task;
                task.run();
            }
        }
        try {
            return f.get();
        } catch (ExecutionException e) {
            cache.remove(arg, f);
            throw new IllegalStateException("Failed to compute value", e.getCause());
        }
    }
}
