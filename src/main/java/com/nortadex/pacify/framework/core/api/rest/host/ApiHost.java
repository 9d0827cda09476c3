/*
 * One base URL per environment; ApiService.getBaseUrl picks one by the current Environment.
 */
package com.nortadex.pacify.framework.core.api.rest.host;

import okhttp3.HttpUrl;

interface ApiHost {
    HttpUrl getLocalUrl();
    HttpUrl getDevUrl();
    HttpUrl getStagingUrl();
    HttpUrl getProdUrl();
    HttpUrl getTestingUrl();
}
