package com.nortadex.pacify.framework.core.calls.video.twilio;

import com.nortadex.pacify.framework.core.func.Action;
import com.nortadex.pacify.framework.core.model.TimeInterval;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Runs one timer per call request. When it expires, it runs the timeout action unless reject()
 * came first.
 */
final class CallMissDetector {

    private static long nowTime() {
        return System.currentTimeMillis();
    }

    private final TimeInterval timeout;
    private final Action executeActionOnTimeout;

    private Disposable timerSubscription;

    /**
     * Whether or not the call request was rejected.
     * Note: the request could be rejected even if the time-out has been reached,
     * just before the time-out action is triggered.
     * In this case, consider the calls is not missed.
     */
    private boolean isRejected;

    /**
     * Whether or not the call request has been missed,
     * or, in other words time out has been reached.
     */
    private boolean isTimeoutReached;

    /**
     * Set once at construction; startCountDown does not reset it, so wait time counts from
     * construction.
     */
    private long startTimeInMillis;

    CallMissDetector(TimeInterval timeout, Action onTimeoutRun) {
        this.timeout = timeout;
        this.executeActionOnTimeout = onTimeoutRun;
        this.isRejected = false;
        this.isTimeoutReached = false;
        this.startTimeInMillis = nowTime();
    }

    /**
     * Elapsed time capped at the timeout. For example, with a 30 s timeout and 45 s elapsed, this
     * gives 30000 ms.
     */
    TimeInterval getWaitTime() {
        long interval = nowTime() - startTimeInMillis;
        long waitTimeInMillis = Math.min(interval, this.timeout.toMillis());
        return TimeInterval.ofMilliseconds(waitTimeInMillis);
    }

    /**
     * Disposes any earlier timer, so repeated calls leave only one running. The callback runs on
     * the Android main thread.
     */
    CallMissDetector startCountDown() {
        disposeTimerSubscription();
        timerSubscription = Observable
                .timer(this.timeout.getValue(), this.timeout.getTimeUnit())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long ignoreIt) throws Exception {
                        // Note that if the call is rejected, but the time-out has already been reached
                        // the time-out will consider the call as not missed
                        isTimeoutReached = !isRejected;
                        // reject() can land just before this callback, so the flag is checked
                        // again here.
                        if (!isRejected) {
                            executeActionOnTimeout.run();
                        }
                        // Fires once, then the subscription is released.
                        disposeTimerSubscription();
                    }
                });
        return this;
    }

    private void disposeTimerSubscription() {
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
        }
    }

    /**
     * Idempotent. After this the timeout action no longer runs, and isTimeoutReached stays false
     * unless the timer had already fired.
     */
    void reject() {
        isRejected = true;
        disposeTimerSubscription();
    }

    public boolean isTimeoutReached() {
        return isTimeoutReached;
    }
}
