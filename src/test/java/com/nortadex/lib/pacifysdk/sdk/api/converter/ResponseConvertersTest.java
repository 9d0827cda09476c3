/*
 * Unit tests that pass canned OkHttp responses through the SDK's JSON-to-entity converters and
 * check both the parsed values and the exceptions raised. The static response helper wraps a
 * response with the given status and JSON body in a ResponseWrapper; PacifyApiRubyV3ExceptionTest
 * reuses it. No server or Android runtime is involved.
 */
package com.nortadex.lib.pacifysdk.sdk.api.converter;

import com.nortadex.pacify.framework.core.api.rest.exception.RestApiException;
import com.nortadex.pacify.framework.core.api.rest.response.converter.DummyJsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.api.rest.response.converter.RubyV2JsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.ResponseWrapper;
import com.nortadex.pacify.framework.core.model.promocode.SubscriptionPlan;

import org.junit.Test;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ResponseConvertersTest {

    /**
     * OkHttp's Response.Builder refuses to build without a request, protocol, code and message, so
     * each is filled with a fixed value. Only the status code and the body vary between tests.
     */
    public static ResponseWrapper response(int code, String body) {
        return ResponseWrapper.wrap(new Response.Builder()
                .request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(MediaType.parse("application/json"), body))
                .build());
    }

    @Test
    public void plansAreParsedInOrderAndABadElementFailsTheList() throws Exception {
        // The second plan has an integer price and a description. The first plan has no
        // description.
        List<SubscriptionPlan> plans = new SubscriptionPlansJsonResponseToEntityConverter().fromJsonToEntity(
                response(200, "[{\"id\":\"m\",\"name\":\"Monthly\",\"price\":9.99},"
                        + "{\"id\":\"y\",\"name\":\"Yearly\",\"price\":99,\"description\":\"best\"}]"));

        assertEquals(2, plans.size());
        assertEquals("m", plans.get(0).getId());
        // A missing description is read as an empty string, not null.
        assertEquals("", plans.get(0).getDescription());
        // The integer 99 in the JSON reads back as the double 99.0.
        assertEquals(99.0, plans.get(1).getPrice(), 0.0);
        try {
            // One plan without a name must make the whole list fail, rather than that plan being
            // skipped.
            new SubscriptionPlansJsonResponseToEntityConverter().fromJsonToEntity(
                    response(200, "[{\"id\":\"m\",\"price\":1}]"));
            fail();
        } catch (RestApiException expected) {
            // a plan without a name
        }
    }

    @Test
    public void aRegCodeOfAnUnknownTypeIsRefused() {
        try {
            new RegCodeJsonResponseToEntityConverter(Coupon.create("GIFT"))
                    .fromJsonToEntity(response(200, "{\"type\":\"gift\",\"description\":\"x\"}"));
            fail();
        } catch (RestApiException expected) {
            // The thrown exception wraps a RestApiException as its cause, so the unknown type is
            // reported from inside the converter and then wrapped again.
            assertTrue(expected.getCause() instanceof RestApiException);
        }
    }

    @Test
    public void aV2FailureWithoutStatusCodeOrWithANullMessageIsARestApiException() {
        // Two failure bodies: one without status_code, and one with a null message. Both must end
        // in a RestApiException and nothing else.
        for (String body : new String[]{"{\"success\":false,\"message\":\"x\"}",
                "{\"success\":false,\"status_code\":401,\"message\":null}"}) {
            try {
                new RubyV2JsonResponseToEntityConverter<>("user", new DummyJsonResponseToEntityConverter())
                        .fromJsonToEntity(response(200, body));
                fail();
            } catch (RestApiException expected) {
                // the failure still ends in the declared exception
            }
        }
    }

    @Test
    public void taxRateDefaultsToZeroWithoutRate() throws Exception {
        // An empty object "{}" gives a rate of 0.0 rather than an error.
        assertEquals(0.0, new TaxRateJsonResponseToEntityConverter()
                .fromJsonToEntity(response(200, "{}")).getRate(), 0.0);
    }
}
