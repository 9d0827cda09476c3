/*
 * Pair of callbacks that PacifyErrorHandlerBlock chooses between, depending on whether a throwable
 * converts to PacifyApiException.
 */
package com.nortadex.pacify.framework.core.api.rest.response.errorhandler.rx;

import com.nortadex.pacify.framework.core.api.rest.exception.PacifyApiException;

interface PacifyErrorHandler {
  void onUnknownError(Throwable e);
  void onPacifyError(PacifyApiException pacifyApiException);
}
