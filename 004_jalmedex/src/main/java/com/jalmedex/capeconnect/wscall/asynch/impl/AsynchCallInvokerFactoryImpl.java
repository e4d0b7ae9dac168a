/*
 * Returns one static AsynchCallInvokerImpl to every caller across all factory instances, so
 * requests queued through invoke can be taken by callback from any other caller.
 */
package com.jalmedex.capeconnect.wscall.asynch.impl;

import com.jalmedex.capeconnect.wscall.asynch.AsynchCallInvoker;
import com.jalmedex.capeconnect.wscall.asynch.AsynchCallInvokerFactory;

public class AsynchCallInvokerFactoryImpl implements AsynchCallInvokerFactory {

    private final static AsynchCallInvoker callInvoker = new AsynchCallInvokerImpl();

    public AsynchCallInvoker getAsynchCallInvoker() {
        return callInvoker;
    }
}
