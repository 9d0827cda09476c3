package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import com.nortadex.lib.pacifysdk.core.func.Optional;
import com.nortadex.lib.pacifysdk.sdk.model.entity.CreditCardInfo;
import com.nortadex.lib.pacifysdk.sdk.model.entity.SignUpEntry;
import com.nortadex.lib.pacifysdk.sdk.model.entity.promocode.OrgRegCode;
import com.nortadex.lib.pacifysdk.sdk.model.entity.promocode.SubscriptionPlan;

/**
 * Gathers the values collected across the sign-up screens and turns them into a SignUpEntry.
 */
public final class SignUpDataContainer {
    private final BasicInfoScreen.BasicInfoEntity basicInfo;
    private final Optional<OrgRegCode> orgRegCode;
    private final Optional<PaymentDetailsScreen.PaymentEntity> paymentInfo;
    private final Optional<SubscriptionPlan> subscriptionPlan;

    private SignUpDataContainer(Builder builder) {
        this.basicInfo = builder.basicInfo;
        this.orgRegCode = builder.orgRegCode;
        this.paymentInfo = builder.paymentInfo;
        this.subscriptionPlan = builder.subscriptionPlan;
    }

    /**
     * An org registration code takes precedence: names then come from the basic info and no
     * payment is used. Otherwise names come from the payment details, and both a present
     * subscription plan and a present credit card are required.
     */
    public SignUpEntry toSignUpEntry() {
        if (orgRegCode.isPresent()) {
            SignUpEntry.SignUpBasicInfo signUpBasicInfo = new SignUpEntry.SignUpBasicInfo(basicInfo.getEmail(), basicInfo.getFirstName(), basicInfo.getLastName());
            return SignUpEntry.ofOrgRegCode(signUpBasicInfo, orgRegCode.get());
        } else {
            // Without payment details an empty entity stands in, so the names below come from that
            // empty entity.
            PaymentDetailsScreen.PaymentEntity paymentEntity = paymentInfo.or(PaymentDetailsScreen.PaymentEntity.empty());
            SignUpEntry.SignUpBasicInfo signUpBasicInfo = new SignUpEntry.SignUpBasicInfo(basicInfo.getEmail(), paymentEntity.getFirstName(), paymentEntity.getLastName());
            return SignUpEntry.ofSubscriptionPlan(signUpBasicInfo, subscriptionPlan.get(), (CreditCardInfo) paymentEntity.getCreditCardInfo().get());
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private BasicInfoScreen.BasicInfoEntity basicInfo;
        private Optional<OrgRegCode> orgRegCode = Optional.absent();
        private Optional<PaymentDetailsScreen.PaymentEntity> paymentInfo = Optional.absent();
        /**
         * Unlike the other optionals this has no absent default, so withSubscriptionPlan must be
         * called before building a container that takes the plan path.
         */
        private Optional<SubscriptionPlan> subscriptionPlan;

        private Builder() {
        }

        public Builder withBasicInfo(BasicInfoScreen.BasicInfoEntity basicInfo) {
            this.basicInfo = basicInfo;
            return this;
        }

        public Builder withOrgRegCode(Optional<OrgRegCode> orgRegCode) {
            this.orgRegCode = orgRegCode;
            return this;
        }

        public Builder withPaymentInfo(PaymentDetailsScreen.PaymentEntity paymentInfo) {
            this.paymentInfo = Optional.of(paymentInfo);
            return this;
        }

        public Builder withSubscriptionPlan(Optional<SubscriptionPlan> subscriptionPlan) {
            this.subscriptionPlan = subscriptionPlan;
            return this;
        }

        public SignUpDataContainer build() {
            return new SignUpDataContainer(this);
        }

        public BasicInfoScreen.BasicInfoEntity getBasicInfo() {
            return basicInfo;
        }
    }
}
