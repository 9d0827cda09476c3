/*
 * Singleton ApiHost for SlsV1. Its Dev, Testing, Staging and Prod URLs equal those of SlsV2Host,
 * so outside Local the two services are told apart only by their v1 and v2 paths, while locally
 * they differ by port.
 */
package com.nortadex.pacify.framework.core.api.rest.host;

import okhttp3.HttpUrl;

enum SlsV1Host implements ApiHost {
    Instance;

    @Override
    public HttpUrl getLocalUrl() {
        return HttpUrl.parse("http://10.0.2.2:3004");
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
