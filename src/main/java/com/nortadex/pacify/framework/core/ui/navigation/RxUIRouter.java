/*
 * Turns the screen lifecycle callbacks of a Magellan Navigator into an RxJava stream, so a
 * navigation call can return an Observable that emits once the target screen is shown. A private
 * listener, registered with the navigator in the constructor, pushes one event per show or hide
 * into a BehaviorSubject. goTo and replace navigate first and then subscribe to a filtered view of
 * that stream.
 */
package com.nortadex.pacify.framework.core.ui.navigation;

import com.nortadex.pacify.framework.core.ui.screen.BaseScreen;
import com.wealthfront.magellan.Navigator;
import com.wealthfront.magellan.Screen;
import com.wealthfront.magellan.ScreenLifecycleListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.BehaviorSubject;

public final class RxUIRouter {
    private final Navigator navigator;
    private final Observable<RxScreenLifecycleListener.Event> lifecycleEventsPipe;

    private static final class RxScreenLifecycleListener implements ScreenLifecycleListener {
        enum EventType {OnShow, OnHide}

        static final class Event {
            private final Screen<?> screen;
            private final EventType eventType;

            Event(Screen<?> screen, EventType eventType) {
                this.screen = screen;
                this.eventType = eventType;
            }

            /**
             * Class.isInstance matches subclasses too, so a subclass of the requested type counts
             * as a match.
             */
            boolean isScreenOfType(Class<? extends Screen<?>> screenType) {
                return screenType.isInstance(screen);
            }

            Screen<?> getScreen() {
                return screen;
            }

            EventType getEventType() {
                return eventType;
            }
        }

        /**
         * A BehaviorSubject replays its latest event to each new subscriber, so a show that
         * happened during the navigation call, before onScreenShowRxEvent subscribes, is still
         * seen.
         */
        private final BehaviorSubject<Event> eventsPipe = BehaviorSubject.create();

        RxScreenLifecycleListener() {
        }

        Observable<Event> asObservable() {
            // Events are delivered on the Android main thread, so subscribers run there whichever
            // thread the navigator called from.
            return eventsPipe.observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public final void onShow(Screen screen) {
            eventsPipe.onNext(new Event(screen, EventType.OnShow));
        }

        @Override
        public final void onHide(Screen screen) {
            eventsPipe.onNext(new Event(screen, EventType.OnHide));
        }
    }

    /**
     * Package-private and built by UIRouter with its navigator, so both share the same screen
     * stack.
     */
    RxUIRouter(Navigator navigator) {
        this.navigator = navigator;
        final RxScreenLifecycleListener lifecycleListener = new RxScreenLifecycleListener();
        lifecycleEventsPipe = lifecycleListener.asObservable();
        this.navigator.addLifecycleListener(lifecycleListener);
    }

    public <T extends BaseScreen<?>> Observable<T> goTo(T screenToGo, final Class<T> screenType) {
        navigator.goTo(screenToGo);
        return onScreenShowRxEvent(screenToGo, screenType);
    }

    public <T extends BaseScreen<?>> Observable<T> replace(T screen, final Class<T> screenType, boolean isAnimated) {
        // replace runs the navigator's animated transition and replaceNow swaps without one; both
        // return the same show observable.
        if (isAnimated) {
            navigator.replace(screen);
        } else {
            navigator.replaceNow(screen);
        }
        return onScreenShowRxEvent(screen, screenType);
    }

    // Emits the given screen once the first screen of the given type is shown.
    private <T extends BaseScreen<?>> Observable<T> onScreenShowRxEvent(final T screen, final Class<T> screenType) {
        // Only OnShow events whose screen is of screenType pass. The event's own screen is dropped
        // and the screen passed in is emitted, so a match is by type, not identity. firstElement
        // ends the stream after one item, and nothing is emitted if no such show arrives.
        return lifecycleEventsPipe
                .filter(new Predicate<RxScreenLifecycleListener.Event>() {
                    @Override
                    public boolean test(RxScreenLifecycleListener.Event event) throws Exception {
                        return event.getEventType() == RxScreenLifecycleListener.EventType.OnShow && event.isScreenOfType(screenType);
                    }
                })
                .map(new Function<RxScreenLifecycleListener.Event, T>() {
                    @Override
                    public T apply(RxScreenLifecycleListener.Event event) throws Exception {
                        return screen;
                    }
                })
                .firstElement()
                .toObservable();
    }
}
