/*
 * Reports a response as valid when its JSON body has success set to true. A false or missing flag
 * raises RestApiException instead of returning false. DummyJsonConverter never returns null, so
 * validate never returns false.
 */
package com.nortadex.lib.pacifysdk.core.serializer;

import com.nortadex.lib.pacifysdk.core.api.rest.RestApiException;
import com.nortadex.lib.pacifysdk.core.model.ResponseWrapper;

public final class SuccessResponseValidator implements ResponseValidator {

    @Override
    public boolean validate(final ResponseWrapper responseWrapper) throws RestApiException {
        return new SuccessJsonResponseConverter<>(new DummyJsonConverter()).fromJson(responseWrapper) != null;
    }
}
