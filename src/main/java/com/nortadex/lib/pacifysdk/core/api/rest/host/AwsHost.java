/*
 * Singleton host for the SDK service: Dev and Staging parse fixed HTTPS URLs on each call, while
 * Local and Prod throw UnsupportedOperationException, which ApiService.getBaseUrl passes on to its
 * caller.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.host;

import okhttp3.HttpUrl;

enum AwsHost implements ApiHost {

    Instance;

    @Override
    public HttpUrl getLocalUrl() {
        throw new UnsupportedOperationException("Not implemented yet.");
    }

    @Override
    public HttpUrl getDevUrl() {
        return HttpUrl.parse("https://development-sdk-api.service.example");
    }

    @Override
    public HttpUrl getStagingUrl() {
        return HttpUrl.parse("https://staging-sdk-api.service.example");
    }

    @Override
    public HttpUrl getProdUrl() {
        throw new UnsupportedOperationException("Not implemented yet.");
    }
}
