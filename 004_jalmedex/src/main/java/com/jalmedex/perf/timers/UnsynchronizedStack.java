package com.jalmedex.perf.timers;

import java.util.LinkedList;

/**
 * Stack implementation on top of LinkedList.  Implemented "un-synchronized",
 * so no locks are obtained for peek, pop, and push
 */
public final class UnsynchronizedStack
{
    final LinkedList stack = new LinkedList();

    /**
     * push an object onto the stack
     * @param item to push
     */
    public final void push(Object item)
    {
        // The head of the list is the top of the stack.
        stack.addFirst(item);
    }

    /**
     * pop an object off stack
     * @return item popped
     */
    public final Object pop()
    {
        // Popping an empty stack returns null instead of throwing.
        try
        {
            return stack.removeFirst();
        } catch (Exception ohshit)
        {
            return null;
        }
    }

    /**
     * Look at the head of the stack
     * @return object on head
     */
    public final Object peek()
    {
        try
        {
            // Peeking at an empty stack returns null instead of throwing.
            return stack.get(0);
        } catch (Exception ohshit)
        {
            return null;
        }
    }

    /**
     * Number of items on the stack
     */
    public final int size()
    {
        return stack.size();
    }
}
