package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

/**
 * One result: the value, or null with the error.
 */
public interface Callback<T> {
    void onCallback(T result, XDGError error);
}
