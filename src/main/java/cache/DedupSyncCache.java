/*
 * Wrapper that runs every operation on the delegate cache under this object's monitor and, on put,
 * first drops a stored key that the comparator calls equal to the new one.
 */
package cache;

import app.cache2.Cache;

import java.util.Collection;
import java.util.Comparator;

public class DedupSyncCache<K, V> implements Cache<K, V> {

    public final Cache<K, V> delegate;
    public final Comparator<K> comparator;

    public DedupSyncCache(Cache<K, V> src, Comparator<K> comparator) {
        this.delegate = src;
        this.comparator = comparator;
    }

    @Override
    public synchronized Collection<K> keys() {
        return delegate.keys();
    }

    @Override
    public synchronized void clear() {
        delegate.clear();
    }

    @Override
    public synchronized V get(K key) {
        return delegate.get(key);
    }

    @Override
    public synchronized boolean put(K key, V value) {
        K tmp = null;
        // Scans every key linearly, and when several keys match, the last one met wins. For
        // example, with a case-insensitive comparator, storing "A" and then putting "a" removes
        // "A" first.
        for (K storedKey : delegate.keys()) {
            if (comparator.compare(key, storedKey) == 0) {
                tmp = storedKey;
            }
        }
        delegate.remove(tmp);
        return delegate.put(key, value);
    }

    @Override
    public synchronized void remove(K key) {
        delegate.remove(key);
    }
}
