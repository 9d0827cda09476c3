/*
 * Holds the shared services of one SDK session and makes them reachable through getInstance. The
 * constructor builds them in dependency order: preference storage, migrated if needed, then
 * network status and language. Next comes an HTTP stack of OkHttp, an Rx client, a retrying client
 * with a persistent request queue, and the PacifyHttpClient. The user repository and session
 * follow, and the session is set back on the client. The video call coordinator is built last.
 * Most getters read the caller's SdkInputData. App foreground and background events hand the
 * client's queued requests on, and two helpers apply backgrounds from the appearance settings to
 * views.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.entity.ConsultantType;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifySdkSettings;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyUserData;
import com.nortadex.lib.pacifysdk.sdk.entity.SdkInputData;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.lib.pacifysdk.sdk.user.SdkUserRepository;
import com.nortadex.lib.pacifysdk.sdk.user.SdkUserSession;
import com.nortadex.pacify.framework.core.SdkEndpoints;
import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.api.rest.client.RetriableRxHttpClient;
import com.nortadex.pacify.framework.core.api.rest.client.RxHttpClientImpl;
import com.nortadex.pacify.framework.core.api.rest.queue.QueuedHttpRequestsProcessor;
import com.nortadex.pacify.framework.core.api.storage.AppDataStorage;
import com.nortadex.pacify.framework.core.api.storage.AppDataStorageMigration;
import com.nortadex.pacify.framework.core.calls.video.VideoCallCoordinator;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.manager.NetworkStatusManager;
import com.nortadex.pacify.framework.core.manager.SdkLanguageManager;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.Currency;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.TimeInterval;
import com.nortadex.pacify.framework.core.ui.AppLifecycleStateAware;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import okhttp3.OkHttpClient;

import static com.nortadex.pacify.framework.core.model.TimeInterval.ofSeconds;

public final class Sdk implements AppLifecycleStateAware {

  /**
   * Name of the preference file used by both the storage and its migration, so both work on the
   * same data.
   */
  private static final String SDK_SHARED_PREFERENCES = "SDK_SHARED_PREFERENCES";

  public static final String MEDELA_CUSTOM_FEATURES_KEY = "MY_MEDELA_CUSTOM_FEATURES_KEY_A7F3B44C187889BF0";

  /**
   * Fallback backgrounds, chosen in turn by provider position when the appearance supplies none.
   */
  private static final int[] PROVIDER_BUTTONS_DRAWABLES = {
          R.drawable.provider_button_bg1,
          R.drawable.provider_button_bg2,
          R.drawable.provider_button_bg3,
          R.drawable.provider_button_bg4
  };

  /**
   * Set by each initialize call and never cleared, so getInstance keeps returning the last
   * session's Sdk after that session ends.
   */
  private static Sdk instance;

  private final Gson gson;

  private final SdkInputData sdkInputData;
  private final ConsultantType consultantType;
  private final NetworkStatusManager networkStatusManager;

  private final AppDataStorage appDataStorage;
  private final PacifyHttpClient pacifyHttpClient;

  private final VideoCallCoordinator videoCallCoordinator;

  private final SdkUserRepository userRepository;
  private final SdkUserSession sdkUserSession;

  private final LanguageManager languageManager;

  /**
   * Package-private. It is called by PacifySdk.call with the application context and the session's
   * disposable bag.
   */
  static void initialize(@NonNull Context context,
                         @NonNull SdkInputData sdkInputData,
                         @NonNull CompositeDisposable rxSubscriptionsAccumulator) {

    instance = new Sdk(context, sdkInputData, rxSubscriptionsAccumulator);
  }

  @NonNull
  public static Sdk getInstance() {
    // Any use of getInstance before PacifySdk.call has accepted a session fails here.
    if (instance == null) {
      throw new IllegalStateException("PacifySdk has not been initialized yet. " +
              "Invoke initialize(...) method for initialization.");
    }

    return instance;
  }

  private Sdk(@NonNull Context context, @NonNull SdkInputData sdkInputData,
              @NonNull CompositeDisposable rxSubscriptionsAccumulator) {
    this.sdkInputData = sdkInputData;
    // Always Lact, because no input chooses another type.
    consultantType = ConsultantType.Lact;
    gson = new Gson();

    appDataStorage = new AppDataStorage(context, SDK_SHARED_PREFERENCES);

    AppDataStorageMigration appDataStorageMigration = new AppDataStorageMigration(context,
            SDK_SHARED_PREFERENCES,
            appDataStorage,
            gson);
    // Runs before the other services that take the storage are built, so they see migrated data.
    appDataStorageMigration.startMigrationIfNecessary();

    networkStatusManager = new NetworkStatusManager(context,
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

    languageManager = new SdkLanguageManager(context, appDataStorage);

    // Needs networkStatusManager and appDataStorage, so it must come after both are set.
    pacifyHttpClient = createPacifyHttpClient();

    userRepository = new SdkUserRepository(pacifyHttpClient);
    sdkUserSession = new SdkUserSession(userRepository);
    // The session needs the repository, and the repository needs the client, so the client
    // receives the session last, through a setter, to close the cycle.
    pacifyHttpClient.setUserSession(sdkUserSession);

    // Built last because it takes the appearance, session, language manager, client and network
    // manager. It also receives the session's disposable bag.
    videoCallCoordinator = new VideoCallCoordinator(context, getPacifyAppearance(),
            sdkUserSession, languageManager, pacifyHttpClient,
            networkStatusManager, rxSubscriptionsAccumulator);
  }

  private PacifyHttpClient createPacifyHttpClient() {
    OkHttpClient okHttpClient = createOkHttpClient();

    RxHttpClientImpl rxHttpClient = new RxHttpClientImpl(okHttpClient, networkStatusManager);

    // The queue processor shares the OkHttp client, Gson, network manager and storage with the
    // rest of the stack, and the retrying client wraps the plain Rx client.
    RetriableRxHttpClient retriableRxHttpClient = new RetriableRxHttpClient(
            rxHttpClient,
            SdkEndpoints.RETRY_ON_FAIL_URLS,
            new QueuedHttpRequestsProcessor(
                    okHttpClient,
                    gson,
                    networkStatusManager,
                    appDataStorage
            ),
            networkStatusManager
    );

    return new PacifyHttpClient(retriableRxHttpClient, gson);
  }

  private OkHttpClient createOkHttpClient() {
    // The same 20-second limit applies separately to connecting, writing and reading, so a single
    // request can take longer than 20 seconds in total.
    TimeInterval timeout = ofSeconds(20L);
    return new OkHttpClient.Builder()
            .connectTimeout(timeout.getValue(), timeout.getTimeUnit())
            .writeTimeout(timeout.getValue(), timeout.getTimeUnit())
            .readTimeout(timeout.getValue(), timeout.getTimeUnit())
            .build();
  }

  @Override
  public void onAppInForegroundState() {
    // Asks the client to process its queued requests when the app returns. This pairs with
    // persisting pending requests when the app goes to the background.
    pacifyHttpClient.processQueuedRequests();
  }

  @Override
  public void onAppInBackgroundState() {
    pacifyHttpClient.persistPendingRequests();
  }

  @NonNull
  public Gson getGson() {
    return gson;
  }

  @NonNull
  public LanguageManager getLanguageManager() {
    return languageManager;
  }

  @NonNull
  public Currency getCurrency() {
    return sdkInputData.getPacifySettings().getCurrency();
  }

  @NonNull
  public TokensInfo getTokensInfo() {
    return sdkInputData.getTokensInfo();
  }

  @NonNull
  public Coupon getCoupon() {
    return sdkInputData.getCoupon();
  }

  @NonNull
  public PacifyUserData getPacifyUserData() {
    return sdkInputData.getPacifyUserData();
  }

  @NonNull
  public PacifySdkSettings getPacifySettings() {
    return sdkInputData.getPacifySettings();
  }

  @NonNull
  public PacifyAppearance getPacifyAppearance() {
    return getPacifySettings().getPacifyAppearance();
  }

  @NonNull
  public ConsultantType getConsultantType() {
    return consultantType;
  }

  @NonNull
  public AppDataStorage getAppDataStorage() {
    return appDataStorage;
  }

  @NonNull
  public PacifyHttpClient getPacifyHttpClient() {
    return pacifyHttpClient;
  }

  @NonNull
  NetworkStatusManager getNetworkStatusManager() {
    return networkStatusManager;
  }

  @NonNull
  VideoCallCoordinator getVideoCallCoordinator() {
    return videoCallCoordinator;
  }

  @NonNull
  SdkUserRepository getUserRepository() {
    return userRepository;
  }

  @NonNull
  public SdkUserSession getSdkUserSession() {
    return sdkUserSession;
  }

  void dispose() {
    // Clears only the network listeners, so the instance stays reachable through getInstance.
    networkStatusManager.clearAllListeners();
  }

  public void applyEditTextBackground(@NonNull EditText... editTexts) {
    // With no custom drawable, the views keep their own backgrounds.
    if (getPacifyAppearance().getEditTextBackground() == null) {
      return;
    }

    Drawable editTextDrawable = getPacifyAppearance().getEditTextBackground();

    for (EditText editText : editTexts) {
      // Each view gets its own copy where the drawable can make one, since a drawable's bounds
      // and callback belong to a single view.
      Drawable background = editTextDrawable.getConstantState() == null ? editTextDrawable
          : editTextDrawable.getConstantState().newDrawable();
      // setBackground exists only from API 16, so older devices use the deprecated setter.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        //noinspection deprecation
        editText.setBackgroundDrawable(background);
      } else {
        editText.setBackground(background);
      }
    }
  }

  public void applyProviderButtonBackground(@NonNull Context context, @NonNull Button providerButton,
                                            int providerPosition) {
    List<Drawable> buttonBackgroundList = getPacifyAppearance().getProviderButtonBackgroundList();
    // The position wraps by modulo. For example, position 5 with the four built-in drawables picks
    // index 1, provider_button_bg2. Positions must be zero or more, because a negative one gives a
    // negative index.
    if (buttonBackgroundList == null || buttonBackgroundList.isEmpty()) {
      //built-in background chosen by provider position
      providerButton.setBackground(ContextCompat.getDrawable(context,
              PROVIDER_BUTTONS_DRAWABLES[providerPosition % PROVIDER_BUTTONS_DRAWABLES.length]));
    } else {
      // A supplied list takes precedence and wraps the same way. For example, position 7 with
      // three drawables uses index 1.
      providerButton.setBackground(buttonBackgroundList.get(
              providerPosition % buttonBackgroundList.size()));
    }
  }
}
