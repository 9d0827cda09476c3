/*
 * Runs one patient video call from request to completion. It pushes a waiting screen, asks the
 * server to register the call, and connects the call client with the returned room data. On any
 * ending it notifies the server, shows an alert if the end reason has text, then opens feedback or
 * reports completion to the caller's delegate. The steps run as RxJava chains whose subscriptions
 * go into the caller's CompositeDisposable and whose results are handled on the Android main
 * thread. After construction, callState changes only through updateCallState and drives the
 * waiting-screen message, the cancel check after the server reply, and the guard against repeated
 * ends.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.interactor.EndVideoConferenceUseCase;
import com.nortadex.lib.pacifysdk.sdk.interactor.StartVideoConferenceUseCase;
import com.nortadex.lib.pacifysdk.sdk.model.SdkUserSession;
import com.nortadex.lib.pacifysdk.sdk.model.entity.DeviceInfo;
import com.nortadex.lib.pacifysdk.sdk.model.entity.EndVideoConferenceRequestBody;
import com.nortadex.lib.pacifysdk.sdk.model.entity.EndVideoConferenceResponse;
import com.nortadex.lib.pacifysdk.sdk.model.entity.FeedbackEntity;
import com.nortadex.lib.pacifysdk.sdk.model.entity.PatientCallSettings;
import com.nortadex.lib.pacifysdk.sdk.model.entity.StartVideoConferenceRequestBody;
import com.nortadex.lib.pacifysdk.sdk.model.entity.StartVideoConferenceResponseMetadata;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.FeedbackSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.VideoConferenceSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.WaitingSdkScreen;
import com.nortadex.pacify.framework.core.NetworkStatusMonitor;
import com.nortadex.pacify.framework.core.api.rest.RxHttpClient;
import com.nortadex.pacify.framework.core.calls.video.CallEndInfo;
import com.nortadex.pacify.framework.core.calls.video.CallEndReason;
import com.nortadex.pacify.framework.core.calls.video.CallStatistics;
import com.nortadex.pacify.framework.core.calls.video.VideoCallClient;
import com.nortadex.pacify.framework.core.calls.video.VideoCallStreamDelegate;
import com.nortadex.pacify.framework.core.calls.video.VideoServiceMetadata;
import com.nortadex.pacify.framework.core.calls.video.twilio.CallState;
import com.nortadex.pacify.framework.core.calls.video.twilio.PacifyTwilioCallClient;
import com.nortadex.pacify.framework.core.func.Action;
import com.nortadex.pacify.framework.core.func.Function1;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.model.TimeInterval;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.ui.navigation.UIRouter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.EnumSet;

/**
 * Coordinates main steps for performing video call.
 */


public final class VideoCallCoordinator implements VideoCallClient.Delegate {

    private final Context context;

    private final Gson gson;

    /**
     * Passed on to the feedback screen when the call ends with a participant having joined.
     */
    private final LanguageManager languageManager;

    private final UIRouter uiRouter;

    /**
     * Supplied by the caller; this class only adds its subscriptions to it and never clears it, so
     * disposing it is what stops an in-flight start or end chain.
     */
    private final CompositeDisposable rxSubscriptionsAccumulator;

    private final NetworkStatusMonitor networkStatusMonitor;

    private final StartVideoConferenceUseCase startVideoConferenceUseCase;

    private final EndVideoConferenceUseCase endVideoConferenceUseCase;

    /**
     * Always a PacifyTwilioCallClient built in the constructor; this coordinator becomes its
     * delegate only after a valid server response.
     */
    private final VideoCallClient videoCallClient;

    /**
     * Absent until launchAvConference stores the id from the server response; whether it is
     * present decides if ending the call sends an end request to the server.
     */
    private Optional<String> callId;

    /**
     * Set by startVideoCall; each end path finishes by calling onCompleted on it, either directly
     * or from the feedback screen's callbacks.
     */
    private VideoCallCompletionDelegate videoCallCompletionDelegate;

    /**
     * Current step of the call; read after the server reply to detect a cancel, and by
     * isCallCompleted to ignore repeated ends.
     */
    private CallState callState;

    /**
     * Instantiates a new VideoCallCoordinator.
     * @throws NullPointerException If any of args is null
     */
    @SuppressWarnings("ConstantConditions")
    public VideoCallCoordinator(Context context, LanguageManager languageManager,
        RxHttpClient httpClient, NetworkStatusMonitor networkStatusMonitor,
        CompositeDisposable rxSubscriptionsAccumulator) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(languageManager);
        Preconditions.checkNotNull(httpClient);
        Preconditions.checkNotNull(networkStatusMonitor);
        Preconditions.checkNotNull(rxSubscriptionsAccumulator);
        this.context = context;
        this.rxSubscriptionsAccumulator = rxSubscriptionsAccumulator;
        // UIRouter.Instance is a shared instance rather than an injected one; every screen push,
        // alert and spinner here goes through it.
        uiRouter = UIRouter.Instance;

        this.languageManager = languageManager;
        // The call client is created here rather than passed in, and shares the same network
        // monitor.
        videoCallClient = new PacifyTwilioCallClient(context, networkStatusMonitor);
        this.networkStatusMonitor = networkStatusMonitor;

        callId = Optional.absent();
        callState = CallState.Idle;
        // The HTTP client's Gson is reused to serialize call statistics for the feedback entity.
        gson = httpClient.getGson();

        startVideoConferenceUseCase = new StartVideoConferenceUseCase(httpClient);
        endVideoConferenceUseCase = new EndVideoConferenceUseCase(httpClient);
    }

    /**
     * Throws through Preconditions if there is no session, no user, or a user without an auth
     * token; both startVideoCall and endVideoCall run it before reading the session token.
     */
    private void ensureValidUserSession() {
        SdkUserSession sdkUserSession = Sdk.getInstance().getSdkUserSession();
        Preconditions.checkNotNull(sdkUserSession);

        Preconditions.checkState(sdkUserSession.getUser().isPresent(),
                "User session has to have authenticated active user.");

        Preconditions.checkState(sdkUserSession.getUser().get().getAuthToken().isPresent(),
                "User has to be authenticated - empty auth token detected.");
    }

    /**
     * Initiates video call.
     */
    public void startVideoCall(final PatientCallSettings callParams,
        @NonNull final VideoCallCompletionDelegate completionDelegate) {

        videoCallCompletionDelegate = Preconditions.checkNotNull(completionDelegate);

        final SdkUserSession sdkUserSession = Sdk.getInstance().getSdkUserSession();
        // The session is read before validation, but this check throws before the chain is built,
        // so the token read inside the chain only happens after it passes.
        ensureValidUserSession();

        // Observable.just evaluates its argument at once, so the waiting screen is pushed while
        // this chain is assembled, before subscription. Steps then run in order: permissions,
        // reachability, server request; an error in any step skips the rest and goes to the error
        // consumer.
        addToDisposableBag(goToWaitingForProviderScreen()
                .flatMap(new Function<WaitingSdkScreen, ObservableSource<Object>>() {
                    // The waiting screen value is not needed; this step only moves the chain on.
                    @Override
                    public ObservableSource<Object> apply(WaitingSdkScreen waitingSdkScreen)
                            throws Exception {
                        return requestCameraAndMicPermissions();
                    }
                })
                .flatMap(new Function<Object, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(Object request) throws Exception {
                        return checkNetworkReachable();
                    }
                })
                .flatMap(new Function<Object, ObservableSource<StartVideoConferenceResponseMetadata>>() {
                    @Override
                    public ObservableSource<StartVideoConferenceResponseMetadata> apply(Object requestRef)
                            throws Exception {
                        // State switches before the request so a waiting screen on top shows the
                        // registering text while the server call runs.
                        updateCallState(CallState.RequestingServer);

                        final Token userAuthToken = sdkUserSession.getAuthToken().get();
                        return videoCallRequest(userAuthToken, callParams);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StartVideoConferenceResponseMetadata>() {
                    @Override
                    public void accept(StartVideoConferenceResponseMetadata videoConferenceResponse)
                            throws Exception {
                        // Only a valid response connects, and only if the user did not cancel on
                        // the waiting screen while the request ran. The delegate is set before
                        // connect so connection callbacks reach this coordinator.
                        if (callState == CallState.CancelingWaiting) {
                            endVideoCallBeforeChat(new Exception("Call canceled during server request."));
                        } else if (videoConferenceResponse.isValid()) {
                            videoCallClient.setVideoCallDelegate(VideoCallCoordinator.this);
                            launchAvConference(videoConferenceResponse, callParams.getTimeout());
                        } else {
                            endVideoCallBeforeChat(new Exception("Could not start a conference - not valid conference request response."));
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors from any step, including exceptions thrown inside the mapping
                    // functions, end the call as a failure before chat.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        endVideoCallBeforeChat(throwable);
                    }
                }));
    }

    /**
     * Chooses the end reason from connectivity at the moment of failure: offline gives
     * PoorNetworkBeforeChat, otherwise ErrorBeforeChat; the throwable is handed to
     * CallEndInfo.failedWithError with it.
     */
    private void endVideoCallBeforeChat(Throwable throwable) {
        CallEndReason reason = networkStatusMonitor.isOffline() ?
                CallEndReason.PoorNetworkBeforeChat : CallEndReason.ErrorBeforeChat;
        endVideoCall(CallEndInfo.failedWithError(reason, throwable));
    }

    /**
     * Ends current video call, stops all related to call operations.
     *
     */
    public void endVideoCall(@NonNull final CallEndInfo callEndInfo) {
        final SdkUserSession sdkUserSession = Sdk.getInstance().getSdkUserSession();

        // Detached before the session check and the completed guard, so the stream delegate is
        // cleared even when this method returns early or throws.
        videoCallClient.setVideoCallStreamDelegate(VideoCallStreamDelegate.EMPTY);

        ensureValidUserSession();

        // Idle, Ending and Ended count as completed, so a second end, such as onCallEnded arriving
        // after an end request was sent, stops here. With no call id the state does not pass
        // through Ending, so it stays unchanged until the chain sets Ended.
        if (isCallCompleted()) {
            return;
        }

        // Trace for a cancel during the server request: callState is CancelingWaiting and callId
        // is absent, so no end request is sent; the state becomes Ended, an alert shows if the
        // reason has text, and since no participant joined the delegate receives the error.
        addToDisposableBag(requestEndVideoCallIfNeeded(sdkUserSession.getAuthToken().get(), callEndInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        uiRouter.showLoadingSpinner();
                    }
                })
                .doOnEvent(new BiConsumer<FinishVideoCallEntity, Throwable>() {
                    @Override
                    public void accept(FinishVideoCallEntity callEntity, Throwable throwable) throws Exception {
                        uiRouter.hideLoadingSpinner();
                        updateCallState(CallState.Ended);
                    }
                })
                .flatMap(new Function<FinishVideoCallEntity, SingleSource<FinishVideoCallEntity>>() {
                    @Override
                    public SingleSource<FinishVideoCallEntity> apply(FinishVideoCallEntity finishVideoCallEntity)
                            throws Exception {
                        return showAlertForReasonIfNeeded(finishVideoCallEntity, callEndInfo);
                    }
                })
                .subscribeWith(new DisposableSingleObserver<FinishVideoCallEntity>() {
                    // Feedback is offered only when a participant joined; otherwise the delegate
                    // gets the error held in callEndInfo, which is an Optional and can be absent.
                    @Override
                    public void onSuccess(FinishVideoCallEntity finishVideoCallEntity) {
                        if (finishVideoCallEntity.getCallEndInfo().hasParticipantJoined()) {
                            moveToFeedbackScreen(finishVideoCallEntity);
                        } else {
                            videoCallCompletionDelegate.onCompleted(callEndInfo.getError());
                        }
                    }

                    // Server errors from the end request do not arrive here because
                    // requestEndVideoCallIfNeeded replaces them; errors from the later steps do.
                    @Override
                    public void onError(Throwable throwable) {
                        videoCallCompletionDelegate.onCompleted(Optional.fromNullable(throwable));
                    }
                }));
    }

    /**
     * Replaces the current screen with the feedback screen; the completion delegate is then called
     * from its callbacks, with no error on submission and the submission error otherwise.
     */
    private void moveToFeedbackScreen(final FinishVideoCallEntity finishVideoCallEntity) {
        uiRouter.replaceAnimated(new FeedbackSdkScreen(finishVideoCallEntity.getFeedbackEntity(),
                languageManager, new FeedbackSdkScreen.FeedbackSubmissionDelegate() {
            @Override
            public void onFeedbackSubmitted() {
                videoCallCompletionDelegate.onCompleted(Optional.<Throwable>absent());
            }

            @Override
            public void onFeedbackSubmissionError(Throwable error) {
                videoCallCompletionDelegate.onCompleted(Optional.fromNullable(error));
            }
        }));
    }

    /**
     * Wraps the alert in a Single that succeeds only when the alert is dismissed, so the next step
     * waits for the user. If the end reason gives no text for this error, it succeeds at once with
     * the same entity.
     */
    private Single<FinishVideoCallEntity> showAlertForReasonIfNeeded(final FinishVideoCallEntity finishVideoCallEntity,
        final CallEndInfo callEndInfo) {
        return Single.create(new SingleOnSubscribe<FinishVideoCallEntity>() {
            @Override
            public void subscribe(final SingleEmitter<FinishVideoCallEntity> emitter) throws Exception {
                final Action doOnDismiss = new Action() {
                    @Override
                    public void run() {
                        emitter.onSuccess(finishVideoCallEntity);
                    }
                };

                final Optional<String> errorText = callEndInfo.getReason()
                        .getUserDescription(context, callEndInfo.getError());
                if (errorText.isPresent()) {
                    uiRouter.showErrorAlert(errorText.or(""), doOnDismiss);
                } else {
                    doOnDismiss.run();
                }
            }
        });
    }

    /**
     * Without a call id no end request is sent, and the result carries feedback with a null call
     * id. With one, the state moves to Ending, which makes isCallCompleted ignore further ends,
     * and the server is told the end reason.
     */
    private Single<FinishVideoCallEntity> requestEndVideoCallIfNeeded(Token userAuthToken,
        final CallEndInfo callEndInfo) {

        if (!callId.isPresent()) {
            return Single.just(new FinishVideoCallEntity(callEndInfo, FeedbackEntity.ofCallId(null)));
        }
        updateCallState(CallState.Ending);

        final EndVideoConferenceRequestBody requestBody = new EndVideoConferenceRequestBody(
                userAuthToken, callId.get(), callEndInfo.getReason());

        return endVideoConferenceUseCase
                .execute(requestBody)
                .map(new Function<EndVideoConferenceResponse, FinishVideoCallEntity>() {
                    @Override
                    public FinishVideoCallEntity apply(EndVideoConferenceResponse endResponse)
                            throws Exception {
                        return new FinishVideoCallEntity(callEndInfo,
                                toFeedbackEntity(callId.get(), endResponse, callEndInfo));
                    }
                })
                .onErrorReturnItem(new FinishVideoCallEntity(callEndInfo,
                        FeedbackEntity.ofCallId(callId.orNull())));
    }

    /**
     * Copies the provider details from the end response; missing call statistics are serialized as
     * CallStatistics.NOT_AVAILABLE using the shared Gson.
     */
    private FeedbackEntity toFeedbackEntity(String callId, EndVideoConferenceResponse resp,
        CallEndInfo callEndInfo) {
        return FeedbackEntity.builder()
                .firstName(resp.getFirstName())
                .lastName(resp.getLastName())
                .providerProfilePictureUrl(resp.getProviderProfilePictureUrl())
                .providerRole(resp.getRole())
                .state(resp.getState())
                .callId(callId)
                .callStatistics(
                        callEndInfo.getCallStats().or(CallStatistics.NOT_AVAILABLE).toJsonString(gson)
                )
                .build();
    }

    /**
     * Carries the end info and the feedback data together through the end chain so the last step
     * can choose between feedback and completion.
     */
    private static final class FinishVideoCallEntity {
        private final CallEndInfo callEndInfo;

        private final FeedbackEntity feedbackEntity;

        FinishVideoCallEntity(CallEndInfo callEndInfo, FeedbackEntity feedbackEntity) {
            this.callEndInfo = callEndInfo;
            this.feedbackEntity = feedbackEntity;
        }

        CallEndInfo getCallEndInfo() {
            return callEndInfo;
        }

        FeedbackEntity getFeedbackEntity() {
            return feedbackEntity;
        }
    }

    /**
     * The call id is stored before connect, so any end from this point on sends an end request to
     * the server.
     */
    private void launchAvConference(StartVideoConferenceResponseMetadata resp, TimeInterval timeout) {
        if (resp.isValid()) {
            updateCallState(CallState.Connecting);

            //assume non-valid data has been already filtered
            callId = resp.getCallId();

            videoCallClient.connect(toVideoServiceMetadata(resp), timeout);
        }
    }

    /**
     * Builds the connection data under the keys token and room_id; absent values are passed as
     * empty strings rather than left out.
     */
    private VideoServiceMetadata toVideoServiceMetadata(StartVideoConferenceResponseMetadata source) {
        return VideoServiceMetadata.builder()
                .add("token", source.getTwilioTokenId().or(""))
                .add("room_id", source.getTwilioRoomId().or(""))
                .build();
    }

    /**
     * State is set before the push, so its message only reaches a waiting screen that is already
     * on top.
     */
    private Observable<WaitingSdkScreen> goToWaitingForProviderScreen() {
        updateCallState(CallState.ShowingWaitingView);
        return Observable.just(uiRouter.push(new WaitingSdkScreen(
                context.getString(R.string.awaiting_provider_message),
                new WaitingSdkScreen.WaitingScreenDelegate() {

                    // Cancel marks CancelingWaiting before hanging up; if the server request is
                    // still running, its success handler sees this state and ends the call instead
                    // of connecting.
                    @Override
                    public void onCancelled() {
                        updateCallState(CallState.CancelingWaiting);
                        videoCallClient.hangupCall();
                    }

                    // Returning true consumes the back press; the user confirms in a dialog
                    // instead of leaving directly.
                    @Override
                    public boolean onBackPressed() {
                        showDoYouWantToHangupCallDialog();
                        return true;
                    }
                }
        )));
    }

    /**
     * OK repeats the waiting screen's cancel action; the negative button has no listener and only
     * closes the dialog. The volume keys control the music stream while it is shown.
     */
    private void showDoYouWantToHangupCallDialog() {
        uiRouter.showAlertDialog(new Function1<AlertDialog.Builder, Dialog>() {

            @Override
            public Dialog call(final AlertDialog.Builder argument) {
                final AlertDialog alertDialog = argument
                        .setTitle(R.string.question_hang_up)
                        .setMessage(R.string.are_you_sure_you_want_to_hangup)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateCallState(CallState.CancelingWaiting);
                                videoCallClient.hangupCall();
                            }
                        })
                        .setNegativeButton(R.string.cancel_button_title, null)
                        .create();

                alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);

                return alertDialog;
            }
        });
    }

    /**
     * Sets RequestingDevicePermissions and emits one object at once, so the chain moves straight
     * on to the next step.
     */
    @Deprecated
    private Observable<Object> requestCameraAndMicPermissions() {
        updateCallState(CallState.RequestingDevicePermissions);

        return Observable.just(new Object());
    }

    /**
     * Emits one object at once, so the chain proceeds directly to the server request.
     */
    private Observable<Object> checkNetworkReachable() {
        return Observable.just(new Object());
    }

    /**
     * Sends the start request with the auth token, consultant type, language and active network
     * info; the Single is turned into an Observable to fit the flatMap chain and delivers on the
     * main thread.
     */
    private Observable<StartVideoConferenceResponseMetadata> videoCallRequest(Token userAuthToken,
                                                                              PatientCallSettings patientCallSettings) {

        final StartVideoConferenceRequestBody requestBody = new StartVideoConferenceRequestBody(
                userAuthToken,
                patientCallSettings.getConsultantType(),
                patientCallSettings.getLanguage(), new DeviceInfo(networkStatusMonitor
                .getActiveNetworkInfo())
        );

        return startVideoConferenceUseCase
                .execute(requestBody)
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Called by the call client once connected; the waiting screen then shows the
     * awaiting-provider text.
     */
    @Override
    public void onConnectedToCall() {
        updateCallState(CallState.WaitingProvider);
    }

    /**
     * State is updated before the push, so its message lands on the waiting screen; the conference
     * screen then goes on top and receives the call client.
     */
    @Override
    public void onParticipantJoinedCall() {
        updateCallState(CallState.InProgress);

        uiRouter.push(new VideoConferenceSdkScreen(videoCallClient));
    }

    /**
     * Ends reported by the call client take the same path as every other end; the isCallCompleted
     * guard drops them once the state is Idle, Ending or Ended.
     */
    @Override
    public void onCallEnded(CallEndInfo callEndInfo) {
        endVideoCall(callEndInfo);
    }

    /**
     * Every state change after construction goes through here, so a waiting screen on top shows
     * the text matching the new state.
     */
    private void updateCallState(CallState newCallState) {
        callState = newCallState;
        updateMessageOnWaitingScreen(getCallStateDescription(newCallState));
    }

    /**
     * Any screen other than a WaitingSdkScreen on top is left unchanged.
     */
    private void updateMessageOnWaitingScreen(String messageToSet) {
        if (uiRouter.getCurrentScreen() instanceof WaitingSdkScreen) {
            final WaitingSdkScreen waitingScreen = (WaitingSdkScreen) uiRouter.getCurrentScreen();
            waitingScreen.updateMessage(messageToSet);
        }
    }

    /**
     * Idle counts as completed, so an end request before any call has started does nothing.
     */
    private boolean isCallCompleted() {
        return EnumSet.of(CallState.Idle, CallState.Ending, CallState.Ended).contains(callState);
    }

    private void addToDisposableBag(Disposable rxSubscription) {
        rxSubscriptionsAccumulator.add(rxSubscription);
    }

    /**
     * Maps each state to its waiting-screen text; a value not listed yields an empty string.
     */
    private static String getCallStateDescription(CallState callState) {
        switch (callState) {
            case Idle:
                return "No active call.";
            case ShowingWaitingView:
                return "Preparing UI.";
            case RequestingDevicePermissions:
                return "Requesting permissions.";
            case RequestingServer:
                return "Registering call.";
            case Connecting:
                return "Connecting call.";
            case WaitingProvider:
                return "Awaiting provider. Please be patient, this may take a few minutes.";
            case CancelingWaiting:
                return "Canceling call request.";
            case InProgress:
                return "Call in progress.";
            case Ending:
                return "Stopping call.";
            case Ended:
                return "Call stopped.";
            default:
                return "";
        }
    }

    /**
     * Receives the final outcome of a call; EMPTY is a no-op instance for callers that need no
     * result.
     */
    public interface VideoCallCompletionDelegate {
        VideoCallCompletionDelegate
            EMPTY =
            new VideoCallCompletionDelegate() {
                @Override
                public void onCompleted(Optional<? extends Throwable> error) {
                }
            };

        /**
         * Video call is completed.
         *
         * @param withError Any error occurred in the process. Call may be stopped manually
         * without errors.
         */
        void onCompleted(Optional<? extends Throwable> withError);

    }
}
