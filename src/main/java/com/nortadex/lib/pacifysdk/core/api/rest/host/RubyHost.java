/*
 * Singleton host shared by the RubyV2 and RubyV3 services, with a fixed URL per environment; Local
 * uses plain HTTP on a private network address, the others HTTPS.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.host;

import okhttp3.HttpUrl;

enum RubyHost implements ApiHost {

    Instance;

    @Override
    public HttpUrl getLocalUrl() {
        return HttpUrl.parse("http://192.168.1.4");
    }

    @Override
    public HttpUrl getDevUrl() {
        return HttpUrl.parse("https://dev-api.backend.example");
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
