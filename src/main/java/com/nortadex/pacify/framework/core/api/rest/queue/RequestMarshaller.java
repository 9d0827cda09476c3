/*
 * Converts an OkHttp Request to a flat JSON object and back, so queued requests can be stored and
 * rebuilt later. The serializer collects url, method, headers, content type and body into a map
 * that is turned into JSON with the given Gson. The deserializer reads the same keys and feeds
 * them to Request.Builder. Only url and method are required on the way back; body, content type
 * and headers are optional, and any exception thrown while rebuilding reaches the caller.
 */
package com.nortadex.pacify.framework.core.api.rest.queue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.nortadex.pacify.framework.core.func.Function1;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.JsonUtils;
import com.nortadex.pacify.framework.core.serializer.MapToJsonUsingGsonSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.FluentIterable;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;

final class RequestMarshaller {

    /**
     * Both directions share these keys, so renaming one makes previously stored requests
     * unreadable on load.
     */
    private static final String URL = "url";
    private static final String METHOD = "method";
    private static final String HEADERS = "headers";
    private static final String BODY = "body";
    private static final String CONTENT_TYPE = "content_type";

    private static class Serializer {

        private final Gson gson;

        private Serializer(Gson gson) {
            this.gson = gson;
        }

        /**
         * Keys without a value are not put in the map, so the JSON holds no nulls for them. For
         * example, a GET without a body yields only url, method and headers.
         */
        JsonObject toJson(Request request) throws Exception {
            Map<String, Object> requestContents = new HashMap<>();
            extractUrlAndMethod(request, requestContents);
            extractHeaders(request, requestContents);
            extractContentType(request, requestContents);
            extractBody(request, requestContents);
            return new MapToJsonUsingGsonSerializer(gson, requestContents).toJson();
        }

        private void extractUrlAndMethod(Request request, Map<String, Object> collector) {
            collector.put(URL, request.url().toString());
            collector.put(METHOD, request.method());
        }

        /**
         * toMultimap gives each header name a list of values, so repeated headers survive as a
         * JSON array, which the deserializer flattens back.
         */
        private void extractHeaders(Request request, Map<String, Object> collector) {
            if (request.headers() != null) {
                collector.put(HEADERS, request.headers().toMultimap());
            }
        }

        private void extractContentType(Request request, Map<String, Object> collector) {
            if (request.body() != null && request.body().contentType() != null) {
                collector.put(CONTENT_TYPE, request.body().contentType().toString());
            }
        }

        /**
         * The body is copied by writing it into an in-memory okio Buffer and reading that buffer
         * back as a UTF-8 string.
         */
        private void extractBody(Request request, Map<String, Object> collector) throws IOException {
            if (request.body() != null) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                collector.put(BODY, buffer.readUtf8());
            }
        }


    }


    private static class Deserializer {

        /**
         * Both url and method must be present. The body is passed as null when absent, and
         * Request.Builder.method decides whether null is allowed for that method, throwing
         * otherwise.
         */
        Request fromJson(JsonObject from) throws Exception {
            return new Request.Builder()
                    .url(extractUrl(from))
                    .method(
                            extractMethod(from),
                            extractBody(from).orNull()
                    )
                    .headers(
                            extractHeaders(from).orNull()
                    )
                    .build();
        }

        /**
         * A missing url property aborts with the JsonParseException built here, which the queue
         * loader logs before dropping the entry.
         */
        private String extractUrl(JsonObject json) {
            return JsonUtils.getAsString(json, URL).getOrThrow(new JsonParseException("Could not find url property in " + json));
        }

        private String extractMethod(JsonObject json) {
            return JsonUtils.getAsString(json, METHOD).getOrThrow(new JsonParseException("Could not find method property in " + json));
        }

        /**
         * The media type is looked up only when a body exists; a missing content type gives a body
         * with no media type.
         */
        private Optional<RequestBody> extractBody(final JsonObject json) {
            return JsonUtils.getAsString(json, BODY)
                    .map(new Function1<String, RequestBody>() {
                        @Override
                        public RequestBody call(String bodyAsString) {
                            return RequestBody.create(extractMediaType(json).orNull(), bodyAsString);
                        }
                    });
        }

        private Optional<MediaType> extractMediaType(JsonObject json) {
            return JsonUtils.getAsString(json, CONTENT_TYPE)
                    .map(new Function1<String, MediaType>() {
                        @Override
                        public MediaType call(String mediaTypeAsString) {
                            return MediaType.parse(mediaTypeAsString);
                        }
                    });
        }

        private Optional<Headers> extractHeaders(JsonObject json) {
            return JsonUtils.getAsJsonObj(json, HEADERS)
                    .map(new Function1<JsonObject, Headers>() {
                        @Override
                        public Headers call(JsonObject headersJson) {
                            return assembleRequestHeaders(headersJson);
                        }
                    });
        }

        /**
         * Entries are added in the JSON object's order. Headers.Builder.add appends rather than
         * replaces, so several values for one name all end up in the headers.
         */
        private Headers assembleRequestHeaders(JsonObject headersJson) {
            final Headers.Builder headersBuilder = new Headers.Builder();
            IterableUtils.forEach(headersJson.entrySet(), new Closure<Map.Entry<String, JsonElement>>() {
                @Override
                public void execute(Map.Entry<String, JsonElement> keyValuePair) {
                    appendHeader(keyValuePair.getKey(), keyValuePair.getValue(), headersBuilder);
                }
            });
            return headersBuilder.build();
        }

        /**
         * A scalar value is added as one header via getAsString. An array, the form toMultimap
         * writes, is split into one header per element.
         */
        private void appendHeader(String headerKey, JsonElement headerValue, Headers.Builder headersBuilder) {
            if (headerValue.isJsonArray()) {
                flattenMultipleHeaders(headerKey, (JsonArray) headerValue, headersBuilder);
            } else {
                headersBuilder.add(headerKey, headerValue.getAsString());
            }
        }

        /**
         * Only string elements are kept, so numbers, nulls or nested objects in the array are
         * skipped instead of failing the whole request. For example, ["a", 5, "b"] adds two
         * headers, a and b, under headerKey.
         */
        private void flattenMultipleHeaders(final String headerKey, JsonArray headerValues, final Headers.Builder headersBuilder) {
            FluentIterable.of(headerValues)
                    .filter(new Predicate<JsonElement>() {
                        @Override
                        public boolean evaluate(JsonElement jsonElement) {
                            return jsonElement.isJsonPrimitive() && ((JsonPrimitive) jsonElement).isString();
                        }
                    })
                    .transform(new Transformer<JsonElement, String>() {
                        @Override
                        public String transform(JsonElement jsonElement) {
                            return jsonElement.getAsString();
                        }
                    })
                    .forEach(new Closure<String>() {
                        @Override
                        public void execute(String headerValue) {
                            headersBuilder.add(headerKey, headerValue);
                        }
                    });


        }


    }


    private final Serializer serializer;
    private final Deserializer deserializer;

    /**
     * Only the serializer needs Gson; the deserializer reads JsonObjects directly.
     */
    RequestMarshaller(Gson gson) {
        this.serializer = new Serializer(gson);
        this.deserializer = new Deserializer();
    }

    JsonObject toJson(Request request) throws Exception {
        return this.serializer.toJson(request);
    }

    Request fromJson(JsonObject json) throws Exception {
        return this.deserializer.fromJson(json);
    }


}
