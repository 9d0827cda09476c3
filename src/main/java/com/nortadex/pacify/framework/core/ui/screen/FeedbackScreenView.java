/*
 * Shows a post-call feedback form where the user rates a provider with stars and types a message.
 * The screen calls bindEntity to fill in the provider's name, role, state, picture and localized
 * texts from a FeedbackEntity. In the custom phone line mode the provider labels are hidden and a
 * default icon is used instead. The entity is stored only on the provider path, so
 * updateProfileDetails and onLanguageUpdate refresh entity-dependent text only after a bind
 * outside that mode. Localized strings are read through getScreen(), so those methods need the
 * view to be attached to its screen.
 */
package com.nortadex.pacify.framework.core.ui.screen;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.FeedbackEntity;
import com.nortadex.pacify.framework.core.model.PacifyAppearance;
import com.nortadex.pacify.framework.core.model.User;
import com.nortadex.pacify.framework.core.ui.ViewBinder;
import com.nortadex.pacify.framework.core.ui.widget.StarsBarView;
import com.squareup.picasso.Picasso;
import com.wealthfront.magellan.BaseScreenView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.commons.text.StringEscapeUtils;

import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

public final class FeedbackScreenView extends BaseScreenView<FeedbackScreen> {
    //region fields
    private TextView titleTextView;
    private LinearLayout imageDescriptionLayout;
    private TextView hintTextView;
    private StarsBarView ratingBar;
    private EditText feedbackText;
    private TextView providerNameText;
    private TextView providerRoleText;
    private TextView providerStateText;
    private TextView phoneLineText;
    private Button submitButton;
    private ImageView providerDefaultProfilePicture;
    private CircleImageView providerProfilePicture;
    private View dividerView;

    /**
     * Holds the entity from the last provider-mode bind. It stays absent until setProviderLabels
     * runs, and it is never set in the custom phone line mode.
     */
    private Optional<FeedbackEntity> feedbackEntity = Optional.<FeedbackEntity>absent();
    //endregion

    public FeedbackScreenView(Context context) {
        super(context);
        // The layout must be inflated before bind() looks up its children. bind() must run before
        // setupListeners(), which dereferences submitButton.
        inflate(context, R.layout.feedback_screen, this);
        bind();
        setupListeners();
    }

    /**
     * Needs an attached screen, because isCustomPhoneLine and the localized strings come from
     * getScreen(). The feedback's provider role must be non-null, since the picture, hint and role
     * text all read it.
     */
    public void bindEntity(FeedbackEntity feedback) {
        if (getScreen().isCustomPhoneLine()) {
            setCustomPhoneLineLabels();
        } else {
            setProviderLabels(feedback);
        }
        loadProviderProfilePictureOrDefault(feedback);
        updateTranslations(feedback);
    }

    private void setCustomPhoneLineLabels() {
        // Only the three provider labels are hidden here; phoneLineText keeps whatever visibility
        // it had.
        providerNameText.setVisibility(GONE);
        providerRoleText.setVisibility(GONE);
        providerStateText.setVisibility(GONE);
    }

    private void setProviderLabels(FeedbackEntity feedback) {
        feedbackEntity = Optional.of(feedback);
        // The name falls back in order. First "Ann" and last "Lee" are joined by the full_name
        // resource; "Ann" with a blank last name shows just "Ann". If both are blank,
        // providerNameText keeps its previous text.
        if (isNotBlank(feedback.getFirstName()) && isNotBlank(feedback.getLastName())) {
            String fullName = getContext().getString(R.string.full_name,
                    feedback.getFirstName(), feedback.getLastName());
            providerNameText.setText(fullName);
        } else if (isNotBlank(feedback.getFirstName())) {
            providerNameText.setText(feedback.getFirstName());
        } else if (isNotBlank(feedback.getLastName())) {
            providerNameText.setText(feedback.getLastName());
        }
        // A blank state leaves providerStateText unchanged, not cleared.
        if (isNotBlank(feedback.getState()) == true) {
            providerStateText.setText(feedback.getState());
        }
        phoneLineText.setVisibility(GONE);
    }

    /**
     * Does nothing to the pictures while no entity is stored. The default picture shows only when
     * both URLs are blank and the provider is connected. The real picture shows when either URL is
     * non-blank.
     */
    public void updateProfileDetails(boolean isProviderConnected) {
        if (feedbackEntity.isPresent() == true) {
            providerDefaultProfilePicture.setVisibility(
                    isBlank(feedbackEntity.get().getProviderProfilePictureUrl()) == true &&
                            isBlank(feedbackEntity.get().getProviderRole().getButtonImageUrl()) == true
                            && isProviderConnected ? View.VISIBLE : View.GONE
            );
            providerProfilePicture.setVisibility(
                    isNotBlank(feedbackEntity.get().getProviderProfilePictureUrl()) == true ||
                            isNotBlank(feedbackEntity.get().getProviderRole().getButtonImageUrl()) == true
                            ? View.VISIBLE : View.GONE);
        }
        // When not connected, the hint comes straight from the Android string resource, not from
        // getLocalizedString. When connected with no stored entity, the hint is left as it is.
        if (isProviderConnected == true) {
            if (feedbackEntity.isPresent() == true)
                hintTextView.setText(getHintText(feedbackEntity.get()));
        } else {
            hintTextView.setText(R.string.feedback_hint);
        }
    }

    public void setSubmitButtonEnabled(boolean isEnabled) {
        submitButton.setEnabled(isEnabled);
    }


    public String getMessageToSend() {
        // Java-style escaping turns a typed line break into the two characters backslash and n, a
        // quote into backslash-quote, and non-ASCII characters into backslash-u escapes.
        return StringEscapeUtils.escapeJava(feedbackText.getText().toString());

    }

    void applyStyles(PacifyAppearance appearance) {
        // The background is fixed to white. The title, the image description strip and the divider
        // share the button background color, and the hint uses the text color.
        setBackgroundColor(getResources().getColor(R.color.white));
        titleTextView.setBackgroundColor(appearance.getButtonBackgroundColor().toPackedInt());
        imageDescriptionLayout.setBackgroundColor(appearance.getButtonBackgroundColor().toPackedInt());
        hintTextView.setTextColor(appearance.getTextColor().toPackedInt());
        dividerView.setBackgroundColor(appearance.getButtonBackgroundColor().toPackedInt());
    }

    void onLanguageUpdate() {
        titleTextView.setText(localizedString(R.string.feedback_screen_title));
        feedbackText.setHint(localizedString(R.string.feedback_text_hint));
        submitButton.setText(localizedString(R.string.feedback_submit_button_title));

        // The static labels always refresh, but the hint and role text need a stored entity, so
        // after a custom phone line bind they keep their earlier language.
        if (feedbackEntity.isPresent() == true) {
            hintTextView.setText(getHintText(feedbackEntity.get()));
            updateProviderRoleText(feedbackEntity.get());
        }
    }

    private void setupListeners() {
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message and the rating are both read at click time, so they reflect the
                // current input.
                getScreen().onSubmit(getMessageToSend(), ratingBar.getRating());
            }
        });
    }


    private void bind() {
        ViewBinder binder = ViewBinder.of(this);
        titleTextView = binder.findView(R.id.feedback_title);
        imageDescriptionLayout = binder.findView(R.id.feedback_image_description_layout);
        hintTextView = binder.findView(R.id.feedback_quality_first);
        ratingBar = binder.findView(R.id.ratingBar);
        feedbackText = binder.findView(R.id.feedback_text);
        providerNameText = binder.findView(R.id.provider_name_text);
        providerRoleText = binder.findView(R.id.provider_role_text);
        providerStateText = binder.findView(R.id.provider_state_text);
        phoneLineText = binder.findView(R.id.phone_line_text);
        submitButton = binder.findView(R.id.feedback_submit_button);
        providerDefaultProfilePicture = binder.findView(R.id.provider_default_profile_picture);
        providerProfilePicture = binder.findView(R.id.provider_profile_picture);
        dividerView = binder.findView(R.id.horz_divider);
    }

    private void loadProviderProfilePictureOrDefault(FeedbackEntity feedback) {
        User.ProviderRole providerRole = feedback.getProviderRole();
        // The provider's own picture URL wins. If it is blank, the role's button image URL is
        // used; for example, an empty profile URL and a role URL "x" load "x". If both are blank,
        // the default picture is shown.
        String profilePictureUrl = isNotBlank(feedback.getProviderProfilePictureUrl())
                ? feedback.getProviderProfilePictureUrl() : providerRole.getButtonImageUrl();
        if (isNotBlank(profilePictureUrl)) {
            providerDefaultProfilePicture.setVisibility(GONE);
            providerProfilePicture.setVisibility(VISIBLE);
            // Only the custom phone line mode gets a placeholder while Picasso loads
            // asynchronously.
            if (getScreen().isCustomPhoneLine()) {
                Picasso.get().load(profilePictureUrl)
                        .placeholder(R.drawable.cut_users_default_icon).into(providerProfilePicture);
            } else {
                Picasso.get().load(profilePictureUrl).into(providerProfilePicture);
            }
        } else {
            providerDefaultProfilePicture.setVisibility(VISIBLE);
            if (getScreen().isCustomPhoneLine()) {
                providerDefaultProfilePicture.setImageDrawable(getResources()
                        .getDrawable(R.drawable.cut_users_default_icon));
            }
            providerProfilePicture.setVisibility(GONE);
        }

    }

    /**
     * Same label refresh as onLanguageUpdate, but it runs unconditionally against the given entity
     * instead of the stored one.
     */
    private void updateTranslations(FeedbackEntity feedback) {
        titleTextView.setText(localizedString(R.string.feedback_screen_title));
        hintTextView.setText(getHintText(feedback));
        feedbackText.setHint(localizedString(R.string.feedback_text_hint));
        submitButton.setText(localizedString(R.string.feedback_submit_button_title));

        updateProviderRoleText(feedback);
    }

    private void updateProviderRoleText(FeedbackEntity feedback) {
        String roleDescription;
        // Unlisted role types get an empty string, which clears any previous role text.
        switch (feedback.getProviderRole().getUserRoleType()) {
            case Lact:
                roleDescription = localizedString(R.string.lactation_title);
                break;

            case Diet:
                roleDescription = localizedString(R.string.dietitian_title);
                break;

            case LactAndDiet:
                roleDescription = localizedString(R.string.both_lc_and_d_title);
                break;

            default:
                roleDescription = "";
                break;
        }
        providerRoleText.setText(roleDescription);
    }

    private String localizedString(@StringRes int stringRef) {
        return getScreen().getLocalizedString(stringRef);
    }

    private String getHintText(FeedbackEntity feedback) {
        // The nurse check comes first, so a nurse role gets the nameless prefix even in the custom
        // phone line mode. Otherwise the first name is formatted into the feedback_hint_prefix
        // resource.
        if (feedback.getProviderRole().getId() == User.UserRoleType.Nurse.getId()) {
            return localizedString(R.string.feedback_hint_prefix_without_name);
        } else if (getScreen().isCustomPhoneLine()) {
            return localizedString(R.string.phone_line_feedback_call_description);
        } else {
            return String.format(localizedString(R.string.feedback_hint_prefix), feedback.getFirstName());
        }
    }
}
