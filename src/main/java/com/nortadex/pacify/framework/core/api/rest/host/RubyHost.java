/*
 * Singleton ApiHost shared by the RubyV2 and RubyV3 services, so those two differ only by path.
 * Each getter parses a fixed URL on every call, and the local one carries no explicit port.
 */
package com.nortadex.pacify.framework.core.api.rest.host;

import okhttp3.HttpUrl;

enum RubyHost implements ApiHost {
    Instance;

    @Override
    public HttpUrl getLocalUrl() {
        return HttpUrl.parse("http://10.0.2.2");
    }

    @Override
    public HttpUrl getDevUrl() {
        return HttpUrl.parse("https://dev-api.backend.example");
    }

    @Override
    public HttpUrl  getTestingUrl() {
        return HttpUrl.parse("https://testing.backend.example");
    }

    @Override
    public HttpUrl getStagingUrl() {
        return HttpUrl.parse("https://stage-api.backend.example");
    }

    @Override
    public HttpUrl getProdUrl() {
        return HttpUrl.parse("https://api.backend.example");
    }
}
