/*
 * Base Single observer whose subclasses supply onSuccess and the PacifyErrorHandler callbacks,
 * with errors routed to those callbacks.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler.rx;

import io.reactivex.observers.DisposableSingleObserver;

public abstract class PacifyErrorAwareDisposableSingleObserver<T>
        extends DisposableSingleObserver<T>
        implements PacifyErrorHandler {

    @Override
    public abstract void onSuccess(T t);

    @Override
    public final void onError(Throwable e) {
        new PacifyErrorHandlerBlock(this).handleError(e);
    }
}
