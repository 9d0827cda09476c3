/*
 * Picks the error handler for the API service that made a call: RubyV2 gets its own handler,
 * RubyV3, SdkV1, SlsV1 and SlsV2 share another, and any other service throws
 * IllegalStateException.
 */
package com.nortadex.pacify.framework.core.api.rest.response.errorhandler.handler;

import com.nortadex.pacify.framework.core.api.rest.host.ApiService;

public final class PacifyApiCallErrorHandler {
    private PacifyApiCallErrorHandler() {
        throw new AssertionError("No instances.");
    }

    public static ApiCallErrorHandler of(ApiService triggeredApiService) {
        switch (triggeredApiService) {
            case RubyV2:
                return new RubyV2ApiCallErrorHandler();
            case RubyV3:
            case SdkV1:
            case SlsV1:
            case SlsV2:
                return new RubyV3OrSdkApiCallErrorHandler();
            default:
                throw new IllegalStateException("Should never happen exception.");
        }
    }
}
