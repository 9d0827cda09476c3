/*
 * Posts a call request to the SDK v1 request-call endpoint and parses the reply into
 * StartVideoConferenceResponseMetadata with the client's Gson, subscribing on the io scheduler.
 */
package com.nortadex.pacify.framework.core.calls.video.interactor;

import com.nortadex.pacify.framework.core.SdkEndpoints;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.host.ApiService;
import com.nortadex.pacify.framework.core.api.rest.response.converter.JsonResponseToEntityConverterUsingGson;
import com.nortadex.pacify.framework.core.calls.video.entity.StartVideoConferenceRequestBody;
import com.nortadex.pacify.framework.core.calls.video.entity.StartVideoConferenceResponseMetadata;
import com.nortadex.pacify.framework.core.interactor.SingleUseCase;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Registers a call with the server, which answers with the call id and the room to join.
 */
public final class StartVideoConferenceUseCase
        implements SingleUseCase<StartVideoConferenceRequestBody, StartVideoConferenceResponseMetadata> {

    /**
     * The client is used both for the post and for the Gson instance the converter parses with.
     */
    private final PacifyHttpClient httpClient;

    public StartVideoConferenceUseCase(PacifyHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Single<StartVideoConferenceResponseMetadata> execute(StartVideoConferenceRequestBody requestBody) {
        // The parsed value is not checked here. Gson leaves fields missing from the reply as null,
        // so the metadata can still fail isValid, and callers need to test it before joining a
        // room.
        return httpClient.post(
                ApiService.SdkV1,
                SdkEndpoints.PATIENT_REQUEST_CALL,
                requestBody,
                new JsonResponseToEntityConverterUsingGson<>(httpClient.getGson(),
                        StartVideoConferenceResponseMetadata.class)
        )
                .subscribeOn(Schedulers.io());
    }
}
