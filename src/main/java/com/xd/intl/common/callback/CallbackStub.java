package com.xd.intl.common.callback;

/**
 * The base that internal callers extend to answer a {@link Callback}.
 */
public abstract class CallbackStub<T> implements Callback<T> {
}
