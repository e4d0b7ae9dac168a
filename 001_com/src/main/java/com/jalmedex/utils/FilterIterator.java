package com.jalmedex.utils;

import java.util.Iterator;

public abstract class FilterIterator implements Iterator {

	private final Iterator delegate;
	private Object current;
	// True while current holds an element that next() has not yet returned.
	private boolean pending;

	public abstract boolean accept(Object o);

	protected FilterIterator(Iterator delegate) {
		this.delegate = delegate;
		// Looks ahead during construction, so accept runs before a subclass constructor body has
		// set that subclass's fields.
		findNext();
	}

	public void remove() {
		if (pending)  throw new IllegalStateException("cannot remove after hasNext");
		delegate.remove();
	}

	public boolean hasNext() {
		// Null marks the end, so an accepted null element ends iteration.
		if (!pending)  findNext();
		return current != null;
	}

	public Object next() {
		if (!hasNext())  throw new IllegalStateException("no next");
		pending = false;
		return current;
	}

	/**
	 * Advances the iterator to the next accepted object (if any).
	 */
	private void findNext() {
		pending = true;
		while (delegate.hasNext()) {
			current = delegate.next();
			if (accept(current)) return;
		}
		current = null; // no more accepted objects
	}
}
