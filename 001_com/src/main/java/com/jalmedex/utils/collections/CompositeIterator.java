package com.jalmedex.utils.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of the first iterator, then over those of the second.
 * remove() acts on the iterator that returned the last element.
 */
public class CompositeIterator implements Iterator
{
	private final Iterator first;
	private final Iterator second;
	private Iterator last;

	public CompositeIterator(Iterator first, Iterator second)
	{
		this.first = first;
		this.second = second;
	}

	public boolean hasNext()
	{
		return first.hasNext() || second.hasNext();
	}

	public Object next()
	{
		if (first.hasNext()) {
			last = first;
		}
		else if (second.hasNext()) {
			last = second;
		}
		else {
			throw new NoSuchElementException();
		}
		return last.next();
	}

	public void remove()
	{
		if (last == null) {
			throw new IllegalStateException("next() has not been called");
		}
		last.remove();
	}
}
