package com.nortadex.lib.pacifysdk.core.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortadex.lib.pacifysdk.core.api.rest.exception.ResponseParseException;
import com.nortadex.lib.pacifysdk.core.api.rest.response.errorhandler.HttpStatusCode;
import com.nortadex.lib.pacifysdk.core.func.Optional;
import com.nortadex.lib.pacifysdk.core.func.Preconditions;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * A wrapper of a wrapped response which provides convenient methods for extracting data.
 */
public final class ResponseWrapper {

    /**
     * Wrapped response.
     */
    private final Response response;

    /**
     * Wrap around the given response and get its wrapper.
     *
     * @param response The response instance which will be wrapped.
     * @return Wrapper of such response.
     */
    public static ResponseWrapper wrap(Response response) {
        return new ResponseWrapper(response);
    }

    /**
     * Private constructor for this class.
     *
     * @param response Response which will be wrapped.
     */
    private ResponseWrapper(Response response) {
        // Every method dereferences the response, so null is rejected up front.
        this.response = Preconditions.checkNotNull(response, "Wrapped response " +
                "should not be null.");
    }

    /**
     * Get copy of such response which has been created by this wrapper.
     *
     * @return Get copy of wrapped response.
     * @throws IOException If we could not copy response's body.
     */
    public Response getResponseCopy() throws IOException {
        // Builds a fresh copy on each call. The wrapped body is only buffered, never consumed, so
        // this can be called repeatedly.
        return copyResponse(response);
    }

    /**
     * Parse the body of a copy of the wrapped response as a raw JSON object.
     *
     * @return JsonObject presentation of the received body.
     * @throws ResponseParseException if such body does not contain a JsonObject.
     */
    public JsonObject bodyToJsonObject() throws ResponseParseException {
        try {
            // Reads from a copy, so later calls and getBody still see the full body.
            JsonElement json = new JsonParser().parse(getResponseCopy().body().charStream());

            if (json.isJsonObject()) {
                return json.getAsJsonObject();
            } else {
                throw new ResponseParseException("Expected to be JsonObject but" +
                        " actually it does not. Failed to parse: " + json);
            }
        } catch (Exception e) {
            // Also catches the ResponseParseException thrown just above, which then becomes the
            // cause of the outgoing one.
            throw new ResponseParseException("Could not parse response ", e);
        }
    }

    /**
     * Parse the body of a copy of the wrapped response as a raw JSON array.
     *
     * @return JsonArray presentation of the received body.
     * @throws ResponseParseException if such body does not contain a JsonArray.
     */
    public JsonArray bodyToJsonArray() throws ResponseParseException {
        try {
            // Same copy-then-parse steps as bodyToJsonObject. Any failure, including a wrong kind,
            // ends as ResponseParseException.
            JsonElement json = new JsonParser().parse(getResponseCopy().body().charStream());
            if (json.isJsonArray()) {
                return json.getAsJsonArray();
            } else {
                throw new ResponseParseException("Expected to be JsonArray but" +
                        " actually it does not. Failed to parse: " + json);
            }
        } catch (Exception e) {
            throw new ResponseParseException("Could not parse response ", e);
        }
    }

    /**
     * Get response's code as a raw int.
     *
     * @return Response's code.
     */
    public int getResponseCodeAsInt() {
        return response.code();
    }

    /**
     * Get this response's code.
     *
     * @return Such response's code.
     * @see HttpStatusCode
     */
    public Optional<HttpStatusCode> getResponseCode() {
        return HttpStatusCode.fromIntCode(getResponseCodeAsInt());
    }

    /**
     * Check whether such request has succeeded. A request is considered to have
     * succeeded if it returned an HTTP 2xx status code according to Response's
     * documentation.
     *
     * @return Whether such response's query has succeeded and it code is in
     * range [200, 300).
     * @see Response
     */
    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    /**
     * Get such response's body.
     *
     * @return Response's body if it exists.
     */
    public Optional<ResponseBody> getBody() {
        try {
            // A failed copy is reported as absent instead of as an exception.
            return Optional.of(copyBody(response.body()));
        } catch (IOException e) {
            return Optional.absent();
        }
    }

    /**
     * Check whether such response has a body.
     *
     * @return Whether it has a body.
     */
    public boolean hasBody() {
        // Checks for null only. An empty body still counts as a body.
        return response.body() != null;
    }

    /**
     * Get a copy of this response.
     *
     * @param origin The response to be copied.
     * @return Copy of such response.
     */
    private static Response copyResponse(Response origin) throws IOException {
        // newBuilder keeps the status, headers and request. Only the body is swapped for a copy.
        return origin.newBuilder()
                .body(copyBody(origin.body()))
                .build();
    }

    /**
     * Copy the given response body.
     *
     * @param body Body which should be copied.
     * @return A copy of such body.
     * @throws IOException If we could not copy the response's body possibly
     * because it is too large (larger than Long.MAX_VALUE). It is very unlikely
     * to happen. :)
     */
    private static ResponseBody copyBody(ResponseBody body) throws IOException {
        // The body must not be null, since its source is read directly.
        BufferedSource source = body.source();
        // okio's request(n) returns false once the source is exhausted with fewer than n bytes. By
        // then the whole body is loaded into the source's buffer without being consumed. The whole
        // body is held in memory.
        if (source.request(Long.MAX_VALUE)) {
            throw new IOException("Could not copy response's body - it's too long! > Long.MAX_VALUE");
        }
        // The clone gets its own bytes, so reading the copy never drains the original buffer.
        Buffer buffer = source.buffer().clone();
        // Reuses the original content length, which OkHttp gives as -1 when unknown.
        return ResponseBody.create(body.contentType(), body.contentLength(), buffer);
    }

}
