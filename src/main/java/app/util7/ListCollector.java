package app.util7;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.sequences.Sequence;

public final class ListCollector
{
	/** Copies every element of the sequence into a read-only list. */
	public static final <T> List<T> collect(final Sequence<? extends T> src)
	{
		// An empty sequence yields an empty list, which is still made read-only.
		final List<T> res = new ArrayList<>();
		for(final Iterator<? extends T> it = src.iterator(); it.hasNext();) res.add(it.next());
		return Collections.unmodifiableList(res);
	}
}
