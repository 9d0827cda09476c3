/*
 * Placeholder screen with a blank view and no styling, used as the navigator's root and when the
 * router resets to an empty state.
 */
package com.nortadex.pacify.framework.core.ui.screen;

import android.content.Context;

import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.wealthfront.magellan.BaseScreenView;

public final class EmptyScreen extends BaseScreen<EmptyScreen.EmptyView> {
    public class EmptyView extends BaseScreenView<EmptyScreen> {
        public EmptyView(Context context) {
            super(context);
        }
    }

    @Override
    protected EmptyView createView(Context context) {
        return new EmptyView(context);
    }

    @Override
    protected void applyStyles(PacifyAppearance pacifyAppearance) {

    }
}
