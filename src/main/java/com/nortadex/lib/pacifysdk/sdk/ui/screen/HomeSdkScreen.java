/*
 * Controller for the home screen. It creates the view, and each time the screen is shown it loads
 * the provider list for the signed-in user. It turns the view's clicks into HomeScreenDelegate
 * calls, leaving all navigation to the delegate.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import android.content.Context;

import com.nortadex.lib.pacifysdk.sdk.api.interactor.GetProvidersUseCase;
import com.nortadex.pacify.framework.core.manager.LanguageManager;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.Provider;
import com.nortadex.pacify.framework.core.model.User;
import com.nortadex.pacify.framework.core.ui.screen.BaseScreen;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Thin screen: every user action and back press is passed to the delegate.
 */
public final class HomeSdkScreen extends BaseScreen<HomeScreenView> {
    private final HomeScreenDelegate delegate;
    private final LanguageManager languageManager;

    public HomeSdkScreen(HomeScreenDelegate delegate, LanguageManager languageManager) {
        this.delegate = delegate;
        this.languageManager = languageManager;
    }

    @Override
    protected HomeScreenView createView(Context context) {
        // The language manager is passed on so the view can localize its button titles.
        return new HomeScreenView(context, languageManager);
    }

    /**
     * The organisation's providers are requested with the signed-in user's auth token on every
     * show; a failure is shown as a toast and leaves the list as it was.
     */
    @Override
    protected void onShow(Context context) {
        super.onShow(context);
        // Needs a signed-in user with an auth token, since both are unwrapped with get. The
        // subscription goes into the screen's disposable bag. Results move to the main thread
        // because setProviders changes views.
        addToDisposableBag(new GetProvidersUseCase(getSdk().getPacifyHttpClient())
                .execute(getSdk().getSdkUserSession().getUser().get().getAuthToken().get())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Provider>>() {
                    @Override
                    public void accept(List<Provider> providers) {
                        getView().setProviders(providers);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        showToast(error.getMessage());
                    }
                }));
    }

    @Override
    protected void applyStyles(PacifyAppearance pacifyAppearance) {
        getView().applyStyles(pacifyAppearance);
    }

    void callConsultant() {
        delegate.onCallConsultant();
    }

    void callProvider(Provider provider) {
        // The Provider from the view becomes a provider role made of its name and id, which is the
        // form the delegate receives.
        delegate.onCallProvider(new User.ProviderRole(provider.getName(), provider.getId()));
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

    /**
     * Four callbacks: one for each action the view offers, plus back. The screen keeps no state of
     * its own about them.
     */
    public interface HomeScreenDelegate {
        boolean onBack();

        void onCallConsultant();

        void onCallProvider(User.ProviderRole providerRole);

        void onSupport();
    }
}
