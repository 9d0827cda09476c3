/*
 * Stream observer with the same error routing; subclasses implement onNext and both handler
 * callbacks, while onComplete does nothing unless overridden.
 */
package com.nortadex.pacify.framework.core.api.rest.response.errorhandler.rx;

import io.reactivex.observers.DisposableObserver;

public abstract class PacifyErrorAwareDisposableObserver<T> extends DisposableObserver<T> implements PacifyErrorHandler {
  @Override
  public abstract void onNext(T t);

  @Override
  public void onComplete() {
    // default empty implementation
  }

  @Override
  public void onError(final Throwable e) {
    new PacifyErrorHandlerBlock(this).handleError(e);
  }
}
