/*
 * A screen that holds the support details given at construction and hands them to a new
 * SupportScreenView. It forwards appearance styling to that view.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import android.content.Context;

import com.nortadex.lib.pacifysdk.sdk.entity.PacifySupportInfo;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.ui.screen.BaseScreen;

public final class SupportSdkScreen extends BaseScreen<SupportScreenView> {

    /**
     * Set only in the constructor. Changing it later would not reach a view that has already been
     * created.
     */
    private PacifySupportInfo supportInfo;

    public SupportSdkScreen(PacifySupportInfo supportInfo) {
        this.supportInfo = supportInfo;
    }

    @Override
    protected void applyStyles(PacifyAppearance pacifyAppearance) {
        getView().applyStyles(pacifyAppearance);
    }

    @Override
    protected SupportScreenView createView(Context context) {
        // Support info is bound once, when the view is created, not on each show.
        SupportScreenView view = new SupportScreenView(context);
        view.bindEntity(supportInfo);
        return view;
    }

}
