/*
 * Wraps an OkHttp response so that its body can be read more than once. Every read goes through
 * copyBody, which pulls the whole body into the source's buffer and hands back a clone, leaving
 * the original bytes in place for the next call. On top of this it offers parsing of the body into
 * a JSON object or array, status-code helpers, and ways to derive a new wrapper. A derived
 * wrapper's body is either given JSON or one member of the current JSON object. Derived wrappers
 * keep the original request, status and headers and reuse the original content type.
 */
package com.nortadex.pacify.framework.core.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortadex.pacify.framework.core.api.rest.exception.ResponseParseException;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.HttpStatusCode;
import com.nortadex.pacify.framework.core.func.Function1;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.func.Preconditions;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public final class ResponseWrapper {
    /**
     * The only way to create a wrapper; the constructor rejects a null response.
     */
    public static ResponseWrapper wrap(final Response what) {
        return new ResponseWrapper(what);
    }

    private final Response response;

    private ResponseWrapper(final Response response) {
        this.response = Preconditions.checkNotNull(response, "Wrapped response should not be null.");
    }

    /**
     * Builds a fresh response whose body is the given JSON text with the old content type; this
     * wrapper and its body are left untouched. It reads body() directly, so a response without a
     * body fails here.
     */
    public ResponseWrapper overrideBody(final JsonObject with) {
        return wrap(
                response.newBuilder()
                        .body(ResponseBody.create(response.body().contentType(),
                                        with.toString())
                        )
                        .build()
        );
    }

    public Request getRequest() {
        return response.request();
    }

    public Response getResponseCopy() throws IOException {
        return copyResponse(response);
    }

    /**
     * Parses a copy, so calling this twice, or after bodyToJsonArray, still sees the full body.
     * The catch below also wraps the type-mismatch exception thrown inside the try. Callers
     * therefore see the generic message, with the specific one as its cause.
     */
    public JsonObject bodyToJsonObject() throws ResponseParseException {
        try {
            final JsonElement json
                    = new JsonParser().parse(getResponseCopy().body().charStream());

            if (json.isJsonObject()) return json.getAsJsonObject();
            else throw new ResponseParseException("Expected to be JsonObject but actually it does not. "
                    + "Failed to parse: " + json);
        } catch (final Exception reason) {
            throw new ResponseParseException("Could not parse response ", reason);
        }
    }

    /**
     * Same flow as bodyToJsonObject, but only a top-level JSON array is accepted.
     */
    public JsonArray bodyToJsonArray() throws ResponseParseException {
        try {
            final JsonElement json
                    = new JsonParser().parse(getResponseCopy().body().charStream());

            if (json.isJsonArray()) return json.getAsJsonArray();
            else throw new ResponseParseException("Expected to be JsonArray but actually it does not. "
                    + "Failed to parse: " + json);
        } catch (final Exception reason) {
            throw new ResponseParseException("Could not parse response ", reason);
        }
    }

    public int getResponseCodeAsInt() {
        return response.code();
    }

    /**
     * Maps the raw code through HttpStatusCode.fromIntCode. Use getResponseCodeAsInt when the
     * plain number is needed.
     */
    public Optional<HttpStatusCode> getResponseCode() {
        return HttpStatusCode.fromIntCode(getResponseCodeAsInt());
    }

    public HttpUrl getRequestUrl() {
        return response.request().url();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    /**
     * A read error while buffering becomes absent instead of an exception. The returned body is a
     * separate copy, so it may be consumed freely.
     */
    public Optional<ResponseBody> getBody() {
        try {
            return Optional.of( copyBody( response.body() ));
        } catch (final IOException e) {
            return Optional.absent();
        }
    }

    public boolean hasBody() {
        return response.body() != null;
    }

    /**
     * Parses the body as an object. If JsonUtils returns a value for the key, it wraps a new
     * response whose body is only that value's JSON text. For a body {"data":{"a":1}} and key
     * "data", the new body is {"a":1}. Parse failures propagate as ResponseParseException rather
     * than as absent.
     */
    public Optional<ResponseWrapper> copyWithBodySubcontent(final String key)
            throws ResponseParseException {

        return JsonUtils.getAsJsonObj( bodyToJsonObject(), key )
                .map(new Function1<JsonObject, ResponseWrapper>() {
                    @Override
                    public ResponseWrapper call(final JsonObject input) {
                        return wrap(response.newBuilder()
                                .body( bodyWithContent(input.toString()) )
                                .build());
                    }
                });
    }

    private static Response copyResponse(final Response origin) throws IOException {
        return origin.newBuilder()
               .body( copyBody( origin.body() ))
               .build();
    }

    /**
     * Okio's request(n) reads until n bytes are buffered or the source ends. Asking for
     * Long.MAX_VALUE therefore loads the entire body into the buffer and normally returns false.
     * Cloning that buffer copies the bytes and leaves the original buffer full for later readers.
     * The copy keeps the body's declared content length and type.
     */
    private static ResponseBody copyBody(final ResponseBody body) throws IOException {
        final BufferedSource source = body.source();

        if ( source.request( Long.MAX_VALUE )){
            throw new IOException("Could not copy response's body - it's too long! > Long.MAX_VALUE");
        }
        else {
            Buffer bufferedCopy = source.buffer().clone();
            return ResponseBody.create(body.contentType(), body.contentLength(), bufferedCopy);
        }
    }

    /**
     * Called only from copyWithBodySubcontent. Like overrideBody, it needs the original body to
     * exist to take its content type.
     */
    private ResponseBody bodyWithContent(final String content) {
        return ResponseBody.create(
                response.body().contentType(),
                content
        );
    }
}
