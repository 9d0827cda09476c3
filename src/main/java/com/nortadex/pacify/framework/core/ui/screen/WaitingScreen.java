/*
 * Shows a waiting message with a spinner and an optional cancel button, and forwards cancel taps
 * and back presses to a delegate. The constructor requires a non-null appearance and delegate and
 * turns a null message into "". onShow applies the styles and status bar color, sets the message
 * and wires the cancel action. The cancel button shows only when the screen is cancelable and the
 * delegate is not EMPTY.
 */
package com.nortadex.pacify.framework.core.ui.screen;

import android.content.Context;

import com.nortadex.pacify.framework.core.func.Action;
import com.nortadex.pacify.framework.core.func.Preconditions;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;

import org.apache.commons.lang3.StringUtils;

public final class WaitingScreen extends BaseScreen<WaitingScreenView> {


    public interface WaitingScreenDelegate {
        /**
         * A no-op delegate; it reports back presses as unhandled.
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

    /**
     * Lets a subclass override just one callback; by default the rest do nothing or report the
     * back press as unhandled.
     */
    public static abstract class WaitingScreenStubDelegate implements WaitingScreenDelegate {

        @Override
        public void onCancelled() {
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }

    }

    private final PacifyAppearance appearance;
    private final LanguageManager languageManager;
    private final WaitingScreenDelegate delegate;
    private final boolean isCancelable;
    private final String message;


    public void updateMessage(String message) {
        // Changes only the current view and not the stored message, so the next onShow puts the
        // constructor's message back.
        getView().setMessage(StringUtils.defaultString(message));
    }

    public WaitingScreen(String message, PacifyAppearance pacifyAppearance, LanguageManager languageManager, boolean isCancelable, WaitingScreenDelegate delegate) {
        this.message = StringUtils.defaultString(message);
        this.isCancelable = isCancelable;
        this.languageManager = languageManager;
        this.appearance = Preconditions.checkNotNull(pacifyAppearance);
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    @Override
    protected WaitingScreenView createView(Context context) {
        // The language manager is passed on only so the view can localize its cancel label.
        return new WaitingScreenView(context, this.languageManager);
    }

    @Override
    protected void applyStyles(PacifyAppearance appearance) {
        getView().applyStyles(appearance);
        this.setStatusBarColor(appearance.getButtonBackgroundColor());
    }

    @Override
    protected void onShow(Context context) {
        // The base onShow runs before styling and binding.
        super.onShow(context);

        this.applyStyles(appearance);

        getView().setMessage(this.message);
        getView().setOnCancelClickAction(new Action() {
            @Override
            public void run() {
                delegate.onCancelled();
            }
        });

        // For example, cancelable with the EMPTY delegate hides the button; cancelable with any
        // other delegate shows it.
        getView().setCancelButtonVisible(this.isCancelable && this.delegate != null && this.delegate != WaitingScreenDelegate.EMPTY);
    }

    public boolean handleBack() {
        // True only when the delegate reports the back press as handled; EMPTY and the stub base
        // class both give false.
        return this.delegate != null && this.delegate.onBackPressed() == true;
    }
}
