/*
 * RxJava observer that ends each account request. onNext passes the item to onSuccess. onError
 * passes onFailure a status code and an XDGError: the HTTP status for an HTTP error, or -1
 * otherwise. toXDGError is also used by AbstractSubscriber.
 */
package com.xd.intl.common.base;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.xd.intl.common.callback.OnNetReqResultListener;

import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Hands a server response to an {@link OnNetReqResultListener}. A failed response's error body,
 * {code, msg, detail, data}, becomes an {@link XDGError}; an XDGError passes through as it is.
 */
public class NetRespObserver<T> implements Observer<T> {
    private final OnNetReqResultListener<T> listener;

    public NetRespObserver(OnNetReqResultListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        listener.onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // A 401 response gives 401, while a timeout or any other non-HTTP error gives -1.
        int statusCode = e instanceof HttpException ? ((HttpException) e).code() : -1;
        listener.onFailure(statusCode, toXDGError(e));
    }

    @Override
    public void onComplete() {
    }

    static XDGError toXDGError(Throwable e) {
        if (e instanceof XDGError) {
            return (XDGError) e;
        }
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            try {
                // A missing body or text that isn't JSON throws and lands in the catch; an empty
                // body makes Gson return null and falls through as well.
                ErrorBody body = new Gson().fromJson(httpException.response().errorBody().string(), ErrorBody.class);
                if (body != null) {
                    return new XDGError(body.code, body.msg, body.detail, body.data);
                }
            } catch (Exception ignored) {
                // not an error body: fall back to the HTTP status
            }
            // The fallback uses the HTTP status as the code and the response's status message as
            // the text, for example 500 with its reason phrase.
            return new XDGError(httpException.code(), httpException.message());
        }
        // Any other throwable, such as an IO failure, gets code 9999, and a null message becomes
        // the text "null" through String.valueOf.
        return new XDGError(9999, String.valueOf(e.getMessage()));
    }

    private static class ErrorBody {
        @SerializedName("code")
        int code;
        @SerializedName("msg")
        String msg;
        @SerializedName("detail")
        String detail;
        @SerializedName("data")
        Map<String, Object> data;
    }
}
