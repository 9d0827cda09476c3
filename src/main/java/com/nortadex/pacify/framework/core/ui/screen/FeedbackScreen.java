/*
 * Collects a rating and a message after a video call, sends them to the backend, and reports the
 * outcome to a delegate. On show, the view gets the stored appearance and the feedback entity.
 * onSubmit rejects a zero rating and otherwise builds a request from the user's auth token, the
 * call id and the call statistics. The request runs through a use case made from the given HTTP
 * client, and its subscription lives in the screen's disposable bag, so it ends if the screen
 * hides first.
 */
package com.nortadex.pacify.framework.core.ui.screen;

import android.content.Context;
import android.support.annotation.StringRes;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.pacify.framework.core.UserSession;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.calls.video.entity.VideoConferenceFeedbackRequestBody;
import com.nortadex.pacify.framework.core.calls.video.interactor.SendVideoConferenceFeedbackUseCase;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.model.FeedbackEntity;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.apache.commons.lang3.StringUtils;

public final class FeedbackScreen extends BaseScreen<FeedbackScreenView> {
    private final FeedbackEntity feedbackEntity;
    private final PacifyAppearance appearance;
    private final UserSession userSession;
    private final LanguageManager languageManager;
    private final FeedbackSubmissionDelegate delegate;
    private final SendVideoConferenceFeedbackUseCase sendVideoConferenceFeedbackUseCase;

    public FeedbackScreen(FeedbackEntity feedbackEntity, PacifyAppearance appearance, UserSession userSession,
                          PacifyHttpClient httpClient, LanguageManager languageManager, FeedbackSubmissionDelegate delegate) {
        this.feedbackEntity = feedbackEntity;
        this.appearance = appearance;
        this.userSession = userSession;
        this.languageManager = languageManager;
        this.delegate = delegate;
        // The use case is built once at construction from the HTTP client passed in.
        this.sendVideoConferenceFeedbackUseCase = new SendVideoConferenceFeedbackUseCase(httpClient);
    }

    @Override
    protected FeedbackScreenView createView(Context context) {
        return new FeedbackScreenView(context);
    }

    @Override
    protected void applyStyles(PacifyAppearance pacifyAppearance) {
        getView().applyStyles(pacifyAppearance);
    }

    @Override
    protected void onShow(Context context) {
        super.onShow(context);
        // Styles come from the appearance given at construction.
        this.applyStyles(appearance);
        getView().bindEntity(feedbackEntity);
    }

    /**
     * Only video call feedback is shown here, so the custom phone line mode of the view is never
     * on.
     */
    boolean isCustomPhoneLine() {
        return false;
    }

    void onSubmit(String messageToSend, int withRating) {
        // A rating of zero counts as no rating: for example, onSubmit("ok", 0) only shows a toast,
        // while onSubmit("ok", 4) sends the feedback.
        if (withRating == 0) {
            showToast(R.string.rate_your_experience_with_pacify);
            return;
        }

        sendFeedbackToBe(messageToSend, withRating);
    }

    /**
     * Returns true in every case, after showing a reminder to leave feedback.
     */
    public boolean handleBack() {
        showToast(R.string.please_leave_your_feedback);
        return true;
    }

    private void sendFeedbackToBe(String messageToSend, int withRating) {
        sendAvConferenceFeedback(messageToSend, withRating);
    }

    private void sendAvConferenceFeedback(String messageToSend, int rating) {
        // Missing statistics become an empty string, so the request always gets a non-null value.
        String callStatisticAsString = StringUtils.defaultString(feedbackEntity.getCallStatistics());
        VideoConferenceFeedbackRequestBody feedbackReqBody = new VideoConferenceFeedbackRequestBody(
                userSession.getUser().get().getAuthToken().get(),
                feedbackEntity.getCallId(),
                messageToSend,
                rating,
                callStatisticAsString
        );
        // Added to the bag so that hiding the screen disposes the request, and neither callback
        // runs after that.
        addToDisposableBag(
                sendVideoConferenceFeedbackUseCase.execute(feedbackReqBody)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action() {
                            @Override
                            public void run() throws Exception {
                                // On success a toast appears before the delegate is told; on
                                // failure the error is passed on to the delegate.
                                showToast("Feedback sent");
                                delegate.onFeedbackSubmitted();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                showToast("Feedback sending failed");
                                delegate.onFeedbackSubmissionError(throwable);
                            }
                        })
        );
    }

    /**
     * Strings come from the LanguageManager, not directly from resources.
     */
    String getLocalizedString(@StringRes int stringId) {
        return languageManager.getLocalizedString(stringId);
    }

    public interface FeedbackSubmissionDelegate {
        void onFeedbackSubmitted();

        void onFeedbackSubmissionError(Throwable throwable);
    }
}
