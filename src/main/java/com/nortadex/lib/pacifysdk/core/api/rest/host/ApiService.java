/*
 * Maps each backend service to a host and a path prefix, and builds request URLs for the
 * environment that Environment.getCurrent() reports. getBaseUrl picks the host's URL for that
 * environment, and getUrlWithAppendedPath adds the service path and a caller's path below it. Both
 * read the current environment on every call, so a change to it affects the next URL built.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.host;

import com.nortadex.lib.pacifysdk.core.model.Environment;

import okhttp3.HttpUrl;

import org.apache.commons.lang3.StringUtils;

public enum ApiService {

    RubyV2 {
        @Override
        ApiHost getApiHost() {
            return RubyHost.Instance;
        }

        @Override
        public String getPath() {
            return "api/v2";
        }
    },

    RubyV3 {
        @Override
        ApiHost getApiHost() {
            return RubyHost.Instance;
        }

        @Override
        public String getPath() {
            return "api/v3";
        }
    },

    SdkV1 {
        @Override
        ApiHost getApiHost() {
            return AwsHost.Instance;
        }

        @Override
        public String getPath() {
            // Only Dev and Staging yield a path; other environments throw, so
            // getUrlWithAppendedPath also throws for this service there.
            switch (Environment.getCurrent()) {
                case Dev:
                case Staging:
                    return "v1";
                case Local:
                case Prod:
                default:
                    throw new UnsupportedOperationException("PacifySdk currently supports only Dev and Staging environment.");
            }
        }
    };

    abstract ApiHost getApiHost();

    abstract String getPath();

    @SuppressWarnings("WeakerAccess")
    public HttpUrl getUrlWithAppendedPath(String pathToAppend) {
        // Slashes are stripped from both ends so segments join with single separators, e.g.
        // service path "api/v2" and "/users/" give the base URL followed by /api/v2/users.
        final String path = StringUtils.removeEnd(StringUtils.removeStart(getPath(), "/"), "/");
        pathToAppend = StringUtils.removeEnd(StringUtils.removeStart(pathToAppend, "/"), "/");

        return getBaseUrl().newBuilder()
                .addEncodedPathSegments(path)
                .addEncodedPathSegments(pathToAppend)
                .build();
    }

    public HttpUrl getBaseUrl() {
        final ApiHost apiHost = getApiHost();

        final HttpUrl baseUrl;
        switch (Environment.getCurrent()) {
            case Dev:
                baseUrl = apiHost.getDevUrl();
                break;
            case Staging:
                baseUrl = apiHost.getStagingUrl();
                break;
            case Local:
                baseUrl = apiHost.getLocalUrl();
                break;
            case Prod:
                baseUrl = apiHost.getProdUrl();
                break;
            default:
                throw new IllegalStateException("Should never happen exception.");
        }
        return baseUrl;
    }
}
