package com.jalmedex.utils.thread;

/**
 * Each thread sees its own flag, which starts as TRUE until that thread calls setBool.
 */
class BooleanThreadLocal extends ThreadLocal {

    /**
     * The initial value is <code>Boolean.TRUE</code>.
     */
    protected Object initialValue() {
        return Boolean.TRUE;
    }


    /**
     * Returns this thread's "value" for this variable.
     *
     * @return this thread's value for this variable.
     */
    public boolean getBool() {
        return ((Boolean) get()).booleanValue();
    }

    /**
     * Sets the current thread's "value" for this variable based on the given boolean.
     *
     * @param aBool the new value for this thread.
     */
    public void setBool(boolean aBool) {
        // Stores one of the two shared Boolean constants instead of creating a new Boolean on each
        // call.
        super.set(aBool ? Boolean.TRUE : Boolean.FALSE);
    }

}
