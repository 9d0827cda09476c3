/*
 * Statistics for a call that can serialise themselves with a supplied Gson instance.
 */
package com.nortadex.pacify.framework.core.calls.video;

import com.google.gson.Gson;

public interface CallStatistics {

    /**
     * Shared placeholder for when no statistics exist; it ignores the Gson argument.
     */
    CallStatistics NOT_AVAILABLE = new CallStatistics() {
        @Override
        public String toJsonString(Gson gson) {
            return "N/A";
        }
    };

    String toJsonString(Gson gson);
}
