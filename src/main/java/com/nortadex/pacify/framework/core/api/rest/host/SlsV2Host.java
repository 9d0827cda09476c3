/*
 * Singleton ApiHost for SlsV2, sharing every remote URL with SlsV1Host and differing only in its
 * local port. Because SlsV2 has an empty path in Local, its base URL there is just this local URL.
 */
package com.nortadex.pacify.framework.core.api.rest.host;

import okhttp3.HttpUrl;

enum SlsV2Host implements ApiHost {
    Instance;

    @Override
    public HttpUrl getLocalUrl() {
        return HttpUrl.parse("http://10.0.2.2:3005");
    }

    @Override
    public HttpUrl getDevUrl() {
        return HttpUrl.parse("https://development-sls-api.platform.example");
    }

    @Override
    public HttpUrl getTestingUrl() {
        return HttpUrl.parse("https://testing-sls-api.platform.example");
    }

    @Override
    public HttpUrl getStagingUrl() {
        return HttpUrl.parse("https://staging-sls-api.platform.example");
    }

    @Override
    public HttpUrl getProdUrl() {
        return HttpUrl.parse("https://sls-api.platform.example");
    }
}
