/*
 * Maps each backend service to a host and a version path and builds request URLs from them.
 * getBaseUrl picks the host's URL for the current Environment unless a system property overrides
 * it, getBaseUrlWithAppendedPath adds the service path, and getUrlWithAppendedPath adds a caller's
 * path after that. fromUrl goes the other way, matching a full URL back to the service whose host
 * plus path it contains. Environment is read on every call, so nothing is cached.
 */
package com.nortadex.pacify.framework.core.api.rest.host;

import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.Environment;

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
            return SdkHost.Instance;
        }

        @Override
        public String getPath() {
            // Every listed environment yields v1; any other value, including Local, throws
            // UnsupportedOperationException, which fromUrl swallows but getUrlWithAppendedPath
            // passes on to the caller.
            switch (Environment.getCurrent()) {
                case Dev:
                    return "v1";
                case Testing:
                    return "v1";
                case Staging:
                    return "v1";
                case Prod:
                    return "v1";
                default: throw new UnsupportedOperationException(
                        "ExampleSdk currently supports only Dev and Staging environment."
                );
            }
        }
    },
    SlsV1 {
        @Override
        ApiHost getApiHost() {
            return SlsV1Host.Instance;
        }

        @Override
        public String getPath() {
            // In Local the path is empty, so the base URL is the local host URL alone; elsewhere
            // v1 follows the host it shares with SlsV2.
            return Environment.getCurrent().equals(Environment.Local) ? "" : "v1";
        }
    },
    SlsV2 {
        @Override
        ApiHost getApiHost() {
            return SlsV2Host.Instance;
        }

        @Override
        public String getPath() {
            return Environment.getCurrent().equals(Environment.Local) ? "" : "v2";
        }
    };

    /**
     * Each constant supplies its host; RubyV2 and RubyV3 share one, so only their paths differ.
     */
    abstract ApiHost getApiHost();

    /**
     * Path relative to the host; callers trim one leading and one trailing slash before use.
     */
    abstract String getPath();

    /**
     * Trims one leading and one trailing slash so no empty segment is added at either end; for
     * example RubyV3 with "/users/42/" gives the RubyV3 base URL followed by /api/v3/users/42.
     * Segments are added as already encoded, so the caller must escape reserved characters.
     */
    public HttpUrl getUrlWithAppendedPath(String pathToAppend){
        String appendedPath = StringUtils.removeEnd(StringUtils.removeStart(pathToAppend, "/"), "/");
        return getBaseUrlWithAppendedPath().newBuilder()
                .addEncodedPathSegments(appendedPath)
                .build();
    }

    private HttpUrl getBaseUrlWithAppendedPath(){
        String basePath = StringUtils.removeEnd(StringUtils.removeStart(getPath(), "/"), "/");
        return getBaseUrl().newBuilder()
                .addEncodedPathSegments(basePath)
                .build();
    }

    public HttpUrl getBaseUrl() {
        // The system property pacify.api.url, when set, replaces the host of every service.
        final String apiUrl = System.getProperty("pacify.api.url");
        if (apiUrl != null) return HttpUrl.parse(apiUrl);
        final ApiHost apiHost = this.getApiHost();
        // Any environment outside these five cases throws IllegalStateException.
        switch (Environment.getCurrent()){
            case Dev: return apiHost.getDevUrl();
            case Testing: return apiHost.getTestingUrl();
            case Staging: return apiHost.getStagingUrl();
            case Prod: return apiHost.getProdUrl();
            case Local: return apiHost.getLocalUrl();
            default: throw new IllegalStateException("Should never happen exception.");
        }
    }

    /**
     * Tries services in declaration order and returns the first whose base URL plus path appears
     * anywhere in url.toString(), ignoring case. Example: in Dev a URL containing /api/v3/users
     * matches RubyV3 but not RubyV2, since their shared host is followed by different paths. With
     * pacify.api.url set, every service shares that host, so only the paths separate them.
     */
    public static Optional<ApiService> fromUrl(HttpUrl url){
        for(ApiService apiService : values()){
            try {
                if(StringUtils.containsIgnoreCase(
                        url.toString(),
                        apiService.getBaseUrlWithAppendedPath().toString())){

                    return Optional.of(apiService);
                }
            } catch (UnsupportedOperationException noPathInEnvironment) {
                // SdkV1 has no path in the Local environment, so no URL matches it there.
            }
        }
        return Optional.absent();
    }

}
