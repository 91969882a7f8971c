package com.xd.intl.common.callback;

import com.xd.intl.common.base.XDGError;

public interface OnNetReqResultListener<T> {
    void onSuccess(T result);

    /**
     * @param statusCode the HTTP status, or -1 where the request got no response
     */
    void onFailure(int statusCode, XDGError error);
}
