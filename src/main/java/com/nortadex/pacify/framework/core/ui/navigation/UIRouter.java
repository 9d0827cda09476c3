/*
 * Acts as the app-wide navigation and dialog hub: a single enum instance owns a Magellan Navigator
 * rooted at an EmptyScreen, plus the RxUIRouter built on that same navigator. The push and replace
 * methods forward to the navigator and return the screen passed in, so calls can be chained.
 * Dialogs, spinners and toasts are built against the activity of whichever screen is current and
 * shown through that screen, so they depend on what the navigator shows at that moment.
 */
package com.nortadex.pacify.framework.core.ui.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.pacify.framework.core.func.Action;
import com.nortadex.pacify.framework.core.func.Function1;
import com.nortadex.pacify.framework.core.ui.screen.BaseScreen;
import com.nortadex.pacify.framework.core.ui.screen.EmptyScreen;
import com.wealthfront.magellan.DialogCreator;
import com.wealthfront.magellan.Navigator;

import org.apache.commons.lang3.StringUtils;

public enum UIRouter implements DialogsProvider {
    Instance;

    private final RxUIRouter rxExtension;
    private final Navigator navigator;

    /**
     * Runs once, when the enum constant is first used; the Rx extension registers its lifecycle
     * listener on this navigator here.
     */
    UIRouter() {
        navigator = Navigator.withRoot(new EmptyScreen()).build();
        rxExtension = new RxUIRouter(navigator);
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public RxUIRouter rx() {
        return rxExtension;
    }

    public void goToEmptyScreen() {
        // Swaps the current screen for a fresh EmptyScreen without animation, the same kind of
        // screen the navigator starts with.
        replaceNow(new EmptyScreen());
    }

    public <T extends BaseScreen<?>> T push(T screenToGo) {
        navigator.goTo(screenToGo);
        return screenToGo;
    }

    /**
     * Goes back one screen and returns the screen that is current after that, cast to BaseScreen.
     */
    public BaseScreen<?> pop() {
        navigator.goBack();
        return (BaseScreen) navigator.currentScreen();
    }

    public <T extends BaseScreen<?>> T replaceNow(T screen) {
        navigator.replaceNow(screen);
        return screen;
    }

    public <T extends BaseScreen<?>> T replaceAnimated(T screen) {
        navigator.replace(screen);
        return screen;
    }

    public BaseScreen getCurrentScreen() {
        return (BaseScreen) navigator.currentScreen();
    }

    @Override
    public void showLoadingSpinner() {
        showLoadingSpinner("");
    }

    @Override
    public void showLoadingSpinner(String withMessage) {
        ProgressDialog dialog = new ProgressDialog(getCurrentActivity());
        dialog.setMessage(StringUtils.defaultString(withMessage));
        // Neither back nor an outside touch closes the spinner, so hideLoadingSpinner has to
        // dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showDialog(dialog);
    }

    @Override
    public void hideLoadingSpinner() {
        // Dismisses whatever dialog the current screen holds, and does nothing when it holds none.
        Dialog dialog = getCurrentScreen().getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void showErrorAlert(String message, Action doOnDismiss) {
        showAlert(getCurrentActivity().getString(R.string.error_string), message, doOnDismiss);
    }

    @Override
    public void showAlert(final String title, final String message, final Action doOnDismiss) {
        showAlertDialog(new Function1<AlertDialog.Builder, Dialog>() {
            @Override
            public Dialog call(AlertDialog.Builder alertDialogBuilder) {
                AlertDialog dialog = alertDialogBuilder
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (doOnDismiss != null) {
                                    doOnDismiss.run();
                                }
                            }
                        })
                        .create();

                // With cancelling turned off, the OK button is the only way to close the alert, so
                // doOnDismiss runs only from that click, and only when it is not null.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
            }
        });
    }

    @Override
    public void showAlertDialog(Function1<AlertDialog.Builder, Dialog> dialogCreator) {
        showDialog(dialogCreator.call(new AlertDialog.Builder(getCurrentActivity())));
    }

    @Override
    public void showDialog(final Dialog dialog) {
        // The dialog is already built, so the creator just hands that same instance to the current
        // screen.
        getCurrentScreen().displayDialog(new DialogCreator() {
            @Override
            public Dialog createDialog(Activity activity) {
                return dialog;
            }
        });
    }

    public Activity getCurrentActivity() {
        return getCurrentScreen().getActivity();
    }

    @Override
    public void showToast(@StringRes int withMessageResId) {
        Toast.makeText(getCurrentActivity(), withMessageResId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showToast(String withMessage) {
        Toast.makeText(getCurrentActivity(), withMessage, Toast.LENGTH_LONG).show();
    }

    public void moveBackToInvokingApp() {
        // Finishes the current screen's activity; when there is none, nothing happens.
        if (getCurrentActivity() != null) {
            getCurrentActivity().finish();
        }
    }
}
