package com.nortadex.pacify.framework.core.api.rest;

import com.nortadex.pacify.framework.core.func.Preconditions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Helper class to handle URL query parameters.
 */
public final class QueryParams {

    private final static String QUERY_PARAMS_SEPARATOR = "&";

    /**
     * Convenient method to get single parameter QueryParams.
     * @param paramKey - key of the parameter
     * @param paramValue - value of the parameter
     * @return {@link QueryParams} object with single entry
     */
    public static QueryParams singleParam(String paramKey, String paramValue) {
        return builder().addParam(paramKey, paramValue).build();
    }

    /**
     * Convenient method to get empty query parameters.
     * @return {@link QueryParams} object without any entries
     */
    public static QueryParams empty() {
        return builder().build();
    }

    /**
     * Entity object that handles single {@link HttpUrl} query param
     */
    public final static class ParamEntry {

        private final String key;
        private final String value;

        ParamEntry(String key, String value) {
            // A blank key fails fast; a null value is kept as "" so toString never prints "null".
            Preconditions.checkState(StringUtils.isNotBlank(key), "Key should not be empty or null.");
            this.key = key;
            this.value = StringUtils.defaultString(value);
        }

        @Override
        public String toString() {
            // Key and value are URL-encoded as UTF-8, e.g. key "q" with value "a&b" gives
            // "q=a%26b", and a null value gives "q=".
            return String.format("%s=%s", encode(key), encode(value));
        }

        private static String encode(String text) {
            try {
                return URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
    }

    private final List<ParamEntry> entries;

    private QueryParams(Builder builder) {
        // The builder's list is copied, so anything added to the builder after build() does not
        // show up in instances it already built.
        entries = new ArrayList<>(builder.entries);
    }

    /**
     * Adds query parameters To the {@link HttpUrl}.
     * @param httpUrl - url to add parameters to
     * @return immutable {@link HttpUrl} that contains new parameters
     */
    public HttpUrl appendQueryParamsToUrl(HttpUrl httpUrl) {
        // encodedQuery() replaces any query already on the URL rather than merging with it; with no
        // entries the URL is returned untouched, existing query included.
        return isEmpty() ? httpUrl : httpUrl.newBuilder().encodedQuery(getParamsAsString()).build();
    }

    /**
     * Checks if query parameters are present.
     * @return {@code true} if not entries, {@code false} otherwise
     */
    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Returns immutable list of query params entries.
     * @return list of {@link ParamEntry}
     */
    public List<ParamEntry> getAll() {
        // A read-only view over the live list, not a snapshot.
        return ListUtils.unmodifiableList(entries);
    }

    /**
     * Returns query params as string.
     * @return query params as string
     */
    public String getParamsAsString() {
        // Insertion order is kept and duplicate keys stay, e.g. ("a","1"),("a","2") gives
        // "a=1&a=2".
        return StringUtils.join(entries, QUERY_PARAMS_SEPARATOR);
    }

    @Override
    public String toString() {
        return getParamsAsString();
    }

    /**
     * Creates new instance of {@link Builder}
     * @return {@link Builder} instance
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * {@link Builder} used to create query params.
     */
    public final static class Builder {
        private final List<ParamEntry> entries = new ArrayList<>();

        private Builder() {
        }

        /**
         * Adds new query parameter
         * Key should not be null and not empty.
         * Value can be null and in that case will be represented as {@code ""}
         * @param key - parameter key
         * @param value - parameter value
         * @return {@link Builder}
         * @throws IllegalStateException if key is empty or null.
         */
        public Builder addParam(String key, String value) {
            entries.add(new ParamEntry(key, value));
            return this;
        }

        public QueryParams build() {
            return new QueryParams(this);
        }
    }
}
