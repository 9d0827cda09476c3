/*
 * Starts an SDK session from a host app and reports how it ended through a delegate. call checks
 * its arguments and refuses Dev or Testing environments unless the delegate is the sample
 * activity. It then builds the Sdk singleton and a CompositeDisposable, and subscribes to activity
 * lifecycle events before it starts SdkMainActivity. When that activity first resumes, the
 * listener is removed and SdkFlowCoordinator runs the flow. The flow's completion or error goes
 * through finishCall, which clears isRunning, disposes the session, closes the current screen and
 * only then calls the delegate.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.nortadex.lib.pacifysdk.sdk.entity.PacifySdkSettings;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyUserData;
import com.nortadex.lib.pacifysdk.sdk.entity.SdkInputData;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.lib.pacifysdk.sdk.manager.analytics.AnalyticsManager;
import com.nortadex.lib.pacifysdk.sdk.ui.SdkMainActivity;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.Environment;
import com.nortadex.pacify.framework.core.ui.navigation.UIRouter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;

import static com.nortadex.lib.pacifysdk.sdk.RxActivityLifecycle.EventType.Resumed;
import static com.nortadex.pacify.framework.core.func.Preconditions.checkNotNull;

public final class PacifySdk {

  /**
   * Holds the subscriptions of the current session, including the one that waits for the flow to
   * end. It is also handed to Sdk and to the flow coordinator, replaced by each accepted call and
   * disposed in finishCall.
   */
  private static CompositeDisposable disposableBag;
  /**
   * Set true once an accepted call has built the session, and false again when the flow completes
   * or fails.
   */
  private static boolean isRunning = false;

  private PacifySdk() {
    // Every member is static, and the constructor throws so that no instance can be made, not even
    // through reflection.
    throw new AssertionError("No instances.");
  }

  public interface PacifyDelegate {

    /**
     * No-op delegate for callers that don't need the outcome. It is an anonymous class, so its
     * canonical name is null, and passing it with a Dev or Testing environment is refused.
     */
    PacifyDelegate EMPTY = new PacifyDelegate() {
      @Override
      public void onComplete() {
        //empty
      }

      @Override
      public void onError(@NonNull Throwable exception) {
        //empty
      }
    };

    /**
     * Called once when the flow completes, after the SDK screen has been asked to finish and the
     * session state is cleared.
     */
    void onComplete();

    /**
     * Called instead of onComplete with the error that ended the flow, after the same cleanup.
     */
    void onError(@NonNull Throwable exception);
  }

  /**
   * Disposes the session's subscriptions only if a bag exists and is still live, then clears Sdk's
   * network listeners. Sdk.getInstance throws if nothing was initialized, so this relies on being
   * reached from finishCall after call has built the Sdk.
   */
  private static void dispose() {
    if (disposableBag != null && !disposableBag.isDisposed()) {
      disposableBag.dispose();
    }

    Sdk.getInstance().dispose();
  }

  public static boolean isRunning() {
    return isRunning;
  }

  public static void call(Context context,
                          @NonNull TokensInfo tokensInfo,
                          @NonNull Coupon coupon,
                          @NonNull PacifyUserData pacifyUserData,
                          @NonNull PacifySdkSettings pacifySdkSettings,
                          @NonNull PacifyDelegate pacifyDelegate) {

    checkNotNull(context, "You have to pass NOT NULL context.");
    checkNotNull(tokensInfo, "You have to pass NOT NULL tokensInfo.");
    checkNotNull(coupon, "You have to pass NOT NULL coupon.");
    checkNotNull(pacifyUserData, "You have to pass NOT NULL pacifyUserData.");
    checkNotNull(pacifySdkSettings, "You have to pass NOT NULL pacifySdkSettings.");
    checkNotNull(pacifyDelegate, "You have to pass NOT NULL pacifyDelegate.");

    // The environment picked here decides below whether the call is accepted at all.
    Environment environment = pacifySdkSettings.getPacifyEnvironment().getEnvironment();

    // A subclass of the sample activity yields its own name here, so only that exact class passes
    // the check.
    String delegateClassName = pacifyDelegate.getClass().getCanonicalName();

    // Dev and Testing environments are accepted only when the delegate's canonical class name
    // equals the sample activity named here. Every other environment is always accepted. An
    // anonymous delegate has no canonical name (null), and is refused like any other.
    if (!(environment.equals(Environment.Dev)
            || environment.equals(Environment.Testing))
            || "com.nortadex.pacifysdk.sample.SdkSampleActivity".equals(delegateClassName)) {

      // Made global before Sdk.initialize, so any part built there that reads the current
      // environment sees the one chosen for this session.
      Environment.setCurrent(environment);

      // A fresh bag for each session; any previous one is dropped here without being disposed.
      disposableBag = new CompositeDisposable();

      SdkInputData sdkInputData = new SdkInputData(
              tokensInfo,
              coupon,
              pacifyUserData,
              pacifySdkSettings
      );

      // Replaces the Sdk singleton. The application context is passed so that the singleton holds
      // no activity.
      Sdk.initialize(context.getApplicationContext(), sdkInputData, disposableBag);

      // The cast holds because an app's application context is its Application object.
      final Application app = (Application) context.getApplicationContext();

      final RxActivityLifecycle rxActivityLifecycleEvents = new RxActivityLifecycle();

      // Registered before the activity is started so that its first Resumed event is seen.
      // doOnNext removes it again once that event arrives.
      app.registerActivityLifecycleCallbacks(rxActivityLifecycleEvents);

      isRunning = true;

      // Keeps only the Resumed event of SdkMainActivity, unregisters the callbacks, takes the
      // first such event and runs the flow as a Completable whose end calls finishCall. Because
      // this is added to the bag, disposing the bag also stops the waiting.
      disposableBag.add(rxActivityLifecycleEvents.asObservable()
              // wait until SdkMainActivity is resumed
              .filter(lifecycleEvent ->
                      (lifecycleEvent.isActivityOfType(SdkMainActivity.class)
                              && lifecycleEvent.getEventType() == Resumed))
              .doOnNext(lifecycleEvent -> app.unregisterActivityLifecycleCallbacks(rxActivityLifecycleEvents))
              .firstElement() // unsubscribe upstream
              .map(ignoreIt -> new Object())
              .flatMapCompletable(ignoreIt -> {
                // The language is set only once the activity is on screen, and before the
                // coordinator is built with the same manager.
                Sdk.getInstance().getLanguageManager().setCurrentLanguage(pacifySdkSettings.getLanguage());

                // The Completable returned by launch decides when the session ends, and its
                // completion or error reaches the observer below.
                return new SdkFlowCoordinator(
                        Sdk.getInstance().getLanguageManager(),
                        new AnalyticsManager(context),
                        sdkInputData,
                        disposableBag
                ).launch();
              })
              .subscribeWith(new DisposableCompletableObserver() {
                @Override
                public void onComplete() {
                  finishCall(Optional.<Throwable>absent(), pacifyDelegate);
                }

                @Override
                public void onError(Throwable e) {
                  finishCall(Optional.of(e), pacifyDelegate);
                }
              }));

      // Started only after the subscription exists, because the subject doesn't replay past
      // events. If SdkMainActivity never resumes, the delegate is never called. A context that is
      // not an activity can only start it in a new task.
      Intent intent = new Intent(context, SdkMainActivity.class);
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);

    } else {

      // Reached only for Dev or Testing with a delegate other than the sample activity, so no
      // session state has been set up yet.
      throw new IllegalArgumentException("Can't use Dev or Testing environment for released SDK!");

    }
  }

  private static void finishCall(@NonNull Optional<? extends Throwable> withError,
                                 @NonNull PacifyDelegate pacifyDelegate) {
    // Cleared first, so isRunning already reads false inside the delegate callbacks.
    isRunning = false;

    PacifySdk.dispose();
    // Runs before the delegate, so the SDK screen is already finishing by the time the host is
    // told.
    moveBackToInvokingApp();

    if (withError.isAbsent()) {
      pacifyDelegate.onComplete();
    } else {
      pacifyDelegate.onError(withError.get());
    }
  }

  private static void moveBackToInvokingApp() {
    // If the router tracks no activity, no screen is closed and the delegate is still called.
    Activity activity = UIRouter.Instance.getCurrentActivity();
    if (activity != null) {
      // The router outlives the session, so the next session's activity starts on an empty
      // screen rather than on this session's last one.
      UIRouter.Instance.goToEmptyScreen();
      activity.finish();
    }
  }
}
