/*
 * Callback pair the error-aware observers implement; package-private, so only this package can
 * refer to it.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler.rx;

import com.nortadex.lib.pacifysdk.core.api.rest.exception.PacifyException;

interface PacifyErrorHandler {

    void onUnknownError(Throwable throwable);

    void onPacifyError(PacifyException pacifyException);
}
