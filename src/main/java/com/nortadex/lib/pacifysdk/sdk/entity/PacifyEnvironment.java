/*
 * Translates each public SDK environment choice into the framework's Environment value through a
 * per-constant override of getEnvironment.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.nortadex.pacify.framework.core.model.Environment;

public enum PacifyEnvironment {
    Dev {
        @Override
        public Environment getEnvironment() {
            return Environment.Dev;
        }
    },
    InternalTesting {
        @Override
        public Environment getEnvironment() {
            return Environment.Testing;
        }
    },
    /**
     * Names do not match their targets: InternalTesting maps to Environment.Testing, and Testing
     * maps to Environment.Staging.
     */
    Testing {
        @Override
        public Environment getEnvironment() {
            return Environment.Staging;
        }
    },
    Production {
        @Override
        public Environment getEnvironment() {
            return Environment.Prod;
        }
    };

    public abstract Environment getEnvironment();
}
