/*
 * Sends a throwable to a PacifyErrorHandler: to onPacifyError when PacifyApiException.as yields a
 * value, and to onUnknownError when it does not. The block holds only the handler reference and is
 * built fresh for each error by the observer classes.
 */
package com.nortadex.pacify.framework.core.api.rest.response.errorhandler.rx;

import com.nortadex.pacify.framework.core.api.rest.exception.PacifyApiException;
import com.nortadex.pacify.framework.core.func.Action;
import com.nortadex.pacify.framework.core.func.Consumer;

final class PacifyErrorHandlerBlock {
  private final PacifyErrorHandler errorHandler;

  PacifyErrorHandlerBlock(final PacifyErrorHandler errorHandler) {
    this.errorHandler = errorHandler;
  }

  /**
   * Anonymous classes are kept here; the suppression silences the IDE hint to turn them into
   * lambdas.
   */
  @SuppressWarnings("Convert2Lambda")
  void handleError(final Throwable e) {
    // The present branch receives the converted PacifyApiException, while the absent branch
    // forwards the original throwable e unchanged.
    PacifyApiException.as(e)
        .doOnPresent(
            new Consumer<PacifyApiException>() {
              @Override
              public void accept(final PacifyApiException what) {
                errorHandler.onPacifyError(what);
              }
            }
        )
        .doOnAbsent(
            new Action() {
              @Override
              public void run() {
                errorHandler.onUnknownError(e);
              }
            }
        )
    ;
  }
}
