/*
 * Sorts a Throwable into one of the two PacifyErrorHandler callbacks, depending on whether
 * PacifyException.as can read it as a PacifyException. The observers create it inside onError,
 * passing themselves as the handler.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler.rx;

import com.nortadex.lib.pacifysdk.core.api.rest.exception.PacifyException;
import com.nortadex.lib.pacifysdk.core.func.Action;
import com.nortadex.lib.pacifysdk.core.func.Consumer;

final class PacifyErrorHandlerBlock {

    private final PacifyErrorHandler errorHandler;

    PacifyErrorHandlerBlock(PacifyErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    void handleError(final Throwable e) {
        // PacifyException.as gives an optional-like result, and the two hooks below react to its
        // present and absent cases.
        PacifyException.as(e)
                .doOnPresent(new Consumer<PacifyException>() {
                    @Override
                    public void accept(PacifyException pacifyException) {
                        // Receives the converted PacifyException, not the raw throwable.
                        errorHandler.onPacifyError(pacifyException);
                    }
                })
                .doOnAbsent(new Action() {
                    @Override
                    public void run() {
                        // Receives the original throwable e, captured as final so the anonymous
                        // class can use it.
                        errorHandler.onUnknownError(e);
                    }
                });
    }
}
