/*
 * Marker interface with no methods for key-value storage.
 */
package com.nortadex.lib.pacifysdk.core.api.storage;

public interface KeyValueStorage {
}
