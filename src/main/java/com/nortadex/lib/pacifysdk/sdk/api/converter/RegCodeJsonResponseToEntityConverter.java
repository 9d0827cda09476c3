/*
 * Parses a response body as a JSON object into a RegCode resolved against the coupon given at
 * construction; GetCouponInfoUseCase creates one per call with the coupon it queried. An empty
 * result or any exception becomes a RestApiException for the request.
 */
package com.nortadex.lib.pacifysdk.sdk.api.converter;

import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;
import com.nortadex.pacify.framework.core.model.promocode.RegCode;

public class RegCodeJsonResponseToEntityConverter implements JsonResponseToEntityConverter<RegCode> {

    /**
     * Coupon from the request, handed to RegCode.resolveFromJson along with the body.
     */
    private final Coupon coupon;

    public RegCodeJsonResponseToEntityConverter(Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public RegCode fromJsonToEntity(ResponseWrapper responseWrapper) throws RestApiException {
        try {
            return RegCode.resolveFromJson(coupon, responseWrapper.bodyToJsonObject())
                    .toType(RegCode.class)
                    .getOrThrow(new RestApiException(responseWrapper.getRequest(), "Could not parse regCode json response " + responseWrapper.bodyToJsonObject()));
        } catch (Exception e) {
            // Rewraps every exception from the try, including the one passed to getOrThrow, with
            // the request attached.
            throw new RestApiException(responseWrapper.getRequest(), e);
        }
    }
}
