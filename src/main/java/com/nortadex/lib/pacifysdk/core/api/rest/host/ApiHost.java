/*
 * Supplies one base URL per deployment environment, as OkHttp URLs.
 */
package com.nortadex.lib.pacifysdk.core.api.rest.host;

import okhttp3.HttpUrl;

public interface ApiHost {

    HttpUrl getLocalUrl();

    HttpUrl getDevUrl();

    HttpUrl getStagingUrl();

    HttpUrl getProdUrl();
}
