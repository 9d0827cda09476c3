/*
 * Shows a waiting message with an optional cancel button, routing cancel clicks and back presses
 * to a delegate. Without a delegate, or with the no-op EMPTY one, the cancel button is hidden and
 * back is not consumed.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import android.content.Context;

import com.nortadex.lib.pacifysdk.core.func.Action;
import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifyAppearance;

import org.apache.commons.lang3.StringUtils;

public final class WaitingScreen extends BaseScreen<WaitingScreenView> {
    private final String message;
    private final WaitingScreenDelegate delegate;

    public interface WaitingScreenDelegate {
        /**
         * No-op default used by the one-argument constructor; onShow compares against this exact
         * instance to hide the cancel button.
         */
        WaitingScreenDelegate EMPTY = new WaitingScreenDelegate() {
            @Override
            public void onCancelled() {
            }

            @Override
            public boolean onBackPressed() {
                return false;
            }
        };

        void onCancelled();

        boolean onBackPressed();
    }

    public WaitingScreen(String message) {
        this(message, WaitingScreenDelegate.EMPTY);
    }

    public WaitingScreen(String message, WaitingScreenDelegate delegate) {
        // A null message becomes an empty string, so the view never gets null.
        this.message = StringUtils.defaultString(message);
        this.delegate = delegate;
    }

    @Override
    protected WaitingScreenView createView(Context context) {
        return new WaitingScreenView(context);
    }

    @Override
    protected void applyStyles(PacifyAppearance pacifyAppearance) {

    }

    @Override
    protected void onShow(Context context) {
        super.onShow(context);
        getView().setMessage(message);
        getView().setOnCancelClickAction(new Action() {
            @Override
            public void run() {
                delegate.onCancelled();
            }
        });

        // The cancel button only makes sense when a real delegate handles it
        getView().setCancelButtonVisible(delegate != null && delegate != WaitingScreenDelegate.EMPTY);
    }

    public boolean handleBack() {
        // Returns false when there is no delegate, so the caller handles back itself; otherwise
        // the delegate decides.
        return delegate != null && delegate.onBackPressed();
    }
}
