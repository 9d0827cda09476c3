/*
 * Tests how PacifyApiRubyV3Exception reads error bodies. "code" takes priority over "error_code",
 * which is used only when "code" is missing; a body with none of message, type or code gives no
 * exception; and unknown codes map to Unknown. isOfErrorCode matches only these exceptions.
 */
package com.nortadex.pacify.framework.core.api.rest.exception;

import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.PacifyErrorCode;

import org.junit.Test;

import static com.nortadex.lib.pacifysdk.sdk.api.converter.ResponseConvertersTest.response;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PacifyApiRubyV3ExceptionTest {

    @Test
    public void codeWinsOverErrorCodeWhichIsTheFallback() throws Exception {
        PacifyApiRubyV3Exception both = PacifyApiRubyV3Exception.fromErrorResponse(
                response(403, "{\"message\":\"expired\",\"code\":\"112\",\"error_code\":\"1003\"}")).get();
        PacifyApiRubyV3Exception fallback = PacifyApiRubyV3Exception.fromErrorResponse(
                response(403, "{\"message\":\"expired\",\"error_code\":\"1003\"}")).get();

        assertEquals(PacifyErrorCode.MembershipExpired, both.getErrorCode());
        assertEquals("expired", both.getMessage());
        assertEquals(PacifyErrorCode.MembershipExpiredNew, fallback.getErrorCode());
        assertTrue(PacifyApiRubyV3Exception.isOfErrorCode(both, PacifyErrorCode.MembershipExpired));
        assertFalse(PacifyApiRubyV3Exception.isOfErrorCode(new RuntimeException(), PacifyErrorCode.MembershipExpired));
    }

    @Test
    public void aBodyWithoutMessageTypeOrCodeIsNoV3ErrorAndOddCodesAreUnknown() throws Exception {
        // An error_code alone does not make a V3 error, so the Optional is absent.
        assertTrue(PacifyApiRubyV3Exception.fromErrorResponse(
                response(400, "{\"error_code\":\"112\"}")).isAbsent());
        // "4010" is not a known code, while "40010", one zero longer, maps to
        // InvalidAuthenticityToken.
        assertEquals(PacifyErrorCode.Unknown, PacifyApiRubyV3Exception.fromErrorResponse(
                response(400, "{\"code\":\"4010\"}")).get().getErrorCode());
        assertEquals(PacifyErrorCode.InvalidAuthenticityToken, PacifyErrorCode.fromCode("40010"));
    }
}
