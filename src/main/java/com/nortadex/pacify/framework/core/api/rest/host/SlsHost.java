/*
 * Gives one ApiHost a base URL for each environment, from local to production, each parsed from a
 * fixed string with HttpUrl.parse.
 */
package com.nortadex.pacify.framework.core.api.rest.host;

import okhttp3.HttpUrl;

enum SlsHost implements ApiHost {

    /**
     * The only constant, so every caller shares the same set of URLs.
     */
    Instance;

    @Override
    public HttpUrl getLocalUrl() {
        // Only this URL uses plain http and gives an explicit port.
        return HttpUrl.parse("http://10.14.104.239:3000");
    }

    @Override
    public HttpUrl getDevUrl() {
        return HttpUrl.parse("https://development-sls-api.vendor.example");
    }

    @Override
    public HttpUrl getTestingUrl() {
        return HttpUrl.parse("https://testing-sls-api.vendor.example");
    }

    @Override
    public HttpUrl getStagingUrl() {
        return HttpUrl.parse("https://staging-sls-api.vendor.example");
    }

    @Override
    public HttpUrl getProdUrl() {
        return HttpUrl.parse("https://sls-api.vendor.example");
    }

}
