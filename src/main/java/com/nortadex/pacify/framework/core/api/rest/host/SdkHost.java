/*
 * Singleton ApiHost for SdkV1; each getter parses a fixed URL per call. The local URL is reachable
 * through getBaseUrl, but SdkV1 has no path for the Local environment, so building full SDK URLs
 * there throws.
 */
package com.nortadex.pacify.framework.core.api.rest.host;

import okhttp3.HttpUrl;

enum SdkHost implements ApiHost {
    Instance;

    @Override
    public HttpUrl getLocalUrl() {
        return HttpUrl.parse("http://10.0.2.2:3003");
    }

    @Override
    public HttpUrl getDevUrl() {
        return HttpUrl.parse("https://development-sdk-api.platform.example");
    }

    @Override
    public HttpUrl getTestingUrl() {
        return HttpUrl.parse("https://testing-sdk-api.platform.example");
    }

    @Override
    public HttpUrl getStagingUrl() {
        return HttpUrl.parse("https://staging-sdk-api.platform.example");
    }

    @Override
    public HttpUrl getProdUrl() {
        return HttpUrl.parse("https://sdk-api.platform.example");
    }
}
