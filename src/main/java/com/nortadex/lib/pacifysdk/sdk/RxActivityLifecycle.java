/*
 * Turns Application activity lifecycle callbacks into a stream of LifecycleEvent values. Each
 * callback pushes an event that pairs the activity with an EventType into a PublishSubject, and
 * asObservable exposes that subject delivered on the Android main thread. The subject keeps no
 * history, so a subscriber sees only callbacks that happen after it subscribes. The instance must
 * be registered with an Application before it emits anything.
 */
package com.nortadex.lib.pacifysdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import static com.nortadex.lib.pacifysdk.sdk.RxActivityLifecycle.EventType.Created;
import static com.nortadex.lib.pacifysdk.sdk.RxActivityLifecycle.EventType.Destroyed;
import static com.nortadex.lib.pacifysdk.sdk.RxActivityLifecycle.EventType.Paused;
import static com.nortadex.lib.pacifysdk.sdk.RxActivityLifecycle.EventType.Resumed;
import static com.nortadex.lib.pacifysdk.sdk.RxActivityLifecycle.EventType.SaveInstanceState;
import static com.nortadex.lib.pacifysdk.sdk.RxActivityLifecycle.EventType.Started;
import static com.nortadex.lib.pacifysdk.sdk.RxActivityLifecycle.EventType.Stopped;
import static io.reactivex.android.schedulers.AndroidSchedulers.mainThread;

final class RxActivityLifecycle implements Application.ActivityLifecycleCallbacks {

  enum EventType {
    Created,
    Started,
    Resumed,
    Paused,
    Stopped,
    SaveInstanceState,
    Destroyed
  }

  static final class LifecycleEvent {
    /**
     * Kept so that isActivityOfType can test it. The event holds a strong reference to the
     * activity while it is in flight.
     */
    private final Activity activity;
    private final EventType eventType;

    LifecycleEvent(Activity activity, EventType eventType) {
      this.activity = activity;
      this.eventType = eventType;
    }

    boolean isActivityOfType(Class<? extends Activity> activityType) {
      // isInstance also matches subclasses, so a subclass of the requested type counts as that
      // type. A null activity never matches.
      return activityType.isInstance(activity);
    }

    EventType getEventType() {
      return eventType;
    }
  }

  /**
   * Nothing here completes or errors the subject. A subscriber stops receiving events only by
   * disposing.
   */
  private final PublishSubject<LifecycleEvent> eventsPipe = PublishSubject.create();

  @NonNull
  Observable<LifecycleEvent> asObservable() {
    // Each call wraps the same subject again. observeOn makes subscribers run on the main thread,
    // in a posted message rather than inside the lifecycle callback itself.
    return eventsPipe.observeOn(mainThread());
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {
    eventsPipe.onNext(new LifecycleEvent(activity, Created));
  }

  @Override
  public void onActivityStarted(Activity activity) {
    eventsPipe.onNext(new LifecycleEvent(activity, Started));
  }

  @Override
  public void onActivityResumed(Activity activity) {
    eventsPipe.onNext(new LifecycleEvent(activity, Resumed));
  }

  @Override
  public void onActivityPaused(Activity activity) {
    eventsPipe.onNext(new LifecycleEvent(activity, Paused));
  }

  @Override
  public void onActivityStopped(Activity activity) {
    eventsPipe.onNext(new LifecycleEvent(activity, Stopped));
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    eventsPipe.onNext(new LifecycleEvent(activity, SaveInstanceState));
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    eventsPipe.onNext(new LifecycleEvent(activity, Destroyed));
  }
}
