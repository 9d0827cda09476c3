/*
 * Base Observable observer whose subclasses supply onNext and the PacifyErrorHandler callbacks;
 * errors are routed through PacifyErrorHandlerBlock to those callbacks.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler.rx;

import io.reactivex.observers.DisposableObserver;

public abstract class PacifyErrorAwareDisposableObserver<T>
        extends DisposableObserver<T>
        implements PacifyErrorHandler {

    @Override
    public abstract void onNext(T t);

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        new PacifyErrorHandlerBlock(this).handleError(e);
    }
}
