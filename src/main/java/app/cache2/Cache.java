package app.cache2;

import java.util.Collection;

/**
 * Key-value contract implemented by the reference-holding caches.
 */
public interface Cache<K, V>
{
	/** Get all the keys in cache. */
	Collection<K> keys();

	/** Clear all the objects in cache. */
	void clear();

	/** Get the object by the specified key. */
	V get(K key);

	/** Put the object by the specified key. */
	boolean put(K key, V value);

	/** Remove the object by the specified key. */
	void remove(K key);
}
