/*
 * Builds an OrgRegCode from an HTTP response by reading the body as a JSON object, resolving it
 * against the coupon given at construction, and narrowing the result to OrgRegCode. When nothing
 * of that type is produced, or when reading or parsing throws, the caller gets a RestApiException
 * tied to the request.
 */
package com.nortadex.lib.pacifysdk.sdk.api.converter;

import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;
import com.nortadex.pacify.framework.core.model.promocode.OrgRegCode;
import com.nortadex.pacify.framework.core.model.promocode.RegCode;

public final class OrgRegCodeJsonResponseToEntityConverter implements JsonResponseToEntityConverter<OrgRegCode> {

    /**
     * Coupon passed to RegCode.resolveFromJson together with each parsed body.
     */
    private final Coupon coupon;

    public OrgRegCodeJsonResponseToEntityConverter(Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public OrgRegCode fromJsonToEntity(ResponseWrapper responseWrapper) throws RestApiException {
        try {
            return RegCode.resolveFromJson(coupon, responseWrapper.bodyToJsonObject())
                    .toType(OrgRegCode.class)
                    .getOrThrow(new RestApiException(responseWrapper.getRequest(), "Could not parse orgRegCode json response " + responseWrapper.bodyToJsonObject()));
        } catch (Exception e) {
            // The failure message above is built eagerly, calling bodyToJsonObject a second time
            // even on success; anything thrown in the try, including the exception given to
            // getOrThrow, is rewrapped here with the request.
            throw new RestApiException(responseWrapper.getRequest(), e);
        }
    }
}
