/*
 * Base for sign-up screen views that watches a group of edit texts, reports whether all of them
 * hold non-blank text, and applies the shared appearance colours. setEditTexts turns each field's
 * text changes into a non-blank flag, combines the latest flags with a logical AND and passes the
 * result to the subclass through textChanged. The one subscription is kept in a field and disposed
 * in finalize.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.wealthfront.magellan.BaseScreenView;
import com.wealthfront.magellan.Screen;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

abstract class SignupDataCollectionView<S extends Screen> extends BaseScreenView<S> {

    /**
     * Subscription to the combined field flags, created by setEditTexts and disposed in finalize.
     */
    private Disposable editTextsDisposable;

    public SignupDataCollectionView(Context context) {
        super(context);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        editTextsDisposable.dispose();
    }

    public void setEditTexts(List<EditText> editTexts) {
        List<Observable<Boolean>> obsList = new ArrayList<>();
        // Each field maps its text to a non-blank flag; RxTextView emits the current text on
        // subscription, so every flag has a first value at once.
        for (EditText editText : editTexts) {
            obsList.add(RxTextView
                    .textChanges(editText)
                    .map(new Function<CharSequence, Boolean>() {
                        @Override
                        public Boolean apply(CharSequence charSequence) throws Exception {
                            return StringUtils.isNotBlank(charSequence);
                        }
                    }));
        }

        // combineLatest waits for a value from every field and then re-emits on each edit; an
        // empty list completes without ever calling textChanged. Example: texts "a" and "  " give
        // flags true and false, so the result is false.
        editTextsDisposable = Observable.combineLatest(obsList, new Function<Object[], Boolean>() {
            @Override
            public Boolean apply(Object[] boolObjects) throws Exception {
                Boolean result = true;
                for (Object notEmpty : boolObjects) {
                    result &= (Boolean) notEmpty;
                }
                return result;
            }
        })
        .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean allFieldsSet) throws Exception {
                textChanged(allFieldsSet);
            }
        });
    }

    /**
     * Called on each edit with true only when all fields are non-blank. A view fades the button it
     * disables, since the appearance's button colours have no disabled state.
     */
    protected abstract void textChanged(Boolean allFieldsSet);

    /**
     * Colours shared by the sign-up views: background, label, main button and edit texts (their
     * text and background).
     */
    protected final void applyStyles(PacifyAppearance appearance, TextView textView, Button button,
                                     EditText... editTexts) {
        setBackgroundColor(appearance.getBackgroundColor().toPackedInt());
        textView.setTextColor(appearance.getTextColor().toPackedInt());
        styleButton(button, appearance);
        for (EditText editText : editTexts) {
            editText.setTextColor(appearance.getTextColor().toPackedInt());
        }
        // Field backgrounds come from the Sdk singleton, not from the appearance.
        Sdk.getInstance().applyEditTextBackground(editTexts);
    }

    /**
     * Static and package-private, so it needs no view instance; it sets only the button's
     * background and title colours.
     */
    static void styleButton(Button button, PacifyAppearance appearance) {
        button.setBackgroundColor(appearance.getButtonBackgroundColor().toPackedInt());
        button.setTextColor(appearance.getButtonTitleColor().toPackedInt());
    }
}
