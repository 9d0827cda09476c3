/*
 * Completable observer whose errors go to PacifyErrorHandlerBlock, so subclasses implement
 * onComplete plus the onPacifyError and onUnknownError callbacks.
 */
package com.nortadex.pacify.framework.core.api.rest.response.errorhandler.rx;

import io.reactivex.observers.DisposableCompletableObserver;

public abstract class PacifyErrorAwareDisposableCompletableObserver extends DisposableCompletableObserver implements PacifyErrorHandler {
  @Override
  public abstract void onComplete();

  @Override
  public void onError(final Throwable e) {
    new PacifyErrorHandlerBlock(this).handleError(e);
  }
}
