package app.util7;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import collections.CollectionHelper;

public final class ListCollector extends SequenceOps
{
	/** Copies every element of the sequence into a read-only list. */
	public static final <T> List<T> collect(final ItemSequence<? extends T> src)
	{
		// An empty sequence yields an empty list, which is still passed through optimizeReadOnly.
		final List<T> res = new ArrayList<>();
		for(final Iterator<? extends T> it = src.iterator(); it.hasNext();) res.add(it.next());
		return CollectionHelper.optimizeReadOnly(res);
	}
}
