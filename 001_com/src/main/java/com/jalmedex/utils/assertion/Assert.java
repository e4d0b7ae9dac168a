package com.jalmedex.utils.assertion;

/**
 * Design-by-contract checks. A failed check throws {@link AssertionError} naming the kind of
 * check and the message.
 */
public final class Assert
{
    /**
     * Callers may test this before building an expensive condition.
     */
    public static final boolean ENABLED = true;

    private Assert()
    {
    }

    public static void PreCondition(boolean condition)
    {
        if (!condition) {
            fail("Precondition", null);
        }
    }

    public static void PreCondition(boolean condition, String message)
    {
        if (!condition) {
            fail("Precondition", message);
        }
    }

    public static void PostCondition(boolean condition, String message)
    {
        if (!condition) {
            fail("Postcondition", message);
        }
    }

    public static void Invariant(boolean condition, String message)
    {
        if (!condition) {
            fail("Invariant", message);
        }
    }

    /**
     * Marks code that must never run; always throws.
     */
    public static void ShouldNotReachHere(String message)
    {
        fail("Should not reach here", message);
    }

    private static void fail(String kind, String message)
    {
        throw new AssertionError(message == null ? kind + " failed" : kind + " failed: " + message);
    }
}
