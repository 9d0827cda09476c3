/*
 * Declares the spinner, alert, dialog and toast operations that UIRouter carries out on the
 * current screen's activity and that BaseScreen forwards to it.
 */
package com.nortadex.pacify.framework.core.ui.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.annotation.StringRes;

import com.nortadex.pacify.framework.core.func.Action;
import com.nortadex.pacify.framework.core.func.Function1;

public interface DialogsProvider {
    void showLoadingSpinner();

    void showLoadingSpinner(String withMessage);

    void hideLoadingSpinner();

    void showAlert(String title, String message, Action doOnDismiss);

    void showErrorAlert(String message, Action doOnDismiss);

    /**
     * The caller builds the dialog from a builder supplied by the implementation, which then shows
     * it.
     */
    void showAlertDialog(Function1<AlertDialog.Builder, Dialog> dialogCreator);

    void showDialog(Dialog dialog);

    void showToast(@StringRes int withMessageResId);

    void showToast(String withMessage);
}
