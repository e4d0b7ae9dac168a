/*
 * Per-thread timer state, created lazily by TimerManager's ThreadLocal and replaced by cleanup().
 */
package com.jalmedex.perf.timers;

import java.util.HashSet;
import java.util.LinkedList;

class TimerTls
{
    LinkedList output = new LinkedList();
    /**
     * Innermost running timer on top; stop(Timer) pops down to its match.
     */
    UnsynchronizedStack active = new UnsynchronizedStack();
    HashSet timers = new HashSet();
}
