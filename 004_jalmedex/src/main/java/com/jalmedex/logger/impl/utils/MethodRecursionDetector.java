package com.jalmedex.logger.impl.utils;

import java.util.Stack;

/**
 * This utility class detects method recursion. This is when a method is entered from a same thread twice without exiting first.
 * Indeed this basically tracks the times a method is called and returned from.
 * Each thread has its own tracking stack.
 */
public class MethodRecursionDetector{
    /**
     * Each thread gets its own stack for each detector instance, so nesting depth is counted
     * separately per thread.
     */
    private ThreadLocal threadLocal = new ThreadLocal() {
        protected Object initialValue() {
            return new Stack();
        }

        // don't allow setting
        public void set(Object newValue){}
    };


    /**
     * Should be called when tracked method is being entered.
     */
    public void enteringMethod(){
        getTLStack().push(null);  // We don't care about the entry value.
    }

    /**
     * Should be called before the tracked method returns
     */
    public void exitingMethod(){
        // Every exit must pair with an earlier enteringMethod on the same thread. An unmatched
        // exit throws EmptyStackException.
        getTLStack().pop();   // ignore pop() return value
    }

    /**
     * 
     * @return int indicating the times the tracked method is on the 
     * current thread's calling stack.
     */
    public int geNumOfTimesCallingStack(){
        // The stack size is the nesting depth. For example, enter, enter, exit gives 1.
        return getTLStack().size();
    }
    
    /**
     * 
     * @return true if the tracked method is on the calling stack 
     * at least once. 
     */
    public boolean isMethodInCallingStack(){
        return geNumOfTimesCallingStack() > 0;
    }

    /**
     * @return thread local stack.
     */
    private Stack getTLStack(){
        return (Stack)(threadLocal.get());
    }

}
