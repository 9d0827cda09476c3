/*
 * Common base for Magellan screens that adds a per-showing bag of RxJava subscriptions, SDK access
 * and the DialogsProvider calls. The bag is made at construction, made again on each show if it
 * was disposed, and disposed on each hide, so subscriptions added while shown end when the screen
 * hides. Each DialogsProvider method is forwarded to the UIRouter singleton, which acts on the
 * current screen. Subclasses supply the view and an applyStyles hook that each show calls with the
 * SDK's appearance.
 */
package com.nortadex.pacify.framework.core.ui.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.nortadex.pacify.framework.core.api.rest.client.PacifyHttpClient;
import com.nortadex.pacify.framework.core.func.Action;
import com.nortadex.pacify.framework.core.func.Function1;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.pacify.framework.core.model.Color;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.ui.navigation.DialogsProvider;
import com.nortadex.pacify.framework.core.ui.navigation.UIRouter;
import com.wealthfront.magellan.DialogCreator;
import com.wealthfront.magellan.Screen;
import com.wealthfront.magellan.ScreenView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseScreen<V extends ViewGroup & ScreenView> extends Screen<V> implements DialogsProvider {
    private final UIRouter uiRouter = UIRouter.Instance;

    /**
     * At field initialization the field is still null, so this call creates a new bag, stores it
     * and returns it.
     */
    private CompositeDisposable disposablesBag = getOrCreateDisposableBag();

    protected BaseScreen() {
    }

    private CompositeDisposable getOrCreateDisposableBag() {
        if (isDisposedBag()) {
            disposablesBag = new CompositeDisposable();
        }

        return disposablesBag;
    }

    private boolean isDisposedBag() {
        // True before the first bag exists and after a hide has disposed the bag; a disposed
        // CompositeDisposable cannot be reused, so a new one is made.
        return disposablesBag == null || disposablesBag.isDisposed();
    }

    protected abstract void applyStyles(PacifyAppearance pacifyAppearance);

    protected final PacifyHttpClient getHttpClient() {
        return Sdk.getInstance().getPacifyHttpClient();
    }

    protected final Sdk getSdk() {
        return Sdk.getInstance();
    }

    @Override
    protected void onShow(Context context) {
        super.onShow(context);
        // Needed because onHide disposed the bag; without a fresh one, addToDisposableBag would
        // throw on the next showing.
        disposablesBag = getOrCreateDisposableBag();
        // Styles are applied on every show, after the parent's onShow, with the SDK's current
        // appearance.
        applyStyles(getSdk().getPacifyAppearance());
    }

    protected final void setStatusBarColor(Color color) {
        // Window.setStatusBarColor exists only from API 21 (Lollipop).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(color.toPackedInt());
        }
    }

    @Override
    protected void onHide(Context context) {
        super.onHide(context);
        // Disposing ends every subscription added while the screen was shown.
        disposablesBag.dispose();
    }

    protected final void addToDisposableBag(Disposable disposableSubscription) {
        // Adding after a hide and before the next show fails here instead of being dropped
        // silently.
        if (isDisposedBag()) {
            throw new IllegalStateException("Disposable bag is already disposed.");
        }
        disposablesBag.add(disposableSubscription);
    }

    public void displayDialog(DialogCreator dialogCreator) {
        // Hands the creator to Magellan's own Screen.showDialog overload, which is a different
        // method from the Dialog overload below that goes through UIRouter.
        showDialog(dialogCreator);
    }

    @Override
    public void showToast(@StringRes int withMessageResId) {
        uiRouter.showToast(withMessageResId);
    }

    @Override
    public void showToast(String withMessage) {
        uiRouter.showToast(withMessage);
    }

    @Override
    public void showLoadingSpinner() {
        uiRouter.showLoadingSpinner();
    }

    @Override
    public void showLoadingSpinner(String withMessage) {
        uiRouter.showLoadingSpinner(withMessage);
    }

    @Override
    public void hideLoadingSpinner() {
        uiRouter.hideLoadingSpinner();
    }

    @Override
    public void showErrorAlert(String message, Action doOnDismiss) {
        uiRouter.showErrorAlert(message, doOnDismiss);
    }

    @Override
    public void showAlert(String title, String message, Action doOnDismiss) {
        uiRouter.showAlert(title, message, doOnDismiss);
    }

    @Override
    public void showDialog(Dialog dialog) {
        uiRouter.showDialog(dialog);
    }

    @Override
    public void showAlertDialog(Function1<AlertDialog.Builder, Dialog> dialogCreator) {
        uiRouter.showAlertDialog(dialogCreator);
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }
}
