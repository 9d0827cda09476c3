package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import android.content.Context;

import com.nortadex.lib.pacifysdk.sdk.model.entity.PacifyAppearance;

/**
 * Thin screen: every user action and back press is passed to the delegate.
 */
public final class HomeScreen extends BaseScreen<HomeScreenView> {
    private final HomeScreenDelegate delegate;

    public HomeScreen(HomeScreenDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected HomeScreenView createView(Context context) {
        return new HomeScreenView(context);
    }

    @Override
    protected void applyStyles(PacifyAppearance pacifyAppearance) {
        getView().applyStyles(pacifyAppearance);
    }

    void callConsultant() {
        delegate.onCallConsultant();
    }

    void showSupportInfo() {
        delegate.onSupport();
    }

    /**
     * The delegate's return value decides whether the back press is consumed.
     */
    public boolean handleBack() {
        return delegate.onBack();
    }

    public interface HomeScreenDelegate {
        boolean onBack();

        void onCallConsultant();

        void onSupport();
    }
}
