/*
 * Runs one video call from the request to the feedback screen. It checks the signed-in session and
 * the camera and microphone permissions, pushes a waiting screen and registers the call with the
 * server. It then hands the returned token and room to a Twilio-backed client, which reports back
 * through the VideoCallDelegate callbacks implemented here. Failed start requests, cancels before
 * the chat and ends reported by the client all go through endVideoCall. endVideoCall notifies the
 * server only when a call id was obtained, shows an alert matched to the end reason, and then
 * opens the feedback screen or reports completion to the caller's delegate. One mutable callState
 * records progress, stops endVideoCall from running twice and supplies the status text on the
 * waiting screen.
 */
package com.nortadex.pacify.framework.core.calls.video;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.nortadex.lib.pacifysdk.R;
import com.nortadex.pacify.framework.core.UserSession;
import com.nortadex.pacify.framework.core.api.PermissionsRequiredException;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.exception.PacifyApiException;
import com.nortadex.pacify.framework.core.api.rest.exception.PacifyApiRubyV3Exception;
import com.nortadex.pacify.framework.core.api.rest.exception.RequestTimeoutException;
import com.nortadex.pacify.framework.core.api.rest.response.errorhandler.rx.PacifyErrorAwareDisposableSingleObserver;
import com.nortadex.pacify.framework.core.calls.video.entity.EndVideoConferenceRequestBody;
import com.nortadex.pacify.framework.core.calls.video.entity.EndVideoConferenceResponse;
import com.nortadex.pacify.framework.core.calls.video.entity.StartVideoConferenceRequestBody;
import com.nortadex.pacify.framework.core.calls.video.entity.StartVideoConferenceResponseMetadata;
import com.nortadex.pacify.framework.core.calls.video.entity.VideoCallSettings;
import com.nortadex.pacify.framework.core.calls.video.interactor.EndVideoConferenceUseCase;
import com.nortadex.pacify.framework.core.calls.video.interactor.StartVideoConferenceUseCase;
import com.nortadex.pacify.framework.core.calls.video.twilio.CallState;
import com.nortadex.pacify.framework.core.calls.video.twilio.PacifyTwilioCallClient;
import com.nortadex.pacify.framework.core.func.Action;
import com.nortadex.pacify.framework.core.func.Function1;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.manager.NetworkStatusManager;
import com.nortadex.pacify.framework.core.model.DeviceInfo;
import com.nortadex.pacify.framework.core.model.FeedbackEntity;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.TimeInterval;
import com.nortadex.pacify.framework.core.model.Token;
import com.nortadex.pacify.framework.core.model.User;
import com.nortadex.pacify.framework.core.ui.navigation.UIRouter;
import com.nortadex.pacify.framework.core.ui.screen.FeedbackScreen;
import com.nortadex.pacify.framework.core.ui.screen.VideoConferenceScreen;
import com.nortadex.pacify.framework.core.ui.screen.WaitingScreen;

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
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

import static com.nortadex.pacify.framework.core.func.Preconditions.checkNotNull;
import static com.nortadex.pacify.framework.core.func.Preconditions.checkState;

/**
 * Acts as the call client's delegate, so connection, participant and end events from the Twilio
 * client come back into this class and drive callState.
 */
public final class VideoCallCoordinator implements VideoCallClient.VideoCallDelegate {

    /**
     * Bounds both the start and the end server request through withTimeout; the value is 15 and
     * the unit comes from TimeInterval.ofSeconds, so 15 seconds.
     */
    private static final TimeInterval API_REQUEST_EXECUTION_TIMEOUT = TimeInterval.ofSeconds(15);

    private final Context context;
    private final UserSession userSession;
    private final LanguageManager languageManager;
    /**
     * Supplied by the caller; every subscription created here is added to it and none is removed,
     * so disposing the bag from outside stops pending requests and alert chains.
     */
    private final CompositeDisposable rxDisposablesBag;
    private final StartVideoConferenceUseCase startVideoConferenceUseCase;
    private final EndVideoConferenceUseCase endVideoConferenceUseCase;
    /**
     * Built in the constructor as the Twilio implementation; the coordinator registers itself as
     * its call delegate only after the server has returned a valid start response.
     */
    private final VideoCallClient videoCallClient;
    private final PacifyAppearance appearance;
    /**
     * Taken from the HTTP client, so call statistics are serialized with the same Gson instance
     * used for API traffic.
     */
    private final Gson gson;
    private final PacifyHttpClient httpClient;
    private final NetworkStatusManager networkStatusManager;

    /**
     * Server-assigned id of the current call. It is absent until launchAvConference copies it from
     * the start response, and its presence decides whether ending the call also sends an end
     * request to the server.
     */
    private Optional<String> callId;
    /**
     * Settings from the latest startVideoCall; their provider role takes precedence over the role
     * type in the end response when the feedback entity is built.
     */
    private Optional<VideoCallSettings> videoCallSettings = Optional.absent();
    /**
     * Subscription of the start flow. It is disposed when the call is cancelled or ended, so a
     * late server response cannot launch a conference for a call that is already being torn down.
     */
    private Disposable ongoingVideoCallRequest;

    /**
     * Caller's listener, set by startVideoCall and used by every completion path, including the
     * feedback screen callbacks; it is null until the first start.
     */
    private VideoCallDelegate videoCallDelegate;
    /**
     * Progress marker changed only through updateCallState; isCallCompleted,
     * cancelCallOnWaitingScreen and the spinner decision in endVideoCall branch on it.
     */
    private CallState callState;
    private final UIRouter uiRouter;

    /**
     * Every collaborator is required up front. The call client and both use cases are built here
     * from the given context and HTTP client, and the coordinator starts Idle with no call id.
     */
    public VideoCallCoordinator(Context context,
                                PacifyAppearance appearance,
                                UserSession userSession,
                                LanguageManager languageManager,
                                PacifyHttpClient httpClient,
                                NetworkStatusManager networkStatusManager,
                                CompositeDisposable rxDisposable) {
        checkNotNull(context);
        checkNotNull(userSession);
        checkNotNull(languageManager);
        checkNotNull(httpClient);
        checkNotNull(networkStatusManager);
        checkNotNull(rxDisposable);
        checkNotNull(appearance);

        this.context = context;
        this.uiRouter = UIRouter.Instance;
        this.userSession = userSession;
        this.appearance = appearance;
        this.rxDisposablesBag = rxDisposable;
        this.languageManager = languageManager;
        this.videoCallClient = new PacifyTwilioCallClient(context, networkStatusManager);
        this.networkStatusManager = networkStatusManager;
        this.callId = Optional.absent();
        this.callState = CallState.Idle;

        this.httpClient = httpClient;
        this.gson = httpClient.getGson();
        startVideoConferenceUseCase = new StartVideoConferenceUseCase(httpClient);
        endVideoConferenceUseCase = new EndVideoConferenceUseCase(httpClient);
    }

    /**
     * Start and end both read the token with unchecked get calls, so this guard requires both a
     * user and an auth token before either of them runs.
     */
    private void ensureUserIsSignedIn() {
        checkState(userSession.getUser().isPresent(), "User session has to have authenticated active user.");
        checkState(userSession.getUser().get().getAuthToken().isPresent(), "User has to be authenticated - empty auth token detected.");
    }

    /**
     * The annotation is only a declaration, so permissions are checked again at run time. When
     * either permission is missing, the delegate receives a PermissionsRequiredException and no
     * screen is pushed, no state changes and no request is sent.
     */
    @RequiresPermission(allOf = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO})
    public void startVideoCall(final @NonNull VideoCallSettings callSettings,
                               final @NonNull VideoCallDelegate videoCallDelegate) {

        ensureUserIsSignedIn();

        this.videoCallDelegate = checkNotNull(videoCallDelegate);
        this.videoCallSettings = Optional.of(callSettings);
        // An earlier call's id must not be ended again when this call fails before it is registered.
        this.callId = Optional.absent();

        if (!isPermissionGranted(Manifest.permission.CAMERA) || !isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            this.videoCallDelegate.onCallCompleted(Optional.of(new PermissionsRequiredException(String.format(
                    Locale.getDefault(),
                    "You have to grant permissions {%s; %s} to start a video call",
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO)
            )));
            return;
        }

        // goToWaitingForProviderScreen runs right here, while the chain is built, and pushes the
        // waiting screen with ShowingWaitingView. The flatMap then sets RequestingServer, tells
        // the delegate the call started and sends the start request with the current token.
        this.ongoingVideoCallRequest =
                this.goToWaitingForProviderScreen()
                        .flatMap(new Function<WaitingScreen, SingleSource<StartVideoConferenceResponseMetadata>>() {
                            @Override
                            public SingleSource<StartVideoConferenceResponseMetadata> apply(WaitingScreen
                                                                                                    waitingScreen)
                                    throws Exception {
                                updateCallState(CallState.RequestingServer);
                                videoCallDelegate.onCallStarted();
                                Token userAuthToken = userSession.getUser().get().getAuthToken().get();
                                return startVideoCallApiRequest(userAuthToken, callSettings);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(
                                new PacifyErrorAwareDisposableSingleObserver<StartVideoConferenceResponseMetadata>() {
                                    @Override
                                    public void onSuccess(@NonNull StartVideoConferenceResponseMetadata
                                                                  videoConferenceResponse) {
                                        // An invalid response, an exception thrown while
                                        // connecting, and any API or unknown error all end the
                                        // call through endVideoCallBeforeChat, so failures before
                                        // the chat share one alert and cleanup path.
                                        if (videoConferenceResponse.isValid()) {
                                            // Registering before connect lets the connected,
                                            // joined and ended callbacks from the client reach
                                            // this coordinator.
                                            videoCallClient.setVideoCallDelegate(VideoCallCoordinator.this);
                                            try {
                                                launchAvConference(videoConferenceResponse,
                                                        callSettings.getConnectionTimeout());
                                            } catch (Exception e) {
                                                endVideoCallBeforeChat(e);
                                            }
                                        } else {
                                            endVideoCallBeforeChat(
                                                    new Exception("Could not start a conference - not valid " +
                                                            "conference request response.")
                                            );
                                        }
                                    }

                                    @Override
                                    public void onPacifyError(@NonNull PacifyApiException error) {
                                        endVideoCallBeforeChat(error);
                                    }

                                    @Override
                                    public void onUnknownError(@NonNull Throwable error) {
                                        endVideoCallBeforeChat(error);
                                    }
                                }
                        );

        // Added to the caller's bag so outside disposal also stops a pending start request.
        addToDisposableBag(ongoingVideoCallRequest);
    }

    private boolean isPermissionGranted(String permissionToCheck) {
        return ContextCompat.checkSelfPermission(context, permissionToCheck) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A device that is offline at the moment of failure turns any error into
     * PoorNetworkBeforeChat, which selects the network alert. For example, a failed start request
     * while offline shows the network message, and the same failure while online is reported as
     * ErrorBeforeChat.
     */
    private void endVideoCallBeforeChat(final @NonNull Throwable reason) {
        CallEndReason endReason =
                networkStatusManager.isOffline() ? CallEndReason.PoorNetworkBeforeChat : CallEndReason.ErrorBeforeChat;
        endVideoCall(CallEndInfo.failedWithError(endReason, reason));
    }

    /**
     * Detaches stream updates, returns if the call already counts as completed, and disposes the
     * start flow. It then chains: the end request if a call id exists, state Ending with an
     * optional spinner, state Ended, an optional alert, and finally the feedback screen or a
     * completion callback.
     */
    public void endVideoCall(final @NonNull CallEndInfo callEndInfo) {

        final VideoCallCoordinator self = this;

        ensureUserIsSignedIn();

        // The stream delegate is detached before the completed check, so even a repeated end
        // request stops stream updates.
        videoCallClient.setVideoCallStreamDelegate(VideoCallStreamDelegate.EMPTY);

        // Makes ending idempotent: a second end report while Ending or Ended does nothing, and so
        // does an end before any start while Idle.
        if (isCallCompleted()) {
            return;
        }

        cancelOngoingVideoCallRequest();

        Token userAuthToken = userSession.getUser().get().getAuthToken().get();

        addToDisposableBag(
                requestEndVideoCallIfNeeded(userAuthToken, callEndInfo)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                if (callState != CallState.CancelingCallFromWaitingScreen) {
                                    uiRouter.showLoadingSpinner();
                                }
                                updateCallState(CallState.Ending);
                            }
                        })
                        .doOnEvent(new BiConsumer<FinishVideoCallEntity, Throwable>() {
                            @Override
                            public void accept(FinishVideoCallEntity finishVideoCallEntity, Throwable throwable)
                                    throws Exception {
                                uiRouter.hideLoadingSpinner();
                                updateCallState(CallState.Ended);
                            }
                        })
                        .flatMap(new Function<FinishVideoCallEntity, SingleSource<FinishVideoCallEntity>>() {
                            @Override
                            public SingleSource<FinishVideoCallEntity> apply(FinishVideoCallEntity
                                                                                     finishVideoCallEntity)
                                    throws Exception {

                                return showAlertForReasonIfNeeded(finishVideoCallEntity, callEndInfo);
                            }
                        })
                        .subscribeWith(new DisposableSingleObserver<FinishVideoCallEntity>() {
                            @Override
                            public void onSuccess(@NonNull FinishVideoCallEntity finishVideoCallEntity) {
                                // Only calls where a participant joined get a feedback screen.
                                // Otherwise the delegate receives the original end error, or
                                // absent when the end carried none.
                                if (finishVideoCallEntity.getCallEndInfo().hasParticipantJoined()) {
                                    self.moveToFeedbackScreen(finishVideoCallEntity);
                                } else {
                                    videoCallDelegate.onCallCompleted(callEndInfo.getError());
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                videoCallDelegate.onCallCompleted(Optional.fromNullable(e));
                            }
                        })
        );
    }

    /**
     * Null before the first start; calling dispose on a request that has already finished has no
     * effect in RxJava.
     */
    private void cancelOngoingVideoCallRequest() {
        if (ongoingVideoCallRequest != null) {
            ongoingVideoCallRequest.dispose();
        }
    }

    /**
     * Replaces the current screen with feedback. The delegate hears that the call completed only
     * when submission finishes: absent on success, or the submission error otherwise.
     */
    private void moveToFeedbackScreen(final @NonNull FinishVideoCallEntity finishVideoCallEntity) {
        uiRouter.replaceAnimated(
                new FeedbackScreen(
                        finishVideoCallEntity.getFeedbackEntity(),
                        appearance,
                        userSession,
                        httpClient,
                        languageManager,
                        new FeedbackScreen.FeedbackSubmissionDelegate() {
                            @Override
                            public void onFeedbackSubmitted() {
                                videoCallDelegate.onCallCompleted(Optional.absent());
                            }

                            @Override
                            public void onFeedbackSubmissionError(@Nullable Throwable error) {
                                videoCallDelegate.onCallCompleted(Optional.fromNullable(error));
                            }
                        }
                )
        );
    }

    /**
     * Wraps the alert in a Single that emits the same entity only from the alert's dismiss action,
     * so later steps wait for the user. When no alert applies, it emits at once.
     */
    private Single<FinishVideoCallEntity> showAlertForReasonIfNeeded(
            final @NonNull FinishVideoCallEntity finishVideoCallEntity,
            final @NonNull CallEndInfo callEndInfo) {
        return Single.create(
                new SingleOnSubscribe<FinishVideoCallEntity>() {
                    @Override
                    public void subscribe(final SingleEmitter<FinishVideoCallEntity> emitter) throws Exception {
                        Action doOnDismiss = new Action() {
                            @Override
                            public void run() {
                                emitter.onSuccess(finishVideoCallEntity);
                            }
                        };
                        Optional<AlertMessage> alertMessageWrapper = createAlertMessageByCallEndInfo(callEndInfo);
                        if (alertMessageWrapper.isPresent()) {
                            AlertMessage alertMessage = alertMessageWrapper.get();
                            uiRouter.showAlert(alertMessage.getTitle(), alertMessage.getMessage(), doOnDismiss);
                        } else {
                            doOnDismiss.run();
                        }
                    }
                }
        );
    }

    /**
     * The camera check runs first because it refines ErrorBeforeChat; after that the reason
     * decides. The error reasons produce an alert only when the error is a
     * PacifyApiRubyV3Exception whose error code yields a user description. Other reasons, or
     * errors without such a description, yield absent, and no alert is shown.
     */
    private Optional<AlertMessage> createAlertMessageByCallEndInfo(@NonNull CallEndInfo callEndInfo) {

        if (isCameraErrorMessage(callEndInfo)) {
            return Optional.of(
                    new AlertMessage(stringByResId(R.string.sorry), stringByResId(R.string.camera_error_message))
            );
        }

        switch(callEndInfo.getReason()) {
            case PoorNetworkBeforeChat:
                return Optional.of(
                        new AlertMessage(
                                stringByResId(R.string.sorry),
                                stringByResId(R.string.call_disconnected_because_your_network_connection)
                        )
                );
            case PoorNetworkInChat:
                return Optional.of(
                        new AlertMessage(
                                stringByResId(R.string.sorry),
                                stringByResId(R.string.sorry_internet_connection_is_not_strong)
                        )
                );
            case NoParticipant:
                return Optional.of(
                        new AlertMessage(
                                stringByResId(R.string.provider_unavailable_title),
                                stringByResId(R.string.provider_unavailable_message)
                        )
                );
            case TimeOutBeforeJoined:
                return Optional.of(
                        new AlertMessage(
                                stringByResId(R.string.sorry),
                                stringByResId(R.string.we_were_unable_to_connect)
                        )
                );
            case ErrorBeforeChat:
            case ErrorInChat: {
                return callEndInfo.getError().toType(PacifyApiRubyV3Exception.class).flatMap(
                        new Function1<PacifyApiRubyV3Exception, Optional<String>>() {
                            @Override
                            public Optional<String> call(PacifyApiRubyV3Exception requestException) {
                                return requestException.getErrorCode().getUserDescription(context);
                            }
                        }
                ).flatMap(new Function1<String, Optional<AlertMessage>>() {
                    @Override
                    public Optional<AlertMessage> call(String errorMessage) {
                        return Optional.of(new AlertMessage(stringByResId(R.string.sorry), errorMessage));
                    }
                });
            }
            default:
                return Optional.absent();
        }
    }

    /**
     * Treats an IllegalArgumentException that ends a call before the chat as a camera problem. For
     * example, if connect throws one inside launchAvConference while online, ErrorBeforeChat is
     * chosen and this returns true; while offline the reason is PoorNetworkBeforeChat and this
     * returns false.
     */
    private static boolean isCameraErrorMessage(CallEndInfo callEndInfo) {
        return callEndInfo.getReason().equals(CallEndReason.ErrorBeforeChat) &&
                callEndInfo.getError().isPresent() &&
                callEndInfo.getError().get() instanceof IllegalArgumentException;
    }

    /**
     * Without a call id the server never registered the call, so no request is sent and the entity
     * carries empty feedback.
     */
    private Single<FinishVideoCallEntity> requestEndVideoCallIfNeeded(final @NonNull Token userAuthToken,
                                                                      final @NonNull CallEndInfo callEndInfo) {
        return callId.isAbsent()
                ? Single.just(new FinishVideoCallEntity(callEndInfo, FeedbackEntity.empty()))
                : endVideoCallApiRequest(userAuthToken, callEndInfo);
    }

    /**
     * If the end request fails, including by the 15 second timeout, the result is replaced by an
     * entity whose feedback holds only the call id and call statistics. A call where a participant
     * joined therefore still reaches the feedback screen.
     */
    private Single<FinishVideoCallEntity> endVideoCallApiRequest(final @NonNull Token userAuthToken,
                                                                 final @NonNull CallEndInfo callEndInfo) {
        return this.withTimeout(
                this.endVideoConferenceUseCase.execute(
                        new EndVideoConferenceRequestBody(userAuthToken, callId.get(), callEndInfo.getReason())
                )
        ).map(
                new Function<EndVideoConferenceResponse, FinishVideoCallEntity>() {
                    @Override
                    public FinishVideoCallEntity apply(EndVideoConferenceResponse endResponse) throws Exception {
                        return new FinishVideoCallEntity(
                                callEndInfo,
                                toFeedbackEntity(callId.get(), endResponse, callEndInfo)
                        );
                    }
                }
        ).onErrorReturnItem(
                new FinishVideoCallEntity(
                        callEndInfo,
                        FeedbackEntity.ofCallIdWithCallStats(callId.orNull(), callEndInfo.getCallStatsGsonString(gson))
                )
        );
    }

    /**
     * Combines provider details from the end response with this call's id and its statistics
     * serialized through the shared Gson.
     */
    private FeedbackEntity toFeedbackEntity(String callId,
                                            EndVideoConferenceResponse resp,
                                            CallEndInfo callEndInfo) {
        return FeedbackEntity.builder()
                .firstName(resp.getFirstName())
                .lastName(resp.getLastName())
                .providerProfilePictureUrl(resp.getProviderProfilePictureUrl())
                .providerRole(getVideoCallProviderRole(resp.getRoleType()))
                .state(resp.getState())
                .callId(callId)
                .callStatistics(callEndInfo.getCallStatsGsonString(gson))
                .build();
    }

    /**
     * The role from the stored settings wins; the response's role type is used only when no
     * settings were stored.
     */
    private User.ProviderRole getVideoCallProviderRole(User.UserRoleType userRoleType) {
        if (videoCallSettings.isPresent()) {
            return videoCallSettings.get().getProviderRole();
        }
        return new User.ProviderRole(userRoleType);
    }

    /**
     * Stores the call id before connecting, so an end reported while connecting already has an id
     * for the server end request.
     */
    private void launchAvConference(StartVideoConferenceResponseMetadata resp,
                                    TimeInterval connectionTimeout) {
        if (resp.isValid()) {
            updateCallState(CallState.Connecting);
            callId = resp.getCallId();
            videoCallClient.connect(toVideoServiceMetadata(resp), connectionTimeout);
        }
    }

    /**
     * A missing Twilio token or room id is passed as an empty string under the client's own keys.
     */
    private VideoServiceMetadata toVideoServiceMetadata(final @NonNull StartVideoConferenceResponseMetadata source) {
        return VideoServiceMetadata.builder()
                .add(PacifyTwilioCallClient.TOKEN_KEY, source.getTwilioTokenId().or(""))
                .add(PacifyTwilioCallClient.ROOM_KEY, source.getTwilioRoomId().or(""))
                .build();
    }

    /**
     * The screen is pushed eagerly, because Single.just evaluates its argument when this method
     * runs rather than on subscription; observeOn moves the following flatMap and the start
     * request onto the main thread.
     */
    private Single<WaitingScreen> goToWaitingForProviderScreen() {

        updateCallState(CallState.ShowingWaitingView);

        return Single.just(
                uiRouter.push(
                        new WaitingScreen(
                                stringByResId(R.string.awaiting_provider_message),
                                appearance,
                                languageManager,
                                true,
                                new WaitingScreen.WaitingScreenDelegate() {
                                    @Override
                                    public void onCancelled() {
                                        cancelCallOnWaitingScreen();
                                    }

                                    @Override
                                    public boolean onBackPressed() {
                                        showDoYouWantToHangupCallDialog();
                                        return true;
                                    }
                                }
                        )
                )
        ).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * In the pre-chat states this disposes the start flow and ends the call with an error. In
     * every state it then sets CancelingCallFromWaitingScreen and tells the client to hang up. For
     * example, cancelling while RequestingServer disposes the pending request, so its response
     * never reaches launchAvConference.
     */
    private void cancelCallOnWaitingScreen() {
        final boolean isCancellationBeforeChat = EnumSet.of(
                CallState.Idle,
                CallState.ShowingWaitingView,
                CallState.RequestingServer,
                CallState.Connecting
        ).contains(callState);

        if (isCancellationBeforeChat) {
            cancelOngoingVideoCallRequest();
            endVideoCallBeforeChat(new Exception("Call canceled during server request."));
        }

        updateCallState(CallState.CancelingCallFromWaitingScreen);
        videoCallClient.hangupCall();
    }

    /**
     * OK runs the same path as the cancel button. The negative button has no listener, so it only
     * closes the dialog.
     */
    private void showDoYouWantToHangupCallDialog() {
        uiRouter.showAlertDialog(new Function1<AlertDialog.Builder, Dialog>() {
            @Override
            public Dialog call(AlertDialog.Builder builder) {
                AlertDialog alertDialog = builder
                    .setTitle(languageManager.getLocalizedString(R.string.question_hang_up))
                    .setMessage(languageManager.getLocalizedString(R.string.are_you_sure_you_want_to_hangup))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelCallOnWaitingScreen();
                        }
                    })
                    .setNegativeButton(languageManager.getLocalizedString(R.string.cancel_button_title), null)
                    .create();

                // Makes the hardware volume keys adjust the media stream while the dialog is
                // shown.
                alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                return alertDialog;
            }
        });
    }

    /**
     * The request carries the token, the provider role and language from the settings, and device
     * info built from the active network.
     */
    private Single<StartVideoConferenceResponseMetadata>
    startVideoCallApiRequest(final @NonNull Token userAuthToken,
                             final @NonNull VideoCallSettings videoCallSettings) {
        return this.withTimeout(
                this.startVideoConferenceUseCase.execute(
                        new StartVideoConferenceRequestBody(userAuthToken,
                                videoCallSettings.getProviderRole(),
                                videoCallSettings.getLanguage(),
                                new DeviceInfo(networkStatusManager.getActiveNetworkInfo()))
                )
        );
    }

    /**
     * Applies the 15 second limit and turns RxJava's TimeoutException into a
     * RequestTimeoutException that keeps the original as its cause; other errors pass through
     * unchanged.
     */
    private <T> Single<T> withTimeout(final @NonNull Single<T> origin) {
        return origin.timeout(
                API_REQUEST_EXECUTION_TIMEOUT.getValue(),
                API_REQUEST_EXECUTION_TIMEOUT.getTimeUnit()
        ).onErrorResumeNext(new Function<Throwable, SingleSource<? extends T>>() {
            @Override
            public SingleSource<? extends T> apply(Throwable throwable) throws Exception {
                return throwable instanceof TimeoutException
                        ? Single.error(new RequestTimeoutException("Request failed by timeout", throwable))
                        : Single.error(throwable);
            }
        });
    }

    /**
     * Connected to the room, but the provider has not joined yet.
     */
    @Override
    public void onConnectedToCall() {
        updateCallState(CallState.WaitingForProvider);
    }

    /**
     * The conference screen gets the same client that holds the live call.
     */
    @Override
    public void onParticipantJoinedCall() {
        updateCallState(CallState.InProgress);
        uiRouter.push(new VideoConferenceScreen(videoCallClient));
    }

    /**
     * Repeat end reports are absorbed by the completed check in endVideoCall.
     */
    @Override
    public void onCallEnded(final @NonNull CallEndInfo callEndInfo) {
        this.endVideoCall(callEndInfo);
    }

    /**
     * Every state change also refreshes the waiting screen text; when another screen is current,
     * only the state changes.
     */
    private void updateCallState(CallState newCallState) {
        callState = newCallState;
        updateMessageOnWaitingScreen(getCallStateDescription(newCallState));
    }

    private void updateMessageOnWaitingScreen(String messageToSet) {
        if (uiRouter.getCurrentScreen() instanceof WaitingScreen) {
            ((WaitingScreen) uiRouter.getCurrentScreen()).updateMessage(messageToSet);
        }
    }

    /**
     * Idle counts as completed, so an end before any call has started is ignored.
     */
    private boolean isCallCompleted() {
        return EnumSet.of(CallState.Idle, CallState.Ending, CallState.Ended)
                .contains(callState);
    }

    private void addToDisposableBag(final @NonNull Disposable rxSubscription) {
        rxDisposablesBag.add(rxSubscription);
    }

    /**
     * Gives each state a localized status line that updateCallState shows on the waiting screen.
     */
    private String getCallStateDescription(final @NonNull CallState callState) {
        switch (callState) {
            case Idle:
                return languageManager.getLocalizedString(R.string.no_active_call);
            case ShowingWaitingView:
                return languageManager.getLocalizedString(R.string.preparing_ui);
            case RequestingServer:
                return languageManager.getLocalizedString(R.string.registering_call);
            case Connecting:
                return languageManager.getLocalizedString(R.string.connecting_call);
            case WaitingForProvider:
                return languageManager.getLocalizedString(R.string.awaiting_provider);
            case CancelingCallFromWaitingScreen:
                return languageManager.getLocalizedString(R.string.canceling_call);
            case InProgress:
                return languageManager.getLocalizedString(R.string.call_in_progress);
            case Ending:
                return languageManager.getLocalizedString(R.string.stopping_call);
            case Ended:
                return languageManager.getLocalizedString(R.string.call_stopped);
            default:
                return "";
        }
    }

    private String stringByResId(@StringRes int stringResId) {
        return languageManager.getLocalizedString(stringResId);
    }

    /**
     * onCallStarted fires once the waiting screen is up and the start request is about to go out.
     * onCallCompleted carries absent after feedback is submitted, or the error that ended or
     * interrupted the flow.
     */
    public interface VideoCallDelegate {
        void onCallStarted();
        void onCallCompleted(@NonNull Optional<? extends Throwable> error);
    }

    /**
     * Pairs the end info with the feedback, so the final subscriber can choose between the
     * feedback screen and direct completion.
     */
    private static final class FinishVideoCallEntity {
        private final CallEndInfo callEndInfo;
        private final FeedbackEntity feedbackEntity;

        FinishVideoCallEntity(@NonNull CallEndInfo callEndInfo, @NonNull FeedbackEntity feedbackEntity) {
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
     * A null title or message becomes an empty string through StringUtils.defaultString, so the
     * router never receives null text.
     */
    private static final class AlertMessage {
        private final String title;
        private final String message;

        private AlertMessage(@Nullable String title, @Nullable String message) {
            this.title = title;
            this.message = message;
        }

        public String getTitle() {
            return StringUtils.defaultString(title);
        }

        public String getMessage() {
            return StringUtils.defaultString(message);
        }
    }
}
