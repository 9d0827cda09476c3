/*
 * Posts an end-of-call body to the SDK v1 end-call endpoint and parses the JSON reply into the
 * provider details with Gson. subscribeOn moves subscription to RxJava's io scheduler. Results are
 * not moved to the main thread here, so observers that touch UI must switch threads themselves.
 */
package com.nortadex.pacify.framework.core.calls.video.interactor;

import com.nortadex.pacify.framework.core.SdkEndpoints;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.host.ApiService;
import com.nortadex.pacify.framework.core.api.rest.response.converter.JsonResponseToEntityConverterUsingGson;
import com.nortadex.pacify.framework.core.calls.video.entity.EndVideoConferenceRequestBody;
import com.nortadex.pacify.framework.core.calls.video.entity.EndVideoConferenceResponse;
import com.nortadex.pacify.framework.core.interactor.SingleUseCase;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Reports the end of a call; the server answers with the provider who took it.
 */
public final class EndVideoConferenceUseCase
        implements SingleUseCase<EndVideoConferenceRequestBody, EndVideoConferenceResponse> {

    /**
     * A single client both sends the request and supplies the Gson instance the reply is parsed
     * with.
     */
    private final PacifyHttpClient httpClient;

    public EndVideoConferenceUseCase(PacifyHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Single<EndVideoConferenceResponse> execute(EndVideoConferenceRequestBody requestBody) {
        // The converter is built on each call from the client's own Gson, so any type adapters
        // registered there also apply to EndVideoConferenceResponse.
        return httpClient.post(
                ApiService.SdkV1,
                SdkEndpoints.PATIENT_END_CALL,
                requestBody,
                new JsonResponseToEntityConverterUsingGson<>(httpClient.getGson(),
                        EndVideoConferenceResponse.class)
        )
                .subscribeOn(Schedulers.io());
    }
}
