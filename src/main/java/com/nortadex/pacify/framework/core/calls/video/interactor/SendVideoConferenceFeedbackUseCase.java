/*
 * Posts call feedback to the SDK v1 submit-feedback endpoint and reports only completion or error
 * to the caller. Subscription happens on the io scheduler, as in the other call use cases.
 */
package com.nortadex.pacify.framework.core.calls.video.interactor;

import com.nortadex.pacify.framework.core.SdkEndpoints;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.host.ApiService;
import com.nortadex.pacify.framework.core.api.rest.response.converter.DummyJsonResponseToEntityConverter;
import com.nortadex.pacify.framework.core.calls.video.entity.VideoConferenceFeedbackRequestBody;
import com.nortadex.pacify.framework.core.interactor.CompletableUseCase;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends the feedback for a call; only success or failure reaches the caller.
 */
public final class SendVideoConferenceFeedbackUseCase implements CompletableUseCase<VideoConferenceFeedbackRequestBody> {

    private final PacifyHttpClient httpClient;

    public SendVideoConferenceFeedbackUseCase(PacifyHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Completable execute(VideoConferenceFeedbackRequestBody requestBody) {
        // The reply body goes through DummyJsonResponseToEntityConverter, and the Single is then
        // turned into a Completable. That drops whatever value it emits and keeps only success or
        // the error.
        return httpClient.post(
                ApiService.SdkV1,
                SdkEndpoints.PATIENT_SUBMIT_FEEDBACK,
                requestBody,
                new DummyJsonResponseToEntityConverter()
        )
                .toCompletable()
                .subscribeOn(Schedulers.io());
    }
}
