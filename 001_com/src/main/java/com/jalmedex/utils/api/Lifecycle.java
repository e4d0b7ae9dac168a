package com.jalmedex.utils.api;

/**
 * Any objects that have an initialization and a disposable state.
 */
public interface Lifecycle extends Initializable, IDisposable {
}
