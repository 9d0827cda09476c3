/*
 * Single-value observer with the same error routing; subclasses implement onSuccess and both
 * handler callbacks.
 */
package com.nortadex.pacify.framework.core.api.rest.response.errorhandler.rx;

import io.reactivex.observers.DisposableSingleObserver;

public abstract class PacifyErrorAwareDisposableSingleObserver<T> extends DisposableSingleObserver<T> implements PacifyErrorHandler {
  @Override
  public abstract void onSuccess(T t);

  /**
   * Final, so subclasses cannot bypass the split into the two handler callbacks.
   */
  @Override
  public final void onError(final Throwable e) {
    new PacifyErrorHandlerBlock(this).handleError(e);
  }
}
