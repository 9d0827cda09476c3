/*
 * Base Completable observer whose subclasses supply onComplete and the two PacifyErrorHandler
 * callbacks, while every error is split between those callbacks.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler.rx;

import io.reactivex.observers.DisposableCompletableObserver;

public abstract class PacifyErrorAwareDisposableCompletableObserver
        extends DisposableCompletableObserver
        implements PacifyErrorHandler {

    @Override
    public abstract void onComplete();

    @Override
    public void onError(Throwable e) {
        // A new block is built for each error and keeps only a reference to this observer.
        new PacifyErrorHandlerBlock(this).handleError(e);
    }
}
