/*
 * Holds the sign-up values as mutable state and builds the final SignUpEntry from them. The
 * constructor seeds the email and names from the user data and wraps the coupon. The other values
 * start absent and are replaced through setters as steps finish. toSignUpEntry reads the state
 * once and picks one of two entry shapes by the registration code's type. It takes the names from
 * these fields in one shape and from the payment entity in the other; it does not read the coupon.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import com.nortadex.lib.pacifysdk.sdk.entity.CreditCardInfo;
import com.nortadex.lib.pacifysdk.sdk.entity.PacifyUserData;
import com.nortadex.lib.pacifysdk.sdk.entity.SignUpEntry;
import com.nortadex.pacify.framework.core.func.Optional;
import com.nortadex.pacify.framework.core.model.Coupon;
import com.nortadex.pacify.framework.core.model.promocode.OrgRegCode;
import com.nortadex.pacify.framework.core.model.promocode.RegCode;
import com.nortadex.pacify.framework.core.model.promocode.SubscriptionPlan;

/**
 * Gathers the values collected across the sign-up screens and turns them into a SignUpEntry.
 */
public final class SignUpDataScrap {
    /**
     * Sent in both branches of toSignUpEntry, whatever the source of the names.
     */
    private String email;
    /**
     * Used for the entry only in the org registration code branch; the subscription plan branch
     * takes the card holder's first name instead.
     */
    private String firstName;
    private String lastName;
    /**
     * Has no default, unlike the fields below; the constructor turns a null coupon into an absent
     * one.
     */
    private Optional<Coupon> coupon;
    /**
     * The last three fields start absent, so toSignUpEntry can test them even if no setter was
     * ever called.
     */
    private Optional<RegCode> regCode = Optional.absent();
    private Optional<PaymentEntity> paymentInfo = Optional.absent();
    private Optional<SubscriptionPlan> subscriptionPlan = Optional.absent();

    public SignUpDataScrap(PacifyUserData userData, Coupon coupon) {
        this.email = userData.getEmail();
        this.firstName = userData.getFirstName();
        this.lastName = userData.getLastName();
        this.coupon = Optional.fromNullable(coupon);
    }

    /**
     * An org registration code takes precedence: names then come from the basic info and no
     * payment is used. Otherwise names come from the payment details, and both a present
     * subscription plan and a present credit card are required.
     */
    public SignUpEntry toSignUpEntry() {
        // Only this typed view of regCode is tested, so the plan branch runs whenever this view is
        // absent.
        final Optional<OrgRegCode> orgRegCode = regCode.toType(OrgRegCode.class);
        if (orgRegCode.isPresent()) {
            // Email and names come from this object's fields, as set at construction or through
            // setEmail and setFirstName.
            SignUpEntry.SignUpBasicInfo signUpBasicInfo = new SignUpEntry.SignUpBasicInfo(email, firstName, lastName);
            return SignUpEntry.ofOrgRegCode(signUpBasicInfo, orgRegCode.get());
        } else {
            // Without payment details an empty entity stands in, so the names below come from that
            // empty entity.
            PaymentEntity paymentEntity = paymentInfo.or(PaymentEntity.empty());
            // The email stays this object's while the names switch source: user data named Ann Lee
            // and a payment entity for Bob Ray give an entry for Bob Ray with the user's email.
            SignUpEntry.SignUpBasicInfo signUpBasicInfo = new SignUpEntry.SignUpBasicInfo(email, paymentEntity.getFirstName(), paymentEntity.getLastName());
            return SignUpEntry.ofSubscriptionPlan(signUpBasicInfo, subscriptionPlan.get(), paymentEntity.getCreditCardInfo().get());
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Optional<Coupon> getCoupon() {
        return coupon;
    }

    public void setCoupon(Optional<Coupon> coupon) {
        this.coupon = coupon;
    }

    public Optional<RegCode> getRegCode() {
        return regCode;
    }

    public void setRegCode(Optional<RegCode> regCode) {
        this.regCode = regCode;
    }

    public Optional<PaymentEntity> getPaymentEntity() {
        return paymentInfo;
    }

    public void setPaymentInfo(Optional<PaymentEntity> paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public Optional<SubscriptionPlan> getSubscriptionPlan() {
        return subscriptionPlan;
    }

    public void setSubscriptionPlan(Optional<SubscriptionPlan> subscriptionPlan) {
        this.subscriptionPlan = subscriptionPlan;
    }

    /**
     * What the payment step collects: the card holder's names and the card.
     */
    public static final class PaymentEntity {
        private final String firstName;
        private final String lastName;
        /**
         * Optional, so a payment entity can exist before a card is entered.
         */
        private final Optional<CreditCardInfo> creditCardInfo;

        public PaymentEntity(String firstName, String lastName, Optional<CreditCardInfo> creditCardInfo) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.creditCardInfo = creditCardInfo;
        }

        /**
         * Package-private default for toSignUpEntry: both names null and the card absent.
         */
        static PaymentEntity empty() {
            return new PaymentEntity(null, null, Optional.<CreditCardInfo>absent());
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public Optional<CreditCardInfo> getCreditCardInfo() {
            return creditCardInfo;
        }
    }
}
