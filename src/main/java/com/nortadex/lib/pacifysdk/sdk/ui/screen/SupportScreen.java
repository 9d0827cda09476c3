package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import android.content.Context;

import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifyAppearance;
import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifySupportInfo;

public final class SupportScreen extends BaseScreen<SupportScreenView> {

    private PacifySupportInfo supportInfo;

    public SupportScreen(PacifySupportInfo supportInfo) {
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
