/*
 * Base for caches that hold values only through Reference objects built by createReference and
 * kept in a synchronized map. get returns null both for an absent key and for a value whose
 * reference has been cleared.
 */
package app.cache2;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ReferenceCache<K, V> implements Cache<K, V>
{
	public final Map<K, Reference<V>> map = Collections.synchronizedMap(new HashMap<>());

	@Override
	public Collection<K> keys() {
		return map.keySet();
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public V get(final K key) {
		final Reference<V> ref = map.get(key);
		return ref != null ? ref.get() : null;
	}

	@Override
	public boolean put(final K key, final V value) {
		map.put(key, createReference(value));
		// Always reports success and replaces any earlier reference for the key.
		return true;
	}

	/** Wraps the value into the reference kept by the cache. */
	public abstract Reference<V> createReference(final V obj);

	@Override
	public void remove(final K key) {
		map.remove(key);
	}
}
