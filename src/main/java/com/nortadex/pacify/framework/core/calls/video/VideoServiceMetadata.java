/*
 * Read-only string-keyed bag of values handed to a video service. Instances come from empty() or
 * from Builder, and the lookups wrap values in Optional, with an optional typed cast.
 */
package com.nortadex.pacify.framework.core.calls.video;

import com.nortadex.pacify.framework.core.func.Optional;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public final class VideoServiceMetadata {

    private final Map<String, Object> metadata;

    public static VideoServiceMetadata empty() {
        // Shared empty map; every lookup on it is absent.
        return new VideoServiceMetadata(Collections.<String, Object>emptyMap());
    }

    private VideoServiceMetadata(Map<String, Object> metadata) {
        this.metadata = metadata;
    }

    private VideoServiceMetadata(Builder builder) {
        // The builder's map is exposed only through an unmodifiable wrapper, so the metadata
        // cannot be changed through this object.
        this.metadata = MapUtils.unmodifiableMap(builder.metadata);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Optional<Object> valueForKey(String key) {
        // A missing key and a key mapped to null both give an absent Optional.
        return Optional.fromNullable(
            this.metadata.get(key)
        );
    }

    public boolean hasValueForKey(String key) {
        // So a key stored with a null value counts as absent.
        return valueForKey(key).isPresent();
    }

    public <T> Optional<T> valueForKey(String key, Class<T> valueClass) {
        // Class.cast throws ClassCastException when the stored value is not a valueClass; null
        // passes through and becomes absent.
        return Optional.fromNullable(
            valueClass.cast(this.metadata.get(key))
        );
    }

    public final static class Builder {

        private final Map<String, Object> metadata;

        private Builder() {
            this.metadata = new HashMap<>();
        }

        public Builder add(String key, Object value) {
            // A repeated key replaces the earlier value; a null value reads back as absent.
            this.metadata.put(key, value);
            return this;
        }

        public VideoServiceMetadata build() {
            return new VideoServiceMetadata(this);
        }
    }
}
