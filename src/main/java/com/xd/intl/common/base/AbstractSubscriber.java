package com.xd.intl.common.base;

import com.xd.intl.common.callback.Callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands each item of a stream to a {@link Callback}, and its error as an {@link XDGError}.
 */
public class AbstractSubscriber<T> implements Observer<T> {
    private final Callback<T> callback;

    public AbstractSubscriber(Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        callback.onCallback(t, null);
    }

    @Override
    public void onError(Throwable e) {
        callback.onCallback(null, NetRespObserver.toXDGError(e));
    }

    @Override
    public void onComplete() {
    }
}
