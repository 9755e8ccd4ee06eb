/*
 * Adds a byte limit, a running size total and a list of counted values to the reference cache.
 * remove subtracts sizeOf only when the value is still reachable and present in the list.
 */
package app.cache2;

import android.util.Log;

import app.util.AppUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class SizedCache<K, V> extends ReferenceCache<K, V>
{
	public final int maxSize;
	public int size = 0;
	public final List<V> list = Collections.synchronizedList(new LinkedList<>());

	/** @param maxSize Defined in bytes. */
	public SizedCache(final int maxSize) {
		this.maxSize = maxSize;
		// 0x1_000_000 is 16,777,216 bytes, or 16 MiB, which is the 16 shown in the warning.
		if(maxSize > 0x1_000_000) AppUtils.log(Log.WARN, null, "You set too large memory cache size (more than %1$d Mb)", 16);
	}

	public abstract int sizeOf(final V obj);

	@Override
	public void remove(final K key) {
		final V obj = super.get(key);
		if(obj != null && list.remove(obj)) {
			synchronized(this) {
				size -= sizeOf(obj);
			}
		}

		map.remove(key);
	}
}
